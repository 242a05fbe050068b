/*
 * Loads the user's saved posts through staged asynchronous lookups and handles actions from the
 * list. setUserProfile reads the profile again, then getTweets fetches each saved tweet by ID,
 * then each author's profile, then each retweeter's profile. Each stage's observer waits until its
 * list reaches the expected size before starting the next stage, and the last stage adds ad slots
 * and hands the models to the view. These lists are fields shared by all stages and cleared at the
 * start of each load. The other methods remove a saved post and reload, pass likes to the
 * repository, open hashtag, comment and profile screens, and add a new tweet to the user's
 * timeline and each follower's.
 */
package com.aldedor.cryptoertalk.saved_posts;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class SavedPostsPresenter implements SavedPostsContract.Presenter {

    private SavedPostsContract.View mView;
    private UserDataSource userDataSource;
    private AddTweetsDataSource tweetDataRepo;
    private UserProfile mProfile;
    private CompositeDisposable mDisposable;
    /**
     * IDs of the saved tweets; replaced by the fetched profile's list in setUserProfile and
     * changed in place by unSavePost.
     */
    private List<String> savedPosts;
    /**
     * Tweets emitted by getTweetsByID; the first stage goes on once there is one per saved ID.
     */
    private List<Tweets> lstOfTweets;
    /**
     * Display models in list order. They are built from lstOfTweets, then given author and
     * retweeter profiles and, in the retweet stage, ad slots.
     */
    private List<TweetsUserModelView> tweetsUserModels;
    /**
     * Author profiles in arrival order, matched back to models by user ID rather than by position.
     */
    private List<UserProfile> users;
    private List<UserProfile> retweetedUsers;
    /**
     * Tweets of the models that are retweets; each needs one retweeter lookup, so its size is the
     * count the last stage waits for.
     */
    private List<Tweets> listOfRetweetsIDs;
    /**
     * Key of the tweet just inserted, set by tweetIDObserver and read when follower timelines are
     * updated.
     */
    private String tweetKey;
    /**
     * Counts follower profiles that insertNewTweet has updated; it is reset to 0 when an insert
     * starts and once it matches the follower count.
     */
    private int updateTimeline = 0;

    public SavedPostsPresenter(SavedPostsContract.View mView, UserDataSource userDataSource, AddTweetsDataSource tweetDataRepo) {
        this.mView = mView;
        this.userDataSource = userDataSource;
        this.tweetDataRepo = tweetDataRepo;
        mDisposable = new CompositeDisposable();
        // Registering here means the view's presenter is only available once this constructor has
        // run.
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The view replies by calling setUserProfile with the profile from its arguments.
        mView.getUserPorfile();
    }

    @Override
    public void setUserProfile(UserProfile mUserProfile) {

        // Fresh lists on every call, so a new load never sees entries from a previous one.
        savedPosts = new ArrayList<>();
        lstOfTweets = new ArrayList<>();
        tweetsUserModels = new ArrayList<>();
        users = new ArrayList<>();
        retweetedUsers = new ArrayList<>();
        listOfRetweetsIDs = new ArrayList<>();

        // Only the given profile's user ID is used; the profile read back from the data source
        // becomes mProfile.
        userDataSource.checkIsUserHasProfile(mUserProfile.getUserID(), new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                mProfile = userProfile;

                // A profile without a saved-post list keeps the empty list, which leads straight
                // to the empty state.
                if (userProfile.getSavedPosts() != null)
                    savedPosts = userProfile.getSavedPosts();

                if (savedPosts.size() > 0) {
                    getTweets(savedPosts);
                } else {
                    mView.showSavedPosts(tweetsUserModels, mProfile.getUserID());
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Runs the three-stage load for the given IDs. The observers are created anew on each call and
     * share the field lists cleared below; mProfile must already be set because every path ends by
     * reading its user ID.
     */
    private void getTweets(final List<String> lstOfTweetsIDs) {

        // Reloads from unSavePost reuse these lists, and leftover entries would throw off the size
        // checks each stage relies on.
        lstOfTweets.clear();
        users.clear();
        tweetsUserModels.clear();
        listOfRetweetsIDs.clear();
        retweetedUsers.clear();

        DisposableObserver<UserProfile> retweetsObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {

                retweetedUsers.add(userProfile);
            }

            @Override
            public void onError(Throwable e) {
                mView.hidePorgressBar();
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

                // Continues only when every retweet lookup has arrived; with 2 retweets, the first
                // completion sees 1 of 2 profiles and returns.
                if (listOfRetweetsIDs.size() == retweetedUsers.size()) {

                    // Each retweet gets the profile of its own retweeter (the retweeting user, else
                    // the original author), by user ID, whatever order the results arrived in.
                    for (int i = 0; i < listOfRetweetsIDs.size(); i++) {
                        for (TweetsUserModelView tweetsUserModelView : tweetsUserModels) {
                            if (tweetsUserModelView.getTweets() != null) {
                                if (listOfRetweetsIDs.get(i).getTweetOriginalID().
                                        equalsIgnoreCase(tweetsUserModelView.getTweets().getTweetOriginalID()))
                                    if (tweetsUserModelView.getTweets().isRetweetd()) {
                                        String retweeterID = tweetsUserModelView.getTweets().getRetweetedUserID() != null ? tweetsUserModelView.getTweets().getRetweetedUserID() : tweetsUserModelView.getTweets().getTweetOriginal().getUserID();
                                        UserProfile retweeterProfile = Utils.profileOf(retweetedUsers, retweeterID);
                                        if (retweeterProfile != null)
                                            tweetsUserModelView.setRetweetedProfile(retweeterProfile);
                                    }
                            }

                        }
                    }

                    // Item type 1 is an ad slot, placed every fifth position
                    if(tweetsUserModels.size() < 5){
                        // With fewer than five models, a single ad is appended at the end.
                        TweetsUserModelView ad = new TweetsUserModelView();
                        ad.setType(1);
                        tweetsUserModels.add(ad);
                    }else {
                        // Each insert shifts later models right while the loop bound grows; 10
                        // models get ads at indices 4 and 9, giving 12 items.
                        for(int i = 0; i<tweetsUserModels.size(); i++){
                            if((i+1) % 5 == 0){
                                TweetsUserModelView ad = new TweetsUserModelView();
                                ad.setType(1);
                                tweetsUserModels.add(i, ad);
                            }
                        }
                    }

                    // The spinner is hidden before the list is shown, because showProgressBar had
                    // hidden the recycler.
                    mView.hidePorgressBar();
                    mView.showSavedPosts(tweetsUserModels, mProfile.getUserID());
                }
            }
        };

        DisposableObserver<UserProfile> userDisposableObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {

                users.add(userProfile);
            }

            @Override
            public void onError(Throwable e) {
                mView.hidePorgressBar();
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Only the completion in which every model has its profile continues. A saved ID
                // with no tweet, or a tweet with no original, gets no model and no lookup.
                if (tweetsUserModels.size() == users.size()) {

                    for (int i =0; i < tweetsUserModels.size(); i++) {

                        // Authors are paired with models by user ID, whatever order their lookups
                        // returned in.
                        UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                        if (author != null)
                            tweetsUserModels.get(i).setProfile(author);
                        // Retweets are collected here so the next stage knows how many retweeter
                        // lookups to wait for.
                        if (tweetsUserModels.get(i).getTweets() != null) {
                            if (tweetsUserModels.get(i).getTweets().isRetweetd()) {
                                listOfRetweetsIDs.add(tweetsUserModels.get(i).getTweets());
                            }
                        }

                    }

                    // Each retweet looks up the retweeting user, or the original author when no
                    // retweeting user is recorded, which is the same rule used to match profiles
                    // in retweetsObserver.
                    if (listOfRetweetsIDs.size() > 0) {
                        for (Tweets tweets : listOfRetweetsIDs) {
                            if (tweets.getRetweetedUserID() != null) {
                                userDataSource.checkIsUserHasProfile(tweets.getRetweetedUserID(), retweetsObserver);
                            } else {
                                userDataSource.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), retweetsObserver);
                            }
                        }
                    } else {
                        // With no retweets the last stage is skipped, so the models are shown
                        // without ad slots.
                        mView.hidePorgressBar();
                        mView.showSavedPosts(tweetsUserModels, mProfile.getUserID());
                    }

                }
            }
        };

        DisposableObserver<Tweets> tweetsDisposableObserver = new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweets) {
                // Every emitted tweet is kept, even one skipped later, so the size check below can
                // match the number of saved IDs.
                lstOfTweets.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                mView.hidePorgressBar();
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // The body runs only once one tweet per saved ID has arrived; with 3 IDs, the
                // completions after the first and second tweets do nothing.
                if (lstOfTweetsIDs.size() == lstOfTweets.size()) {
                    for (Tweets t : lstOfTweets) {
                        if (t != null) {
                            if (t.getTweetOriginal() != null) {
                                TweetsUserModelView tweetModel = new TweetsUserModelView();
                                tweetModel.setTweets(t);
                                tweetsUserModels.add(tweetModel);
                                // Each kept tweet starts one author lookup, so the author stage
                                // waits for as many profiles as there are models.
                                userDataSource.checkIsUserHasProfile(t.getTweetOriginal().getUserID(), userDisposableObserver);
                            }
                        }

                    }
                    // With no tweet left to show the author stage never runs, so the empty state
                    // is shown here.
                    if (tweetsUserModels.isEmpty()) {
                        mView.hidePorgressBar();
                        mView.showSavedPosts(tweetsUserModels, mProfile.getUserID());
                    }
                }
            }
        };
        // The spinner appears only when there is something to fetch; unSavePost can call this with
        // an empty list after the last post is removed.
        if (lstOfTweetsIDs != null && lstOfTweetsIDs.size() > 0) {
            mView.showProgressBar();
        }

        // One request per saved ID, all reporting to the same tweetsDisposableObserver.
        for (String id: lstOfTweetsIDs) {
            tweetDataRepo.getTweetsByID(id, tweetsDisposableObserver);
        }

    }

    @Override
    public void unSavePost(String tweetID) {
        // Looping over a copy keeps the removal from savedPosts inside the loop from disturbing
        // the iteration.
        List<String> lstOfTweetsIDs = new ArrayList<>(savedPosts);

        for (String postId : lstOfTweetsIDs) {
            // IDs match regardless of case, and the break stops after the first match, so only one
            // entry is removed even if the same ID appears twice.
            if (postId.equalsIgnoreCase(tweetID)) {
                savedPosts.remove(postId);
                // The local profile is updated before the write, so later reads of mProfile
                // already lack the post.
                mProfile.setSavedPosts(savedPosts);

                userDataSource.updateSavedPosts(savedPosts, mProfile.getUserID(), new DisposableObserver() {
                    @Override
                    public void onNext(Object value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showSavePostsError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Reloads from the shortened ID list once the stored list has been
                        // updated.
                        getTweets(savedPosts);
                        if (savedPosts.isEmpty()) {
                            // Nothing is fetched for an empty list, so the empty state is shown.
                            mView.showSavedPosts(tweetsUserModels, mProfile.getUserID());
                        }
                    }
                });
                break;
            }
        }

    }

    @Override
    public void addTweetLike(Tweets tweets) {
        // Passes the tweet, with whatever like state the caller set, straight to the repository;
        // no view update follows.
        tweetDataRepo.updateTweet(tweets);
    }

    @Override
    public void showHashTagSearchFragment(String hashtag) {
        // Resolves the hashtag text to its title and ID before opening the trends screen with the
        // current profile.
        tweetDataRepo.getHashTagTitle(hashtag, new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle value) {
                mView.showTrendsTweetsFragment(value.getTitle(), value.getHasTagID(), mProfile);
            }

            @Override
            public void onError(Throwable e) {
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView modelView) {
        mView.showCommentsFragment(modelView, mProfile);
    }

    @Override
    public void showProfilePost(String userId) {
        // Comparing IDs without regard to case chooses between the user's own profile and another
        // user's.
        if (!mProfile.getUserID().equalsIgnoreCase(userId)) {
            mView.showOtherProfile(userId, mProfile);
        } else {
            mView.showMyProfile(mProfile);
        }
    }

    @Override
    public void mentionClicked(String userName) {

        // Resolves a mentioned user name to a user ID; unknown names and errors open nothing.
        userDataSource.checkIsUserNameExists(userName, new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames value) {
                if (value != null && value.getUserID() != null)
                    showProfilePost(value.getUserID());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void insertNewTweet(Tweets tweets) {
        // Reset so counts from an earlier insert do not carry over into this one.
        updateTimeline = 0;

        DisposableObserver<Object> disposableObserverTimeLine = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

                updateTimeline++;
                // Success is shown once every follower has been counted; with 3 followers it
                // appears on the third completion.
                if (updateTimeline == mProfile.getLstOfFollowers().size()) {
                    updateTimeline = 0;
                    mView.addTweetsSuccessfully();

                }

            }
        };

        DisposableObserver<UserProfile> disposableObserverFollowers = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (userProfile == null) {
                    // Calling onComplete directly still counts a follower with no profile toward
                    // the total.
                    disposableObserverTimeLine.onComplete();
                    return;
                }
                List<String> lstTimeLine;
                if (userProfile.getTweetsTimeLine() == null) {

                    lstTimeLine = new ArrayList<>();
                } else {
                    lstTimeLine = userProfile.getTweetsTimeLine();
                }
                // The new key goes first, so the timeline stays newest-first.
                lstTimeLine.add(0,tweetKey);
                userProfile.setTweetsTimeLine(lstTimeLine);
                userDataSource.UpdateTimeLineTweets(lstTimeLine, userProfile.getUserID(), disposableObserverTimeLine);
            }

            @Override
            public void onError(Throwable e) {
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        final DisposableObserver<Object> disposableObserverUserTweetTimeLine = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

                if (mProfile.getLstOfFollowers() != null) {
                    for (String userID : mProfile.getLstOfFollowers()) {
                        userDataSource.checkIsUserHasProfile(userID, disposableObserverFollowers);
                    }
                } else {
                    mView.addTweetsSuccessfully();
                }


            }
        };
        DisposableObserver<String> tweetIDObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                // Kept in a field because disposableObserverFollowers reads it later, once per
                // follower.
                tweetKey = value;
                List<String> lstOfUserTweets;
                if (mProfile.getLstOfUserTweets() == null) {
                    lstOfUserTweets = new ArrayList<>();

                } else
                    lstOfUserTweets = mProfile.getLstOfUserTweets();

                // The key is put first in both the user's own tweet list and timeline, and either
                // list is created when absent.
                lstOfUserTweets.add(0, tweetKey);
                mProfile.setLstOfUserTweets(lstOfUserTweets);
                List<String> lstTimeLine;
                if (mProfile.getTweetsTimeLine() == null) {

                    lstTimeLine = new ArrayList<>();
                } else {
                    lstTimeLine = mProfile.getTweetsTimeLine();
                }
                lstTimeLine.add(0, tweetKey);
                mProfile.setTweetsTimeLine(lstTimeLine);
                // Both lists are written without an observer, so this write has no part in the
                // success message.
                userDataSource.updateUserTweetsAndTimeLineTweets(lstOfUserTweets, lstTimeLine, mProfile.getUserID());
                // A profile with no follower list shows success at once.
                if (mProfile.getLstOfFollowers() != null) {
                    for (String userID : mProfile.getLstOfFollowers()) {
                        userDataSource.checkIsUserHasProfile(userID, disposableObserverFollowers);
                    }
                } else {
                    mView.addTweetsSuccessfully();
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.showSavePostsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        // Everything above starts from this insert; the tweet key it emits drives the rest.
        tweetDataRepo.inserNewTweet(tweets, tweetIDObserver);
    }

    @Override
    public void unSubscribe() {

    }
}
