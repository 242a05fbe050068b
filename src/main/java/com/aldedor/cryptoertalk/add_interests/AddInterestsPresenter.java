/*
 * Drives the add-interests flow. start asks the view for its arguments, and setUserData keeps the
 * profile plus its own list of the profile's watched ids. It then loads every watch-list currency,
 * collecting the emitted items until completion, when it hands the ids, view models and user id to
 * the view. On submit it first writes the changed currencies to the watch-list repository. Once
 * that completes, it stores the selected ids on the profile and in the user repository, and only
 * after that update completes does it open the next screen and close this one.
 */
package com.aldedor.cryptoertalk.add_interests;

import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class AddInterestsPresenter implements AddInterestsContract.Presenter{

    private AddInterestsContract.View addInterestsView;
    private WatchListDataSource watchListRepo;
    private UserDataSource userDataRepo;
    private CompositeDisposable mDisposable;

    private UserProfile profile;

    /**
     * Every currency the repository emits; the list is rebuilt on each load.
     */
    private List<WatchListCurrencies> listOfWatchCurrencies;
    /**
     * Passed by reference to the adapter through setAddInterestAdapter and read again at submit
     * time to find the unticked currencies.
     */
    private List<String> listOfWatchedCurrenciesIdsForUser;

    public AddInterestsPresenter(AddInterestsContract.View addInterestsView, WatchListDataSource watchListRepo, UserDataSource userDataRepo) {
        this.addInterestsView = addInterestsView;
        this.watchListRepo = watchListRepo;
        this.userDataRepo = userDataRepo;

        mDisposable = new CompositeDisposable();

        // Hands itself to the view so the view's presenter is set before this constructor returns.
        addInterestsView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {

        mDisposable.clear();
    }

    @Override
    public void start() {

        addInterestsView.getArguments();

    }

    @Override
    public void setUserData(UserProfile userProfile) {

        profile = userProfile; // assign the user profile

        // A separate list, so later changes to it do not alter the profile's own list; when the
        // profile's list is null, this one stays empty.
        listOfWatchedCurrenciesIdsForUser = new ArrayList<>();

        if (userProfile.getLstOfWatchingCurrencies() != null){

            // add the list of watched currencies ids for the user
            listOfWatchedCurrenciesIdsForUser.addAll(userProfile.getLstOfWatchingCurrencies());
        }

        // get the watch list currencies
        getWatchListCurrencies();
    }

    private void getWatchListCurrencies(){

        listOfWatchCurrencies = new ArrayList<>();

        DisposableObserver watchListObserver = new DisposableObserver<WatchListCurrencies>() {
            @Override
            public void onNext(WatchListCurrencies value) {

                // Items accumulate until onComplete, and the adapter is only set once the stream
                // completes, so an error leaves the screen without a list.
                listOfWatchCurrencies.add(value);
            }

            @Override
            public void onError(Throwable e) {

                addInterestsView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

                // Relies on profile having been set, which setUserData does before it starts this
                // load.
                addInterestsView.setAddInterestAdapter(listOfWatchedCurrenciesIdsForUser, provideWatchlistCurrenciesView(listOfWatchCurrencies),profile.getUserID());
            }
        };

        watchListRepo.getWatchListCurrencies(watchListObserver);


    }

    @Override
    public void btnSubmitClicked(List<WatchListCurrencies> listOfCurrentWatchedCurrenciesList) {

        // Display the Suggested Following screen
        DisposableObserver createProfileObserver = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

                addInterestsView.showSuggestFollowingScreen(profile);

                // close this screen
                addInterestsView.closeAddInterestsScreen();
            }
        };

        // Update the profile list of watching currencies
        DisposableObserver updateObserver = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                addInterestsView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

                // Builds the id list from the submitted selection at completion time; for example,
                // currencies with ids a and b give [a, b], which replaces the profile's list.
                List<String> listOfIds = new ArrayList<>();
                for (WatchListCurrencies currency : listOfCurrentWatchedCurrenciesList){

                    listOfIds.add(currency.getCurrencyID());
                }

                profile.setLstOfWatchingCurrencies(listOfIds);

                // send update request to the repository
                userDataRepo.updateListOfWatchingCurrencies(listOfIds, profile.getUserID(), createProfileObserver);

            }
        };

        // Update the selected currencies for the user, and take the user out of the unticked ones
        // that still list the user (the adapter keeps listOfWatchedCurrenciesIdsForUser to the ticked ids)
        List<WatchListCurrencies> changedCurrencies = new ArrayList<>(listOfCurrentWatchedCurrenciesList);
        for (WatchListCurrencies currency : listOfWatchCurrencies){

            // The remove call both tests and mutates: it drops the user id from that currency's
            // list and returns true only if the id was there, so only currencies that actually
            // changed are added. For example, if user u unticks X whose users are [u, v], X
            // becomes [v] and is sent.
            if (!listOfWatchedCurrenciesIdsForUser.contains(currency.getCurrencyID()) && currency.getListofUserIds() != null
                    && currency.getListofUserIds().remove(profile.getUserID())){

                changedCurrencies.add(currency);
            }
        }
        // Saving the user profile and moving to the next screen both wait until this write
        // completes, through updateObserver.
        watchListRepo.setWatchedListCurrenciedForUser(changedCurrencies, updateObserver);

    }

    /**
     * Copies id, code, title, user ids and tweet timeline into view models for the adapter.
     */
    private List<WatchListCurrenciesViewModel> provideWatchlistCurrenciesView(List<WatchListCurrencies> watchListCurrencies){

        List<WatchListCurrenciesViewModel> watchListCurrenciesViewModelList = new ArrayList<>();

        // Builds one view model per currency, in the order the repository emitted them.
        for (WatchListCurrencies currency : watchListCurrencies){

            WatchListCurrenciesViewModel currenciesViewModel = new WatchListCurrenciesViewModel();
            currenciesViewModel.setCurrencyID(currency.getCurrencyID());
            currenciesViewModel.setCode(currency.getCode());
            currenciesViewModel.setCurrencyTitle(currency.getCurrencyTitle());
            currenciesViewModel.setListofUserIds(currency.getListofUserIds());
            currenciesViewModel.setTweetTimeLine(currency.getTweetTimeLine());

            watchListCurrenciesViewModelList.add(currenciesViewModel);
        }

        return watchListCurrenciesViewModelList;

    }
}
