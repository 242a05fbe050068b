/*
 * Forwards each AddTweetsDataSource call, with the same arguments, to the one data source given at
 * construction, and adds no logic of its own. Lookups and inserts that take a DisposableObserver
 * deliver their results through that observer, so every method returns nothing. The update, delete
 * and insertNewHasTag calls give the caller no completion signal at all. Because it implements the
 * same interface it wraps, callers can hold either the repository or the inner source without
 * other changes.
 */
package com.aldedor.cryptoertalk.data.add_tweets;

import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;

import io.reactivex.observers.DisposableObserver;

public class AddTweetsDataRepository implements AddTweetsDataSource{

    /**
     * The only collaborator, and every method reads it. Nothing checks it, so a null passed to the
     * constructor surfaces as a NullPointerException on the first forwarded call rather than at
     * construction.
     */
    private AddTweetsDataSource addTweetsFirebaseDataSource;

    public AddTweetsDataRepository(AddTweetsDataSource addTweetsFirebaseDataSource){
        this.addTweetsFirebaseDataSource = addTweetsFirebaseDataSource;
    }


    /**
     * The observer is handed on untouched, so when it receives values, errors or disposal is
     * decided entirely by the inner source.
     */
    @Override
    public void inserNewTweet(Tweets tweet, DisposableObserver<String> stringSingleObserver) {
        addTweetsFirebaseDataSource.inserNewTweet(tweet, stringSingleObserver);
    }


    @Override
    public void checkHashTagExists(String hashTag, DisposableObserver<HashTagTitle> singleObserver) {
        addTweetsFirebaseDataSource.checkHashTagExists(hashTag, singleObserver);
    }

    @Override
    public void insertHashTag(HashTagTitle hashTagTitle, DisposableObserver<HashTagTitle> singleObserver) {
        addTweetsFirebaseDataSource.insertHashTag(hashTagTitle, singleObserver);
    }

    @Override
    public void insertNewHasTag(HashTag hashTag) {
        addTweetsFirebaseDataSource.insertNewHasTag(hashTag);
    }

    @Override
    public void updateHashTag(HashTagTitle hashTagTitle) {
        addTweetsFirebaseDataSource.updateHashTag(hashTagTitle);
    }


    @Override
    public void getHashTagByID(String hashTagID, DisposableObserver<HashTag> singleObserver) {
        addTweetsFirebaseDataSource.getHashTagByID(hashTagID, singleObserver);
    }

    @Override
    public void getTweetsByID(String tweetID, DisposableObserver<Tweets> singleObserver) {
        addTweetsFirebaseDataSource.getTweetsByID(tweetID, singleObserver);
    }

    @Override
    public void updateTweet(Tweets tweets) {
        addTweetsFirebaseDataSource.updateTweet(tweets);
    }

    @Override
    public void deleteTweet(Tweets tweets) {
        addTweetsFirebaseDataSource.deleteTweet(tweets);
    }

    @Override
    public void getHashTagOrderdByNumber(DisposableObserver<HashTagTitle> singleObserver) {
        addTweetsFirebaseDataSource.getHashTagOrderdByNumber(singleObserver);
    }

    @Override
    public void searchTweet(String tweetSearch, DisposableObserver<Tweets> singleObserver) {
        addTweetsFirebaseDataSource.searchTweet(tweetSearch, singleObserver);
    }

    @Override
    public void getHashTagTitle(String hashTitle, DisposableObserver<HashTagTitle> singleObserver) {
        addTweetsFirebaseDataSource.getHashTagTitle(hashTitle, singleObserver);
    }
}
