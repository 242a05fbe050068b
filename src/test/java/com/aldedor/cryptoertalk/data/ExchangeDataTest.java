/*
 * Runs each exchange call of the currency cloud built by Injection and checks the data it returns.
 * Four tests turn market lists into "base/quote" strings and compare them with the server's order.
 * One test waits for the string-based call to reach the main thread, and one checks the exchange
 * rate against the two prices. The last two write a trading record and a price alert to Firebase
 * and read them back. Each cloud call that goes through the database is followed by idle() before
 * its recorder is read.
 */
package com.aldedor.cryptoertalk.data;

import android.os.Looper;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.data.add_tweets.models.ExChangeRate;
import com.aldedor.cryptoertalk.data.currency_data.CurrencyServiceAPICloud;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexResult;
import com.aldedor.cryptoertalk.data.currency_data.models.Datum;
import com.aldedor.cryptoertalk.data.currency_data.models.HitbtcCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.PriceAlertModel;
import com.aldedor.cryptoertalk.data.currency_data.models.Symbol;
import com.aldedor.cryptoertalk.data.currency_data.models.TradeModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The exchange clouds, built by Injection, against the local exchange server in stubs/ and the
 * Firebase stand-in.
 */
public class ExchangeDataTest extends JobTestBase {

    /**
     * Rebuilt before every test, so no test sees a cloud used by another.
     */
    private CurrencyServiceAPICloud cloud;

    @Before
    public void setUp() {
        cloud = Injection.provideCurrencyServiceApi();
    }

    @Test
    public void cryptopiaMarketsReachTheModel() {
        // Each market becomes "symbol/base"; the list must match in both content and order, so a
        // change in sorting or filtering fails here.
        List<String> pairs = new ArrayList<>();
        for (Datum datum : cloud.getCryptopiaCurrencies().blockingFirst().getData()) {
            pairs.add(datum.getSymbol() + "/" + datum.getBaseSymbol());
        }
        assertEquals(Arrays.asList("LTC/BTC", "ETH/BTC", "DOGE/LTC"), pairs);
    }

    @Test
    public void bittrexMarketsReachTheModel() {
        List<String> pairs = new ArrayList<>();
        for (BittrexResult result : cloud.getBittrexCurrencies().blockingFirst().getResult()) {
            pairs.add(result.getMarketCurrency() + "/" + result.getBaseCurrency());
        }
        assertEquals(Arrays.asList("LTC/BTC", "XRP/ETH", "ETH/USDT"), pairs);
    }

    @Test
    public void hitbtcMarketsReachTheModel() {
        List<String> pairs = new ArrayList<>();
        // This endpoint returns a bare list rather than a wrapper object, so blockingFirst() gives
        // the entries directly.
        for (HitbtcCurrencies currencies : cloud.getHitbtcCurrencies().blockingFirst()) {
            pairs.add(currencies.getBaseCurrency() + "/" + currencies.getQuoteCurrency());
        }
        assertEquals(Arrays.asList("ETH/BTC", "XRP/USDT"), pairs);
    }

    @Test
    public void binanceMarketsReachTheModel() {
        List<String> pairs = new ArrayList<>();
        for (Symbol symbol : cloud.getBinanceCurrency().blockingFirst().getSymbols()) {
            pairs.add(symbol.getBaseAsset() + "/" + symbol.getQuoteAsset());
        }
        assertEquals(Arrays.asList("ETH/BTC", "LTC/USDT", "DOGE/BTC"), pairs);
    }

    @Test
    public void yobitPairsReachTheMainThreadAsJsonText() throws Exception {
        // AtomicReference carries the values out of the callback. The text stays null until onNext
        // or onError runs, and idleUntilSet waits on exactly that.
        final AtomicReference<String> text = new AtomicReference<>();
        final AtomicReference<Boolean> onMainThread = new AtomicReference<>();
        cloud.getYobitCurrencies(new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                // Recorded at delivery time; the assertion after the wait needs the callback to
                // run on the main looper.
                onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                text.set(s);
            }

            @Override
            public void onError(Throwable e) {
                // Puts the error text where the JSON would go, so the wait ends at once and the
                // parse below fails with the error shown.
                text.set(e.toString());
            }

            @Override
            public void onComplete() {
            }
        });
        idleUntilSet(text);
        // The payload keeps a "pairs" object keyed by lower-case "base_quote" names; two keys are
        // expected.
        JSONObject pairs = new JSONObject(text.get()).getJSONObject("pairs");
        assertTrue(onMainThread.get());
        assertEquals(2, pairs.length());
        assertTrue(pairs.has("ltc_btc"));
        assertTrue(pairs.has("doge_eth"));
    }

    @Test
    public void exchangeRateIsTheRatioOfThePrices() {
        ExChangeRate rate = Injection.provideCurrenctApi().getExChangeRate("ETH", "BTC", "YOUR_API_KEY").blockingFirst();
        // The rate must equal the ETH price divided by the BTC price (1250 / 17000, about 0.0735),
        // compared within 1e-8 because it comes back as text.
        assertEquals(1250.0 / 17000.0, Double.parseDouble(rate.getRealtimeCurrencyExchangeRate().get5ExchangeRate()), 1e-8);
        // The refresh time must have the shape "yyyy-MM-dd HH:mm:ss", four digits and then
        // two-digit fields.
        assertTrue(rate.getRealtimeCurrencyExchangeRate().get6LastRefreshed().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void tradingRecordCreatedIsFoundByCheckIfTradingExists() {
        Rec<TradeModel> found = new Rec<>();
        // The first check on a broker and pair with no record yields a record with no user ids
        // yet.
        cloud.checkIfTradingExists("Yobit", "ethbtc", found);
        idle();
        TradeModel created = found.items.get(0);
        assertNull(created.getUserIds());
        created.setUserIds(new ArrayList<>(Collections.singletonList("u1")));
        Rec<Object> written = new Rec<>();
        cloud.updateTradingTable(created, written);
        idle();
        // The same recorder collects again, so item 0 is the first result and item 1 is the record
        // read after the update.
        cloud.checkIfTradingExists("Yobit", "ethbtc", found);
        idle();

        assertNull(found.error);
        assertNull(written.error);
        assertEquals(1, written.completes);
        // Exactly two items show that each check delivered one record.
        assertEquals(2, found.items.size());
        assertEquals("Yobit", found.items.get(1).getBroker());
        assertEquals("ethbtc", found.items.get(1).getPair());
        assertEquals(Collections.singletonList("u1"), found.items.get(1).getUserIds());
    }

    @Test
    public void priceAlertIsStoredForItsUser() {
        PriceAlertModel alert = new PriceAlertModel();
        alert.setCurrency("ETHBTC");
        alert.setOperation("greater");
        alert.setPrice(0.08);
        alert.setBroker("binance");
        alert.setUserId("u1");
        Rec<Object> written = new Rec<>();
        cloud.updatePriceAlert(alert, written);
        idle();
        final AtomicReference<PriceAlertModel> stored = new AtomicReference<>();
        // Reads the alert straight from the database at PriceAlerts/broker/currency/userId, the
        // path the update must have used.
        FirebaseDatabase.getInstance().getReference().child("PriceAlerts").child("binance").child("ETHBTC").child("u1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        stored.set(dataSnapshot.getValue(PriceAlertModel.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();

        assertNull(written.error);
        assertEquals(1, written.completes);
        assertEquals("greater", stored.get().getOperation());
        assertEquals(0.08, stored.get().getPrice(), 0);
    }

    /**
     * Polls up to 10 seconds, running idle() and sleeping 10 ms between tries. It returns quietly
     * on timeout with the value still null, so the caller's next step fails instead.
     */
    private static void idleUntilSet(AtomicReference<?> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
    }
}
