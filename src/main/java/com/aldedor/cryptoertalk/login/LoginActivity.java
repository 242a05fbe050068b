/*
 * Runs the login screen as the passive half of a presenter pair. It wires its buttons to
 * LoginPresenter, starts the Facebook, Twitter and Google SDK flows when the presenter asks, and
 * passes their results back. Activity results are routed by the field requestCode, which the
 * Facebook and Twitter clicks set, so the presenter knows which SDK callback should consume them.
 * Screen changes (main screen, sign-up, add-interests, the profile dialog), progress and error
 * display all happen here on the presenter's command. The presenter must be attached in onCreate
 * before onStart calls start().
 */
package com.aldedor.cryptoertalk.login;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.signup.SignUpActivity;
import com.aldedor.cryptoertalk.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class LoginActivity extends AppCompatActivity implements LoginContract.View, GoogleApiClient.OnConnectionFailedListener
        , CreatProfileSocialFragement.OnCreateSocialProfileDismissed {
    private final String TAG = LoginActivity.class.getCanonicalName();
    TextInputLayout editEmail;
    TextInputLayout editPassword;
    Button btnLoginFacebook;
    Button btnLoginTwitter;
    Button btnLoginGoogle;
    TextView txtSignUp;
    Button btnLoginEmail;
    /**
     * Only this value and TWITTER_REQUEST_CODE are stored in requestCode to tag the pending social
     * flow; neither is passed to startActivityForResult.
     */
    private final int FACEBOOK_REQUEST_CODE = 101;
    private final int TWITTER_REQUEST_CODE = 102;
    /**
     * The one request code actually handed to startActivityForResult;
     * LoginPresenter.getActivityResult recognises it by its literal value 103, so the two must
     * stay equal.
     */
    private final int GOOGLE_Login = 103;
    /**
     * Remembers whether Facebook or Twitter was clicked last; it stays 0 until one is, 0 is
     * treated as Twitter in onActivityResult, and Google clicks leave it unchanged.
     */
    private int requestCode = 0;
    /**
     * Receives forwarded activity results and dispatches them to the Facebook callback registered
     * in processloginfromFacebook.
     */
    private CallbackManager mCallbackManager;
    private LoginContract.Presenter mPresenter;
    private GoogleApiClient mGoogleApiClient;
    private TwitterLoginButton mLoginButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editEmail = (TextInputLayout) findViewById(R.id.login_edit_email);
        editPassword = (TextInputLayout) findViewById(R.id.login_edit_password);
        btnLoginFacebook = (Button) findViewById(R.id.btn_login_facebook);
        btnLoginTwitter = (Button) findViewById(R.id.btn_login_twitter);
        btnLoginGoogle = (Button) findViewById(R.id.btn_login_google);
        btnLoginEmail = (Button) findViewById(R.id.btn_login_email);
        txtSignUp = (TextView) findViewById(R.id.txt_login_register);
        // The constructor calls setPresenter(this) back, which is the only place mPresenter is
        // assigned; every listener below and onStart depend on it.
        new LoginPresenter(this, Injection.provideUserDataRepo());
        mCallbackManager = CallbackManager.Factory.create();
        // The ID token requested here is what LoginPresenter turns into a Firebase Google
        // credential, and the email it asks for is kept for the profile dialog.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile().build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        TwitterAuthConfig twitterAuthConfig =
                new TwitterAuthConfig(getString(R.string.twitter_api_key), getString(R.string.twitter_secret_key));
        // Twitter must be initialised before processLoginTwitter uses the TwitterLoginButton.
        Twitter.initialize(new TwitterConfig.Builder(this).twitterAuthConfig(twitterAuthConfig).build());
        Log.d(TAG, Twitter.getInstance().getTwitterAuthConfig().getConsumerKey());
        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the presenter starts the flow, so onActivityResult can forward
                // the returning result to the Facebook callback manager.
                requestCode = FACEBOOK_REQUEST_CODE;
                mPresenter.loginFacebookClicked();
            }
        });
        btnLoginTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the result that will come back as Twitter's.
                requestCode = TWITTER_REQUEST_CODE;
                mPresenter.loginTwitterClicked();
            }
        });
        btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No requestCode is set here; the Google result is recognised by its own request
                // code instead. For example, after a Twitter click requestCode is 102, but the
                // Google result arrives with 103 and the presenter's first check handles it.
                mPresenter.loginGoogleClicked();
            }
        });

        btnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raw field text goes to the presenter, which does all validation.
                mPresenter.loginEmailClicked(editEmail.getEditText().getText().toString(), editPassword.getEditText().getText().toString());
            }
        });
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.loginSignUpClicked();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible the presenter checks for a signed-in user, so a
        // returning user skips the form.
        mPresenter.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter requestCode is the platform's value; this.requestCode is the field.
        // Anything other than a Facebook click, including the initial 0, is labelled Twitter.
        if (this.requestCode == FACEBOOK_REQUEST_CODE)
            mPresenter.getActivityResult(requestCode, resultCode, data, FACEBOOK_REQUEST_CODE);
        else
            mPresenter.getActivityResult(requestCode, resultCode, data, TWITTER_REQUEST_CODE);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void processloginfromFacebook() {
        // The Facebook LoginButton from the layout is driven from code; clicking it starts the SDK
        // login.
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.performClick();
        // The click only launches the login. Its result returns later through onActivityResult and
        // mCallbackManager, so this callback is registered by the time the result is dispatched.
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mPresenter.handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook Login Cancel");
                // A cancel bypasses the presenter, so only the progress bar shown by
                // loginFacebookClicked is removed.
                hideProgreesBar();
            }

            @Override
            public void onError(FacebookException exception) {
                mPresenter.handleFacebookLoginError(exception);
            }
        });
    }

    @Override
    public void processLoginTwitter() {
        // Stored in the field because setTwitterResultToTwitterCallback needs the same button
        // later; that method must not run before this one.
        mLoginButton = (TwitterLoginButton) findViewById(R.id.login_button_twitter);
        mLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "twitterLogin:success" + result);
                mPresenter.handleTwitterAccessToker(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.w(TAG, "twitterLogin:failure", exception);
                mPresenter.setTwitterError(exception);
            }
        });
        // Clicked after setCallback so the outcome reaches the presenter.
        mLoginButton.performClick();
    }

    @Override
    public void processLoginFromGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back in onActivityResult with GOOGLE_Login as its request code.
        startActivityForResult(signInIntent, GOOGLE_Login);
    }

    @Override
    public void setFacebookResultToFacebookCallback(int requestCode, int resultCode, Intent data) {
        // Lets the Facebook SDK read the returned Intent and fire the callback registered in
        // processloginfromFacebook.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTwitterResultToTwitterCallback(int requestCode, int resultCode, Intent data) {
        // Hands the result to the button whose callback processLoginTwitter set.
        mLoginButton.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void showErrorMessage(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showEmptyEmailMessage() {
        // Errors are shown on the TextInputLayout itself, under its field.
        editEmail.setError(getResources().getString(R.string.empty_email_message));
    }

    @Override
    public void showInvalidEmailMessage() {
        editEmail.setError(getResources().getString(R.string.invalid_email_message));
    }

    @Override
    public void showValidPasswordMessage() {
        editPassword.setError(getResources().getString(R.string.invalid_password_message));
    }

    @Override
    public void showMainScreen(UserProfile userProfile) {
        Intent intent = new Intent(this, MainActivity.class);
        // The profile travels under the key user_profile; showAddIntesestsScreen uses the same
        // key.
        intent.putExtra("user_profile", userProfile);
        startActivity(intent);
    }

    @Override
    public void closeLoginScreen() {
        // Called right after showMainScreen so that Back does not return to login.
        finish();
    }

    @Override
    public void showSignUpActivity() {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    @Override
    public void showProgressBar() {
        // The dialog is shown and removed through Utils; no reference to it is held here.
        Utils.showProgressDialog(this);
    }

    @Override
    public void hideProgreesBar() {
        Utils.removeProgressBar();
    }

    @Override
    public void showCreateProfileDialog(String userID, String email) {
        // The dialog receives the Firebase user ID and the email under the keys userID and email.
        CreatProfileSocialFragement socialFragement = new CreatProfileSocialFragement();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("email", email);
        socialFragement.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        socialFragement.show(fragmentManager, "CreateSocialProfile");
    }

    @Override
    public void createProfileDismissed(UserProfile userProfile) {
        // Reached when the dialog reports through OnCreateSocialProfileDismissed; the presenter
        // then opens the add-interests screen.
        mPresenter.createSocialProfileDismissed(userProfile);
    }

    @Override
    public void showAddIntesestsScreen(UserProfile userProfile) {
        Intent intent = new Intent(this, AddInterestsActivity.class);
        intent.putExtra("user_profile", userProfile);
        startActivity(intent);
    }

    @Override
    public void showCheckUserHasProfileErrorMessage() {
        // Fallback for a profile-check error with no message; this and the two methods below show
        // fixed strings rather than resources.
        Toast.makeText(this, "showCheckUserHasProfileErrorMessage", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showGetUserAuthErrorMessage() {
        Toast.makeText(this, "showGetUserAuthErrorMessage", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSignInWithCredentilasMessage() {
        Toast.makeText(this, "showSignInWithCredentilasMessage", Toast.LENGTH_LONG).show();
    }

    @Override
    public void signOutFromFacebook() {
        // Ends only the Facebook SDK session; the Firebase sign-in started just before it
        // continues on its own.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
