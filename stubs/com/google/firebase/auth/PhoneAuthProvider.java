// Stand-in for Firebase's com.google.firebase.auth.PhoneAuthProvider: verifyPhoneNumber "sends" a
// six-digit code (kept per verification id) and answers onCodeSent on the main looper, or
// onVerificationFailed for a number not in +E.164 form; onCodeAutoRetrievalTimeOut follows after the
// timeout. Tests read the code that was "sent" with lastCodeSentTo.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * onVerificationCompleted is never called here, whereas Firebase calls it when the SMS code is
     * retrieved automatically or the number is verified instantly.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect. "
                                    + "Please enter the phone number in E.164 format."));
                }
            });
            return;
        }
        final String verificationId = FirebaseAuth.getInstance().newVerification(phoneNumber);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** For tests: the code last "sent" by SMS to this number, or null. */
    public static String lastCodeSentTo(String phoneNumber) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            return auth.lastCodes.get(phoneNumber);
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
