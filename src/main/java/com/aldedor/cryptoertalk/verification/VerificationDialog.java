/*
 * Verifies the user's phone number by SMS through Firebase phone authentication, then writes the
 * user's records in a fixed chain. onViewCreated reads the sign-up data from the fragment
 * arguments, starts verification and wires the submit button. The verification id from onCodeSent
 * is kept in a field until the user submits the typed code. Both automatic verification and a
 * successful manual check end in phoneIsVerified. When no userID was passed, it first creates an
 * email account; it then saves the user name, the phone number and the profile, each step started
 * from the previous step's onNext. After the last write, the host activity receives the profile
 * and the dialog closes.
 */
package com.aldedor.cryptoertalk.verification;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.PhoneNumbers;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.login.CreatProfileSocialFragement;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

public class VerificationDialog extends DialogFragment {

    /**
     * Repository for account creation and record writes, taken from Injection in onViewCreated; it
     * is null before that.
     */
    UserDataSource userDataRepo;
    EditText editVerificationCode;
    Button btnSubmit;
    /**
     * Holds the verification id delivered to onCodeSent, not the SMS code; the submit button pairs
     * it with the code the user types.
     */
    private String verifyPhoneCode = "";
    /**
     * The host activity, cast in onViewCreated; it receives the finished profile when the last
     * write completes.
     */
    private CreatProfileSocialFragement.OnCreateSocialProfileDismissed listener;
    /**
     * Non-empty when the arguments carry the id of a signed-in social account. Empty or null means
     * email sign-up; in that case phoneIsVerified replaces it with the new account's uid before
     * any record is written.
     */
    private String userID = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Get field from view
        View view = inflater.inflate(R.layout.dialog_verification, container, false);
        editVerificationCode = (EditText) view.findViewById(R.id.dialog_verification_edit);
        btnSubmit = (Button) view.findViewById(R.id.dialog_verification_btn);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All six values come from the arguments, so the dialog must be shown with a Bundle
        // holding these keys; a null getArguments() throws here.
        final String fullName = getArguments().getString("fullName");
        final String userName = getArguments().getString("userName");
        userID = getArguments().getString("userID");
        final String email = getArguments().getString("email");
        final String phone = getArguments().getString("phone");
        final String password = getArguments().getString("password");

        userDataRepo = Injection.provideUserDataRepo();

        // The host activity must implement OnCreateSocialProfileDismissed, or this cast throws
        // ClassCastException.
        listener = (CreatProfileSocialFragement.OnCreateSocialProfileDismissed) getActivity();

        // Sends the SMS to the phone argument and waits up to 30 seconds for automatic code
        // retrieval before onCodeAutoRetrievalTimeOut fires.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,        // Phone number to verify
                30,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                getActivity(),               // Activity (for callback binding)
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // Automatic verification goes straight to profile creation; unlike the
                        // submit path, the credential is neither linked nor used to sign in here.
                        phoneIsVerified(fullName, userName, email, phone, password);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException error) {
                        error.printStackTrace();
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCodeAutoRetrievalTimeOut(String s) {
                        // The timeout can arrive after the dialog has left its activity, when
                        // getActivity() returns null and no toast can be shown.
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), "please enter the phone number for your device",
                                    Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        // Save the verification id for the submit button
                        Log.d("VerifyPhone","Code: "+ verificationId);
                        verifyPhoneCode = verificationId;
                    }

                });        // OnVerificationStateChangedCallbacks

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input does nothing: no credential is built and no message is shown.
                if(editVerificationCode.getText().toString() != null && !editVerificationCode.getText().toString().isEmpty()){

                    // Pairs the id saved by onCodeSent with the typed code, so submitting only
                    // makes sense after the SMS has been sent.
                    final PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verifyPhoneCode, editVerificationCode.getText().toString());

                    // Firebase checks the code: it is linked to the signed-in social account, or
                    // signs in before the email sign-up.
                    Task<AuthResult> checkCode = userID != null && !userID.isEmpty()
                            ? FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                            : FirebaseAuth.getInstance().signInWithCredential(credential);
                    // Any failure of the link or sign-in task, whatever its cause, is reported to
                    // the user as a wrong code.
                    checkCode.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                Log.d("verify", "success: "+credential.getSmsCode());
                                if(userID == null || userID.isEmpty()){
                                    // The phone sign-in only checked the code; the email sign-up
                                    // signs in the new account, and a failed one leaves nobody.
                                    FirebaseAuth.getInstance().signOut();
                                }

                                phoneIsVerified(fullName, userName, email, phone, password);
                            }else{
                                Toast.makeText(getActivity(), "verification code is wrong", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to fill the screen in both directions each time the fragment
        // resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds the profile and runs the record writes in order: optional email sign-up, user name,
     * phone number, profile. For example, with userID "abc" from a social account, the chain
     * starts at the user name and every record carries "abc". With an empty userID, sign-up runs
     * first and its uid is used instead.
     */
    private void phoneIsVerified(final String fullName, final String userName, final String email , final String phone, final String password){
        final UserProfile profile = new UserProfile();
        profile.setUserName(userName);
        profile.setFullName(fullName);
        profile.setEmail(email);
        profile.setPhone(phone);

        // Final step. Its onNext value is ignored; only completion hands the profile to the host
        // and closes the dialog.
        final DisposableObserver createProfileObserver = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                //tell activity to show dialog
                listener.createProfileDismissed(profile);

                //dismiss the dialog
                dismiss();
            }
        };

        //phone number saved, so now the profile itself is created
        final DisposableObserver createPhoneNumber = new DisposableObserver<PhoneNumbers>() {
            @Override
            public void onNext(PhoneNumbers phoneNumbers) {
                // Only a non-null phone record continues. The profile then gets the account id and
                // the verified flag before it is written.
                if(phoneNumbers != null) {
                    profile.setUserName(userName);
                    profile.setFullName(fullName);
                    profile.setEmail(email);
                    profile.setUserID(userID);
                    profile.setVerified(true);
                    userDataRepo.createNewUser(profile, createProfileObserver);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Completion alone starts nothing; each next step runs only from onNext, and an error
            // stops the chain after a toast.
            @Override
            public void onComplete() {}
        };

        // Declared after the phone-number observer it starts, because an anonymous class can only
        // capture a local that is already declared; the whole chain is therefore declared last
        // step first.
        final DisposableObserver createUserName = new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {
                if(userNames != null) {
                    PhoneNumbers phoneNumbers = new PhoneNumbers();
                    phoneNumbers.setPhone(phone);
                    phoneNumbers.setUserID(userID);
                    userDataRepo.createNewPhoneNumber(phoneNumbers, createPhoneNumber);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {}
        };

        DisposableObserver authObserver = new DisposableObserver<FirebaseUser>() {
            @Override
            public void onNext(FirebaseUser firebaseUser) {
                // Overwrites the shared field so the user-name, phone and profile steps that
                // follow all use the new account's uid.
                userID = firebaseUser.getUid();


                UserNames userNames = new UserNames();
                userNames.setUserName(userName);
                userNames.setUserID(userID);

                userDataRepo.createNewUserName(userNames, createUserName);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {}
        };

        // Chooses the chain's entry point: an existing account id skips sign-up, otherwise an
        // email account is created from the arguments' email and password.
        if(userID != null && !userID.isEmpty()) {
            UserNames userNames = new UserNames();
            userNames.setUserName(userName);
            userNames.setUserID(userID);

            userDataRepo.createNewUserName(userNames, createUserName);
        }else {
            userDataRepo.signUpWithEmailAndPassword(email, password, authObserver);
        }
    }


}
