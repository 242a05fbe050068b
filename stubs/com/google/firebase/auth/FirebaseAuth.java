// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuth: in-memory accounts. Email and
// password sign-up and sign-in (an unknown email or wrong password fails), credential sign-in
// (the same provider credential always gives the same user; a phone credential must carry the code
// sent for its verification id; a Facebook credential names the Facebook user its token belongs to,
// as Firebase asks the Graph API, here its stand-in), the signed-in user and sign-out.
package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aldedor.cryptoertalk.stubs.GraphServer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final String UID_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> usersByCredential = new HashMap<>();
    /** verification id -> {phone number, code sent}. */
    final Map<String, String[]> phoneVerifications = new HashMap<>();
    /** phone number -> last code sent to it. */
    final Map<String, String> lastCodes = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** For tests: forgets all accounts, codes and the signed-in user. */
    public static synchronized void reset() {
        instance = null;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        // Any non-empty email and password pass here; Firebase also refuses a malformed email or a
        // password shorter than six characters.
        checkNotEmpty(email);
        checkNotEmpty(password);
        String key = email.toLowerCase();
        if (usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, null);
        usersByEmail.put(key, user);
        passwords.put(key, password);
        // The Task comes back already complete, whereas Firebase completes it after its server
        // answers.
        return signedIn(user);
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        String key = email.toLowerCase();
        if (!usersByEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!passwords.get(key).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signedIn(usersByEmail.get(key));
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String phoneNumber = null;
        // Google and Twitter tokens are not checked with the provider: any token is accepted and
        // each distinct token string names its own account, unlike Firebase.
        String account = credential.token;
        if (credential instanceof PhoneAuthCredential) {
            try {
                phoneNumber = verifiedPhone((PhoneAuthCredential) credential);
            } catch (FirebaseAuthInvalidCredentialsException refused) {
                return Tasks.forException(refused);
            }
        } else if (credential.getProvider().equals(FacebookAuthProvider.PROVIDER_ID)) {
            account = GraphServer.userOf(credential.token);
            if (account == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                        "The supplied auth credential is malformed or has expired."));
            }
        }
        String identity = credential.getProvider() + ":" + (phoneNumber != null ? phoneNumber : account);
        FirebaseUser user = usersByCredential.get(identity);
        if (user == null) {
            // Users made from a credential get no email here, though Firebase copies one from the
            // provider's profile when there is one.
            user = new FirebaseUser(newUid(), null, phoneNumber);
            usersByCredential.put(identity, user);
        }
        return signedIn(user);
    }

    /**
     * FirebaseUser.linkWithCredential: a phone credential is checked as in signInWithCredential and
     * then names this user (other credentials are not linked here); the signed-in user stays.
     */
    synchronized Task<AuthResult> linkWithCredential(final FirebaseUser user, @NonNull AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            throw new UnsupportedOperationException("only phone credentials are linked by this stand-in");
        }
        String identity;
        try {
            identity = credential.getProvider() + ":" + verifiedPhone((PhoneAuthCredential) credential);
        } catch (FirebaseAuthInvalidCredentialsException refused) {
            return Tasks.forException(refused);
        }
        FirebaseUser owner = usersByCredential.get(identity);
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        // The user's getPhoneNumber stays unchanged here, whereas Firebase reports the newly
        // linked number.
        usersByCredential.put(identity, user);
        return resultOf(user);
    }

    /** The number a phone credential's code was sent to; a credential without that code is refused. */
    private String verifiedPhone(PhoneAuthCredential phone) throws FirebaseAuthInvalidCredentialsException {
        String[] sent = phoneVerifications.get(phone.verificationId);
        if (sent == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!sent[1].equals(phone.getSmsCode())) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid.");
        }
        return sent[0];
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return resultOf(user);
    }

    private static Task<AuthResult> resultOf(final FirebaseUser user) {
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    synchronized String newVerification(String phoneNumber) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(random.nextInt(10));
        }
        String verificationId = newUid();
        phoneVerifications.put(verificationId, new String[]{phoneNumber, code.toString()});
        lastCodes.put(phoneNumber, code.toString());
        return verificationId;
    }

    private String newUid() {
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = UID_CHARS.charAt(random.nextInt(UID_CHARS.length()));
        }
        return new String(uid);
    }

    private static void checkNotEmpty(String s) {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
}
