/*
 * Full-screen dialog that collects full name, user name and phone to complete the profile of a
 * user who signed in through a social account; the user ID and email arrive as the "userID" and
 * "email" arguments. When the activity is created, it builds a CreateSocialProfilePresenter, which
 * registers itself through setPresenter, and sends submit taps to it. The presenter answers
 * through the View callbacks: field errors go to the TextInputLayouts, other errors go to toasts,
 * and a free user name and phone lead to verifiyPhoneNumber. That callback passes the form data to
 * VerificationDialog and closes this dialog. The hosting activity must implement
 * OnCreateSocialProfileDismissed.
 */
package com.aldedor.cryptoertalk.login;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.utils.Utils;
import com.aldedor.cryptoertalk.verification.VerificationDialog;

public class CreatProfileSocialFragement extends DialogFragment implements CreateSocialProfileContract.View {

    TextInputLayout editFullName, editUserName, editPhone;
    Button btnSubmit;
    TextView txtEmail;
    private OnCreateSocialProfileDismissed listener;
    private CreateSocialProfileContract.Presenter mPresenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_create_social_profile, container, false);
        btnSubmit = (Button) mView.findViewById(R.id.create_social_profile_btn_submit);
        editFullName = (TextInputLayout) mView.findViewById(R.id.create_social_profile_edit_fullname);
        editUserName = (TextInputLayout) mView.findViewById(R.id.create_social_profile_edit_username);
        editPhone = (TextInputLayout) mView.findViewById(R.id.create_social_profile_edit_phone);
        txtEmail = (TextView) mView.findViewById(R.id.create_social_profile_txt_email);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to fill the screen; this runs in onResume, by which point
        // the dialog and its window have been created.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txtEmail.setText(getArguments().getString("email"));
        // The cast throws ClassCastException if the host activity does not implement
        // OnCreateSocialProfileDismissed.
        listener = (OnCreateSocialProfileDismissed) getActivity();
        // The result is not stored: the presenter's constructor calls setPresenter, which sets
        // mPresenter before the click listener can use it.
        new CreateSocialProfilePresenter(this, Injection.provideUserDataRepo());
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // userID comes straight from the arguments, while email is read back from
                // txtEmail, which was filled from the "email" argument above.
                mPresenter.btnSubmitClicked(editFullName.getEditText().getText().toString(),
                        editUserName.getEditText().getText().toString(), getArguments().getString("userID"), txtEmail.getText().toString(),
                        editPhone.getEditText().getText().toString());
            }
        });
    }

    @Override
    public void setPresenter(CreateSocialProfileContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void closeCreateSocialProfileScreen(UserProfile profile) {
        dismiss();
        listener.createProfileDismissed(profile);
    }

    @Override
    public void showProgressDialog() {
        Utils.showProgressDialog(getActivity());
    }

    @Override
    public void hideProgressDialog() {
        Utils.removeProgressBar();
    }

    @Override
    public void showCreateProfileError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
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
        Toast.makeText(getActivity(), "Empty Email", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showEmptyPhoneError() {
        editPhone.setError(getActivity().getResources().getString(R.string.empty_phone_error));
    }

    @Override
    public void showInvalidPhoneError() {
        editPhone.setError(getActivity().getResources().getString(R.string.invaild_phone_error));
    }

    @Override
    public void verifiyPhoneNumber(String phone) {
        VerificationDialog dialog = new VerificationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fullName", editFullName.getEditText().getText().toString());
        bundle.putString("userName", editUserName.getEditText().getText().toString());
        bundle.putString("userID", getArguments().getString("userID"));
        bundle.putString("email", txtEmail.getText().toString());
        bundle.putString("phone", editPhone.getEditText().getText().toString());
        dialog.setArguments(bundle);
        dialog.show(getActivity().getFragmentManager(), "verification_dialog");
        dismiss();
    }

    @Override
    public void phoneNumberAlreadyExists() {
        editPhone.setError(getActivity().getResources().getString(R.string.phone_repeated_error));
    }

    /**
     * Implemented by the host activity to receive the profile once it has been created.
     */
    public interface OnCreateSocialProfileDismissed {
        void createProfileDismissed(UserProfile userProfile);
    }
}
