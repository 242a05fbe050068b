/*
 * Drives a user's profile screen. It shows the profile's fields, loads the user's own tweets a
 * page at a time with author and retweeter profiles attached, and posts, saves, shares and opens
 * tweets, mentions and hashtags. Loading is a chain of callbacks: getMyTwwets reads the profile's
 * tweet ID list and calls getTweets for each ID, and its observers fetch each tweet, then each
 * author's profile, then each retweeter's profile. The list goes to the view only once the counts
 * of each stage match. The lists these observers fill are fields shared by every getTweets call of
 * one load, and getMyTwwets recreates them before making any request. Paging state lives in the
 * static Utils.LAST_TIMELINE_ELEMENT_INDEX, which outlives this presenter, and start must run
 * before any method that reads mProfile.
 */
package com.aldedor.cryptoertalk.profile;

import android.util.Log;
import android.widget.ShareActionProvider;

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

public class ProfilePresenter implements ProfileContract.Presenter {

    private static final String TAG = "PROFILE";
    ProfileContract.View mView;
    AddTweetsDataSource addTweetsRepo;
    UserDataSource userDataRepo;
    private UserProfile mProfile;
    /**
     * Author profiles returned for the tweets of the current load, in arrival order; they are
     * matched to tweets by user ID, not by index.
     */
    private List<UserProfile> users;
    /**
     * Retweeter profiles for the current load, filled by retweetedObserver and matched by user ID
     * once their count equals listOfRetweetsIDs.
     */
    private List<UserProfile> retweetedUsers;
    /**
     * Tweets of the current load whose isRetweetd flag is set; each one triggers one retweeter
     * profile lookup.
     */
    private List<Tweets> listOfRetweetsIDs;
    /**
     * Tweets as fetched by ID, possibly null or without an original; only the others become
     * entries of tweetsUserModels.
     */
    private List<Tweets> lstOfTweets;
    /**
     * The list handed to showMyTweets: one entry per valid tweet carrying its tweet, author
     * profile and, for retweets, the retweeter profile, plus type-1 entries.
     */
    private List<TweetsUserModelView> tweetsUserModels;
    /**
     * IDs requested for the current page. Its size is the count each stage waits for, so it is
     * trimmed whenever a fetched tweet is dropped.
     */
    private List<String> lstOfTweetsIDs;
    private CompositeDisposable mDisposable;
    /**
     * Followers handled so far for the tweet being posted. It is compared with the follower count
     * and reset to zero before each post and after success.
     */
    private int updateTimeline = 0;
    /**
     * Key of the tweet most recently inserted; it is prepended to the author's lists and to each
     * follower's timeline.
     */
    private String tweetKey;
    /**
     * Tweets taken on a page after the first; the loop stops at five, and the count is reset after
     * each pass in getMyTwwets.
     */
    private int pageTweetCount = 0;

    /**
     * Hands itself to the view through setPresenter before returning, so the view can call back
     * into it.
     */
    public ProfilePresenter(ProfileContract.View mView,
                            AddTweetsDataSource addTweetsRepo,
                            UserDataSource userDataRepo) {

        this.mView = mView;
        this.addTweetsRepo = addTweetsRepo;
        this.userDataRepo = userDataRepo;

        this.mDisposable = new CompositeDisposable();

        this.mView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {
        mDisposable.clear();
    }

    @Override
    public void start(UserProfile mProfile) {

        this.mProfile = mProfile;

        this.mView.showFullName(mProfile.getFullName());
        this.mView.showUserImage(mProfile.getImageURL());
        this.mView.showUserName(mProfile.getUserName());

        if (mProfile.getBio() != null)
            this.mView.showBio(mProfile.getBio());

        if (mProfile.getLstOfFollowers() != null)
            this.mView.showFollowers(mProfile.getLstOfFollowers().size());
        else
            this.mView.showFollowers(0);

        if (mProfile.getLstOfFollowings() != null)
            this.mView.showFollowings(mProfile.getLstOfFollowings().size());
        else
            this.mView.showFollowings(0);

    }

    @Override
    public void editProfile() {
        //Edit Profile
        this.mView.showEditProfileFragment(this.mProfile);
    }

    @Override
    public void addTweetsClciked() {

        this.mView.showAddTweetsFragment(mProfile);

    }

    /**
     * Fetches one tweet and drives it through the chain. The three observers are created anew on
     * every call but all write into the shared load lists, so a stage moves on only in the
     * callback where the shared count reaches lstOfTweetsIDs or listOfRetweetsIDs.
     */
    private void getTweets(String tweetId) {

        DisposableObserver<UserProfile> retweetedObserver =
                new DisposableObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile profile) {
                        retweetedUsers.add(profile);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showGetTweetsError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                        // Each retweet takes the profile of the user looked up for it, whatever
                        // order the lookups completed in.
                        if (listOfRetweetsIDs.size() == retweetedUsers.size()) {

                            // Entries are matched by original tweet ID, compared
                            // case-insensitively, and must be flagged as retweets themselves.
                            for (int i = 0; i < listOfRetweetsIDs.size(); i++) {

                                for (TweetsUserModelView tv : tweetsUserModels) {

                                    if (tv.getTweets() != null &&
                                            listOfRetweetsIDs.get(i).getTweetOriginalID()
                                                    .equalsIgnoreCase(tv.getTweets().getTweetOriginalID())
                                            && tv.getTweets().isRetweetd()) {
                                        // The retweeter is the retweeted user ID when set,
                                        // otherwise the original author. This is the same choice
                                        // used when the lookups were requested.
                                        String retweeterID = listOfRetweetsIDs.get(i).getRetweetedUserID() != null
                                                ? listOfRetweetsIDs.get(i).getRetweetedUserID() : listOfRetweetsIDs.get(i).getTweetOriginal().getUserID();
                                        UserProfile retweeterProfile = Utils.profileOf(retweetedUsers, retweeterID);
                                        // A retweeter with no returned profile leaves the entry
                                        // without a retweeted profile.
                                        if (retweeterProfile != null)
                                            tv.setRetweetedProfile(retweeterProfile);
                                    }

                                }

                            }

                            // Insert a type-1 item after every fifth entry (or once at the end for short lists)
                            if (tweetsUserModels.size() < 5) {
                                TweetsUserModelView t = new TweetsUserModelView();
                                t.setType(1);
                                tweetsUserModels.add(t);
                            } else {
                                // Example: with five entries, i=4 inserts at index 4, giving six
                                // entries with the type-1 item fifth. Each insert grows the list,
                                // so the loop bound grows with it.
                                for (int i = 0; i < tweetsUserModels.size(); i++) {
                                    if ((i + 1) % 5 == 0) {
                                        TweetsUserModelView t = new TweetsUserModelView();
                                        t.setType(1);
                                        tweetsUserModels.add(i, t);
                                    }
                                }
                            }

                            // When the page contains a retweet, the list is shown from here, after
                            // the retweeter stage.
                            mView.showMyTweets(tweetsUserModels, mProfile.getUserID());

                        }

                    }
                };

        // Receives author profiles. Only the onComplete that sees users as large as lstOfTweetsIDs
        // finishes the author stage.
        DisposableObserver<UserProfile> userObserver =
                new DisposableObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile profile) {

                        users.add(profile);

                        Log.d(TAG, "users size: " + users.size());

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.d(TAG, e.getMessage());
                        mView.showGetTweetsError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                        // By now lstOfTweetsIDs has been trimmed to the valid tweets, so equal
                        // sizes mean every author lookup has answered.
                        if (lstOfTweetsIDs.size() == users.size()) {

                            // Indices below lstOfTweetsIDs.size() exist in tweetsUserModels
                            // because both lists hold one item per valid tweet at this point.
                            for (int i = 0; i < lstOfTweetsIDs.size(); i++) {

                                // Lookups can complete in any order, so each tweet takes the
                                // profile of its own author, not the one at its index.
                                UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                                // An author not found among the returned profiles leaves the entry
                                // without a profile.
                                if (author != null)
                                    tweetsUserModels.get(i).setProfile(author);

                                // Only entries flagged as retweets are queued for a retweeter
                                // lookup.
                                if (tweetsUserModels.get(i).getTweets() != null
                                        && tweetsUserModels.get(i).getTweets().isRetweetd()) {

                                    listOfRetweetsIDs.add(tweetsUserModels.get(i).getTweets());

                                }

                            }

                            // With no retweets, the list is shown as built and the retweeter stage
                            // is skipped.
                            if (listOfRetweetsIDs.size() > 0) {

                                for (Tweets t : listOfRetweetsIDs) {

                                    // Asks for the retweeting user when known, else for the
                                    // original author, and retweetedObserver matches by the same
                                    // rule.
                                    if (t.getRetweetedUserID() != null) {
                                        userDataRepo.checkIsUserHasProfile(t.getRetweetedUserID(),
                                                retweetedObserver);
                                    } else {
                                        userDataRepo.checkIsUserHasProfile(t.getTweetOriginal().getUserID(),
                                                retweetedObserver);
                                    }

                                }

                            } else {

                                mView.showMyTweets(tweetsUserModels, mProfile.getUserID());
                            }

                        }

                    }
                };

        // Receives the tweets of the page. The onComplete that finds as many tweets as requested
        // IDs builds the model entries and fires one author lookup per valid tweet.
        DisposableObserver<Tweets> tweetsObserver =
                new DisposableObserver<Tweets>() {
                    @Override
                    public void onNext(Tweets tweets) {

                        lstOfTweets.add(tweets);

                    }

                    @Override
                    public void onError(Throwable e) {

                        mView.showGetTweetsError(e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                        Log.d(TAG, "lstOfTweets size: " + lstOfTweets.size());
                        Log.d(TAG, "lstOfTweetsIDs size: " + lstOfTweetsIDs.size());

                        int j = 0;

                        if (lstOfTweetsIDs.size() == lstOfTweets.size()) {

                            for (Tweets t : lstOfTweets) {
                                j++;

                                // A null tweet, or one without an original, is left out of the
                                // page.
                                if (t != null && t.getTweetOriginal() != null) {

                                    TweetsUserModelView ut = new TweetsUserModelView();

                                    ut.setTweets(t);

                                    tweetsUserModels.add(ut);

                                    // Each valid tweet triggers one author lookup, which
                                    // userObserver answers.
                                    userDataRepo.checkIsUserHasProfile(t.getTweetOriginal().getUserID(),
                                            userObserver);

                                    Log.d(TAG, "getTweet Not Null: " + j);

                                } else {

                                    // Drops the ID of a missing or original-less tweet, so that
                                    // lstOfTweetsIDs stays the same size as tweetsUserModels.
                                    // userObserver compares against that size. The position is
                                    // counted from the end, since earlier removals shrink the list.
                                    lstOfTweetsIDs.remove(lstOfTweetsIDs.size() - lstOfTweets.size() + j - 1);

                                    Log.d(TAG, "getTweet is Null: " + j);
                                }
                            }
                        }


                    }
                };

        Log.d(TAG, "lstOfTweetsIDs size: " + lstOfTweetsIDs.size());
        // A null ID makes no request, so none of the observers above runs for it.
        if (tweetId != null)
            addTweetsRepo.getTweetsByID(tweetId, tweetsObserver);


    }

    /**
     * Starts a fresh load. It empties every per-load list, fetches the profile again by mProfile's
     * user ID, and requests the next page of at most five tweet IDs, keeping the position in
     * Utils.LAST_TIMELINE_ELEMENT_INDEX.
     */
    @Override
    public void getMyTwwets() {

        tweetsUserModels = new ArrayList<>();
        lstOfTweets = new ArrayList<>();
        users = new ArrayList<>();
        listOfRetweetsIDs = new ArrayList<>();
        retweetedUsers = new ArrayList<>();
        lstOfTweetsIDs = new ArrayList<>();

        userDataRepo.checkIsUserHasProfile(mProfile.getUserID(), new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {

                // The dialog is hidden on the profile answer, before any tweet has loaded.
                mView.hideProgressDialog();

                if (profile.getLstOfUserTweets() != null) {

                    for (int i = 0; i < profile.getLstOfUserTweets().size(); i++) {

                        // Null IDs are skipped but keep their index, so on the first page they
                        // still count toward the limit of five indices.
                        if (profile.getLstOfUserTweets().get(i) != null) {

                            // Zero marks the first page. Example: with eight IDs, indices 0 to 4
                            // are requested and i=5 sets the index to 4. The next call then takes
                            // indices 5 to 7, and reaching the last one sets the index to 8.
                            if (Utils.LAST_TIMELINE_ELEMENT_INDEX == 0) {

                                if (i >= 5) {
                                    Utils.LAST_TIMELINE_ELEMENT_INDEX += 5;
                                    Utils.LAST_TIMELINE_ELEMENT_INDEX--;
                                    break;
                                } else {
                                    // A list of five or fewer ends the first page by storing its
                                    // size, so later calls find no index above it.
                                    if (i == (profile.getLstOfUserTweets().size() - 1)) {
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX = profile.getLstOfUserTweets().size();
                                    }
                                    lstOfTweetsIDs.add(profile.getLstOfUserTweets().get(i));
                                    getTweets(profile.getLstOfUserTweets().get(i));
                                }

                            } else if (i > Utils.LAST_TIMELINE_ELEMENT_INDEX) {

                                // Example: with the index at 4 and twelve IDs, indices 5 to 9 are
                                // requested, then i=10 raises the index to 9, so the following
                                // call starts at 10.
                                if (pageTweetCount >= 5) {
                                    Utils.LAST_TIMELINE_ELEMENT_INDEX += 5;
                                    break;
                                } else {
                                    if (i == (profile.getLstOfUserTweets().size() - 1)) {
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX = profile.getLstOfUserTweets().size();
                                    }
                                    pageTweetCount++;
                                    lstOfTweetsIDs.add(profile.getLstOfUserTweets().get(i));
                                    getTweets(profile.getLstOfUserTweets().get(i));
                                }

                            }


                        }

                    }

                    // The reset lets the next call count its own page from zero. It runs only when
                    // the profile has a tweet list.
                    pageTweetCount = 0;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Permission failures are not shown to the user; any other message is.
                if (!e.getMessage().contains("This client does not have permission to perform this operation")
                        && !e.getMessage().contains("Permission denied"))
                    mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Writes the given tweet back as it stands; no callback or view update follows.
     */
    @Override
    public void addTweetLike(Tweets tweet) {

        addTweetsRepo.updateTweet(tweet);

    }

    /**
     * Posting runs in three steps: insert the tweet and receive its key, prepend the key to the
     * author's own tweet list and timeline, then prepend it to each follower's timeline. Success
     * is reported and the page reloaded once every follower has been handled, or at once when
     * there are none.
     */
    @Override
    public void insertNewTweet(Tweets tweets) {

        // Shared by all follower writes. Each completion checks whether the handled count has
        // reached the follower count.
        DisposableObserver<Object> updateTimeLineObserver = new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                // Example: with three followers, the success path runs only in the callback that
                // sees updateTimeline equal to 3.
                if (updateTimeline == mProfile.getLstOfFollowers().size()) {
                    updateTimeline = 0;
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    getMyTwwets();
                }

            }

            @Override
            public void onNext(Object o) {

            }
        };

        DisposableObserver<UserProfile> updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    updateTimeline++;
                    updateTimeLineObserver.onComplete();
                    return;
                }

                List<String> lstOfTimeLine;

                // A follower with no timeline yet starts an empty one.
                if (profile.getTweetsTimeLine() == null) {
                    lstOfTimeLine = new ArrayList<>();
                } else {
                    lstOfTimeLine = profile.getTweetsTimeLine();
                }

                // Newest first: the key goes to index 0.
                lstOfTimeLine.add(0, tweetKey);
                profile.setTweetsTimeLine(lstOfTimeLine);

                userDataRepo.UpdateTimeLineTweets(lstOfTimeLine, profile.getUserID(),
                        updateTimeLineObserver);

                updateTimeline++;
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };

        DisposableObserver<Object> userTimeLineObserver = new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                if (mProfile.getLstOfFollowers() != null && !mProfile.getLstOfFollowers().isEmpty()) {

                    for (String followerID : mProfile.getLstOfFollowers()) {

                        userDataRepo.checkIsUserHasProfile(followerID,
                                updateFollowersProfile);

                    }
                } else {
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    getMyTwwets();
                }

            }

            @Override
            public void onNext(Object o) {

            }
        };

        // Receives the key the store assigned to the new tweet.
        DisposableObserver<String> tweetInserObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String key) {

                tweetKey = key;
                List<String> lstOfTweets;

                // The profile's own lists are reused when present, and set back otherwise, so
                // mProfile holds the new key either way.
                if (mProfile.getLstOfUserTweets() == null) {
                    lstOfTweets = new ArrayList<>();
                } else
                    lstOfTweets = mProfile.getLstOfUserTweets();

                lstOfTweets.add(0, tweetKey);

                mProfile.setLstOfUserTweets(lstOfTweets);

                List<String> lstOfTimeLine;

                if (mProfile.getTweetsTimeLine() == null) {
                    lstOfTimeLine = new ArrayList<>();
                } else {
                    lstOfTimeLine = mProfile.getTweetsTimeLine();
                }

                lstOfTimeLine.add(0, tweetKey);

                mProfile.setTweetsTimeLine(lstOfTimeLine);

                // This write takes no observer, so its outcome is not reported here.
                userDataRepo.updateUserTweetsAndTimeLineTweets(lstOfTweets, lstOfTimeLine,
                        mProfile.getUserID());

                // Followers are read from the in-memory mProfile, not from the store.
                if (mProfile.getLstOfFollowers() != null && !mProfile.getLstOfFollowers().isEmpty()) {

                    for (String followerID : mProfile.getLstOfFollowers()) {

                        userDataRepo.checkIsUserHasProfile(followerID,
                                updateFollowersProfile);

                    }
                } else {
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    getMyTwwets();
                }
            }

            @Override
            public void onError(Throwable e) {

                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        };

        mView.showProgressDialog();

        // Reset before each post so a count from an earlier post does not carry over.
        updateTimeline = 0;
        addTweetsRepo.inserNewTweet(tweets, tweetInserObserver);
    }

    /**
     * Saves the original tweet's ID, so saving a retweet saves the tweet it points to. A
     * case-insensitive duplicate returns early with no write and no success message.
     */
    @Override
    public void saveTweet(Tweets tweets) {

        List<String> lstOfSavedPos;

        if (mProfile.getSavedPosts() == null) {
            lstOfSavedPos = new ArrayList<>();
        } else
            lstOfSavedPos = mProfile.getSavedPosts();

        for (String key : lstOfSavedPos) {
            if (key.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID()))
                return;
        }

        lstOfSavedPos.add(tweets.getTweetOriginal().getTweetsID());

        mProfile.setSavedPosts(lstOfSavedPos);

        // mProfile already holds the new ID before the write, and onError takes it back out.
        userDataRepo.updateSavePosts(lstOfSavedPos, mProfile.getUserID(),
                new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mProfile.getSavedPosts().remove(tweets.getTweetOriginal().getTweetsID());
                        mView.retweetError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        mView.tweetsSavedSuccessfully();
                    }
                });

    }

    @Override
    public void shareTweet(ShareActionProvider shareActionProvider,
                           TweetsUserModelView tweets) {

        // Example: full name X, user name x and content hi give "X (@x)", a newline, then "hi".
        String tweetContent = tweets.getProfile().getFullName() + " (@" + tweets.getProfile().getUserName()
                + ")\n" + tweets.getTweets().getTweetOriginal().getTweetsContent();

        mView.shareTweet(tweetContent, shareActionProvider);

    }

    /**
     * The dialog is hidden on the answer or on an error. The trends fragment gets the stored title
     * and ID, not the name passed in.
     */
    @Override
    public void showHashTagSearchFragment(String hashTagName) {

        mView.showProgressDialog();

        addTweetsRepo.getHashTagTitle(hashTagName, new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {

                mView.hideProgressDialog();

                mView.showTrendsTweetsFragment(hashTagTitle.getTitle(), hashTagTitle.getHasTagID(),
                        mProfile);

            }

            @Override
            public void onError(Throwable e) {

                mView.hideProgressDialog();

                mView.showGetTweetsError(e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });


    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweet) {

        mView.showCommentsFragment(tweet, mProfile);

    }

    @Override
    public void mentionClicked(String userNameClicked) {

        // Looks up the mentioned user name. If no user has the name, nothing happens.
        userDataRepo.checkIsUserNameExists(userNameClicked, new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames names) {

                if (names != null && names.getUserID() != null)
                    showProfilePost(names.getUserID());

            }

            // Lookup failures are ignored too.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Compares against the current user's ID case-insensitively. A match opens the own-profile
     * screen; any other ID opens that user's profile with the viewer's profile passed along.
     */
    public void showProfilePost(String userID) {

        if (!mProfile.getUserID().equalsIgnoreCase(userID)) {

            mView.showOtherProfile(userID, mProfile);

        } else {
            mView.showMyProfile(mProfile);
        }

    }


}
