/*
 * Handles one incoming tweet per intent: it loads all watch-list currencies, finds those whose
 * code appears in the tweet text, prepends the tweet ID to each matching currency's timeline and
 * saves those currencies. Once that save completes, each user watching a matched currency, whose
 * profile lookup returns one, gets the tweet ID prepended to their watch-list tweets. Control runs
 * as a chain of observer callbacks: the currency load's onComplete calls searchCurrenciesTweet,
 * and the save's onComplete starts the per-user updates. The fields hold state filled by earlier
 * steps and read by later callbacks.
 */
package com.aldedor.cryptoertalk.watchlist_timeline;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WatchListTimeLineService extends IntentService {

    List<WatchListCurrencies> currencies, modifiedCurrencies;
    List<String> userIDs;
    UserDataSource userDataRepo;
    WatchListDataSource watListRepo;
    String tweetText, tweetID;

    public WatchListTimeLineService(){
        super("WatchListTimeLineService");
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        Log.d("WatchListTimeLine", "onHandleIntent");

        // Read up front because the asynchronous callbacks below read these fields later, not the
        // intent.
        tweetText = intent.getStringExtra("tweet");
        tweetID = intent.getStringExtra("tweet_id");

        watListRepo = Injection.provideWatchListRepo();
        userDataRepo = Injection.provideUserDataRepo();

        // Reset for every intent so currencies from an earlier intent handled by the same service
        // instance are not carried over.
        currencies = new ArrayList<>();


        watListRepo.getWatchListCurrencies(new DisposableObserver<WatchListCurrencies>() {
            @Override
            public void onNext(WatchListCurrencies value) {
                currencies.add(value);
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {
                // Matching starts only after every currency has arrived; if loading fails, onError
                // does nothing and no matching runs.
                searchCurrenciesTweet();
            }
        });


    }


    private void searchCurrenciesTweet() {
        Log.d("WatchListTimeLine", "searchCurrenciesTweet");

        // One observer is shared by every profile update below, and it ignores their results.
        final DisposableObserver observer = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}
        };



        modifiedCurrencies = new ArrayList<>();
        userIDs = new ArrayList<>();

        for (WatchListCurrencies currency : currencies) {
            // the code must stand as a word of its own or inside a hashtag (a pair tag such as
            // #BTCUSD), not inside another word
            String code = Pattern.quote(currency.getCode());
            // Pattern.quote makes the code literal and the match ignores case; for code BTC,
            // "#BTCUSD" and "buy btc now" match through the hashtag and word-boundary branches,
            // while "BTCX" matches neither.
            if (Pattern.compile("#\\w*" + code + "|\\b" + code + "\\b", Pattern.CASE_INSENSITIVE).matcher(tweetText).find()) {

                List<String> timeLineList;

                if (currency.getTweetTimeLine() == null) {
                    //list will be empty
                    timeLineList = new ArrayList<String>();
                } else {
                    timeLineList = currency.getTweetTimeLine();
                }

                // Inserting at index 0 keeps the timeline newest first.
                timeLineList.add(0, tweetID); //add a id to element 0

                // Needed when a fresh list was created above, since the currency held none.
                currency.setTweetTimeLine(timeLineList);

                //a user watching two of the tweet's currencies gets the tweet once
                if(currency.getListofUserIds() != null)
                    for (String userID : currency.getListofUserIds())
                        if (!userIDs.contains(userID))
                            userIDs.add(userID);

                modifiedCurrencies.add(currency);
            }
        }


        // With no matched currency nothing is saved and no user is updated.
        if(modifiedCurrencies.size() > 0) {

            Log.d("WatchListTimeLine", "updateModifiedCurrencies");

            watListRepo.setWatchedListCurrenciedForUser(modifiedCurrencies, new DisposableObserver() {
                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {

                    // Runs only after the modified currencies were saved; userIDs holds each
                    // watcher once, so each user gets one update per tweet.
                    for (String userID : userIDs) {
                        userDataRepo.checkIsUserHasProfile(userID, new DisposableObserver<UserProfile>() {
                            @Override
                            public void onNext(UserProfile value) {
                                // A null profile is skipped, so that user receives no update.
                                if(value != null) {
                                    List<String> list;
                                    if (value.getWatchListTweets() != null)
                                        list = value.getWatchListTweets();
                                    else
                                        list = new ArrayList<>();

                                    // Prepended so the user's watch-list tweets stay newest first,
                                    // like the currency timelines.
                                    list.add(0, tweetID);

                                    value.setWatchListTweets(list);

                                    userDataRepo.updateWatchListTweets(list, value.getUserID(), observer);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {}

                            @Override
                            public void onComplete() {}
                        });
                    }
                }
            });
        }
    }
}
