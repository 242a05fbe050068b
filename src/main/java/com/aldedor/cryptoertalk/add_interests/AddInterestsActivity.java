/*
 * Lets a user pick which currencies to watch. onCreate sets up a vertical list, builds an
 * AddInterestsPresenter that registers itself through setPresenter, and starts it; the presenter
 * then calls getArguments to receive the UserProfile from the intent. Later the presenter supplies
 * the list data through setAddInterestAdapter. The adapter reports ticks and unticks through the
 * two OnInterestsCurrenciesChanges callbacks, which keep listOfCurrentWatchedCurrenciesList up to
 * date. The submit button passes that list to the presenter, which opens the suggested-following
 * screen and then closes this one.
 */
package com.aldedor.cryptoertalk.add_interests;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.adapters.InterestsCurrenciesAdapter;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.suggested_following.SuggestedFollowingActivity;

import java.util.ArrayList;
import java.util.List;

public class AddInterestsActivity extends AppCompatActivity implements AddInterestsContract.View, InterestsCurrenciesAdapter.OnInterestsCurrenciesChanges {

    private AddInterestsContract.Presenter mPresenter;

    RecyclerView recyclerInterests;
    Button btnAddIntersets;

    /**
     * Holds the currencies currently ticked. It is null until setAddInterestAdapter runs and is
     * replaced by a fresh list each time that method is called.
     */
    List<WatchListCurrencies> listOfCurrentWatchedCurrenciesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_interests);

        recyclerInterests = findViewById(R.id.add_interests_recyler);
        btnAddIntersets = findViewById(R.id.add_interests_btn);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerInterests.setLayoutManager(mLayoutManager);
        recyclerInterests.setItemAnimator(new DefaultItemAnimator());

        // the presenter registers itself through setPresenter
        new AddInterestsPresenter(this, Injection.provideWatchListRepo(), Injection.provideUserDataRepo());
        // Must come after the constructor line, because mPresenter is only assigned inside
        // setPresenter during construction and would otherwise be null here.
        mPresenter.start();

        btnAddIntersets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the live selection list; a click before the adapter is set does nothing.
                if (listOfCurrentWatchedCurrenciesList != null){
                    mPresenter.btnSubmitClicked(listOfCurrentWatchedCurrenciesList);
                }
            }
        });

    }


    @Override
    public void setPresenter(AddInterestsContract.Presenter presenter) {

        mPresenter = presenter;
    }

    @Override
    public void getArguments() {

        // Reads the Parcelable profile stored under user_profile by the launching screen; handing
        // it to the presenter triggers the currency load.
        UserProfile userProfile =  getIntent().getExtras().getParcelable("user_profile");

        mPresenter.setUserData(userProfile);
    }

    @Override
    public void showErrorMessage(String error) {

        Toast.makeText(this,error,Toast.LENGTH_LONG).show();
    }

    @Override
    public void setAddInterestAdapter(List<String> listOfWatchedCurrenciesIds, List<WatchListCurrenciesViewModel> watchListCurrenciesViewModels, String userId) {

        // Each new adapter starts from an empty selection, to which the adapter adds the currencies
        // the user already watches.
        listOfCurrentWatchedCurrenciesList = new ArrayList<>();

        // This activity is passed in as the adapter's change listener, so the adapter's tick and
        // untick events land in the two callbacks below.
        InterestsCurrenciesAdapter adapter = new InterestsCurrenciesAdapter(listOfWatchedCurrenciesIds,watchListCurrenciesViewModels,this,userId);
        recyclerInterests.setAdapter(adapter);

    }

    @Override
    public void onInteresresCurrenciedAdded(WatchListCurrencies watchListCurrencies) {

        // No duplicate check is made here, so a currency reported twice is held twice; the removal
        // below drops every matching entry together.
        listOfCurrentWatchedCurrenciesList.add(watchListCurrencies);
    }

    @Override
    public void onInterestesCurrenciesRemoved(WatchListCurrencies watchListCurrencies) {

        // Iterates over a copy because removing from the list that a for-each loop is walking
        // would throw ConcurrentModificationException. Every entry whose id matches ignoring case
        // is removed, so ids BTC and btc both match.
        List<WatchListCurrencies> watchListCurrenciesListCopy = new ArrayList<>(listOfCurrentWatchedCurrenciesList);
        for (WatchListCurrencies currentCurrency : watchListCurrenciesListCopy){

            if (currentCurrency.getCurrencyID().equalsIgnoreCase(watchListCurrencies.getCurrencyID())){
                listOfCurrentWatchedCurrenciesList.remove(currentCurrency);
            }
        }

    }

    @Override
    public void showSuggestFollowingScreen(UserProfile userProfile) {

        // Only starts the next screen; the presenter closes this one right afterwards through
        // closeAddInterestsScreen.
        Intent intent = new Intent(this, SuggestedFollowingActivity.class);
        intent.putExtra("user_profile",userProfile);
        startActivity(intent);
    }

    @Override
    public void closeAddInterestsScreen() {

        this.finish();
    }


}
