/*
 * Lets the user pick one of five exchanges, loads that exchange's currencies into two spinners,
 * and shows up to five currency pairs already saved in the user's profile in five labels. On
 * submit, the chosen pair is added to the profile's list for that exchange and written through the
 * user repository. A PriceAlertModel with the threshold and direction is then sent through the
 * currency service for every pending model. The broker listener, the loaders, the click handler
 * and the adapter callbacks share brokerName, alertModels, count, profileWriteFailed and
 * currencyLoads, all on the fragment. onCreateView must run before onViewCreated, because every
 * listener and loader uses the views it looks up.
 */
package com.aldedor.cryptoertalk.price_alerts;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.currency_data.CurrencyServiceAPICloud;
import com.aldedor.cryptoertalk.data.currency_data.models.BinanceCurrency;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexResult;
import com.aldedor.cryptoertalk.data.currency_data.models.CryptopiaCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.Datum;
import com.aldedor.cryptoertalk.data.currency_data.models.HitbtcCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.PriceAlertModel;
import com.aldedor.cryptoertalk.data.currency_data.models.Symbol;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.price_alerts.adapters.PriceAlertAdapter;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's selection callback, so models picked in a PriceAlertAdapter join
 * alertModels and go out with the next submit.
 */
public class PriceAlertFragment extends Fragment implements PriceAlertAdapter.OnPriceSelectedCallback {

    /**
     * Set on each broker selection and read by the submit branches and onPriceSelected. While it
     * is still empty no profile branch matches, and a click only builds and sends the alert model.
     */
    String brokerName = "";
    /**
     * The five labels show saved pairs in order. A new pair goes into the first empty one.
     */
    TextView txtCurrency1, txtCurrency2, txtCurrency3, txtCurrency4, txtCurrency5;
    EditText editPriceAlert;
    Button btnSubscribe;
    /**
     * A new dialog is made on each valid click. It is dismissed by the first error handler to run,
     * or once every update of the click has completed.
     */
    ProgressDialog dialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here. onViewCreated attaches the adapters and listeners and expects
        // every field set below to be non-null.
        View view = inflater.inflate(R.layout.fragment_arbitragetrading, container, false);
        spinnerBrokerNames = view.findViewById(R.id.arbitrage_spinner_brokers);
        arbitrageProgress = view.findViewById(R.id.arbitrage_progressbar);
        spinnerCurrency1 = view.findViewById(R.id.arbireage_spinner_currency1);
        spinnerCurrency2 = view.findViewById(R.id.arbireage_spinner_currency2);
        btnSubscribe = view.findViewById(R.id.arbitrage_btn_submit);
        txtCurrency1 = view.findViewById(R.id.arbitrage_txt_currecncy1);
        txtCurrency2 = view.findViewById(R.id.arbitrage_txt_currecncy2);
        txtCurrency3 = view.findViewById(R.id.arbitrage_txt_currecncy3);
        txtCurrency4 = view.findViewById(R.id.arbitrage_txt_currecncy4);
        txtCurrency5 = view.findViewById(R.id.arbitrage_txt_currecncy5);
        editPriceAlert = view.findViewById(R.id.price_alert_edit_price);
        radioFilters = view.findViewById(R.id.price_alert_filters);
        radioGreater = view.findViewById(R.id.price_alert_filter_greater);
        radioLess = view.findViewById(R.id.price_alert_filter_less);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order of these names fixes the positions tested in the broker listener. Each string
        // must also match a name compared in the click handler (ignoring case) for the profile to
        // be updated.
        borkerNames = new ArrayList<>();
        borkerNames.add("cryptopia");
        borkerNames.add("bittrex");
        borkerNames.add("hitbtc");
        borkerNames.add("binance");
        borkerNames.add("Yobit");
        spinnerBrokerNames.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1, borkerNames));

        // Both services come from Injection, and every load and write below goes through them.
        cloud = Injection.provideCurrencyServiceApi();
        userRepo = Injection.provideUserDataRepo();
        ((MainActivity) getActivity()).showBackInToolBar(true);
        // The fragment must be created with arguments holding a UserProfile under "user_profile".
        // With no arguments at all, this line throws a NullPointerException.
        myProfile = getArguments().getParcelable("user_profile");
        alertModels = new ArrayList<>();
        priceAlerts = new ArrayList<>();
        editPriceAlert.setVisibility(View.VISIBLE);
        radioFilters.setVisibility(View.VISIBLE);
        spinnerBrokerNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Models picked while another broker was shown are dropped. Without this they
                // would be sent again under the new broker on the next submit.
                alertModels.clear();
                // The previous broker's load, if still running, is dropped so it cannot fill
                // this broker's spinners.
                currencyLoads.clear();
                // The position indexes borkerNames, so the name stored here is the same string the
                // spinner shows at that position.
                brokerName = borkerNames.get(position);
                // Positions 0 to 4 follow the order in which borkerNames was filled. Each one
                // starts one loader, which replaces both currency spinners and the five labels
                // when it finishes.
                if (position == 0) { // cryptopia
                    getCryptopicaCurrencies();

                } else if (position == 1) { // bittrex
                    getBittrexCurrencies();
                } else if (position == 2) { // hitbtc
                    getHitbtcCurrencies();
                } else if (position == 3) {
                    getBinanceCurrency();
                } else if (position == 4) {
                    getYobitCurrencies();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counters are per click. The completion handlers compare against these fresh
                // values, so results from an earlier click cannot count toward this one.
                count = 0;
                profileWriteFailed = false;
                // Text that Utils.isNumber rejects, including an empty field, only shows the
                // "please add price" toast and changes nothing.
                if (Utils.isNumber(editPriceAlert.getText().toString())) {

                    // With no currencies loaded (the load failed or is still running) there is no
                    // pair to save.
                    if (alertModels != null && spinnerCurrency1.getSelectedItem() != null && spinnerCurrency2.getSelectedItem() != null) {
                        // The button and broker spinner stay disabled while the writes run, so a
                        // second click or a broker switch cannot start mid-update. Every error
                        // handler and the final completion turn them back on.
                        btnSubscribe.setEnabled(false);
                        spinnerBrokerNames.setEnabled(false);
                        dialog = new ProgressDialog(getActivity());
                        dialog.setMessage("Please Wait");
                        // The dialog cannot be cancelled by the user. It only closes from the
                        // error handlers or the final completion.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                        // The branch is chosen by the broker last selected, compared ignoring
                        // case. Each branch differs only in which profile list and repository
                        // method it uses and in how it writes the label text.
                        if (brokerName.equalsIgnoreCase("cryptopia")) {
                            // A profile with no list yet for this broker starts from a new empty
                            // list, so the size check below sees 0.
                            List<String> currencies = (myProfile.getCryptopiaPriceAlerts() != null) ? myProfile.getCryptopiaPriceAlerts() : new ArrayList<>();
                            // At most five pairs are kept per broker, one per label. With five
                            // already saved, the profile and labels are left as they are, but the
                            // alert model below is still built and sent.
                            if (currencies.size() < 5) {
                                // The saved entry is the two selected items joined with nothing
                                // between them. For example, "LTC" and "BTC" give "LTCBTC".
                                currencies.add(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());

                                // The first empty label takes the pair. If labels one to four all
                                // hold text, the fifth is overwritten whether or not it was empty.
                                if (txtCurrency1.getText().toString().isEmpty())
                                    txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency2.getText().toString().isEmpty())
                                    txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency3.getText().toString().isEmpty())
                                    txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency4.getText().toString().isEmpty())
                                    txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else
                                    txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());

                                // The updated list is set back on the profile, and the profile is
                                // stored in the static MainActivity.myProfile, so code reading
                                // that field sees the new list.
                                myProfile.setCryptopiaPriceAlerts(currencies);
                                MainActivity.myProfile = myProfile;

                                // The write runs through the repository. Only its error is acted
                                // on, and showProfileWriteError keeps the click from reporting
                                // success.
                                userRepo.updateCryptopiaPriceAlerts(currencies, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showProfileWriteError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } else if (brokerName.equalsIgnoreCase("bittrex")) {
                            // Same as the cryptopia branch, but with the profile's bittrex list
                            // and repository method.
                            List<String> currencies = (myProfile.getBittrexPriceAlerts() != null) ? myProfile.getBittrexPriceAlerts() : new ArrayList<>();
                            if (currencies.size() < 5) {
                                currencies.add(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                // The label puts a dash between the two symbols (for example
                                // "LTC-BTC"), while the entry saved just above has none.
                                if (txtCurrency1.getText().toString().isEmpty())
                                    txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + "-" + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency2.getText().toString().isEmpty())
                                    txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + "-" + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency3.getText().toString().isEmpty())
                                    txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + "-" + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency4.getText().toString().isEmpty())
                                    txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + "-" + spinnerCurrency2.getSelectedItem().toString());
                                else
                                    txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + "-" + spinnerCurrency2.getSelectedItem().toString());

                                myProfile.setBittrexPriceAlerts(currencies);
                                MainActivity.myProfile = myProfile;

                                userRepo.updateBittrexPriceAlerts(currencies, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showProfileWriteError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } else if (brokerName.equalsIgnoreCase("hitbtc")) {
                            // Same as the cryptopia branch, including the label with no separator,
                            // using the profile's hitbtc list.
                            List<String> currencies = (myProfile.getHitbtcPriceAlerts() != null) ? myProfile.getHitbtcPriceAlerts() : new ArrayList<>();
                            if (currencies.size() < 5) {
                                currencies.add(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                if (txtCurrency1.getText().toString().isEmpty())
                                    txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency2.getText().toString().isEmpty())
                                    txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency3.getText().toString().isEmpty())
                                    txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency4.getText().toString().isEmpty())
                                    txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else
                                    txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                myProfile.setHitbtcPriceAlerts(currencies);

                                MainActivity.myProfile = myProfile;

                                userRepo.updateHitbtcPriceAlerts(currencies, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showProfileWriteError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } else if (brokerName.equalsIgnoreCase("binance")) {
                            // Same as the cryptopia branch, using the profile's binance list and
                            // the repository's updateBinanceaPriceAlerts.
                            List<String> currencies = (myProfile.getBinancePriceAlerts() != null) ? myProfile.getBinancePriceAlerts() : new ArrayList<>();
                            if (currencies.size() < 5) {
                                currencies.add(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                if (txtCurrency1.getText().toString().isEmpty())
                                    txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency2.getText().toString().isEmpty())
                                    txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency3.getText().toString().isEmpty())
                                    txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency4.getText().toString().isEmpty())
                                    txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                else
                                    txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                myProfile.setBinancePriceAlerts(currencies);

                                MainActivity.myProfile = myProfile;

                                userRepo.updateBinanceaPriceAlerts(currencies, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showProfileWriteError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } else if (brokerName.equalsIgnoreCase("Yobit")) {
                            // Same as the other branches, using the profile's yobit list.
                            List<String> currencies = (myProfile.getYobitPriceAlerts() != null) ? myProfile.getYobitPriceAlerts() : new ArrayList<>();
                            if (currencies.size() < 5) {
                                currencies.add(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                                // The label joins the symbols with an underscore (for example
                                // "LTC_BTC"), while the saved entry has no separator.
                                if (txtCurrency1.getText().toString().isEmpty())
                                    txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + "_" + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency2.getText().toString().isEmpty())
                                    txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + "_" + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency3.getText().toString().isEmpty())
                                    txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + "_" + spinnerCurrency2.getSelectedItem().toString());
                                else if (txtCurrency4.getText().toString().isEmpty())
                                    txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + "_" + spinnerCurrency2.getSelectedItem().toString());
                                else
                                    txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + "_" + spinnerCurrency2.getSelectedItem().toString());
                                myProfile.setYobitPriceAlerts(currencies);

                                MainActivity.myProfile = myProfile;

                                userRepo.updateYobitPriceAlerts(currencies, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showProfileWriteError(e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        }

                        // Built whatever happened to the profile list above, including when it was
                        // already full.
                        PriceAlertModel model = new PriceAlertModel();
                        // The model's currency uses the same separator-free joining as the saved
                        // profile entries.
                        model.setCurrency(spinnerCurrency1.getSelectedItem().toString() + spinnerCurrency2.getSelectedItem().toString());
                        // Anything other than the "greater" button being checked, including
                        // neither button being checked, gives "less".
                        if (radioGreater.isChecked()) {
                            model.setOperation("greater");
                        } else {
                            model.setOperation("less");
                        }
                        // The check at the top let only text that parses as a double through.
                        model.setPrice(Double.parseDouble(editPriceAlert.getText().toString()));
                        // The broker is the spinner's current item, which is the same string as
                        // brokerName after a selection.
                        model.setBroker(spinnerBrokerNames.getSelectedItem().toString());
                        model.setUserId(myProfile.getUserID());
                        // Appended after any models the adapter added through onPriceSelected. The
                        // list is cleared only when the broker changes, so it grows with each
                        // click.
                        alertModels.add(model);

                        // Every model in alertModels is sent again, not just the new one. For
                        // example, a second click with no adapter selections sends two models and
                        // waits for two completions.
                        for (PriceAlertModel alertModel : alertModels) {
                            cloud.updatePriceAlert(alertModel, new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {

                                }

                                // Each failing update shows its own toast. Because count never
                                // reaches the list size after a failure, the success toast is not
                                // shown for this click.
                                @Override
                                public void onError(Throwable e) {
                                    // A failed update restores the controls and says why.
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    btnSubscribe.setEnabled(true);
                                    spinnerBrokerNames.setEnabled(true);
                                    if (dialog != null)
                                        dialog.dismiss();
                                }

                                @Override
                                public void onComplete() {
                                    // The price field is cleared on every completed update, not
                                    // only the last one.
                                    editPriceAlert.setText("");
                                    // Counts the updates of this click that have completed. It is
                                    // compared with the list size just below.
                                    count++;
                                    // The controls are re-enabled and the toast shown only once
                                    // every update in this pass has completed, and not after a
                                    // failed profile update, which showed its error. count was
                                    // reset to zero at the start of the click.
                                    if (count == alertModels.size() && !profileWriteFailed) {
                                        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_LONG).show();
                                        btnSubscribe.setEnabled(true);
                                        spinnerBrokerNames.setEnabled(true);
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                } else
                    Toast.makeText(getActivity(), "please add price", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // A failed profile write says why, gives the controls back and keeps the click from
    // reporting success.
    private void showProfileWriteError(Throwable e) {
        // Read by the completion handlers of the price-alert updates. Once set, they stop
        // reporting success for the current click.
        profileWriteFailed = true;
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        btnSubscribe.setEnabled(true);
        spinnerBrokerNames.setEnabled(true);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes any load still running, so its callbacks do not set adapters or labels on a
        // view that is gone. clear leaves the composite usable for the next view.
        currencyLoads.clear();
    }

    /**
     * Loads the cryptopia currency list and fills the spinners and labels from it. The other four
     * loaders follow the same steps.
     */
    private void getCryptopicaCurrencies() {
        // The progress bar stays visible until onNext or onError hides it.
        arbitrageProgress.setVisibility(ProgressBar.VISIBLE);
        // The request is subscribed on the io scheduler and observed on the Android main thread,
        // so the handlers may touch views. Adding it to currencyLoads lets a broker change or
        // onDestroyView dispose it.
        currencyLoads.add(cloud.getCryptopiaCurrencies().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CryptopiaCurrencies>() {
                    @Override
                    public void onNext(CryptopiaCurrencies value) {
                        // New lists are made for each response, so currencies from an earlier load
                        // never carry over.
                        List<String> symbols = new ArrayList<>();
                        List<String> baseSymbols = new ArrayList<>();
                        // contains keeps each symbol once. For example, data with LTC/BTC,
                        // LTC/USDT and ETH/BTC gives symbols [LTC, ETH] and bases [BTC, USDT]
                        // before sorting.
                        for (Datum datum : value.getData()) {
                            if (!symbols.contains(datum.getSymbol()))
                                symbols.add(datum.getSymbol());
                            if (!baseSymbols.contains(datum.getBaseSymbol()))
                                baseSymbols.add(datum.getBaseSymbol());
                        }
                        // Sorted in natural String order, which is case-sensitive, so any
                        // uppercase names come before lowercase ones.
                        Collections.sort(symbols);
                        Collections.sort(baseSymbols);
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        // Spinner one holds the symbols and spinner two the bases. The click joins
                        // them in that order to make the pair.
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, symbols));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, baseSymbols));
                        // Shows the saved cryptopia pairs. Entry i goes into label i+1 and clears
                        // every label after it. For example, [A, B] ends with labels A, B and
                        // three blanks. Entries past the fifth are ignored.
                        if (myProfile.getCryptopiaPriceAlerts() != null) {
                            // An empty but non-null list runs no iteration, so the labels keep
                            // whatever text they had before.
                            for (int i = 0; i < myProfile.getCryptopiaPriceAlerts().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getCryptopiaPriceAlerts().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getCryptopiaPriceAlerts().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getCryptopiaPriceAlerts().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getCryptopiaPriceAlerts().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getCryptopiaPriceAlerts().get(i));
                                }
                            }
                        } else {
                            // With no saved list, all five labels are blanked, so no pair from the
                            // previous broker stays on screen.
                            txtCurrency1.setText("");
                            txtCurrency2.setText("");
                            txtCurrency3.setText("");
                            txtCurrency4.setText("");
                            txtCurrency5.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress bar is hidden and the message is logged and
                        // shown.
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        Log.e("Arbitrage", "Error: " + e.getMessage());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        // Both spinners get empty adapters, so getSelectedItem returns null and
                        // the click's guard saves nothing until a load succeeds.
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Same steps as the cryptopia loader, for the bittrex response.
     */
    private void getBittrexCurrencies() {
        arbitrageProgress.setVisibility(ProgressBar.VISIBLE);
        currencyLoads.add(cloud.getBittrexCurrencies().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BittrexCurrencies>() {
                    @Override
                    public void onNext(BittrexCurrencies value) {
                        List<String> symbols = new ArrayList<>();
                        List<String> baseSymbols = new ArrayList<>();
                        // Market currencies go to spinner one and base currencies to spinner two,
                        // each kept once and then sorted.
                        for (BittrexResult result : value.getResult()) {
                            if (!symbols.contains(result.getMarketCurrency()))
                                symbols.add(result.getMarketCurrency());
                            if (!baseSymbols.contains(result.getBaseCurrency()))
                                baseSymbols.add(result.getBaseCurrency());
                        }
                        Collections.sort(symbols);
                        Collections.sort(baseSymbols);
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, symbols));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, baseSymbols));
                        // Fills the labels from the saved bittrex pairs, using the same label
                        // rules as the cryptopia loader.
                        if (myProfile.getBittrexPriceAlerts() != null) {
                            for (int i = 0; i < myProfile.getBittrexPriceAlerts().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getBittrexPriceAlerts().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getBittrexPriceAlerts().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getBittrexPriceAlerts().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getBittrexPriceAlerts().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getBittrexPriceAlerts().get(i));
                                }
                            }
                        } else {
                            txtCurrency1.setText("");
                            txtCurrency2.setText("");
                            txtCurrency3.setText("");
                            txtCurrency4.setText("");
                            txtCurrency5.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same failure handling as the cryptopia loader: hide the progress bar,
                        // report the message and empty both spinners.
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        Log.e("Arbitrage", "Error: " + e.getMessage());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Same steps as the cryptopia loader, but the response is a plain list of hitbtc currencies.
     */
    private void getHitbtcCurrencies() {
        arbitrageProgress.setVisibility(ProgressBar.VISIBLE);
        // These lists are made before subscribing and captured by the observer. Each call still
        // gets its own pair of lists, so loads do not share them.
        List<String> baseCurrencies = new ArrayList<>();
        List<String> quoteCurrencies = new ArrayList<>();
        currencyLoads.add(cloud.getHitbtcCurrencies().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<HitbtcCurrencies>>() {
                    @Override
                    public void onNext(List<HitbtcCurrencies> value) {

                        // Each entry adds its base currency to spinner one's list and its quote
                        // currency to spinner two's, each only once.
                        for (HitbtcCurrencies currencies : value) {
                            if (!quoteCurrencies.contains(currencies.getQuoteCurrency()))
                                quoteCurrencies.add(currencies.getQuoteCurrency());
                            if (!baseCurrencies.contains(currencies.getBaseCurrency()))
                                baseCurrencies.add(currencies.getBaseCurrency());
                        }
                        Collections.sort(baseCurrencies);
                        Collections.sort(quoteCurrencies);
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, baseCurrencies));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, quoteCurrencies));

                        // Fills the labels from the saved hitbtc pairs, using the same label rules
                        // as the cryptopia loader.
                        if (myProfile.getHitbtcPriceAlerts() != null) {
                            for (int i = 0; i < myProfile.getHitbtcPriceAlerts().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getHitbtcPriceAlerts().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getHitbtcPriceAlerts().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getHitbtcPriceAlerts().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getHitbtcPriceAlerts().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getHitbtcPriceAlerts().get(i));
                                }
                            }
                        } else {
                            txtCurrency1.setText("");
                            txtCurrency2.setText("");
                            txtCurrency3.setText("");
                            txtCurrency4.setText("");
                            txtCurrency5.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same failure handling as the other loaders.
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        Log.e("Arbitrage", "Error: " + e.getMessage());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    /**
     * Same steps as the cryptopia loader, for the binance symbol list.
     */
    private void getBinanceCurrency() {
        arbitrageProgress.setVisibility(ProgressBar.VISIBLE);
        currencyLoads.add(cloud.getBinanceCurrency().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BinanceCurrency>() {
                    @Override
                    public void onNext(BinanceCurrency value) {
                        List<String> baseAssets = new ArrayList<>();
                        List<String> quoteAssets = new ArrayList<>();
                        // Base assets go to spinner one and quote assets to spinner two, each kept
                        // once and then sorted.
                        for (Symbol symbol : value.getSymbols()) {
                            if (!quoteAssets.contains(symbol.getQuoteAsset()))
                                quoteAssets.add(symbol.getQuoteAsset());
                            if (!baseAssets.contains(symbol.getBaseAsset()))
                                baseAssets.add(symbol.getBaseAsset());
                        }
                        Collections.sort(baseAssets);
                        Collections.sort(quoteAssets);
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, baseAssets));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, quoteAssets));

                        // Fills the labels from the saved binance pairs, using the same label
                        // rules as the cryptopia loader.
                        if (myProfile.getBinancePriceAlerts() != null) {
                            for (int i = 0; i < myProfile.getBinancePriceAlerts().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getBinancePriceAlerts().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getBinancePriceAlerts().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getBinancePriceAlerts().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getBinancePriceAlerts().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getBinancePriceAlerts().get(i));
                                }
                            }
                        } else {
                            txtCurrency1.setText("");
                            txtCurrency2.setText("");
                            txtCurrency3.setText("");
                            txtCurrency4.setText("");
                            txtCurrency5.setText("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same failure handling as the other loaders.
                        arbitrageProgress.setVisibility(ProgressBar.GONE);
                        Log.e("Arbitrage", "Error: " + e.getMessage());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Unlike the other loaders, this one builds its observer first and hands it to the cloud
     * service, which delivers the raw response body as a String.
     */
    private void getYobitCurrencies() {
        arbitrageProgress.setVisibility(ProgressBar.VISIBLE);
        // Held in a local variable so the same instance can be added to currencyLoads and passed
        // to the service.
        DisposableObserver<String> yobitLoad = new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                // The raw body is logged before parsing.
                Log.d("Arbitrage", value);
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // The pairs are the keys of the top-level "pairs" object. If that object is
                    // missing, getJSONObject throws and the catch below reports it.
                    jsonObject = jsonObject.getJSONObject("pairs");
                    Iterator<String> keys = jsonObject.keys();
                    List<String> symbols = new ArrayList<>();
                    List<String> baseSymbols = new ArrayList<>();
                    // pair keys look like "symbol_base"
                    while (keys.hasNext()) {
                        // A key splits at its first underscore. For example, "ltc_btc" gives
                        // symbol "ltc" and base "btc". A key with no underscore makes indexOf
                        // return -1, and substring(0, -1) throws, which ends in the catch.
                        String currency = keys.next();
                        if (!symbols.contains(currency.substring(0, currency.indexOf("_"))))
                            symbols.add(currency.substring(0, currency.indexOf("_")));
                        if (!baseSymbols.contains(currency.substring(currency.indexOf("_") + 1)))
                            baseSymbols.add(currency.substring(currency.indexOf("_") + 1));
                    }
                    // Sorted the same way as in the other loaders, symbols for spinner one and
                    // bases for spinner two.
                    Collections.sort(symbols);
                    Collections.sort(baseSymbols);
                    arbitrageProgress.setVisibility(ProgressBar.GONE);
                    spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, symbols));
                    spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, baseSymbols));

                    // Fills the labels from the saved yobit pairs, using the same label rules as
                    // the cryptopia loader.
                    if (myProfile.getYobitPriceAlerts() != null) {
                        for (int i = 0; i < myProfile.getYobitPriceAlerts().size(); i++) {
                            if (i == 0) {
                                txtCurrency1.setText(myProfile.getYobitPriceAlerts().get(i));
                                txtCurrency2.setText("");
                                txtCurrency3.setText("");
                                txtCurrency4.setText("");
                                txtCurrency5.setText("");
                            } else if (i == 1) {
                                txtCurrency2.setText(myProfile.getYobitPriceAlerts().get(i));
                                txtCurrency3.setText("");
                                txtCurrency4.setText("");
                                txtCurrency5.setText("");
                            } else if (i == 2) {
                                txtCurrency3.setText(myProfile.getYobitPriceAlerts().get(i));
                                txtCurrency4.setText("");
                                txtCurrency5.setText("");
                            } else if (i == 3) {
                                txtCurrency4.setText(myProfile.getYobitPriceAlerts().get(i));
                                txtCurrency5.setText("");
                            } else if (i == 4) {
                                txtCurrency5.setText(myProfile.getYobitPriceAlerts().get(i));
                            }
                        }
                    } else {
                        txtCurrency1.setText("");
                        txtCurrency2.setText("");
                        txtCurrency3.setText("");
                        txtCurrency4.setText("");
                        txtCurrency5.setText("");
                    }
                } catch (Exception e) {
                    // Calls this observer's own onError directly, so a parse failure gets the same
                    // cleanup as a failed request: progress hidden, message shown, spinners
                    // emptied.
                    onError(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Same failure handling as the other loaders. It is also reached from the parse
                // catch above.
                arbitrageProgress.setVisibility(ProgressBar.GONE);
                Log.e("Arbitrage", "Error: " + e.getMessage());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
            }

            @Override
            public void onComplete() {
            }
        };
        // Added before the request starts, so a broker change or onDestroyView can dispose it
        // while the request is still running.
        currencyLoads.add(yobitLoad);
        cloud.getYobitCurrencies(yobitLoad);
    }

    /**
     * Shown while a currency load runs and hidden by that load's onNext or onError.
     */
    ProgressBar arbitrageProgress;
    Spinner spinnerBrokerNames, spinnerCurrency1, spinnerCurrency2;
    /**
     * Filled once in onViewCreated. Its order decides which loader each spinner position starts.
     */
    List<String> borkerNames;
    CurrencyServiceAPICloud cloud;
    UserDataSource userRepo;
    /**
     * Holds the currency names of models picked through the adapter callbacks and is kept in step
     * with alertModels by those two callbacks.
     */
    List<String> priceAlerts;
    /**
     * Pending models sent on each submit: adapter selections plus one model per click. It is
     * cleared only when the broker changes.
     */
    List<PriceAlertModel> alertModels;
    /**
     * Read from the arguments in onViewCreated. The submit branches update its per-broker lists
     * and copy it to MainActivity.myProfile.
     */
    UserProfile myProfile;
    RadioButton radioGreater, radioLess;
    RadioGroup radioFilters;
    /**
     * Number of price-alert updates of the current click that have completed. It is reset to zero
     * on each click.
     */
    int count = 0;
    // Set when the profile update of the current click fails, so that no success is reported
    boolean profileWriteFailed;
    // The running currency load, dropped on a broker change and when the view is destroyed
    CompositeDisposable currencyLoads = new CompositeDisposable();


    @Override
    public void onPriceSelected(PriceAlertModel model) {
        // The model takes the broker currently on screen, so a later submit sends it under that
        // broker.
        model.setBroker(brokerName);
        alertModels.add(model);
        // Only the currency name is tracked here. OnPriceUnSelected removes it together with the
        // model.
        priceAlerts.add(model.getCurrency());
    }

    @Override
    public void OnPriceUnSelected(String currencyName) {
        // The null check returns quietly, which matters only if this callback could arrive before
        // onViewCreated creates the list.
        if (alertModels != null) {
            for (PriceAlertModel model : alertModels) {
                // Matches ignoring case, and only the first matching model is removed.
                if (model.getCurrency().equalsIgnoreCase(currencyName)) {
                    alertModels.remove(model);
                    // Removes the first name equal to the matched model's currency. Unlike the
                    // model match above, this comparison is case-sensitive.
                    priceAlerts.remove(model.getCurrency());
                    // The loop must stop right after removing from the list it is iterating.
                    // Continuing the for-each would normally throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
