/*
 * The splash screen decides where a launched user goes next. After a 3000 ms delay on each resume,
 * start asks the user repository for the current signed-in user. With no user it opens
 * LoginActivity and finishes. With a user it stores the uid and checks for a profile: a missing
 * profile brings up the create-profile dialog, and an existing one opens MainActivity with the
 * profile attached. When that dialog reports its dismissal, createProfileDismissed forwards the
 * newly created profile to AddInterestsActivity. Errors from either lookup appear as long toasts.
 */
package com.aldedor.cryptoertalk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.login.CreatProfileSocialFragement;
import com.aldedor.cryptoertalk.login.LoginActivity;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.observers.DisposableObserver;

/**
 * Implements the dialog's dismissal callback so the create-profile dialog can hand the new profile
 * back to this activity.
 */
public class SplashActivity extends AppCompatActivity implements CreatProfileSocialFragement.OnCreateSocialProfileDismissed {

    UserDataSource userDataRepo;
    /**
     * Delay in milliseconds before routing, so 3000 gives three seconds of splash.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    /**
     * Set from the signed-in user's uid just before the profile check, so the create-profile
     * dialog receives it as an argument.
     */
    private String userID = "";
    /**
     * Runs the delayed routing; its pending pass is removed when the splash is left.
     */
    private final Handler handler = new Handler();
    private String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // instantiate the userDataRepo
        userDataRepo = Injection.provideUserDataRepo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted on every onResume, so returning to this screen schedules another routing pass
        // after the delay; onPause removes a pass that has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                start();

            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A null token removes every callback and message queued on this handler, not just the one
        // routing runnable.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Chains two asynchronous lookups: the auth observer runs first and, only for a signed-in
     * user, starts the profile check that reports to checkUserHasProfile.
     */
    private void start() {

        // Declared before the auth observer because that observer's onNext passes it to the
        // repository.
        DisposableObserver checkUserHasProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile value) {

                if (value == null){
                    // user does not have a profile
                    showCreateProfileDialog(userID,email);

                }else{
                    // user has a profile, show home Screen
                    showMainScreen(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                // Shows the throwable's own text when it has a non-empty message, and otherwise
                // falls back to a fixed toast; the auth observer below follows the same rule.
                if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()){

                    showErrorMessage(e.getMessage());
                }else{
                    showCheckUserHasProfileErrorMessage();
                }

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver getUserAuthObserver = new DisposableObserver<FirebaseUser>() {
            @Override
            public void onNext(FirebaseUser value) {

                if (value != null){
                    // there is authenticated user

                    userID = value.getUid(); // get the userID
                    // Uses the same uid that was just stored, so userID is set by the time the
                    // profile result arrives.
                    userDataRepo.checkIsUserHasProfile(value.getUid(),checkUserHasProfile); // check is the user has profile

                }else {
                    // go login screen
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // login screen does not return here.
                    SplashActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()){
                    showErrorMessage(e.getMessage());
                }else{
                    showGetUserAuthErrorMessage();
                }
            }

            @Override
            public void onComplete() {

            }
        };

        // Get the current user
        userDataRepo.getCurrentUserAuth(getUserAuthObserver);

    }


    private void showErrorMessage(String errorMessage){
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    private void showGetUserAuthErrorMessage(){
        Toast.makeText(this, "showGetUserAuthErrorMessage", Toast.LENGTH_LONG).show();

    }

    private void showCheckUserHasProfileErrorMessage(){
        Toast.makeText(this, "showCheckUserHasProfileErrorMessage", Toast.LENGTH_LONG).show();
    }

    // Display create profile dialog
    private void showCreateProfileDialog(String userID, String email){

        // The dialog reads its arguments under the keys userID and email, and is shown through the
        // framework FragmentManager under the tag CreateSocialProfile.
        CreatProfileSocialFragement createProfileSocialFragement = new CreatProfileSocialFragement();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("email", email);
        createProfileSocialFragement.setArguments(bundle);
        createProfileSocialFragement.show(getFragmentManager(),"CreateSocialProfile");

    }

    // Display mainscreen
    private void showMainScreen(UserProfile userProfile){

        Intent intent = new Intent(this,MainActivity.class);
        // The profile travels under the key user_profile, which is the same key the dismissal
        // route uses and the one AddInterestsActivity reads as a Parcelable.
        intent.putExtra("user_profile", userProfile);
        startActivity(intent);
        // Finishing keeps the splash from sitting under the main screen.
        finish();

    }

    /**
     * Called by the create-profile dialog with the created profile. Unlike the other routes, this
     * one does not finish the splash.
     */
    @Override
    public void createProfileDismissed(UserProfile createdUserProfile) {

        Intent intent = new Intent(this, AddInterestsActivity.class);
        intent.putExtra("user_profile", createdUserProfile);
        startActivity(intent);
    }


}
