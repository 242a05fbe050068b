/*
 * Builds one Retrofit client per exchange host and reads and writes the trading and price-alert
 * records in Firebase. The constructor reads each static host URL once, so the URLs must be set
 * before a cloud is made. The four market getters hand back Observables from Retrofit's RxJava2
 * adapter. The Yobit reply instead goes through an enqueued call, whose callback runs on the main
 * thread and is passed on as JSON text. The Firebase methods report to a DisposableObserver. The
 * single read emits exactly one model and then completes, while the two writes only complete or
 * fail and never emit a value.
 */
package com.aldedor.cryptoertalk.data.currency_data;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.aldedor.cryptoertalk.data.currency_data.models.BinanceCurrency;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.CryptopiaCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.HitbtcCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.PriceAlertModel;
import com.aldedor.cryptoertalk.data.currency_data.models.TradeModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Market lists of the exchanges through CurrencyServiceAPI, one Retrofit instance per exchange
 * host, and the trading and price-alert records in Firebase under "Trading/<broker>/<pair>" and
 * "PriceAlerts/<broker>/<pair>/<userId>".
 */
public class CurrencyServiceAPICloud {

    /**
     * Exchange hosts, read when a cloud is built. A run or test points them at another server by
     * setting them first.
     */
    public static String CRYPTOPIA_URL = "https://www.cryptopia.co.nz/";
    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in a slash, so any replacement host
     * set here must keep the trailing '/'.
     */
    public static String BITTREX_URL = "https://bittrex.com/";
    public static String HITBTC_URL = "https://api.hitbtc.com/";
    public static String BINANCE_URL = "https://api.binance.com/";
    public static String YOBIT_URL = "https://yobit.net/";

    /**
     * Each client is made once in the constructor and never replaced, so every call from this
     * cloud goes to the host the URL named at construction.
     */
    private CurrencyServiceAPI cryptopiaAPI;
    private CurrencyServiceAPI bittrexAPI;
    private CurrencyServiceAPI hitbtcAPI;
    private CurrencyServiceAPI binanceAPI;
    private CurrencyServiceAPI yobitAPI;

    public CurrencyServiceAPICloud() {
        // The order does not matter: each createAPI call builds a separate Retrofit with its own
        // Handler and shares nothing with the others.
        cryptopiaAPI = createAPI(CRYPTOPIA_URL);
        bittrexAPI = createAPI(BITTREX_URL);
        hitbtcAPI = createAPI(HITBTC_URL);
        binanceAPI = createAPI(BINANCE_URL);
        yobitAPI = createAPI(YOBIT_URL);
    }

    private CurrencyServiceAPI createAPI(String baseUrl) {
        // Runnables posted to this Handler run only when the main looper works through its queue,
        // not on the thread that finished the request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Gson turns reply bodies into the model classes. The RxJava2 adapter, made with create(),
        // returns Observables that send their request on the subscribing thread each time they are
        // subscribed.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // enqueue callbacks touch views, so they are delivered on the main thread
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(@NonNull Runnable command) {
                        // This executor is what Retrofit uses for enqueue callbacks, such as the
                        // one in getYobitCurrencies. The Observables returned by the getters below
                        // do not pass through it.
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(CurrencyServiceAPI.class);
    }

    /**
     * Nothing is sent when this returns. Each subscription to the Observable makes its own request
     * to the Cryptopia host.
     */
    public Observable<CryptopiaCurrencies> getCryptopiaCurrencies() {
        return cryptopiaAPI.getCryptopiaCurrencies();
    }

    public Observable<BittrexCurrencies> getBittrexCurrencies() {
        return bittrexAPI.getBittrexCurrencies();
    }

    /**
     * The HitBTC reply is a JSON array at the top level, so it is read as a list rather than as
     * one wrapper object.
     */
    public Observable<List<HitbtcCurrencies>> getHitbtcCurrencies() {
        return hitbtcAPI.getHitbtcCurrencies();
    }

    public Observable<BinanceCurrency> getBinanceCurrency() {
        return binanceAPI.getBinanceCurrency();
    }

    /**
     * Delivers the Yobit info reply as JSON text on the main thread, unless the observer was
     * disposed meanwhile.
     */
    public void getYobitCurrencies(final DisposableObserver<String> observer) {
        // With Object as the body type, Gson parses the reply into its generic maps and lists.
        // toJson below writes them back as text, so a number such as 5 in the reply comes out as
        // 5.0.
        yobitAPI.getYobitCurrencies().enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // DisposableObserver does not block calls after dispose() by itself. This check is
                // what keeps a disposed caller from receiving the reply.
                if (observer.isDisposed()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Exactly one onNext and then onComplete is sent on success, so an observer
                    // can treat the first item as the whole reply.
                    observer.onNext(new Gson().toJson(response.body()));
                    observer.onComplete();
                } else {
                    // HttpException keeps the Response, so the status code and error body stay
                    // available to the observer.
                    observer.onError(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // This path covers a request that never got a reply, such as a network error, and
                // a body that Gson could not parse.
                if (!observer.isDisposed()) {
                    observer.onError(t);
                }
            }
        });
    }

    /**
     * Reads the trading record of the pair once and always emits one model: the stored one, or a
     * new one with broker and pair set and no user list.
     */
    public void checkIfTradingExists(final String broker, final String pair, final DisposableObserver<TradeModel> observer) {
        // child() splits a key on '/', so a pair such as "BTC/USDT" lands two levels deep. The
        // listener reads the record once and then detaches, so later changes are not reported.
        FirebaseDatabase.getInstance().getReference().child("Trading").child(broker).child(pair)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue returns null when nothing is stored at the path. A pair never
                        // traded therefore yields a fresh model rather than an error.
                        TradeModel model = dataSnapshot.getValue(TradeModel.class);
                        if (model == null) {
                            model = new TradeModel();
                            model.setBroker(broker);
                            model.setPair(pair);
                        }
                        observer.onNext(model);
                        observer.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A refused read, such as one denied by database rules, ends here with no
                        // onNext.
                        observer.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Replaces the trading record of the model's pair; onComplete once it is stored.
     */
    public void updateTradingTable(TradeModel model, final DisposableObserver observer) {
        // setValue replaces the whole node, dropping any stored child the model lacks. The model's
        // broker and pair must be non-null to build the path.
        FirebaseDatabase.getInstance().getReference().child("Trading").child(model.getBroker()).child(model.getPair())
                .setValue(model)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The observer gets onComplete or onError only, never a value, which is
                        // why it is taken as a raw DisposableObserver.
                        if (task.isSuccessful()) {
                            observer.onComplete();
                        } else {
                            observer.onError(task.getException());
                        }
                    }
                });
    }

    /**
     * Stores the user's alert for the pair, replacing the user's earlier alert on it; onComplete
     * once it is stored.
     */
    public void updatePriceAlert(PriceAlertModel model, final DisposableObserver observer) {
        // The user id is the last key, so each user holds at most one alert per broker and
        // currency. A second write for the same user overwrites the first.
        FirebaseDatabase.getInstance().getReference().child("PriceAlerts").child(model.getBroker())
                .child(model.getCurrency()).child(model.getUserId())
                .setValue(model)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            observer.onComplete();
                        } else {
                            observer.onError(task.getException());
                        }
                    }
                });
    }
}
