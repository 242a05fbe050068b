/*
 * Validates the social profile form and drives the repository calls that reserve a user name and
 * phone number and store the profile. btnSubmitClicked runs local checks, then chains two lookups:
 * the user name first and, only if it is free, the phone number; a free phone sends the view to
 * phone verification. phoneIsVerified writes three records in a fixed order: user name, phone
 * number, then the full profile. Each write starts from the previous observer's onNext, and the
 * view is told to close only when profile creation completes. Every repository error hides the
 * progress dialog and shows the error's message.
 */
package com.aldedor.cryptoertalk.login;

import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.PhoneNumbers;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class CreateSocialProfilePresenter implements CreateSocialProfileContract.Presenter {

    private CreateSocialProfileContract.View mView;
    private UserDataSource userDataRepo;
    /**
     * Cleared in unSubscribe; the observers below are passed straight to the repository and are
     * not added to it.
     */
    private CompositeDisposable mDisposable;

    public CreateSocialProfilePresenter(CreateSocialProfileContract.View view, UserDataSource userDataRepo) {
        mView = view;
        this.userDataRepo = userDataRepo;
        mDisposable = new CompositeDisposable();
        mView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {
        mDisposable.clear();
    }

    @Override
    public void btnSubmitClicked(String fullName, final String userName, final String userID, final String email,
                                 final String phone) {
        // The empty check comes first, which also keeps the index 0 read below from failing on an
        // empty string.
        if (phone.length() == 0) {
            mView.showEmptyPhoneError();
        } else if (phone.toCharArray()[0] != '+') {
            mView.showInvalidPhoneError();
        } else {
            // A user name containing any of , . # $ [ ] is rejected; for example "john.doe" fails
            // while "john_doe" passes.
            if (userName.contains(",") || userName.contains(".") || userName.contains("#") ||
                    userName.contains("$") || userName.contains("[") || userName.contains("]")) {
                mView.showUserNameError();
            } else {
                // The progress dialog stays open across both lookups and is hidden here only on a
                // conflict or an error; on success it is left open for the verification step.
                mView.showProgressDialog();
                // Declared before the user-name observer because that observer starts the phone
                // lookup with it.
                DisposableObserver checkIsPhoneExists = new DisposableObserver<PhoneNumbers>() {
                    @Override
                    public void onNext(PhoneNumbers phoneNumbers) {
                        // A null result counts as no existing record, so the phone is free and
                        // verification begins.
                        if (phoneNumbers == null) {
                            mView.verifiyPhoneNumber(phone);
                        }else {
                            mView.hideProgressDialog();
                            mView.phoneNumberAlreadyExists();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgressDialog();
                        mView.showCreateProfileError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                };

                DisposableObserver checkIsUserNameExists = new DisposableObserver<UserNames>() {
                    @Override
                    public void onNext(UserNames userNames) {
                        if (userNames == null) {
                            userDataRepo.checkIsPhoneNumberExists(phone, checkIsPhoneExists);
                        } else {
                            mView.hideProgressDialog();
                            mView.userNameAlreadyExists();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgressDialog();
                        mView.showCreateProfileError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                };

                // Starts the chain; the phone lookup runs only from checkIsUserNameExists.onNext,
                // once the name has been found free.
                userDataRepo.checkIsUserNameExists(userName, checkIsUserNameExists);
            }
        }
    }

    @Override
    public void phoneIsVerified(final String fullName, final String userName, final String userID, final String email, final String phone) {
        // The phone is set only here; the setters in createPhoneNumber assign the same values
        // again and add the verified flag.
        final UserProfile newUserProfile = new UserProfile();
        newUserProfile.setUserName(userName);
        newUserProfile.setFullName(fullName);
        newUserProfile.setEmail(email);
        newUserProfile.setUserID(userID);
        newUserProfile.setPhone(phone);

        final DisposableObserver createProfileObserver = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showCreateProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.hideProgressDialog();
                mView.closeCreateSocialProfileScreen(newUserProfile);
            }
        };

        // Defined before createUserName, which starts the phone-number write with it; a null value
        // ends the chain without any further callback to the view.
        final DisposableObserver createPhoneNumber=new DisposableObserver<PhoneNumbers>() {
            @Override
            public void onNext(PhoneNumbers value) {
                if (value != null) {
                    newUserProfile.setUserName(userName);
                    newUserProfile.setFullName(fullName);
                    newUserProfile.setEmail(email);
                    newUserProfile.setUserID(userID);
                    // The profile is marked verified here, just before it is saved.
                    newUserProfile.setVerified(true);

                    userDataRepo.createNewUser(newUserProfile, createProfileObserver);
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showCreateProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        // First write of the chain; the phone record is created only after the user-name write
        // emits a non-null value.
        DisposableObserver createUserName = new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames value) {
                if (value != null) {
                    PhoneNumbers numbers=new PhoneNumbers();
                    numbers.setPhone(phone);
                    numbers.setUserID(userID);
                    userDataRepo.createNewPhoneNumber(numbers,createPhoneNumber);
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showCreateProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        UserNames names = new UserNames();
        names.setUserName(userName);
        names.setUserID(userID);

        // The three writes run one after another; an error at any step stops the chain and is
        // reported through showCreateProfileError.
        userDataRepo.createNewUserName(names, createUserName);

    }
}
