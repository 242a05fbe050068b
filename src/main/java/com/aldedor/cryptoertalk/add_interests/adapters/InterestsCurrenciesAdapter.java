package com.aldedor.cryptoertalk.add_interests.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.WatchListCurrenciesViewModel;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one checkbox row per currency, checked when its id is among the user's watched ids, and
 * reports the watched ones at the start and each toggle to the listener.
 */
public class InterestsCurrenciesAdapter extends RecyclerView.Adapter<InterestsCurrenciesAdapter.ViewHolder> {

    private OnInterestsCurrenciesChanges listener;

    List<WatchListCurrenciesViewModel> listOfWatchCurrencies ;

    List<String>  listOfWatchedCurrenciesIdsForUser ;

    List<String>  listOfCurrentChosenCurrencies;

    private String userID ;

    public InterestsCurrenciesAdapter(List<String> listOfWatchedCurrenciesIdsForUser, List<WatchListCurrenciesViewModel> listOfWatchCurrencies, OnInterestsCurrenciesChanges listener, String userID) {
        this.listOfWatchedCurrenciesIdsForUser = listOfWatchedCurrenciesIdsForUser;
        this.listOfWatchCurrencies = listOfWatchCurrencies;
        this.listener = listener;
        this.userID = userID ;
        // Starts empty and is not used elsewhere in this class.
        listOfCurrentChosenCurrencies = new ArrayList<>();
        // The currencies the user already watches start in the listener's selection, as ticked rows.
        for (WatchListCurrenciesViewModel currency : listOfWatchCurrencies) {
            for (String currencyID : listOfWatchedCurrenciesIdsForUser) {
                if (currencyID.equalsIgnoreCase(currency.getCurrencyID())) {
                    listener.onInteresresCurrenciedAdded(provideWatchlistCurrencies(currency));
                    break;
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.interests_currencies_adapter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WatchListCurrenciesViewModel currency = listOfWatchCurrencies.get(position);

        holder.txtCurrencyTitle.setText(currency.getCode());

        // The loop leaves the row selected only if its id matches one of the watched ids, which
        // each toggle keeps up to date, ignoring case; with an empty id list the loop never runs and
        // the selected flag keeps its earlier value.
        for(String currencyID : listOfWatchedCurrenciesIdsForUser){
            if(currencyID.equalsIgnoreCase(currency.getCurrencyID())){
                listOfWatchCurrencies.get(position).setSelected(true);
                break;
            }
            listOfWatchCurrencies.get(position).setSelected(false);
        }



        // The listener is cleared before setChecked so restoring a recycled row's state does not
        // fire the previous row's callback.
        holder.checkCurrency.setOnCheckedChangeListener(null);
        holder.checkCurrency.setChecked(listOfWatchCurrencies.get(position).isSelected());

        holder.checkCurrency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(holder.checkCurrency.isChecked()) {
                    if(currency.getListofUserIds()==null){
                        currency.setListofUserIds(new ArrayList<String>());
                    }
                    // The user id is added once however often the row is checked; unchecking
                    // leaves it to the presenter, which takes it out of the unticked currencies.
                    if(!currency.getListofUserIds().contains(userID)) {
                        currency.getListofUserIds().add(userID);
                    }
                    listener.onInteresresCurrenciedAdded(provideWatchlistCurrencies(currency));

                    // The flag and the watched ids are updated after the listener call so a
                    // rebind of this position shows the new checked state.
                    listOfWatchCurrencies.get(position).setSelected(true);
                    listOfWatchedCurrenciesIdsForUser.add(currency.getCurrencyID());

                }
                else{
                    listener.onInterestesCurrenciesRemoved(provideWatchlistCurrencies(currency));
                    listOfWatchCurrencies.get(position).setSelected(false);
                    listOfWatchedCurrenciesIdsForUser.remove(currency.getCurrencyID());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return listOfWatchCurrencies.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView txtCurrencyTitle;
        public CheckBox checkCurrency;
        public ViewHolder(View itemView) {
            super(itemView);

            txtCurrencyTitle = itemView.findViewById(R.id.intersts_adapter_currnecy_title);
            checkCurrency = itemView.findViewById(R.id.interests_adapter_check);
        }
    }

    public interface  OnInterestsCurrenciesChanges{
        void onInteresresCurrenciedAdded(WatchListCurrencies currency);
        void onInterestesCurrenciesRemoved(WatchListCurrencies currency);
    }

    /**
     * Builds the object handed to the listener; the user id list is passed by reference, so later
     * edits to the view model's list show up in it.
     */
    private WatchListCurrencies provideWatchlistCurrencies(WatchListCurrenciesViewModel currenciesViewModel){
        WatchListCurrencies watchListCurrencies = new WatchListCurrencies();
        watchListCurrencies.setCurrencyID(currenciesViewModel.getCurrencyID());
        watchListCurrencies.setCode(currenciesViewModel.getCode());
        watchListCurrencies.setCurrencyTitle(currenciesViewModel.getCurrencyTitle());
        watchListCurrencies.setListofUserIds(currenciesViewModel.getListofUserIds());
        watchListCurrencies.setTweetTimeLine(currenciesViewModel.getTweetTimeLine());
        return watchListCurrencies;
    }


}
