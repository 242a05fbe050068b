/*
 * Shows the account's protected flag from the "user_profile" argument. When the user flips the
 * switch, it updates the local profile, MainActivity's shared myProfile and the remote record
 * through the user data repository. The result of the remote call is reported only as a toast.
 */
package com.aldedor.cryptoertalk.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import io.reactivex.observers.DisposableObserver;

/**
 * Account settings: the switch that makes the signed-in user's account protected.
 */
public class SettingsFragment extends Fragment {

    Switch switchProtectedAccount;
    /**
     * The same object is later assigned to MainActivity.myProfile, so a change to one shows in the
     * other.
     */
    private UserProfile myProfile;
    private UserDataSource userRepo;

    public SettingsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        switchProtectedAccount = (Switch) view.findViewById(R.id.settings_switch_protected_account);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with a "user_profile" argument, or this line fails.
        myProfile = (UserProfile) getArguments().getParcelable("user_profile");
        userRepo = Injection.provideUserDataRepo();

        // set before the listener, so showing the stored value writes nothing
        switchProtectedAccount.setChecked(myProfile.isProtectedAccount());
        // Fires once for each user toggle, so flipping the switch twice sends two updates.
        switchProtectedAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // the shared MainActivity copy gets the new value before the remote update ends
                myProfile.setProtectedAccount(isChecked);
                MainActivity.myProfile = myProfile;
                // Only completion and error matter; onNext ignores any emitted value.
                userRepo.setProfileProtectedAccount(isChecked, myProfile.getUserID(), new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The reply may arrive after the fragment has left its activity;
                        // getActivity is then null and no toast is shown.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.settings_saved_message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        ((MainActivity) getActivity()).showBackInToolBar(true);
    }
}
