/*
 * Holds the login logic for LoginActivity. It validates email input, turns Facebook, Twitter and
 * Google results into Firebase credentials, signs in through the UserDataSource repository, and
 * then decides where the user goes next. Every successful sign-in ends in start(), which asks the
 * repository for the current user and then whether that user has a profile: it opens the main
 * screen if one exists and the create-profile dialog if not. The fields userID and email carry
 * values from the sign-in step to that dialog. Asynchronous work reports through RxJava
 * DisposableObservers, each of which hides the progress bar before showing an outcome.
 */
package com.aldedor.cryptoertalk.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View loginView;
    private UserDataSource userDataRepo;
    private CompositeDisposable mDisposable;
    /**
     * Set from the current Firebase user in start() and passed to the create-profile dialog.
     */
    private String userID = "";
    /**
     * Filled by the Google and Facebook handlers and reused for the dialog; a Twitter sign-in
     * leaves whatever value it already holds.
     */
    private String email = "";
    public LoginPresenter(LoginContract.View loginView, UserDataSource userDataRepo) {
        this.loginView = loginView;
        this.userDataRepo = userDataRepo;
        mDisposable = new CompositeDisposable();
        // Registers itself with the view, which is how the activity gets its presenter.
        loginView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {
        // Clears the observers held in mDisposable.
        mDisposable.clear();
    }



    @Override
    public void loginFacebookClicked() {
        // The bar stays up until the SDK callback or a sign-in observer hides it.
        loginView.showProgressBar();
        loginView.processloginfromFacebook();
    }

    @Override
    public void loginTwitterClicked() {
        loginView.showProgressBar();
        loginView.processLoginTwitter();
    }

    @Override
    public void getActivityResult(int requestCode, int resultCode, Intent data, int source) {
        // 103 matches the activity's GOOGLE_Login and is checked before source, since Google
        // clicks do not update the source the activity tracks. Otherwise source 101 means Facebook
        // and anything else means Twitter.
        if (requestCode == 103) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure the status code is appended to the message shown.
            if (result.isSuccess()) {
                handleGoogleAccount(result.getSignInAccount());
            } else {
                loginView.hideProgreesBar();
                Log.d("GogoleSignin", result.getStatus().toString());
                loginView.showErrorMessage("google sign in error " + result.getStatus().getStatusCode());
            }
        }else if (source==101) {
            loginView.setFacebookResultToFacebookCallback(requestCode, resultCode, data);
        }else
            loginView.setTwitterResultToTwitterCallback(requestCode, resultCode, data);
    }

    @Override
    public void loginGoogleClicked() {
        loginView.showProgressBar();
        loginView.processLoginFromGoogle();
    }

    @Override
    public void loginEmailClicked(String email, String password) {
        // The email is checked in order: empty first, then format, then password length of at
        // least 6. Only the first failure is shown. The progress bar appears only after the email
        // and the password pass.
        if (email.length() > 0) {
            if (Utils.validateEmail(email)) {
                if (password.length() >= 6) {
                    loginView.showProgressBar();
                    DisposableObserver<FirebaseUser> signInObserver = new DisposableObserver<FirebaseUser>() {
                        @Override
                        public void onNext(FirebaseUser user) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            loginView.hideProgreesBar();
                            loginView.showErrorMessage(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            loginView.hideProgreesBar();
                            start();
                        }
                    };
                    userDataRepo.signInWithEmailAndPassword(email, password, signInObserver);
                } else {
                    loginView.showValidPasswordMessage();
                }
            } else {
                loginView.showInvalidEmailMessage();
            }
        } else {
            loginView.showEmptyEmailMessage();
        }
    }

    @Override
    public void handleFacebookLoginError(FacebookException exception) {
        loginView.hideProgreesBar();
        loginView.showErrorMessage(exception.getMessage());
    }

    @Override
    public void handleFacebookAccessToken(final AccessToken token) {


        // This first Graph request for the user's own node is only logged. Any exception while
        // logging is printed and swallowed, so it never affects the login.
        GraphRequest request1 = new GraphRequest(
                token,
                token.getUserId(),
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            Log.d("TEST", "Test: " + response.getJSONObject().toString());
                            Log.d("TEST", "Test: " + response.getJSONArray().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        request1.executeAsync();


        // The step that matters: fetch the email field, then exchange the access token for a
        // Firebase credential.
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {

                        // A failed request (e.g. no network) gives no JSON: its error is shown
                        // and the login stops.
                        if (json == null) {
                            loginView.hideProgreesBar();
                            loginView.showErrorMessage(response.getError().getErrorMessage());
                            return;
                        }
                        try {
                            Log.d("Test", json.toString());

                            // Overwrites the shared email field; if the key is missing, a
                            // JSONException message is shown but the flow continues with the
                            // previous value.
                            email = json.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginView.showErrorMessage(e.getMessage());
                        }
                        // An empty email, such as the initial empty string after a failed parse,
                        // becomes placeholder text, so the profile dialog does not receive an
                        // empty string.
                        if (email.length() == 0) {
                            email = "No value for email";
                        }
                        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
                        signInWithCredentials(credential);
                        // Runs right after the asynchronous Firebase sign-in is started, not after
                        // it completes; the Facebook token has already been turned into a
                        // credential.
                        loginView.signOutFromFacebook();
                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handleGoogleAccount(GoogleSignInAccount account) {
        // The ID token exists because the activity requested it in its GoogleSignInOptions; the
        // second argument, an access token, is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        email = account.getEmail();
        signInWithCredentials(credential);
    }

    @Override
    public void handleTwitterAccessToker(TwitterSession session) {
        // Firebase needs both the OAuth token and the secret of the Twitter session.
        AuthCredential credential = TwitterAuthProvider.getCredential(
                session.getAuthToken().token,
                session.getAuthToken().secret);
        signInWithCredentials(credential);
    }

    @Override
    public void setTwitterError(TwitterException exception) {
        loginView.hideProgreesBar();
        loginView.showErrorMessage(exception.getMessage());
    }

    /**
     * Shared by all three social providers. On success start() routes the user; on failure the
     * exception message, or a fixed fallback when it is empty, is shown.
     */
    private void signInWithCredentials(AuthCredential credential) {
        DisposableObserver<FirebaseUser> signInObserver = new DisposableObserver<FirebaseUser>() {
            @Override
            public void onNext(FirebaseUser user) {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loginView.hideProgreesBar();
                if (e.getMessage() == null || e.getMessage().isEmpty())
                    loginView.showSignInWithCredentilasMessage();
                else
                    loginView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                loginView.hideProgreesBar();
                start();
            }
        };
        userDataRepo.signInWithCredentials(credential, signInObserver);
    }

    @Override
    public void loginSignUpClicked() {
        loginView.showSignUpActivity();
    }

    @Override
    public void start() {

        // Second stage, run only after a signed-in user is found. A null profile means a new
        // account, so the dialog asks for profile details using userID and email; otherwise the
        // main screen opens and login closes.
        DisposableObserver<UserProfile> checkUserHasProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                if (userProfile == null) {
                    loginView.hideProgreesBar();
                    loginView.showCreateProfileDialog(userID, email);
                } else {
                    loginView.hideProgreesBar();
                    loginView.showMainScreen(userProfile);
                    loginView.closeLoginScreen();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loginView.hideProgreesBar();
                if (e == null || e.getMessage() == null || e.getMessage().isEmpty())
                    loginView.showCheckUserHasProfileErrorMessage();
                else
                    loginView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        //1. check user authentication
        DisposableObserver<FirebaseUser> getUserAuthObserver = new DisposableObserver<FirebaseUser>() {
            @Override
            public void onNext(FirebaseUser user) {
                // With no signed-in user nothing happens and the login form stays in place.
                if (user != null) {
                    userID = user.getUid();
                    // The bar is shown again because the profile lookup is a separate round trip.
                    loginView.showProgressBar();
                    userDataRepo.checkIsUserHasProfile(user.getUid(), checkUserHasProfile);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loginView.hideProgreesBar();
                if (e == null || e.getMessage() == null || e.getMessage().isEmpty())
                    loginView.showGetUserAuthErrorMessage();
                else
                    loginView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // Starts the chain; checkUserHasProfile runs only from getUserAuthObserver.onNext.
        userDataRepo.getCurrentUserAuth(getUserAuthObserver);


    }

    @Override
    public void createSocialProfileDismissed(UserProfile userProfile) {
        // The new profile from the dialog goes on to interest selection.
        loginView.showAddIntesestsScreen(userProfile);
    }


    /**
     * Builds a UserProfile with fixed sample values in its ID, name, count and list fields, marked
     * neither protected nor verified.
     */
    private UserProfile createTestProfile() {
        UserProfile userProfile = new UserProfile();
        userProfile.setUserID("j3tOB7WDrCTGqwwOGLjmQwV9huK2");
        userProfile.setImageURL("https://firebasestorage.googleapis.com/v0/b/cryptoe");
        userProfile.setUserName("Sample_Tester ");
        userProfile.setFullName("Sample Tester ");
        userProfile.setNumberOfFollowing(0);
        userProfile.setNumberOfFollowers(1);
        userProfile.setProtectedAccount(false);
        List<String> lstTweetsIDs = new ArrayList<>();
        lstTweetsIDs.add(0, "-L7PsjFUlyFLtWPhzyKF");
        userProfile.setLstOfUserTweets(lstTweetsIDs);

        List<String> userFollowersIDs = new ArrayList<>();
        userFollowersIDs.add("NH1lajjXgUWfoC7vh0bPMW1QlBm2");
        userProfile.setLstOfFollowers(userFollowersIDs);

        List<String> userFollowingsIDs = new ArrayList<>();
        userFollowingsIDs.add("tNPzW4AW80TS0b8FIWA5HM6Wz3Q2");
        userProfile.setLstOfFollowings(userFollowingsIDs);
        userProfile.setProtectedAccount(false);
        userProfile.setVerified(false);
        return userProfile;
    }
}
