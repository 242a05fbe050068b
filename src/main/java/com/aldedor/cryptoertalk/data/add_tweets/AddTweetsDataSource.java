/*
 * Declares the asynchronous tweet and hashtag operations that the repository forwards. Reads and
 * inserts report through a DisposableObserver argument, while updates, deletes and insertNewHasTag
 * return nothing and report nothing.
 */
package com.aldedor.cryptoertalk.data.add_tweets;

import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;

import io.reactivex.observers.DisposableObserver;

public interface AddTweetsDataSource {

    /**
     * Implementations push results to the given observer instead of returning them, so a caller
     * must keep that observer undisposed until it has received what it needs.
     */
    void inserNewTweet(Tweets tweet, DisposableObserver<String> stringSingleObserver);
    void checkHashTagExists(String title, DisposableObserver<HashTagTitle> singleObserver);
    void insertHashTag(HashTagTitle hashTagTitle,DisposableObserver<HashTagTitle> singleObserver);
    void insertNewHasTag(HashTag hashTag);
    void updateHashTag(HashTagTitle hashTagTitle);
    void getHashTagByID(String hashTagID,DisposableObserver<HashTag> singleObserver);
    void getTweetsByID(String tweetID, DisposableObserver<Tweets> singleObserver);
    void updateTweet(Tweets tweets);
    void deleteTweet(Tweets tweets);
    void getHashTagOrderdByNumber(DisposableObserver<HashTagTitle> singleObserver);
    void searchTweet(String tweetSearch,DisposableObserver<Tweets> singleObserver);
    void getHashTagTitle(String hashTitle, DisposableObserver<HashTagTitle> singleObserver);
}
