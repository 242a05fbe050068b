/*
 * Drives the login and sign-up screens the way a user would and checks where each path ends. The
 * screens covered are email login, sign-up with phone verification, Google, Twitter and Facebook
 * sign-in, and the create-profile form shown to signed-in users who have no stored profile. Each
 * test types into TextInputLayout fields, clicks, calls idle() to drain queued work, and then
 * checks field errors, toasts, leftover progress dialogs, the next started activity and the
 * records stored through repo. Phone verification always goes through the fragment tagged
 * "verification_dialog", using the code PhoneAuthProvider recorded for the number. A sign-in with
 * a stored profile starts MainActivity with it under "user_profile"; without one, the
 * "CreateSocialProfile" form appears.
 */
package com.aldedor.cryptoertalk.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.data.user_data.models.PhoneNumbers;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.signup.SignUpActivity;
import com.aldedor.cryptoertalk.stubs.GraphServer;
import com.aldedor.cryptoertalk.verification.VerificationDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 email login, J3 sign-up by email, J4 social logins, J5 create social profile and verify the phone. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Signs out first: signUp and signUpWithEmailAndPassword leave the new account signed in,
     * which would change how a fresh login screen behaves.
     */
    private LoginActivity openLogin() {
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return login;
    }

    /**
     * Sets the text directly without idling, so validation that runs on the next click sees it at
     * once.
     */
    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    /**
     * Null when no error is set, otherwise the error as a String so it compares with getString
     * values.
     */
    private static String errorOf(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees only
     * later starts; null means nothing was started.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * ShadowDialog keeps dialogs that were shown earlier, so isShowing filters out the ones
     * already dismissed.
     */
    private static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a fresh login screen, which signs out first, then submits the two fields and waits for
     * the result.
     */
    private LoginActivity loginByEmail(String email, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.login_edit_email, email);
        type(login, R.id.login_edit_password, password);
        login.findViewById(R.id.btn_login_email).performClick();
        idle();
        return login;
    }

    /** Types the code that was "sent" by SMS into the verification dialog and submits it. */
    private static void enterCode(Activity host, String phone) {
        // Uses the code last recorded as sent to that number, so the dialog gets exactly the right
        // code.
        typeCode(host, PhoneAuthProvider.lastCodeSentTo(phone));
    }

    private static void typeCode(Activity host, String typed) {
        // The dialog is looked up before idling; the idle then runs pending work before its view
        // and fields are read.
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag("verification_dialog");
        idle();
        EditText code = dialog.getView().findViewById(R.id.dialog_verification_edit);
        code.setText(typed);
        dialog.getView().findViewById(R.id.dialog_verification_btn).performClick();
        idle();
    }

    /** The owner of a user name in the user-name registry, read back through the app's data source. */
    private String nameOwner(String userName) {
        // rec.items.get(0) is the first result handed to the callback; if the name is not
        // registered there is none and get throws.
        Rec<UserNames> rec = new Rec<>();
        repo.checkIsUserNameExists(userName, rec);
        idle();
        return rec.items.get(0).getUserID();
    }

    /** The owner of a phone number in the phone registry. */
    private String phoneOwner(String phone) {
        Rec<PhoneNumbers> rec = new Rec<>();
        repo.checkIsPhoneNumberExists(phone, rec);
        idle();
        return rec.items.get(0).getUserID();
    }

    @Test
    public void emailLoginWithProfileOpensMainScreen() {
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        LoginActivity login = loginByEmail("al@example.com", "secret1");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra handed to MainActivity is the stored profile of the user who just signed in.
        assertEquals(al.getUserID(), ((UserProfile) next.getParcelableExtra("user_profile")).getUserID());
        // The login screen finishes, so it does not stay under the main screen.
        assertTrue(login.isFinishing());
        assertFalse(progressShown());
    }

    @Test
    public void emailLoginWithoutProfileShowsCreateProfileDialog() {
        // Creates an auth account without any profile record, which is the case the create-profile
        // form handles.
        repo.signUpWithEmailAndPassword("np@example.com", "secret1", new Rec<>());
        idle();
        LoginActivity login = loginByEmail("np@example.com", "secret1");
        assertTrue(login.getFragmentManager().findFragmentByTag("CreateSocialProfile") instanceof CreatProfileSocialFragement);
        assertNull(started(login));
    }

    @Test
    public void emailLoginWithWrongPasswordShowsToast() {
        signUp("al@example.com", "al", "Al Ode");
        LoginActivity login = loginByEmail("al@example.com", "wrong-pw");
        // The expected text is the message of the failed sign-in, shown as a toast.
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertFalse(progressShown());
    }

    /** The checks in order: empty email, bad email, short password (issue 8: no progress dialog is left up). */
    @Test
    public void emailLoginFieldErrorsLeaveNoProgressDialog() {
        // Empty email is checked first, before the password, even though the password here is
        // valid.
        LoginActivity login = loginByEmail("", "secret1");
        assertEquals(login.getString(R.string.empty_email_message), errorOf(login, R.id.login_edit_email));
        // An email without '@' gets the invalid-email error in the same field.
        type(login, R.id.login_edit_email, "al.example.com");
        login.findViewById(R.id.btn_login_email).performClick();
        assertEquals(login.getString(R.string.invalid_email_message), errorOf(login, R.id.login_edit_email));
        type(login, R.id.login_edit_email, "al@example.com");
        // A five-character password is refused; the seven-character secret1 passes in the other
        // tests.
        type(login, R.id.login_edit_password, "12345");
        login.findViewById(R.id.btn_login_email).performClick();
        idle();
        assertEquals(login.getString(R.string.invalid_password_message), errorOf(login, R.id.login_edit_password));
        assertFalse(progressShown());
        // None of the three submits signed anyone in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** J3, the sign-up screen of issue 7: the account, user name, phone and profile are stored. */
    @Test
    public void signUpByEmailVerifiesPhoneStoresAccountAndOpensAddInterests() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.txt_login_register).performClick();
        // The register link only starts SignUpActivity; the test builds that screen from the same
        // intent so any extras reach it.
        Intent signUpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        type(signUp, R.id.sign_up_edit_fullname, "Di Ode");
        type(signUp, R.id.sign_up_edit_username, "di");
        type(signUp, R.id.sign_up_edit_email, "di@example.com");
        type(signUp, R.id.sign_up_edit_password, "secret2");
        type(signUp, R.id.sign_up_edit_phone, "+15550001111");
        signUp.findViewById(R.id.sign_up_btn_submit).performClick();
        idle();
        VerificationDialog dialog = (VerificationDialog) signUp.getFragmentManager().findFragmentByTag("verification_dialog");
        // The dialog carries the password but no userID: no account exists yet, as the wrong-code
        // test shows by finding no current user.
        assertEquals("secret2", dialog.getArguments().getString("password"));
        assertFalse(dialog.getArguments().containsKey("userID"));
        enterCode(signUp, "+15550001111");

        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(AddInterestsActivity.class.getName(), next.getComponent().getClassName());
        // After the right code, the new account is the current user, and its uid keys every record
        // checked below.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserProfile stored = profileOf(uid);
        assertEquals("di", stored.getUserName());
        assertEquals("+15550001111", stored.getPhone());
        assertTrue(stored.isVerified());
        // Both registries now map the chosen user name and phone back to the new uid.
        assertEquals(uid, nameOwner("di"));
        assertEquals(uid, phoneOwner("+15550001111"));
        // Signing in again with the same email and password returns the same uid, so the
        // credentials were stored.
        Rec<FirebaseUser> signIn = new Rec<>();
        repo.signInWithEmailAndPassword("di@example.com", "secret2", signIn);
        idle();
        assertEquals(uid, signIn.items.get(0).getUid());
    }

    /** A code other than the one sent to the phone. */
    private static String wrongCode(String phone) {
        // Always differs in the first digit from the code that was sent: if "123456" was sent,
        // "200000" is used; otherwise "100000" is used.
        return PhoneAuthProvider.lastCodeSentTo(phone).startsWith("1") ? "200000" : "100000";
    }

    /** Issue 21, find 1: a wrong code is refused in the sign-up and in the social profile; the right one then goes on. */
    @Test
    public void wrongVerificationCodeIsRefusedAndTheRightOneThenAccepted() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.sign_up_edit_fullname, "Di Ode");
        type(signUp, R.id.sign_up_edit_username, "di");
        type(signUp, R.id.sign_up_edit_email, "di@example.com");
        type(signUp, R.id.sign_up_edit_password, "secret2");
        type(signUp, R.id.sign_up_edit_phone, "+15550001111");
        signUp.findViewById(R.id.sign_up_btn_submit).performClick();
        idle();
        // The wrong code gives a toast and no next screen, and since no account exists yet nobody
        // is signed in.
        typeCode(signUp, wrongCode("+15550001111"));
        assertEquals("verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(started(signUp));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        enterCode(signUp, "+15550001111");
        assertEquals(AddInterestsActivity.class.getName(), started(signUp));

        // The second half repeats the check on the create-profile form, for an auth account that
        // has no profile.
        repo.signUpWithEmailAndPassword("so@example.com", "secret1", new Rec<>());
        idle();
        // The uid is read before loginByEmail, which signs out and back in to the same account, as
        // the later check of the current uid shows.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LoginActivity login = loginByEmail("so@example.com", "secret1");
        CreatProfileSocialFragement form = (CreatProfileSocialFragement) login.getFragmentManager()
                .findFragmentByTag("CreateSocialProfile");
        ((TextInputLayout) form.getView().findViewById(R.id.create_social_profile_edit_fullname)).getEditText().setText("So Ode");
        submit(form, "so", "+15550003333");
        typeCode(login, wrongCode("+15550003333"));
        assertEquals("verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        // Nothing is stored for the account until the right code is entered.
        assertNull(profileOf(uid));
        enterCode(login, "+15550003333");
        assertEquals(AddInterestsActivity.class.getName(), started(login));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("+15550003333", profileOf(uid).getPhone());
    }

    @Test
    public void signUpChecksEmailPasswordAndTakenUserName() {
        // Al's stored profile makes the user name "al" taken for the checks below.
        signUp("al@example.com", "al", "Al Ode");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.sign_up_edit_username, "al");
        type(signUp, R.id.sign_up_edit_phone, "+15550002222");
        // Submitted with the email still empty, so the email error comes before the taken name is
        // checked.
        signUp.findViewById(R.id.sign_up_btn_submit).performClick();
        assertEquals(signUp.getString(R.string.empty_email_message), errorOf(signUp, R.id.sign_up_edit_email));
        type(signUp, R.id.sign_up_edit_email, "new@example.com");
        // A three-character password is refused before any name check.
        type(signUp, R.id.sign_up_edit_password, "123");
        signUp.findViewById(R.id.sign_up_btn_submit).performClick();
        assertEquals(signUp.getString(R.string.invalid_password_message), errorOf(signUp, R.id.sign_up_edit_password));
        type(signUp, R.id.sign_up_edit_password, "secret2");
        signUp.findViewById(R.id.sign_up_btn_submit).performClick();
        // Only this submit idles: the taken-name check finishes after the click, and no
        // verification dialog or progress dialog is left over.
        idle();
        assertEquals(signUp.getString(R.string.username_repeated_error), errorOf(signUp, R.id.sign_up_edit_username));
        assertNull(signUp.getFragmentManager().findFragmentByTag("verification_dialog"));
        assertFalse(progressShown());
    }

    /** J5: after a sign-in without a profile; issue 8: the next screen is add interests. */
    @Test
    public void createSocialProfileVerifiesPhoneStoresProfileAndOpensAddInterests() {
        repo.signUpWithEmailAndPassword("so@example.com", "secret1", new Rec<>());
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LoginActivity login = loginByEmail("so@example.com", "secret1");
        CreatProfileSocialFragement form = (CreatProfileSocialFragement) login.getFragmentManager()
                .findFragmentByTag("CreateSocialProfile");
        ((TextInputLayout) form.getView().findViewById(R.id.create_social_profile_edit_fullname)).getEditText().setText("So Ode");
        ((TextInputLayout) form.getView().findViewById(R.id.create_social_profile_edit_username)).getEditText().setText("so");
        ((TextInputLayout) form.getView().findViewById(R.id.create_social_profile_edit_phone)).getEditText().setText("+15550003333");
        form.getView().findViewById(R.id.create_social_profile_btn_submit).performClick();
        idle();
        // Submitting the form sends a code to the typed phone before any profile is stored.
        assertNotNull(PhoneAuthProvider.lastCodeSentTo("+15550003333"));
        enterCode(login, "+15550003333");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AddInterestsActivity.class.getName(), next.getComponent().getClassName());
        // The profile handed to AddInterestsActivity already carries the chosen user name.
        assertEquals("so", ((UserProfile) next.getParcelableExtra("user_profile")).getUserName());
        UserProfile stored = profileOf(uid);
        assertEquals("So Ode", stored.getFullName());
        assertEquals("+15550003333", stored.getPhone());
        assertEquals(uid, nameOwner("so"));
        assertEquals(uid, phoneOwner("+15550003333"));
    }

    /**
     * Sets only user name and phone; the full name keeps whatever was typed before, and the submit
     * is idled so async checks finish.
     */
    private static void submit(CreatProfileSocialFragement form, String userName, String phone) {
        ((TextInputLayout) form.getView().findViewById(R.id.create_social_profile_edit_username)).getEditText().setText(userName);
        ((TextInputLayout) form.getView().findViewById(R.id.create_social_profile_edit_phone)).getEditText().setText(phone);
        form.getView().findViewById(R.id.create_social_profile_btn_submit).performClick();
        idle();
    }

    /** The create-profile checks in order: phone without '+', a key-illegal user name, a taken name, a taken phone. */
    @Test
    public void createSocialProfileFieldErrors() {
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        // Registers +15550004444 to Al, so the last check sees a phone that is already taken.
        PhoneNumbers phone = new PhoneNumbers();
        phone.setPhone("+15550004444");
        phone.setUserID(al.getUserID());
        repo.createNewPhoneNumber(phone, new Rec<>());
        repo.signUpWithEmailAndPassword("so@example.com", "secret1", new Rec<>());
        idle();
        LoginActivity login = loginByEmail("so@example.com", "secret1");
        CreatProfileSocialFragement form = (CreatProfileSocialFragement) login.getFragmentManager()
                .findFragmentByTag("CreateSocialProfile");
        TextInputLayout userName = form.getView().findViewById(R.id.create_social_profile_edit_username);
        TextInputLayout phoneField = form.getView().findViewById(R.id.create_social_profile_edit_phone);
        // A number without a leading '+' is refused before the user name is looked at.
        submit(form, "so", "15550005555");
        assertEquals(login.getString(R.string.invaild_phone_error), String.valueOf(phoneField.getError()));
        // Each name holds one of , . # $ [ ]; clearing the error first makes each check see only
        // the error set by its own submit, and the name is passed as the assertion message.
        for (String illegal : new String[]{"s,o", "s.o", "s#o", "s$o", "s[o", "s]o"}) {
            userName.setError(null);
            submit(form, illegal, "+15550005555");
            assertEquals(illegal, login.getString(R.string.user_name_error1), String.valueOf(userName.getError()));
        }
        // With a legal name and phone, the taken name "al" is refused next.
        submit(form, "al", "+15550005555");
        assertEquals(login.getString(R.string.username_repeated_error), String.valueOf(userName.getError()));
        // A free name with Al's phone is refused last, and no dialog, stored profile or progress
        // dialog is left.
        submit(form, "so", "+15550004444");
        assertEquals(login.getString(R.string.phone_repeated_error), String.valueOf(phoneField.getError()));
        assertNull(login.getFragmentManager().findFragmentByTag("verification_dialog"));
        assertNull(profileOf(FirebaseAuth.getInstance().getCurrentUser().getUid()));
        assertFalse(progressShown());
    }

    /** Runs the sign-in screen a login button started and hands its result back to the login screen. */
    private static void finishStarted(LoginActivity login, Class<? extends Activity> screen) {
        // Takes the intent the login button started for a result; its component must be the
        // expected sign-in screen.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Builds and sets up that screen from the same intent; whatever result it sets during
        // setup is handed to the login screen's onActivityResult by receiveResult.
        Activity signIn = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(login).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    @Test
    public void googleLoginSignsInThroughFirebaseAndShowsCreateProfileDialog() {
        // A Google account on the device lets the Google sign-in screen end with one.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("gg@example.com", "com.google"));
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_google).performClick();
        finishStarted(login, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        CreatProfileSocialFragement form = (CreatProfileSocialFragement) login.getFragmentManager()
                .findFragmentByTag("CreateSocialProfile");
        // The form gets the signed-in uid and the Google account's email as its arguments.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), form.getArguments().getString("userID"));
        assertEquals("gg@example.com", form.getArguments().getString("email"));
        assertFalse(progressShown());
    }

    /** Twitter with the keys LoginActivity sets (issue 8); the same account later goes to the main screen. */
    @Test
    public void twitterLoginUsesTheAppKeysAndRoutesByProfile() {
        // A Twitter account type lets the Twitter sign-in screen end with an account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("tw_user", "com.twitter.android.auth.login"));
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_twitter).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so finishStarted can still
        // take it.
        Intent auth = shadowOf(login).peekNextStartedActivityForResult().intent;
        assertEquals(login.getString(R.string.twitter_api_key), auth.getStringExtra("consumerKey"));
        assertEquals(login.getString(R.string.twitter_secret_key), auth.getStringExtra("consumerSecret"));
        finishStarted(login, com.twitter.sdk.android.core.identity.OAuthActivity.class);
        assertTrue(login.getFragmentManager().findFragmentByTag("CreateSocialProfile") instanceof CreatProfileSocialFragement);

        // Storing a profile under the Twitter user's uid makes the next Twitter login route to
        // MainActivity instead of the form.
        UserProfile profile = new UserProfile();
        profile.setUserID(FirebaseAuth.getInstance().getCurrentUser().getUid());
        profile.setUserName("tw");
        repo.createNewUser(profile, new Rec<>());
        idle();
        LoginActivity again = openLogin();
        again.findViewById(R.id.btn_login_twitter).performClick();
        finishStarted(again, com.twitter.sdk.android.core.identity.OAuthActivity.class);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tw", ((UserProfile) next.getParcelableExtra("user_profile")).getUserName());
    }

    /** A sign-in screen that ends without an account: the error toast, no progress dialog, nobody signed in. */
    @Test
    public void googleAndTwitterLoginWithoutAccountShowErrors() {
        // No account is added, so both sign-in screens end without one.
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_google).performClick();
        finishStarted(login, com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class);
        // The Google failure shows its status code 12501 in the toast.
        assertEquals("google sign in error 12501", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
        login.findViewById(R.id.btn_login_twitter).performClick();
        finishStarted(login, com.twitter.sdk.android.core.identity.OAuthActivity.class);
        assertEquals("Authorization failed, request was canceled.", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShown());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Facebook's own login screen is started; its cancel result hides the progress dialog (issue 8). */
    @Test
    public void facebookButtonStartsFacebookLoginAndCancelHidesProgress() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_facebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The progress dialog is already up while Facebook's screen is open.
        assertTrue(progressShown());
        // A cancel carries no result data.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(progressShown());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Taps the Facebook button and hands back what Facebook's login screen (FacebookActivity) gives on
     * success: a new access token of the Facebook user, as LoginClient.Result under LoginFragment's
     * result key, parcelled as it crosses to the caller; waits for the Graph requests it makes.
     */
    private static void facebookLogin(LoginActivity login, String userId, String email) throws InterruptedException {
        // GraphServer.login gives the access token string passed on as this user's token.
        facebookLoginWith(login, userId, GraphServer.login(userId, email));
    }

    private static void facebookLoginWith(LoginActivity login, String userId, String accessToken) throws InterruptedException {
        login.findViewById(R.id.btn_login_facebook).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // A token for the app's Facebook id with the email and public_profile permissions; the
        // other fields are left null.
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // readParcelable reads a class name first and then lets that class read its fields, so the
        // name is written ahead of them: code SUCCESS, the token, two null strings, the request
        // taken from the started intent, and two -1 ints.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("com.facebook.login.LoginClient$Result");
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request"), 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        // Rewinds so the read starts at the class name.
        parcel.setDataPosition(0);
        // AccessToken's class loader is the Facebook SDK's, so it can load LoginClient$Result too.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) parcel.readParcelable(AccessToken.class.getClassLoader()));
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The Graph requests do not finish with idle alone, so this polls up to 100 times, 50 ms
        // apart (about 5 s at most), until the progress dialog closes.
        for (int i = 0; i < 100 && progressShown(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Issue 12: through the Facebook callback and the Graph stand-in; a new token of the same user is the same account. */
    @Test
    public void facebookLoginSignsInWithItsEmailAndRoutesByProfile() throws Exception {
        LoginActivity login = openLogin();
        facebookLogin(login, "1000123", "fb@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        CreatProfileSocialFragement form = (CreatProfileSocialFragement) login.getFragmentManager()
                .findFragmentByTag("CreateSocialProfile");
        assertEquals(uid, form.getArguments().getString("userID"));
        assertEquals("fb@example.com", form.getArguments().getString("email"));
        assertFalse(progressShown());

        UserProfile profile = new UserProfile();
        profile.setUserID(uid);
        profile.setUserName("fb");
        repo.createNewUser(profile, new Rec<>());
        idle();
        LoginActivity again = openLogin();
        // The same Facebook user with a new token reaches the uid that now has a profile, so
        // MainActivity opens with it.
        facebookLogin(again, "1000123", "fb@example.com");
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, ((UserProfile) next.getParcelableExtra("user_profile")).getUserID());
    }

    /** Issue 21, find 35: a failed /me request (a token the Graph API refuses) shows its error and hides the progress dialog. */
    @Test
    public void facebookLoginWhoseMeRequestFailsShowsTheErrorAndStops() throws Exception {
        LoginActivity login = openLogin();
        // A token string the Graph server refuses, so the /me request fails.
        facebookLoginWith(login, "1000999", "EAAnotgivenbyfacebook");
        assertFalse(progressShown());
        assertEquals("Invalid OAuth access token.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After the failure there is no sign-in and no create-profile form.
        assertNull(login.getFragmentManager().findFragmentByTag("CreateSocialProfile"));
    }
}
