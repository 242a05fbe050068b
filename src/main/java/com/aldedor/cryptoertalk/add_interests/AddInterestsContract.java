/*
 * Defines the two-way contract between the add-interests screen and its presenter. The view
 * receives the start-up argument request, error text, adapter data and navigation commands. The
 * presenter receives the start signal, the user profile and the submitted selection.
 */
package com.aldedor.cryptoertalk.add_interests;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

import java.util.List;

public interface AddInterestsContract {

    interface View extends BaseView<Presenter> {

        // get sent arguments
        void getArguments();

        // show error
        void showErrorMessage(String error);

        /**
         * Receives the user's already watched ids, the view models to list, and the user id for
         * the adapter.
         */
        void setAddInterestAdapter(List<String> listOfWatchedCurrenciesIds, List<WatchListCurrenciesViewModel> watchListCurrenciesViewModels, String userId);

        void showSuggestFollowingScreen(UserProfile userProfile);

        void closeAddInterestsScreen();
    }

    interface Presenter extends BasePresenter{

        void start();

        void setUserData(UserProfile userProfile);

        void btnSubmitClicked(List<WatchListCurrencies> listOfCurrentWatchedCurrenciesList);

    }
}
