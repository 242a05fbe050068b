package com.aldedor.cryptoertalk.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.login.CreatProfileSocialFragement;
import com.aldedor.cryptoertalk.login.CreateSocialProfileContract;
import com.aldedor.cryptoertalk.login.CreateSocialProfilePresenter;
import com.aldedor.cryptoertalk.utils.Utils;
import com.aldedor.cryptoertalk.verification.VerificationDialog;

/**
 * Email sign-up. The email and password are checked here as on the login screen; the user name
 * and phone go through the same presenter as the social profile form. The account itself is
 * created by VerificationDialog once the phone is verified.
 */
public class SignUpActivity extends AppCompatActivity implements CreateSocialProfileContract.View,
        CreatProfileSocialFragement.OnCreateSocialProfileDismissed {

    TextInputLayout editFullName, editUserName, editEmail, editPassword, editPhone;
    Button btnSubmit;
    /**
     * Set through setPresenter while the presenter is built in onCreate, so it is never null by
     * the time the button can be tapped.
     */
    private CreateSocialProfileContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        editFullName = (TextInputLayout) findViewById(R.id.sign_up_edit_fullname);
        editUserName = (TextInputLayout) findViewById(R.id.sign_up_edit_username);
        editEmail = (TextInputLayout) findViewById(R.id.sign_up_edit_email);
        editPassword = (TextInputLayout) findViewById(R.id.sign_up_edit_password);
        editPhone = (TextInputLayout) findViewById(R.id.sign_up_edit_phone);
        btnSubmit = (Button) findViewById(R.id.sign_up_btn_submit);

        // The presenter registers itself with setPresenter in its constructor
        new CreateSocialProfilePresenter(this, Injection.provideUserDataRepo());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each TextInputLayout in activity_sign_up is expected to wrap an EditText;
                // getEditText() would be null otherwise.
                String email = editEmail.getEditText().getText().toString();
                String password = editPassword.getEditText().getText().toString();

                // Only the first failing field is shown, in the order of the login screen
                if (email.length() == 0) {
                    showEmptyEmailError();
                } else if (!Utils.validateEmail(email)) {
                    editEmail.setError(getResources().getString(R.string.invalid_email_message));
                } else if (password.length() < 6) {
                    editPassword.setError(getResources().getString(R.string.invalid_password_message));
                } else {
                    // no user ID yet: the account is created after the phone is verified
                    mPresenter.btnSubmitClicked(editFullName.getEditText().getText().toString(),
                            editUserName.getEditText().getText().toString(), null, email,
                            editPhone.getEditText().getText().toString());
                }
            }
        });
    }

    @Override
    public void setPresenter(CreateSocialProfileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    @Override
    public void hideProgressDialog() {
        Utils.removeProgressBar();
    }

    /**
     * Not reached: the profile is created by VerificationDialog, which reports through
     * createProfileDismissed.
     */
    @Override
    public void closeCreateSocialProfileScreen(UserProfile profile) {
        createProfileDismissed(profile);
    }

    @Override
    public void showCreateProfileError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void userNameAlreadyExists() {
        editUserName.setError(getResources().getString(R.string.username_repeated_error));
    }

    @Override
    public void showUserNameError() {
        editUserName.setError(getResources().getString(R.string.user_name_error1));
    }

    @Override
    public void showEmptyEmailError() {
        editEmail.setError(getResources().getString(R.string.empty_email_message));
    }

    @Override
    public void showEmptyPhoneError() {
        editPhone.setError(getResources().getString(R.string.empty_phone_error));
    }

    @Override
    public void showInvalidPhoneError() {
        editPhone.setError(getResources().getString(R.string.invaild_phone_error));
    }

    /**
     * The user name and phone are free: the verification dialog takes every field, with the
     * password and without a user ID, so it signs the new account up by email.
     */
    @Override
    public void verifiyPhoneNumber(String phone) {
        // Closes the progress dialog before the verification dialog takes the screen.
        hideProgressDialog();
        VerificationDialog dialog = new VerificationDialog();
        Bundle bundle = new Bundle();
        // VerificationDialog reads these keys, so renaming one here breaks the hand-over.
        bundle.putString("fullName", editFullName.getEditText().getText().toString());
        bundle.putString("userName", editUserName.getEditText().getText().toString());
        bundle.putString("email", editEmail.getEditText().getText().toString());
        // The phone comes from the presenter's argument, not from the field, so it may differ from
        // what was typed.
        bundle.putString("phone", phone);
        bundle.putString("password", editPassword.getEditText().getText().toString());
        dialog.setArguments(bundle);
        // getFragmentManager() is the platform manager, so VerificationDialog has to be a platform
        // DialogFragment.
        dialog.show(getFragmentManager(), "verification_dialog");
    }

    @Override
    public void phoneNumberAlreadyExists() {
        editPhone.setError(getResources().getString(R.string.phone_repeated_error));
    }

    /**
     * Called by VerificationDialog with the stored profile; the new user goes on to pick
     * interests.
     */
    @Override
    public void createProfileDismissed(UserProfile userProfile) {
        // AddInterestsActivity reads the profile under "user_profile".
        Intent intent = new Intent(this, AddInterestsActivity.class);
        intent.putExtra("user_profile", userProfile);
        startActivity(intent);
        // Finished so that Back from the interests screen does not return to the filled-in sign-up
        // form.
        finish();
    }
}
