/*
 * Drives the arbitrage and price-alert screens of the main activity under Robolectric. Each test
 * signs a user up, opens a screen from the drawer with open, waits for the market spinners to
 * fill, picks a broker and a pair, submits, then reads back the user's profile and the stored
 * trading or alert records. The fields me and main are set by open, so open must run before
 * useCloud, failWrites or failProfileWrites, which swap a private collaborator of the shown
 * fragment by reflection. The failure tests check that the wait dialog closes, that submit and the
 * broker spinner stay enabled, and which message reaches the toast.
 */
package com.aldedor.cryptoertalk.price_alerts;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.arbitragetrading.ArbitrageTradingFragment;
import com.aldedor.cryptoertalk.data.currency_data.CurrencyServiceAPICloud;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.CurrencyServiceModel;
import com.aldedor.cryptoertalk.data.currency_data.models.PriceAlertModel;
import com.aldedor.cryptoertalk.data.currency_data.models.TradeModel;
import com.aldedor.cryptoertalk.data.user_data.UserDataRepository;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.price_alerts.adapters.PriceAlertAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J28 arbitrage and J29 price alerts, on the exchange replacement server and the Firebase stand-in. */
public class TradingJobsTest extends JobTestBase {

    /**
     * User signed up by open; assertions look up its profile, trading records and alerts by its
     * ID.
     */
    private UserProfile me;
    /**
     * Activity started by open; the reflection helpers and drawer taps find the shown fragment
     * through it.
     */
    private MainActivity main;

    /**
     * Opens the screen on the first broker and returns its view once that broker's quote list
     * holds BTC.
     */
    private View open(int drawerItem, Class<?> screen) {
        me = signUp("tom@example.com", "tom", "Tom Trader");
        main = startMain(me);
        tapDrawerItem(main, drawerItem);
        // Fails early if the drawer showed another fragment, since every later findViewById
        // depends on this screen's layout.
        assertTrue(screen.isInstance(shownIn(main)));
        View view = shownIn(main).getView();
        waitForMarkets(view, "BTC");
        return view;
    }

    /** Idles the main looper while the market list comes from the exchange server, until the quote spinner holds quote. */
    private static void waitForMarkets(View screen, String quote) {
        // Gives up after 100 rounds of 50 ms sleep plus a looper idle, about five seconds, without
        // failing; a screen that never fills fails later on its own assertions.
        for (int i = 0; i < 100 && !items(screen, R.id.arbireage_spinner_currency2).contains(quote); i++) {
            sleep();
            idle();
        }
        // the broker spinner may report its selection once more when the lists relayout: let that
        // second load land too before the screen is used
        for (int i = 0; i < 10; i++) {
            sleep();
            idleFor(16);
        }
    }

    /**
     * The real sleep gives work running off the main looper time to post its results before idle
     * runs them.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an empty list while the spinner has no adapter yet, so waitForMarkets keeps polling
     * instead of throwing.
     */
    private static List<String> items(View screen, int spinner) {
        Adapter adapter = ((Spinner) screen.findViewById(spinner)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /**
     * Position indexes the broker spinner; idling first lets the selection listener start the new
     * market load before waiting for quote.
     */
    private static void pickBroker(View screen, int position, String quote) {
        ((Spinner) screen.findViewById(R.id.arbitrage_spinner_brokers)).setSelection(position);
        // Without this idle the selection would not be handled yet, and waitForMarkets could
        // return at once on the old broker's list.
        idle();
        waitForMarkets(screen, quote);
    }

    /**
     * Selects by label so tests do not depend on list order; both labels must be present in the
     * current broker's lists.
     */
    private static void pick(View screen, String base, String quote) {
        ((Spinner) screen.findViewById(R.id.arbireage_spinner_currency1)).setSelection(items(screen, R.id.arbireage_spinner_currency1).indexOf(base));
        ((Spinner) screen.findViewById(R.id.arbireage_spinner_currency2)).setSelection(items(screen, R.id.arbireage_spinner_currency2).indexOf(quote));
    }

    /**
     * Reads one of the text views that show a saved pair.
     */
    private static String slot(View screen, int slot) {
        return ((TextView) screen.findViewById(slot)).getText().toString();
    }

    /** Submits; the wait dialog is up until the records are stored. */
    private static void submit(View screen) {
        // The dialog is checked before idling because the click shows it synchronously; only after
        // idle has run the posted writes must it be gone and the success toast shown.
        screen.findViewById(R.id.arbitrage_btn_submit).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait != null && wait.isShowing());
        idle();
        assertFalse(wait.isShowing());
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Submits with nothing to send: no wait dialog is left and the controls are enabled again. */
    private static void submitNothing(View screen) {
        // Dereferences the latest dialog, so an earlier submit in the same test must have shown
        // one.
        screen.findViewById(R.id.arbitrage_btn_submit).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.findViewById(R.id.arbitrage_btn_submit).isEnabled());
        assertTrue(screen.findViewById(R.id.arbitrage_spinner_brokers).isEnabled());
    }

    /**
     * The callback object collects the records the lookup delivers; idle lets it finish, and
     * get(0) throws if nothing came back.
     */
    private TradeModel tradingRecord(String broker, String pair) {
        Rec<TradeModel> found = new Rec<TradeModel>();
        Injection.provideCurrencyServiceApi().checkIfTradingExists(broker, pair, found);
        idle();
        return found.items.get(0);
    }

    @Test
    public void arbitrageSavesPickedPairOnProfileAndTradingTable() {
        View screen = open(R.id.nav_arbitrage, ArbitrageTradingFragment.class);
        pickBroker(screen, 1, "USDT");
        assertEquals(Arrays.asList("ETH", "LTC", "XRP"), items(screen, R.id.arbireage_spinner_currency1));
        assertEquals(Arrays.asList("BTC", "ETH", "USDT"), items(screen, R.id.arbireage_spinner_currency2));
        pick(screen, "LTC", "BTC");
        submit(screen);

        assertEquals("LTC-BTC", slot(screen, R.id.arbitrage_txt_currecncy1));
        assertEquals(Collections.singletonList("LTCBTC"), profileOf(me.getUserID()).getBittrexCurrencies());
        assertEquals(Collections.singletonList(me.getUserID()), tradingRecord("bittrex", "LTCBTC").getUserIds());
        assertNull(tradingRecord("bittrex", "XRPETH").getUserIds());
    }

    @Test
    public void arbitrageKeepsAtMostFivePairsPerBroker() {
        View screen = open(R.id.nav_arbitrage, ArbitrageTradingFragment.class);
        String[][] pairs = {{"ETH", "BTC"}, {"LTC", "BTC"}, {"DOGE", "LTC"}, {"ETH", "LTC"}, {"LTC", "LTC"}};
        for (String[] pair : pairs) {
            pick(screen, pair[0], pair[1]);
            submit(screen);
        }
        pick(screen, "DOGE", "BTC");
        submitNothing(screen);
        assertEquals("LTC/LTC", slot(screen, R.id.arbitrage_txt_currecncy5));
        // Leaving for broker 1 and returning reloads the screen; submitting again must still send
        // nothing, so the list stays at exactly the five pairs in order.
        pickBroker(screen, 1, "USDT");
        pickBroker(screen, 0, "LTC");
        submitNothing(screen);

        assertEquals(Arrays.asList("ETHBTC", "LTCBTC", "DOGELTC", "ETHLTC", "LTCLTC"), profileOf(me.getUserID()).getCryptopiaCurrencies());
        assertNull(tradingRecord("cryptopia", "DOGEBTC").getUserIds());
        assertEquals(Collections.singletonList(me.getUserID()), tradingRecord("cryptopia", "ETHBTC").getUserIds());
    }

    /**
     * Reads PriceAlerts/broker/pair/userID once; onCancelled adds nothing, so a failed read
     * surfaces as an IndexOutOfBoundsException on get(0).
     */
    private PriceAlertModel storedAlert(String broker, String pair, String userID) {
        final List<PriceAlertModel> stored = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("PriceAlerts").child(broker).child(pair).child(userID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        stored.add(dataSnapshot.getValue(PriceAlertModel.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return stored.get(0);
    }

    @Test
    public void priceAlertSavesPairPriceAndDirection() {
        View screen = open(R.id.nav_price_alerts, PriceAlertFragment.class);
        pickBroker(screen, 3, "USDT");
        assertEquals(Arrays.asList("DOGE", "ETH", "LTC"), items(screen, R.id.arbireage_spinner_currency1));
        pick(screen, "ETH", "BTC");
        ((EditText) screen.findViewById(R.id.price_alert_edit_price)).setText("0.08");
        ((RadioButton) screen.findViewById(R.id.price_alert_filter_less)).setChecked(true);
        submit(screen);

        assertEquals("ETHBTC", slot(screen, R.id.arbitrage_txt_currecncy1));
        assertEquals("", ((EditText) screen.findViewById(R.id.price_alert_edit_price)).getText().toString());
        assertEquals(Collections.singletonList("ETHBTC"), profileOf(me.getUserID()).getBinancePriceAlerts());
        PriceAlertModel alert = storedAlert("binance", "ETHBTC", me.getUserID());
        assertEquals("less", alert.getOperation());
        assertEquals(0.08, alert.getPrice(), 0);
        assertEquals("binance", alert.getBroker());
    }

    @Test
    public void priceAlertWithoutPriceShowsToastAndSavesNothing() {
        View screen = open(R.id.nav_price_alerts, PriceAlertFragment.class);
        pick(screen, "ETH", "BTC");
        screen.findViewById(R.id.arbitrage_btn_submit).performClick();
        idle();

        assertEquals("please add price", ShadowToast.getTextOfLatestToast());
        assertEquals("", slot(screen, R.id.arbitrage_txt_currecncy1));
        assertNull(profileOf(me.getUserID()).getCryptopiaPriceAlerts());
        assertTrue(screen.findViewById(R.id.arbitrage_btn_submit).isEnabled());
    }

    /** Gives the shown screen another currency service. */
    private void useCloud(CurrencyServiceAPICloud other) throws Exception {
        Fragment screen = shownIn(main);
        Field cloud = screen.getClass().getDeclaredField("cloud");
        cloud.setAccessible(true);
        cloud.set(screen, other);
    }

    /** Makes the shown screen's trading-record and alert writes fail, as with no network. */
    private void failWrites() throws Exception {
        useCloud(new CurrencyServiceAPICloud() {
            @Override
            public void updateTradingTable(TradeModel model, DisposableObserver observer) {
                observer.onError(new Exception("offline"));
            }

            @Override
            public void updatePriceAlert(PriceAlertModel model, DisposableObserver observer) {
                observer.onError(new Exception("offline"));
            }
        });
    }

    /** Clicks submit and checks that no wait dialog is left and the controls are usable. */
    private static void submitAndKeepControls(View screen) {
        screen.findViewById(R.id.arbitrage_btn_submit).performClick();
        idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait == null || !wait.isShowing());
        assertTrue(screen.findViewById(R.id.arbitrage_btn_submit).isEnabled());
        assertTrue(screen.findViewById(R.id.arbitrage_spinner_brokers).isEnabled());
    }

    @Test
    public void arbitrageWithoutMarketsOrWithAFailedWriteKeepsControlsUsable() throws Exception {
        CurrencyServiceAPICloud.CRYPTOPIA_URL += "gone/";
        View screen = open(R.id.nav_arbitrage, ArbitrageTradingFragment.class);
        submitAndKeepControls(screen);
        assertNull(profileOf(me.getUserID()).getCryptopiaCurrencies());

        // Broker 1 still loads, so the second submit reaches the write, which fails with
        // "offline".
        pickBroker(screen, 1, "USDT");
        pick(screen, "LTC", "BTC");
        failWrites();
        submitAndKeepControls(screen);
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceAlertWithoutMarketsANonNumberOrAFailedWriteKeepsControlsUsable() throws Exception {
        CurrencyServiceAPICloud.CRYPTOPIA_URL += "gone/";
        View screen = open(R.id.nav_price_alerts, PriceAlertFragment.class);
        EditText price = screen.findViewById(R.id.price_alert_edit_price);
        price.setText("0.08");
        submitAndKeepControls(screen);

        pickBroker(screen, 3, "USDT");
        pick(screen, "ETH", "BTC");
        price.setText(".");
        submitAndKeepControls(screen);
        assertEquals("please add price", ShadowToast.getTextOfLatestToast());
        assertNull(profileOf(me.getUserID()).getBinancePriceAlerts());

        price.setText("0.08");
        failWrites();
        submitAndKeepControls(screen);
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
    }

    /** Makes the shown screen's bittrex pair and binance alert writes to my profile fail. */
    private void failProfileWrites() throws Exception {
        Field repo = shownIn(main).getClass().getDeclaredField("userRepo");
        repo.setAccessible(true);
        repo.set(shownIn(main), new UserDataRepository(Injection.provideUserDataFirebaseDataSource()) {
            @Override
            public void updateBittrexCurrencies(List<String> data, String userId, DisposableObserver observer) {
                observer.onError(new Exception("profile offline"));
            }

            @Override
            public void updateBinanceaPriceAlerts(List<String> data, String userId, DisposableObserver observer) {
                observer.onError(new Exception("profile offline"));
            }
        });
    }

    @Test
    public void aFailedProfileWriteShowsItsErrorInsteadOfSuccess() throws Exception {
        View screen = open(R.id.nav_arbitrage, ArbitrageTradingFragment.class);
        pickBroker(screen, 1, "USDT");
        pick(screen, "LTC", "BTC");
        failProfileWrites();
        submitAndKeepControls(screen);
        assertEquals("profile offline", ShadowToast.getTextOfLatestToast());

        tapDrawerItem(main, R.id.nav_price_alerts);
        screen = shownIn(main).getView();
        waitForMarkets(screen, "BTC");
        pickBroker(screen, 3, "USDT");
        pick(screen, "ETH", "BTC");
        ((EditText) screen.findViewById(R.id.price_alert_edit_price)).setText("0.08");
        failProfileWrites();
        submitAndKeepControls(screen);
        assertEquals("profile offline", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Holds each bittrex market list back until the test lets it through: one let through after
     * the user has picked cryptopia again, or has left the screen, fills nothing.
     */
    private void lateMarketsFillNothing(int drawerItem, Class<?> screenClass) throws Exception {
        View screen = open(drawerItem, screenClass);
        final PublishSubject<Object> gate = PublishSubject.create();
        useCloud(new CurrencyServiceAPICloud() {
            @Override
            public Observable<BittrexCurrencies> getBittrexCurrencies() {
                return super.getBittrexCurrencies().delaySubscription(gate);
            }
        });
        // Selected directly rather than through pickBroker, because the bittrex list is held and
        // would never arrive while waiting.
        Spinner brokers = screen.findViewById(R.id.arbitrage_spinner_brokers);
        brokers.setSelection(1);
        idle();
        pickBroker(screen, 0, "LTC");
        gate.onNext(1);
        // LTC is already listed, so only the second loop runs, giving the released request half a
        // second to land before the list is checked.
        waitForMarkets(screen, "LTC");
        assertEquals(Arrays.asList("BTC", "LTC"), items(screen, R.id.arbireage_spinner_currency2));

        brokers.setSelection(1);
        idle();
        main.onBackPressed();
        idle();
        gate.onNext(1);
        // Runs on the detached view only to give the released request time to land.
        waitForMarkets(screen, "LTC");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.arbitrage_progressbar).getVisibility());
    }

    @Test
    public void arbitrageDropsMarketsStillLoadingForAnotherExchangeOrALeftScreen() throws Exception {
        lateMarketsFillNothing(R.id.nav_arbitrage, ArbitrageTradingFragment.class);
    }

    @Test
    public void priceAlertDropsMarketsStillLoadingForAnotherExchangeOrALeftScreen() throws Exception {
        lateMarketsFillNothing(R.id.nav_price_alerts, PriceAlertFragment.class);
    }

    @Test
    public void priceAlertRowsTakeDecimalPricesKeepToFiveAndStartClosedOnReuse() {
        final List<PriceAlertModel> done = new ArrayList<>();
        PriceAlertAdapter adapter = new PriceAlertAdapter(Arrays.asList(new CurrencyServiceModel(), new CurrencyServiceModel(),
                new CurrencyServiceModel()), new PriceAlertAdapter.OnPriceSelectedCallback() {
            @Override
            public void onPriceSelected(PriceAlertModel priceAlertModel) {
                done.add(priceAlertModel);
            }

            @Override
            public void OnPriceUnSelected(String currencyName) {
            }
        }, RuntimeEnvironment.getApplication(), 4);
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
        // Holders are created and bound by hand on a plain FrameLayout, so one holder can be
        // rebound to another position as a RecyclerView would.
        PriceAlertAdapter.PriceAlertViewHolder first = adapter.onCreateViewHolder(list, 0);
        PriceAlertAdapter.PriceAlertViewHolder second = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);

        first.checkBox.setChecked(true);
        first.editPrice.setText("1.5");
        first.btnDone.performClick();
        assertEquals(1.5, done.get(0).getPrice(), 0);

        // With the first row checked the second is refused: a toast is shown and its done button
        // stays hidden.
        second.checkBox.setChecked(true);
        assertEquals("You can't select more than 5 currencies", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, second.btnDone.getVisibility());
        // Unchecking both rows frees room, so checking the second again succeeds and typing a
        // price shows done.
        second.checkBox.setChecked(false);
        first.checkBox.setChecked(false);
        second.checkBox.setChecked(true);
        second.editPrice.setText("7");
        assertEquals(View.VISIBLE, second.btnDone.getVisibility());

        // Rebinding to row 2 must hide the done button and the price field and clear the typed
        // "7", so the reused holder starts closed.
        adapter.onBindViewHolder(second, 2);
        assertEquals(View.GONE, second.btnDone.getVisibility());
        assertEquals(View.GONE, second.editPrice.getVisibility());
        assertEquals("", second.editPrice.getText().toString());
    }
}
