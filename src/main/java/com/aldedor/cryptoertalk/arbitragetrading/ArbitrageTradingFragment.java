/*
 * Lets the user pick an exchange and a currency pair, save up to five pairs per exchange in their
 * profile, and add their user ID to each pair's trading record. Choosing an exchange loads its
 * currency list into two spinners and shows the saved pairs in five slot text views. A submit
 * click stores the new pair locally, sends a remote profile update, then looks up the pair's
 * trading record, appends the user ID and writes it back. The field count, the flag
 * profileWriteFailed and the progress dialog are shared by the callbacks of one click to decide
 * when to report success and give the controls back.
 */
package com.aldedor.cryptoertalk.arbitragetrading;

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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.arbitragetrading.adapters.ArbitrageAdapter;
import com.aldedor.cryptoertalk.data.currency_data.CurrencyServiceAPICloud;
import com.aldedor.cryptoertalk.data.currency_data.models.BinanceCurrency;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexResult;
import com.aldedor.cryptoertalk.data.currency_data.models.CryptopiaCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.Datum;
import com.aldedor.cryptoertalk.data.currency_data.models.HitbtcCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.Symbol;
import com.aldedor.cryptoertalk.data.currency_data.models.TradeModel;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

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
 * Fragment where the user picks an exchange and a currency pair, saves up to five pairs per
 * exchange in their profile, and adds their user ID to the trading record of each pair as it is
 * saved.
 */
public class ArbitrageTradingFragment extends Fragment implements ArbitrageAdapter.OnCoinsSelectedCallback {
    /**
     * Exchange chooser, whose position selects the loader method; it is disabled while a click's
     * updates run so the exchange cannot change mid-update.
     */
    Spinner spinnerBrokerNames;
    ProgressBar arbitrageProgress;
    Spinner spinnerCurrency1;
    Spinner spinnerCurrency2;
    /**
     * Source for the currency lists and for the trading-table lookups and writes.
     */
    CurrencyServiceAPICloud cloud;
    /**
     * Pair keys the current click sends to the trading table, each a plain concatenation such as
     * "ETHBTC"; the adapter callbacks also add to and remove from it.
     */
    List<String> currenciesSelected;
    /**
     * Exchange names in spinner order; position N here must match branch N in onItemSelected, and
     * the names are what the click compares brokerName against.
     */
    List<String> borkerNames;
    Button btnSubscribe;
    /**
     * Starts empty, so a click before any exchange is chosen matches no branch, sends nothing and
     * restores the controls at once.
     */
    String brokerName = "";
    /**
     * Five display slots filled in order; the click writes to the first empty one, and the loaders
     * refill them from the saved list of the chosen exchange.
     */
    TextView txtCurrency1;
    TextView txtCurrency2;
    TextView txtCurrency3;
    TextView txtCurrency4;
    TextView txtCurrency5;

    /**
     * Profile whose per-exchange lists are read to fill the slots and extended by each click; its
     * user ID is what gets added to trading records.
     */
    UserProfile myProfile;
    UserDataSource userRepo;

    /**
     * Number of trading-table updates that have completed for the current click; reset to zero at
     * the start of every click.
     */
    int count = 0;
    // Set when the profile update of the current click fails, so that no success is reported
    boolean profileWriteFailed;
    /**
     * Non-cancelable dialog shown for the length of a click's updates; every path that restores
     * the controls dismisses it.
     */
    ProgressDialog dialog;
    // The running currency load, dropped on an exchange change and when the view is destroyed
    CompositeDisposable currencyLoads = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and keeps references to the exchange spinner, progress bar, both
        // currency spinners, the submit button and the five slots.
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
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order of these five adds fixes which loader each spinner position runs.
        borkerNames = new ArrayList<>();
        borkerNames.add("cryptopia");
        borkerNames.add("bittrex");

        borkerNames.add("hitbtc");
        borkerNames.add("binance");
        borkerNames.add("Yobit");

        // Binding the adapter lets the spinner select position 0, which calls onItemSelected and
        // starts the first exchange's load without user input.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_expandable_list_item_1, borkerNames);
        spinnerBrokerNames.setAdapter(adapter);

        cloud = Injection.provideCurrencyServiceApi();
        userRepo = Injection.provideUserDataRepo();
        // The fragment needs arguments holding a profile under "user_profile"; without them the
        // lookups on myProfile that follow cannot work.
        myProfile = getArguments().getParcelable("user_profile");

        // Each selection empties the pending pairs, cancels any running load and starts the loader
        // for the new position.
        spinnerBrokerNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Pairs picked for the previous exchange are dropped so they are never sent under
                // the new exchange's name.
                currenciesSelected.clear();
                // The previous exchange's load, if still running, is dropped so it cannot fill
                // this exchange's spinners.
                currencyLoads.clear();
                // Stored before the load starts, so a click always tags its pair with the exchange
                // chosen last, even while the lists are still loading.
                brokerName = borkerNames.get(position);
                // Positions 0 to 4 map in order to the five names added above; any other position
                // starts no load.
                if (position == 0) {
                    getCryptopicaCurrencies();
                } else if (position == 1) {
                    getBittrexCurrencies();
                } else if (position == 2) {
                    getHitbtcCurrencies();
                } else if (position == 3) {
                    getBinanceCurrency();
                } else if(position == 4) {
                    getYobitCurrencies();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((MainActivity) getActivity()).showBackInToolBar(true);
        // Created here, after the listener is set; onItemSelected relies on this list existing
        // when it clears it.
        currenciesSelected = new ArrayList<>();
        // The click flow runs in three steps: store the pair in the profile, send the profile list
        // remotely, then update the trading record of each pair in currenciesSelected.
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the completion counter and the failure flag belong to one click, so they
                // start fresh each time.
                count = 0;
                profileWriteFailed = false;
                // With no currencies loaded (the load failed or is still running) there is no
                // pair to add.
                if (currenciesSelected != null && spinnerCurrency1.getSelectedItem() != null && spinnerCurrency2.getSelectedItem() != null) {
                    // Only the pair this click adds is sent, so no pair gets the user ID twice.
                    currenciesSelected.clear();
                    // The button and exchange spinner stay disabled until the shared observer, the
                    // error handler or the empty-list check below turns them back on.
                    btnSubscribe.setEnabled(false);
                    spinnerBrokerNames.setEnabled(false);
                    // A new dialog is made per click; the field is overwritten, so the callbacks
                    // dismiss the dialog of the latest click.
                    dialog = new ProgressDialog(getActivity());
                    dialog.setMessage("Please Wait");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // brokerName is compared without regard to case, so "Yobit" and "yobit" both
                    // reach the last branch.
                    if (brokerName.equalsIgnoreCase("cryptopia")) {
                        List<String> cryptopiaCurrencies;
                        // A profile with no saved list for this exchange starts from a new empty
                        // list, which is then stored through the setter.
                        if (myProfile.getCryptopiaCurrencies() != null) {
                            cryptopiaCurrencies = myProfile.getCryptopiaCurrencies();
                        } else {
                            cryptopiaCurrencies = new ArrayList<>();
                        }
                        // Five is the cap per exchange because there are exactly five slot
                        // TextViews. Once the saved list holds five pairs the click adds nothing
                        // and no profile update is sent, so there is nothing to send below.
                        if (cryptopiaCurrencies.size() < 5) {
                            // The stored key joins the two symbols with nothing between them, e.g.
                            // "ETH" and "BTC" give "ETHBTC", while the slot shows "ETH/BTC".
                            cryptopiaCurrencies.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            // The same key is queued for the trading-table update, making
                            // currenciesSelected hold exactly this one pair.
                            currenciesSelected.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            // Slots are tried in order and the first empty one takes the pair;
                            // e.g. with slots 1 and 2 filled the pair goes into slot 3. If slots 1
                            // to 4 are filled it goes into slot 5, overwriting any text there.
                            if (txtCurrency1.getText().toString().isEmpty()) {
                                txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + "/" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency2.getText().toString().isEmpty()) {
                                txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + "/" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency3.getText().toString().isEmpty()) {
                                txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + "/" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency4.getText().toString().isEmpty()) {
                                txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + "/" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else {
                                txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + "/" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            }
                            // The setter runs even when the list came from the profile, so a list
                            // created above for a missing entry is attached to the profile.
                            myProfile.setCryptopiaCurrencies(cryptopiaCurrencies);
                            // Publishes the changed profile through MainActivity's static field.
                            MainActivity.myProfile = myProfile;
                            // The remote update runs on its own and is not counted by the shared
                            // observer. Its failure is shown like a failed trading update, keeps
                            // the shared observer from reporting success, and does not undo the
                            // local change made above.
                            userRepo.updateCryptopiaCurrencies(cryptopiaCurrencies, myProfile.getUserID(), new DisposableObserver() {
                                @Override
                                public void onError(Throwable e) {
                                    // Logged under the exchange tag before showProfileWriteError
                                    // takes the dialog and controls back.
                                    Log.d("cryptopia", "updateError " + e.getMessage());
                                    showProfileWriteError(e);
                                }

                                @Override
                                public void onNext(Object object) {

                                }

                                @Override
                                public void onComplete() {
                                    Log.d("cryptopia", "updateSuccessful");
                                }
                            });
                        }
                    } else if (brokerName.equalsIgnoreCase("bittrex")) {
                        // Same flow as the first branch, but slots show the symbols joined by "-",
                        // e.g. "ETH-BTC", while the stored key stays "ETHBTC".
                        List<String> bittrexCurrencies;
                        if (myProfile.getBittrexCurrencies() != null) {
                            bittrexCurrencies = myProfile.getBittrexCurrencies();
                        } else {
                            bittrexCurrencies = new ArrayList<>();
                        }

                        // At five saved pairs nothing is added or queued, so currenciesSelected
                        // stays empty and the check below restores the controls.
                        if (bittrexCurrencies.size() < 5) {
                            bittrexCurrencies.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            currenciesSelected.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            if (txtCurrency1.getText().toString().isEmpty()) {
                                // Slot text uses "-" here, unlike the key passed to the profile
                                // and to the trading table.
                                txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + "-" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency2.getText().toString().isEmpty()) {
                                txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + "-" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency3.getText().toString().isEmpty()) {
                                txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + "-" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency4.getText().toString().isEmpty()) {
                                txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + "-" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else {
                                txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + "-" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            }

                            // Stores the grown list before the remote update so the local profile
                            // already holds the pair when the update runs.
                            myProfile.setBittrexCurrencies(bittrexCurrencies);
                            MainActivity.myProfile = myProfile;
                            // A failure of this remote update is shown as for the cryptopia pairs,
                            // and the local profile keeps the added pair either way.
                            userRepo.updateBittrexCurrencies(bittrexCurrencies, myProfile.getUserID(), new DisposableObserver() {
                                @Override
                                public void onError(Throwable e) {
                                    // Marks the click as failed so the shared observer reports no
                                    // success even if the trading update completes.
                                    showProfileWriteError(e);
                                }

                                @Override
                                public void onNext(Object object) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }

                    } else if (brokerName.equalsIgnoreCase("hitbtc")) {
                        // HitBTC pairs are shown with no separator, matching the stored key.
                        List<String> hitbtcCurrencies;
                        // A missing list for this exchange is replaced by a new one that the
                        // setter below attaches to the profile.
                        if (myProfile.getHitbtcCurrencies() != null) {
                            hitbtcCurrencies = myProfile.getHitbtcCurrencies();
                        } else {
                            hitbtcCurrencies = new ArrayList<>();
                        }
                        if (hitbtcCurrencies.size() < 5) {
                            hitbtcCurrencies.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            currenciesSelected.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            if (txtCurrency1.getText().toString().isEmpty()) {
                                // Symbols joined with nothing between them, so the slot text and
                                // the stored key are the same string, e.g. "ETHBTC".
                                txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency2.getText().toString().isEmpty()) {
                                txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency3.getText().toString().isEmpty()) {
                                txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency4.getText().toString().isEmpty()) {
                                txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else {
                                txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            }
                            // Attaches the grown list and publishes the profile in the next line,
                            // before the remote update is sent.
                            myProfile.setHitbtcCurrencies(hitbtcCurrencies);
                            MainActivity.myProfile = myProfile;
                            // An error in this update goes to showProfileWriteError; completion
                            // does nothing and is not counted by the shared observer.
                            userRepo.updateHitbtcCurrecnies(hitbtcCurrencies, myProfile.getUserID(), new DisposableObserver() {
                                @Override
                                public void onError(Throwable e) {
                                    showProfileWriteError(e);
                                }

                                @Override
                                public void onNext(Object object) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    } else if (brokerName.equalsIgnoreCase("binance")) {
                        // Binance pairs are shown with no separator.
                        List<String> binanceCurrencies;
                        // A missing list starts empty; at five entries the size check below skips
                        // the add and the update.
                        if (myProfile.getBinanceCurrencies() != null) {
                            binanceCurrencies = myProfile.getBinanceCurrencies();
                        } else {
                            binanceCurrencies = new ArrayList<>();
                        }
                        if (binanceCurrencies.size() < 5) {
                            binanceCurrencies.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            currenciesSelected.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            if (txtCurrency1.getText().toString().isEmpty()) {
                                // Like the previous branch, the slot shows the same concatenated
                                // text that is stored, e.g. "ETHBTC".
                                txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency2.getText().toString().isEmpty()) {
                                txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency3.getText().toString().isEmpty()) {
                                txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency4.getText().toString().isEmpty()) {
                                txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else {
                                txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() +
                                        spinnerCurrency2.getSelectedItem().toString());
                            }

                            myProfile.setBinanceCurrencies(binanceCurrencies);
                            MainActivity.myProfile = myProfile;
                            // Sends the whole list for this exchange with the user ID; only an
                            // error has an effect here.
                            userRepo.updateBinanceCurrecies(binanceCurrencies, myProfile.getUserID(), new DisposableObserver() {
                                @Override
                                public void onError(Throwable e) {
                                    showProfileWriteError(e);
                                }

                                @Override
                                public void onNext(Object object) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    } else if(brokerName.equalsIgnoreCase("Yobit")) {
                        // Yobit pairs are shown with "_" between the symbols, for example ETH_BTC.
                        List<String> yobitCurrencies;
                        // A missing list is replaced by a new one; the key added below still has
                        // no separator, even though the slot uses "_".
                        if (myProfile.getYobitCurrencies() != null) {
                            yobitCurrencies = myProfile.getYobitCurrencies();
                        } else {
                            yobitCurrencies = new ArrayList<>();
                        }
                        if (yobitCurrencies.size() < 5) {
                            yobitCurrencies.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            currenciesSelected.add(spinnerCurrency1.getSelectedItem().toString() + "" +
                                    spinnerCurrency2.getSelectedItem().toString());
                            if (txtCurrency1.getText().toString().isEmpty()) {
                                // Slot text joins with "_", e.g. "ETH" and "BTC" show as
                                // "ETH_BTC", while "ETHBTC" is stored and sent.
                                txtCurrency1.setText(spinnerCurrency1.getSelectedItem().toString() + "_" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency2.getText().toString().isEmpty()) {
                                txtCurrency2.setText(spinnerCurrency1.getSelectedItem().toString() + "_" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency3.getText().toString().isEmpty()) {
                                txtCurrency3.setText(spinnerCurrency1.getSelectedItem().toString() + "_" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else if (txtCurrency4.getText().toString().isEmpty()) {
                                txtCurrency4.setText(spinnerCurrency1.getSelectedItem().toString() + "_" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            } else {
                                txtCurrency5.setText(spinnerCurrency1.getSelectedItem().toString() + "_" +
                                        spinnerCurrency2.getSelectedItem().toString());
                            }
                            myProfile.setYobitCurrencies(yobitCurrencies);
                            MainActivity.myProfile = myProfile;
                            // Failure is shown through showProfileWriteError; success leaves the
                            // shared observer to report the trading update.
                            userRepo.updateYobitCurrencies(yobitCurrencies, myProfile.getUserID(), new DisposableObserver() {
                                @Override
                                public void onError(Throwable e) {
                                    showProfileWriteError(e);
                                }

                                @Override
                                public void onNext(Object object) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    }
                    // One observer is shared by every updateTradingTable call in the loop below.
                    // Each completion bumps count, and the controls are re-enabled only when count
                    // equals the number of pairs sent, so all updates must complete. A call that
                    // errors, or a failed profile update, re-enables them and shows the error.
                    DisposableObserver observer = new DisposableObserver() {
                        @Override
                        public void onComplete() {
                            // Incremented on the main thread only if the repository delivers
                            // there; the comparison below assumes completions do not overlap.
                            count++;
                            // With one queued pair the first completion meets the count; a failed
                            // profile write suppresses the message, and the controls were already
                            // restored by showProfileWriteError.
                            if (count == currenciesSelected.size() && !profileWriteFailed) {
                                Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_LONG).show();
                                btnSubscribe.setEnabled(true);
                                spinnerBrokerNames.setEnabled(true);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every per-pair lookup failure is routed here, so with several pairs
                            // each failure shows its own message.
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            btnSubscribe.setEnabled(true);
                            spinnerBrokerNames.setEnabled(true);
                            // No null check is made here; dialog was assigned earlier in this
                            // click before any update started.
                            dialog.dismiss();
                        }

                        @Override
                        public void onNext(Object object) {

                        }
                    };
                    // With nothing to send no update completes, so the controls are restored here.
                    if (currenciesSelected.isEmpty()) {
                        btnSubscribe.setEnabled(true);
                        spinnerBrokerNames.setEnabled(true);
                        dialog.dismiss();
                    }
                    // Each queued key is looked up under the current exchange name; in practice
                    // one key per click, as the list was cleared above.
                    for (final String currencey : currenciesSelected) {
                        // The lookup's own completion is ignored; only the model it delivers leads
                        // to an update, and its error is forwarded to the shared observer.
                        cloud.checkIfTradingExists(brokerName, currencey, new DisposableObserver<TradeModel>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A direct method call on the shared observer, reusing its message
                                // and control-restoring logic.
                                observer.onError(e);
                            }

                            @Override
                            public void onNext(TradeModel model) {
                                // An existing user list is extended in place, so the same ID can
                                // be added more than once if the same pair is submitted again.
                                if (model.getUserIds() != null) {
                                    model.getUserIds().add(myProfile.getUserID());
                                } else {
                                    // A record with no user list gets a new one holding just this
                                    // user.
                                    List<String> users = new ArrayList<>();
                                    users.add(myProfile.getUserID());
                                    model.setUserIds(users);
                                }
                                // The write reports through the shared observer, whose onComplete
                                // counts toward the success check.
                                cloud.updateTradingTable(model, observer);
                            }
                        });
                    }
                }
            }
        });
    }

    // A failed profile write says why, gives the controls back and keeps the click from
    // reporting success.
    private void showProfileWriteError(Throwable e) {
        // Checked by the shared observer so a trading update that completes after a failed profile
        // write is not reported as a success.
        profileWriteFailed = true;
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        btnSubscribe.setEnabled(true);
        spinnerBrokerNames.setEnabled(true);
        dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rather than disposing leaves the container usable, so loads added after a new
        // view is created are still tracked.
        currencyLoads.clear();
    }

    /**
     * Shows the progress bar, loads the exchange's market data on the io scheduler and handles the
     * result on the main thread.
     */
    private void getCryptopicaCurrencies() {
        arbitrageProgress.setVisibility(View.VISIBLE);
        // Registering the subscription lets a later exchange change or view destruction cancel it
        // before it fills the spinners.
        currencyLoads.add(cloud.getCryptopiaCurrencies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CryptopiaCurrencies>() {
                    @Override
                    public void onNext(CryptopiaCurrencies currencies) {
                        // Two deduplicated lists are built: traded symbols for the first spinner
                        // and base symbols for the second.
                        List<String> ableTocurrencies = new ArrayList<>();
                        List<String> base = new ArrayList<>();
                        // contains on an ArrayList scans the list, so each check is linear;
                        // duplicates such as several markets sharing a base symbol are kept once.
                        for (Datum datum : currencies.getData()) {
                            if (!ableTocurrencies.contains(datum.getSymbol())) {
                                ableTocurrencies.add(datum.getSymbol());
                            }
                            if (!base.contains(datum.getBaseSymbol())) {
                                base.add(datum.getBaseSymbol());
                            }
                        }
                        // Both lists are sorted in natural String order, so upper and lower case
                        // letters sort by character code.
                        Collections.sort(ableTocurrencies);
                        Collections.sort(base);
                        arbitrageProgress.setVisibility(View.GONE);
                        // New adapters replace the lists of any earlier exchange, and each spinner
                        // reselects its first item.
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, ableTocurrencies));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, base));
                        // A saved list fills the slots in order and clears those after each filled
                        // one; with no saved list all five slots are cleared.
                        if (myProfile.getCryptopiaCurrencies() != null) {
                            // E.g. three saved pairs: i=0 fills slot 1 and clears 2 to 5, i=1
                            // fills slot 2, i=2 fills slot 3, and slots 4 and 5 stay empty. An
                            // empty but non-null list runs no iteration and leaves the slots as
                            // they were.
                            for (int i = 0; i < myProfile.getCryptopiaCurrencies().size(); i++) {
                                // Entries beyond the fifth match no branch and are not shown.
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getCryptopiaCurrencies().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getCryptopiaCurrencies().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getCryptopiaCurrencies().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getCryptopiaCurrencies().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getCryptopiaCurrencies().get(i));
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
                        // On failure the progress bar is hidden and both spinners get empty
                        // adapters, so getSelectedItem returns null and a click adds nothing.
                        arbitrageProgress.setVisibility(View.GONE);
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
     * Same flow as the first loader, reading market currencies into the first spinner and base
     * currencies into the second.
     */
    private void getBittrexCurrencies() {
        arbitrageProgress.setVisibility(View.VISIBLE);
        currencyLoads.add(cloud.getBittrexCurrencies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BittrexCurrencies>() {
                    @Override
                    public void onNext(BittrexCurrencies currencies) {
                        List<String> ableTocurrencies = new ArrayList<>();
                        List<String> base = new ArrayList<>();
                        // Each result contributes its market and base currency, each kept once.
                        for (BittrexResult result : currencies.getResult()) {
                            if (!ableTocurrencies.contains(result.getMarketCurrency())) {
                                ableTocurrencies.add(result.getMarketCurrency());
                            }
                            if (!base.contains(result.getBaseCurrency())) {
                                base.add(result.getBaseCurrency());
                            }
                        }
                        Collections.sort(ableTocurrencies);
                        Collections.sort(base);
                        arbitrageProgress.setVisibility(View.GONE);
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, ableTocurrencies));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, base));
                        // Saved pairs for this exchange are shown as stored, without the "-" used
                        // when a click fills a slot.
                        if (myProfile.getBittrexCurrencies() != null) {
                            for (int i = 0; i < myProfile.getBittrexCurrencies().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getBittrexCurrencies().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getBittrexCurrencies().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getBittrexCurrencies().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getBittrexCurrencies().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getBittrexCurrencies().get(i));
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
                        arbitrageProgress.setVisibility(View.GONE);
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
     * Loads the symbol list; the base currency goes to the first spinner and the quote currency to
     * the second.
     */
    private void getHitbtcCurrencies() {
        arbitrageProgress.setVisibility(View.VISIBLE);
        // These lists are made once per call and captured by the observer, so a second onNext from
        // the same load would append to them.
        final List<String> base = new ArrayList<>();
        final List<String> ableTocurrencies = new ArrayList<>();
        currencyLoads.add(cloud.getHitbtcCurrencies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<HitbtcCurrencies>>() {
                    @Override
                    public void onNext(List<HitbtcCurrencies> list) {
                        // Each symbol adds its quote currency to base and its base currency to the
                        // first spinner's list, deduplicated by contains.
                        for (HitbtcCurrencies currencies : list) {
                            if (!base.contains(currencies.getQuoteCurrency())) {
                                base.add(currencies.getQuoteCurrency());
                            }
                            if (!ableTocurrencies.contains(currencies.getBaseCurrency())) {
                                ableTocurrencies.add(currencies.getBaseCurrency());
                            }
                        }
                        Collections.sort(ableTocurrencies);
                        Collections.sort(base);
                        arbitrageProgress.setVisibility(View.GONE);
                        // After sorting, both lists replace any earlier adapters and the saved
                        // pairs below refill the slots.
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, ableTocurrencies));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, base));
                        if (myProfile.getHitbtcCurrencies() != null) {
                            for (int i = 0; i < myProfile.getHitbtcCurrencies().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getHitbtcCurrencies().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getHitbtcCurrencies().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getHitbtcCurrencies().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getHitbtcCurrencies().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4) {
                                    txtCurrency5.setText(myProfile.getHitbtcCurrencies().get(i));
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
                        arbitrageProgress.setVisibility(View.GONE);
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
     * Loads exchange info and fills the spinners from the symbols list, base asset first and quote
     * asset second.
     */
    private void getBinanceCurrency() {
        arbitrageProgress.setVisibility(View.VISIBLE);
        currencyLoads.add(cloud.getBinanceCurrency()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BinanceCurrency>() {
                    @Override
                    public void onNext(BinanceCurrency currency) {
                        List<String> ableTocurrencies = new ArrayList<>();
                        List<String> base = new ArrayList<>();
                        // Each symbol's quote asset goes into base and its base asset into the
                        // first spinner's list, each kept once.
                        for (Symbol symbol : currency.getSymbols()) {
                            if (!base.contains(symbol.getQuoteAsset())) {
                                base.add(symbol.getQuoteAsset());
                            }
                            if (!ableTocurrencies.contains(symbol.getBaseAsset())) {
                                ableTocurrencies.add(symbol.getBaseAsset());
                            }
                        }
                        Collections.sort(ableTocurrencies);
                        Collections.sort(base);
                        arbitrageProgress.setVisibility(View.GONE);
                        // Adapters are set before the slots are refilled, so the spinners are
                        // usable even if the profile has no list for this exchange.
                        spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, ableTocurrencies));
                        spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, base));
                        if (myProfile.getBinanceCurrencies() != null) {
                            for (int i = 0; i < myProfile.getBinanceCurrencies().size(); i++) {
                                if (i == 0) {
                                    txtCurrency1.setText(myProfile.getBinanceCurrencies().get(i));
                                    txtCurrency2.setText("");
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 1) {
                                    txtCurrency2.setText(myProfile.getBinanceCurrencies().get(i));
                                    txtCurrency3.setText("");
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 2) {
                                    txtCurrency3.setText(myProfile.getBinanceCurrencies().get(i));
                                    txtCurrency4.setText("");
                                    txtCurrency5.setText("");
                                } else if (i == 3) {
                                    txtCurrency4.setText(myProfile.getBinanceCurrencies().get(i));
                                    txtCurrency5.setText("");
                                } else if (i == 4){
                                    txtCurrency5.setText(myProfile.getBinanceCurrencies().get(i));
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
                        arbitrageProgress.setVisibility(View.GONE);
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
     * Unlike the other loaders, the observer is built first and handed to the cloud call, which
     * performs the subscription itself.
     */
    private void getYobitCurrencies() {
        arbitrageProgress.setVisibility(View.VISIBLE);
        // Receives the raw response text and parses it by hand.
        DisposableObserver<String> yobitLoad = new DisposableObserver<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                arbitrageProgress.setVisibility(View.GONE);
                Log.e("Arbitrage", "Error: " + e.getMessage());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
                spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()));
            }

            @Override
            public void onNext(String s) {
                // Logs the full response body before parsing.
                Log.d("Arbitrage", s);
                try {
                    // Any parse failure, such as text that is not JSON or has no "pairs" object,
                    // throws and is caught below.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonPairs = jsonObject.getJSONObject("pairs");
                    // Only the keys of "pairs" are used; their values are not read.
                    Iterator<String> iterator = jsonPairs.keys();
                    List<String> currencies = new ArrayList<>();
                    List<String> pair = new ArrayList<>();
                    // pair keys look like "base_quote"
                    while (iterator.hasNext()) {
                        String pairString = iterator.next();
                        // The text before the first "_" goes to the first spinner, e.g. "eth_btc"
                        // gives "eth". A key without "_" makes indexOf return -1, so substring
                        // throws and the catch passes it to onError.
                        if (!currencies.contains(pairString.substring(0, pairString.indexOf("_")))) {
                            currencies.add(pairString.substring(0, pairString.indexOf("_")));
                        }
                        // The text after the first "_" goes to the second spinner, e.g. "eth_btc"
                        // gives "btc", kept once.
                        if (!pair.contains(pairString.substring(pairString.indexOf("_") + 1))) {
                            pair.add(pairString.substring(pairString.indexOf("_") + 1));
                            Log.d("Yobit", pairString.substring(pairString.indexOf("_") + 1));
                        }
                    }
                    // Both lists are sorted in natural String order before being bound to the
                    // spinners.
                    Collections.sort(currencies);
                    Collections.sort(pair);
                    arbitrageProgress.setVisibility(View.GONE);
                    // The spinners show the symbols in the case they have in the response keys.
                    spinnerCurrency1.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, currencies));
                    spinnerCurrency2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, pair));
                    // Saved pairs are shown as stored, without the "_" a click uses when it fills
                    // a slot.
                    if (myProfile.getYobitCurrencies() != null) {
                        for (int i = 0; i < myProfile.getYobitCurrencies().size(); i++) {
                            if (i == 0) {
                                txtCurrency1.setText(myProfile.getYobitCurrencies().get(i));
                                txtCurrency2.setText("");
                                txtCurrency3.setText("");
                                txtCurrency4.setText("");
                                txtCurrency5.setText("");
                            } else if (i == 1) {
                                txtCurrency2.setText(myProfile.getYobitCurrencies().get(i));
                                txtCurrency3.setText("");
                                txtCurrency4.setText("");
                                txtCurrency5.setText("");
                            } else if (i == 2) {
                                txtCurrency3.setText(myProfile.getYobitCurrencies().get(i));
                                txtCurrency4.setText("");
                                txtCurrency5.setText("");
                            } else if (i == 3) {
                                txtCurrency4.setText(myProfile.getYobitCurrencies().get(i));
                                txtCurrency5.setText("");
                            } else if (i == 4){
                                txtCurrency5.setText(myProfile.getYobitCurrencies().get(i));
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
                    // Reuses the observer's error handling, so a parse failure hides the progress
                    // bar and empties both spinners like a network failure.
                    onError(e);
                    e.printStackTrace();
                }
            }
        };
        // Added before the request starts, so clearing the container can cancel this load while it
        // runs.
        currencyLoads.add(yobitLoad);
        // The cloud call drives the observer; whether results arrive on the main thread depends on
        // that call.
        cloud.getYobitCurrencies(yobitLoad);
    }

    /**
     * Adapter callback that adds a coin to the selected pairs. Duplicates are not checked. A click
     * clears the list first and sends only the pair it adds.
     */
    @Override
    public void onCoinSelected(String coin) {
        // The list is cleared on each exchange change and at the start of each click, so coins
        // added here are dropped before a click sends anything.
        currenciesSelected.add(coin);
    }

    /**
     * Removes the first matching entry; a coin not in the list leaves it unchanged.
     */
    @Override
    public void onCoinUnselected(String coin) {
        // Guards against a call arriving before the list is created in onViewCreated.
        if (currenciesSelected != null) {
            if (currenciesSelected.size() > 0) {
                // The size check only skips the call on an empty list, where remove would find
                // nothing anyway.
                currenciesSelected.remove(coin);
            }
        }
    }
}
