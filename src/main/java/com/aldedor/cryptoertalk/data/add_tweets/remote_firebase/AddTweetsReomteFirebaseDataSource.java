/*
 * Implements the tweet and hashtag data source against Firebase Realtime Database, using the
 * tweets, HashTagTitle and HashTag nodes under the root. Reads use one-shot listeners and report
 * through the supplied RxJava DisposableObserver, calling onNext then onComplete, or onError when
 * Firebase cancels the read. Writes either report completion the same way or are fire-and-forget
 * with no result. Tweets are stored under a push-generated key that is also copied into the
 * tweet's original part. Hashtag titles are stored under their title text, so a title acts as its
 * own lookup key.
 */
package com.aldedor.cryptoertalk.data.add_tweets.remote_firebase;

import android.support.annotation.NonNull;
import android.util.Log;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.observers.DisposableObserver;

public class AddTweetsReomteFirebaseDataSource implements AddTweetsDataSource {


    public AddTweetsReomteFirebaseDataSource() {

    }

    @Override
    public void inserNewTweet(final Tweets tweets, final DisposableObserver<String> observer) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // push() builds a unique, time-ordered key on the client without a network round-trip;
        // getKey only reads that key and writes nothing.
        final String tweetKey =databaseReference.child("tweets").push().getKey();
        // The key is put inside the tweet before saving so the stored record carries its own ID,
        // which updateTweet and deleteTweet later use to locate the node.
        tweets.getTweetOriginal().setTweetsID(tweetKey);
        // On success the observer receives the new tweet's key and then completion; on failure it
        // receives the task's exception.
        databaseReference.child("tweets").child(tweetKey)
                .setValue(tweets)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            observer.onNext(tweetKey);
                            observer.onComplete();
                        } else {
                            observer.onError(task.getException());
                        }
                    }
                });

    }

    @Override
    public void checkHashTagExists(String hasTagTitle, final DisposableObserver<HashTagTitle> observer) {
            try {
                // Looks up the exact path named by the title. When no node exists the snapshot
                // value is null, and that null is passed straight to onNext.
                FirebaseDatabase.getInstance().getReference()
                        .child("HashTagTitle")
                        .child(hasTagTitle)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                HashTagTitle hashTagTitle = dataSnapshot.getValue(HashTagTitle.class);
                                observer.onNext(hashTagTitle);
                                observer.onComplete();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                observer.onError(databaseError.toException());
                            }
                        });
            } catch (Exception e) {
                // Building the query can throw before any listener runs, for example on a title
                // containing characters Firebase forbids in paths; such errors go to onError
                // instead of the caller.
                observer.onError(e);
            }
    }

    @Override
    public void insertHashTag(final HashTagTitle hashTagTitle, final DisposableObserver<HashTagTitle> observer) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // A push key is generated only to serve as the tag's ID field; the node itself is written
        // under the title, not under this key.
        String key = databaseReference.child("HashTagTitle").push().getKey();
        hashTagTitle.setHasTagID(key);
        // Writing under the title replaces any existing node with the same title, so two tags
        // cannot share a title.
        databaseReference.child("HashTagTitle").child(hashTagTitle.getTitle())
                .setValue(hashTagTitle)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            observer.onNext(hashTagTitle);
                            observer.onComplete();
                        } else {
                            observer.onError(task.getException());
                        }
                    }
                });
    }

    @Override
    public void updateHashTag(HashTagTitle hashTagTitle) {
        // Replaces the whole node at the title path. No completion is reported, so a failed write
        // goes unnoticed by the caller.
        FirebaseDatabase.getInstance().getReference()
                .child("HashTagTitle").child(hashTagTitle.getTitle())
                .setValue(hashTagTitle);
    }

    @Override
    public void getHashTagOrderdByNumber(final DisposableObserver<HashTagTitle> observer) {
        // Ordering by numberofTweets and keeping the last three returns the three most-used tags.
        // Children arrive in ascending order, so with counts 5, 9, 2 and 7 the observer receives
        // 5, 7, 9 and the top tag comes last.
        FirebaseDatabase.getInstance().getReference()
                .child("HashTagTitle")
                .orderByChild("numberofTweets")
                .limitToLast(3)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The counter only numbers the log lines.
                        int i=0;
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                           i++;
                            HashTagTitle hashTagTitle = data.getValue(HashTagTitle.class);
                            observer.onNext(hashTagTitle);
                            Log.d("Trends","title"+i+": "+hashTagTitle.getTitle());
                        }
                        observer.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        observer.onError(databaseError.toException());
                    }
                });


    }

    @Override
    public void insertNewHasTag(HashTag hashTag) {
        // The node is keyed by the HashTag's own ID, which must already be set; the write reports
        // no result.
        FirebaseDatabase.getInstance().getReference()
                .child("HashTag").child(hashTag.getHashTagID())
                .setValue(hashTag);
    }

    @Override
    public void getHashTagByID(String hashTagID, final DisposableObserver<HashTag> observer) {
        // A missing ID yields a null HashTag, which is passed to onNext like a found one.
        FirebaseDatabase.getInstance().getReference()
                .child("HashTag").child(hashTagID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashTag hashTag = dataSnapshot.getValue(HashTag.class);
                        observer.onNext(hashTag);
                        observer.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        observer.onError(databaseError.toException());
                    }
                });

    }


    @Override
    public void getTweetsByID(final String tweetsID, final DisposableObserver<Tweets> observer) {
        // The query targets a single tweet node; ordering its children does not change which data
        // is read, so the snapshot is the whole tweet, or null if the ID does not exist.
        FirebaseDatabase.getInstance().getReference()
                .child("tweets").child(tweetsID)
                .orderByChild("creationTime")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Tweets tweets=dataSnapshot.getValue(Tweets.class);
                        observer.onNext(tweets);
                        observer.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        observer.onError(databaseError.toException());
                    }
                });
    }

    @Override
    public void updateTweet(Tweets tweets) {
        // The path comes from the ID stored at insert time, and setValue replaces the entire node
        // rather than merging fields.
        FirebaseDatabase.getInstance().getReference()
                .child("tweets").child(tweets.getTweetOriginal().getTweetsID())
                .setValue(tweets);
    }

    @Override
    public void deleteTweet(Tweets tweets) {
        // Writing null deletes the node at that path.
        FirebaseDatabase.getInstance().getReference()
                .child("tweets").child(tweets.getTweetOriginal().getTweetsID())
                .setValue(null);
    }

    @Override
    public void searchTweet(final String tweetSearch, final DisposableObserver<Tweets> observer) {
        // Reads the whole tweets node once and filters on the client with a case-sensitive
        // substring test, so searching "btc" matches "buy btc" but not "BTC".
        FirebaseDatabase.getInstance().getReference()
                .child("tweets").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Tweets tweet = data.getValue(Tweets.class);
                    if (tweet.getTweetOriginal().getTweetsContent().contains(tweetSearch)){
                        observer.onNext(tweet);
                    }

                }
                // Runs after the loop even when nothing matched, so an empty result is a
                // completion with no items.
                observer.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                observer.onError(databaseError.toException());
            }
        });

}

    @Override
    public void getHashTagTitle(final String hashTagTitle,final DisposableObserver<HashTagTitle> observer) {
        // Reads every title instead of the path keyed by the title, because the match must ignore
        // case, unlike checkHashTagExists.
        FirebaseDatabase.getInstance().getReference()
                .child("HashTagTitle")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // case-insensitive match on the title; stops at the first hit
                        for (DataSnapshot data: dataSnapshot.getChildren()){
                            HashTagTitle hashTagTitles = data.getValue(HashTagTitle.class);
                            if(hashTagTitles.getTitle().equalsIgnoreCase(hashTagTitle)){
                                observer.onNext(hashTagTitles);
                                break;
                            }
                        }
                        // When no title matches, the observer completes without receiving any
                        // item.
                        observer.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        observer.onError(databaseError.toException());
                    }
                });
    }


}
