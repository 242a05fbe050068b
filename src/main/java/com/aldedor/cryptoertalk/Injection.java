/*
 * Hands out repositories and API clients through static factory methods, each building new objects
 * on every call with no caching, so two calls never share an instance. Repository providers first
 * call the matching data-source provider and pass the result to the repository constructor,
 * keeping each feature's wiring in one place.
 */
package com.aldedor.cryptoertalk;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataRepository;
import com.aldedor.cryptoertalk.data.add_tweets.remote_firebase.AddTweetsReomteFirebaseDataSource;
import com.aldedor.cryptoertalk.data.config.ConfigDataRepository;
import com.aldedor.cryptoertalk.data.config.ConfigDataSource;
import com.aldedor.cryptoertalk.data.currency_data.CurrencyServiceAPICloud;
import com.aldedor.cryptoertalk.data.exchange_rate.CurrencyAPICloud;
import com.aldedor.cryptoertalk.data.notification_data.NotificationDataRepository;
import com.aldedor.cryptoertalk.data.notification_data.NotificationDataSource;
import com.aldedor.cryptoertalk.data.suggested_following.SuggestFollowingRepository;
import com.aldedor.cryptoertalk.data.suggested_following.remote_firebase.SuggestedFollowingFriebaseDataSource;
import com.aldedor.cryptoertalk.data.user_data.UserDataRepository;
import com.aldedor.cryptoertalk.data.user_data.remote_firebase.UserDataFirebaseDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListRepository;
import com.aldedor.cryptoertalk.data.watch_list_data.remote_firebase.WatchListFirebaseDataSource;

public class Injection {
    //user
    public static UserDataFirebaseDataSource provideUserDataFirebaseDataSource() {
        return new UserDataFirebaseDataSource();
    }

    /**
     * Builds a fresh Firebase data source through provideUserDataFirebaseDataSource, so
     * repositories from separate calls hold separate data sources.
     */
    public static UserDataRepository provideUserDataRepo() {
        return new UserDataRepository(provideUserDataFirebaseDataSource());
    }

    //watch list

    public static WatchListFirebaseDataSource provideWatchListFirebaseDataSource() {
        return new WatchListFirebaseDataSource();
    }

    /**
     * Declared to return the WatchListDataSource interface rather than WatchListRepository, so
     * callers see only the interface methods.
     */
    public static WatchListDataSource provideWatchListRepo() {
        return new WatchListRepository(provideWatchListFirebaseDataSource());
    }

    //suggested following

    public static SuggestedFollowingFriebaseDataSource provideSuggestedFollowingFirebase() {
        return new SuggestedFollowingFriebaseDataSource();
    }

    public static SuggestFollowingRepository provideSuggestFollowingRepo() {
        return new SuggestFollowingRepository(provideSuggestedFollowingFirebase());
    }

    //add tweets
    public static AddTweetsReomteFirebaseDataSource provideAddTweetsFirebase() {
        return new AddTweetsReomteFirebaseDataSource();
    }

    public static AddTweetsDataRepository provideAddTweetsRepo() {
        return new AddTweetsDataRepository(provideAddTweetsFirebase());
    }

    //currency
    public static CurrencyAPICloud provideCurrenctApi() {
        return new CurrencyAPICloud();
    }

    public static CurrencyServiceAPICloud provideCurrencyServiceApi() {
        return new CurrencyServiceAPICloud();
    }


    //notification data repo

    public static NotificationDataSource provideNotificationRepo(){
        // Returned as the NotificationDataSource interface and, unlike the repositories above,
        // built with no data source argument.
        return new NotificationDataRepository();
    }


    //config data source

    public static ConfigDataSource provideConfigDataSource(){
       // Same pattern as the notification provider: a new ConfigDataRepository typed as the
       // ConfigDataSource interface on each call.
       return new ConfigDataRepository();
    }
}
