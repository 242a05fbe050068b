/*
 * Backs the screen that shows another user's profile. It loads that profile and a fresh copy of
 * the viewer's own, picks the follow or unfollow button, and pages the user's tweets in batches of
 * five. Each batch is turned into display rows with author and retweeter profiles plus ad
 * placeholders. It also posts tweets to the viewer's followers' timelines, saves and reports
 * tweets (deleting a tweet everywhere once reports reach a threshold), and follows or unfollows
 * with timeline merging. Nested observer callbacks pass partial results through instance fields,
 * and each stage goes on only when a counter or list size reaches its expected total. start must
 * run first because myProfile and otherProfile are set there.
 */
package com.aldedor.cryptoertalk.others_profile;

import android.util.Log;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every repository result arrives through a DisposableObserver callback, so the fields below hold
 * state that separate callbacks fill in and later check against each other.
 */
public class OtherProfilePresenter implements OthersProfileContract.Presenter {

    private OthersProfileContract.View mView;
    private UserDataSource userRepo;
    private UserProfile myProfile;
    private UserProfile otherProfile;
    private AddTweetsDataSource tweetRepo;
    /**
     * Display rows for the current batch, one per fetched tweet, later with author and retweeter
     * profiles attached and ad rows inserted between them.
     */
    private List<TweetsUserModelView> tweetsUserModels;
    /**
     * Tweets fetched for the current batch, in the order their lookups delivered them; an entry
     * can be null.
     */
    private List<Tweets> lstOfTweets;
    /**
     * Shared between follow() and its nested callbacks; followings goes back to null once the
     * final write of a follow succeeds or fails.
     */
    List<String> followings = null, followers = null;
    private String tweetKey;
    /**
     * Tweet IDs requested in the current batch; the tweet and author stages only go on when their
     * result counts equal this list's size.
     */
    private List<String> lstOfTweetsIDs;
    /**
     * Author profiles collected for the current batch, in whatever order the lookups complete.
     */
    private List<UserProfile> users;
    /**
     * Holds the Tweets of the current batch that are retweets; the retweeter stage finishes when
     * retweetedUsers reaches this size.
     */
    private List<Tweets> listOfRetweetsIDs;
    private List<UserProfile> retweetedUsers;

    /**
     * Counts followers handled during a timeline fan-out; it is reset to 0 before each fan-out and
     * again once it reaches its target, so two fan-outs running at once would share one count.
     */
    private int updateTimeline = 0;
    /**
     * Follower count of the author of a tweet reported past the spam threshold: the follower
     * timelines that report has to update.
     */
    private int reportedAuthorFollowers = 0;
    /**
     * Cleared by unSubscribe.
     */
    private CompositeDisposable mDisposable;
    /**
     * Counts tweets requested in a batch after the first one; it goes back to 0 at the end of
     * every getOtheUserTweets call.
     */
    private int tweetsLoadedInBatch = 0;
    /**
     * Counts null results while fetching the followed user's tweets in follow(), lowering the
     * number of tweets the merge waits for; reset after the final timeline or following write.
     */
    private int removedTweets = 0;

    /**
     * Registers itself with the view so the view's user actions call back into this presenter.
     */
    public OtherProfilePresenter(OthersProfileContract.View mView, UserDataSource userRepo, AddTweetsDataSource tweetRepo) {
        this.mView = mView;
        this.userRepo = userRepo;
        this.tweetRepo = tweetRepo;
        this.mView.setPresenter(this);
        mDisposable = new CompositeDisposable();
    }

    @Override
    public void unSubscribe() {
        // Disposes every observer held in the composite.
        mDisposable.clear();
    }

    @Override
    public void start(UserProfile myProfile, String otherUserID) {
        this.myProfile = myProfile;
        mView.showProgressDialog();
        DisposableObserver isOtheUserFriend = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {

                // The loop calls showButtonFollow for each non-matching ID it passes before a
                // match, then breaks on the match. The button therefore ends as unfollow only when
                // the other user's ID is found. A present but empty list makes neither call.
                if (profile.getLstOfFollowings() != null) {
                    for (String id : profile.getLstOfFollowings()) {
                        if (otherUserID.equalsIgnoreCase(id)) {
                            mView.showButtonUnFollow();
                            break;
                        }
                        mView.showButtonFollow();
                    }
                } else
                    mView.showButtonFollow();

                // When the viewer opens their own profile, both buttons are hidden, overriding
                // whichever one was shown above.
                if (myProfile.getUserID().equalsIgnoreCase(otherUserID)) {
                    mView.hideButtonFollowAndUnFollow();
                }

                // otherProfile was stored by otherProfileObserver before it started this lookup,
                // so it is set by the time this runs.
                mView.showFullName(otherProfile.getFullName());
                mView.showProfileImage(otherProfile.getImageURL());
                mView.showUserName(otherProfile.getUserName());
                if (otherProfile.getBio() != null) {
                    mView.showBio(otherProfile.getBio());
                }
                // A missing followers or followings list shows as a count of 0.
                if (otherProfile.getLstOfFollowers() != null)
                    mView.showFollowers(otherProfile.getLstOfFollowers().size());
                else
                    mView.showFollowers(0);
                if (otherProfile.getLstOfFollowings() != null)
                    mView.showFollowings(otherProfile.getLstOfFollowings().size());
                else
                    mView.showFollowings(0);
                // Loads the next batch of this user's tweets now that otherProfile is known.
                getOtheUserTweets();
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        DisposableObserver otherProfileObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                otherProfile = profile;
                // Nesting this lookup inside the first one guarantees otherProfile is assigned
                // before the second observer reads it.
                userRepo.checkIsUserHasProfile(myProfile.getUserID(), isOtheUserFriend);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // Entry point of the chain; the progress dialog shown above is hidden on error or when
        // tweet loading starts.
        userRepo.checkIsUserHasProfile(otherUserID, otherProfileObserver);
    }

    @Override
    public void getOtheUserTweets() {

        tweetsUserModels = new ArrayList<>();
        lstOfTweets = new ArrayList<>();
        users = new ArrayList<>();
        listOfRetweetsIDs = new ArrayList<>();
        retweetedUsers = new ArrayList<>();
        lstOfTweetsIDs = new ArrayList<>();

        // Tweets are loaded in batches of five, continuing after the last loaded index
        if (otherProfile.getLstOfUserTweets() != null) {
            for (int i = 0; i < otherProfile.getLstOfUserTweets().size(); i++) {
                if (otherProfile.getLstOfUserTweets().get(i) != null) {
                    // First batch, when the cursor is 0: requests list positions 0 to 4. A null
                    // entry is skipped but still uses one of those five positions.
                    if (Utils.LAST_TIMELINE_ELEMENT_INDEX == 0) {
                        if (i < 5) {
                            // When the last position is reached, the cursor jumps to the list
                            // size, so later calls find no i greater than it and request nothing.
                            // Example with 3 tweets: i=2 is last, so the cursor becomes 3.
                            if (i == otherProfile.getLstOfUserTweets().size() - 1)
                                Utils.LAST_TIMELINE_ELEMENT_INDEX = otherProfile.getLstOfUserTweets().size();
                            lstOfTweetsIDs.add(otherProfile.getLstOfUserTweets().get(i));
                            mView.hideProgressDialog();
                            getTweets(otherProfile.getLstOfUserTweets().get(i));
                        } else {
                            // Sixth position reached: 0+5-1 leaves the cursor at 4, the last
                            // requested position, so the next call starts at i=5 through the test
                            // i > cursor.
                            Utils.LAST_TIMELINE_ELEMENT_INDEX += 5;
                            Utils.LAST_TIMELINE_ELEMENT_INDEX--;
                            break;
                        }
                    } else {
                        // Later batch example with 12 tweets and cursor 4: i=5..9 are requested
                        // while tweetsLoadedInBatch runs 1..5. At i=10 the batch is full, so the
                        // cursor becomes 9. The next call requests 10 and 11, and at 11 the cursor
                        // becomes 12.
                        if (i > Utils.LAST_TIMELINE_ELEMENT_INDEX) {
                            if (tweetsLoadedInBatch < 5) {
                                if (i == otherProfile.getLstOfUserTweets().size() - 1)
                                    Utils.LAST_TIMELINE_ELEMENT_INDEX = otherProfile.getLstOfUserTweets().size();
                                tweetsLoadedInBatch++;
                                lstOfTweetsIDs.add(otherProfile.getLstOfUserTweets().get(i));
                                mView.hideProgressDialog();
                                getTweets(otherProfile.getLstOfUserTweets().get(i));
                            } else {
                                Utils.LAST_TIMELINE_ELEMENT_INDEX += 5;
                                break;
                            }
                        }
                    }
                }
            }
            // Resetting here lets the next call count its own batch from zero.
            tweetsLoadedInBatch = 0;
            mView.hideProgressDialog();
        }
        mView.hideProgressDialog();

    }

    /**
     * Starts a three-stage pipeline for one tweet ID: fetch the tweet, then the authors of all
     * batch tweets, then the retweeters. Every getTweets call in a batch creates its own observers
     * but fills the same shared lists. A stage's onComplete only goes on when its list has as many
     * entries as the batch expects, so only the completion that brings the final result carries
     * the batch forward.
     */
    private void getTweets(String tweetId) {

        DisposableObserver retweetedObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                retweetedUsers.add(profile);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Goes on only once every retweeter lookup for the batch has delivered a profile.
                if (listOfRetweetsIDs.size() == retweetedUsers.size()) {
                    for (int j = 0; j < listOfRetweetsIDs.size(); j++) {
                        for (TweetsUserModelView tweetsUserModel : tweetsUserModels) {
                            // Rows and retweets are matched by the original tweet's ID, compared
                            // case-insensitively, and only rows marked as retweeted get a
                            // retweeter profile.
                            if (tweetsUserModel.getTweets() != null && listOfRetweetsIDs.get(j).getTweetOriginalID().equalsIgnoreCase(tweetsUserModel.getTweets().getTweetOriginalID())) {
                                if (tweetsUserModel.getTweets().isRetweetd()) {
                                    // The retweeter looked up for this retweet, whatever order the lookups completed in.
                                    String retweeterID = listOfRetweetsIDs.get(j).getRetweetedUserID() != null
                                            ? listOfRetweetsIDs.get(j).getRetweetedUserID() : listOfRetweetsIDs.get(j).getTweetOriginal().getUserID();
                                    // When no collected profile has the retweeter's ID, the row is
                                    // left without a retweeter profile.
                                    UserProfile retweeterProfile = Utils.profileOf(retweetedUsers, retweeterID);
                                    if (retweeterProfile != null)
                                        tweetsUserModel.setRetweetedProfile(retweeterProfile);
                                }
                            }
                        }
                    }
                    // Items of type 1 are ad placeholders inserted into the list
                    int i = 0;
                    // Fewer rows than NUMBER_OF_ADS: one ad row is appended at the end. Otherwise
                    // an ad is inserted wherever (i+1) is a multiple of NUMBER_OF_ADS, while the
                    // list grows as it is walked. With NUMBER_OF_ADS 3 and rows r0..r4: ad at 2,
                    // list r0 r1 A r2 r3 r4; then ad at 5, giving r0 r1 A r2 r3 A r4; the walk
                    // stops at i=7.
                    if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS) {
                        TweetsUserModelView tweetsUserModel = new TweetsUserModelView();
                        tweetsUserModel.setType(1);
                        tweetsUserModels.add(tweetsUserModel);
                    } else {
                        while (i < tweetsUserModels.size()) {
                            if ((i + 1) % Utils.NUMBER_OF_ADS == 0) {
                                TweetsUserModelView tweetsUserModel = new TweetsUserModelView();
                                tweetsUserModel.setType(1);
                                tweetsUserModels.add(i, tweetsUserModel);
                            }
                            i++;

                        }
                    }

                    // Batches that contain retweets reach the view only through this call.
                    mView.showMyTweets(tweetsUserModels, myProfile.getUserID());
                }
            }
        };
        DisposableObserver userObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // Author profiles are added in completion order, not in row order.
                users.add(profile);
                Log.d("PROFILE", "users size: " + users.size());
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Runs once the number of author profiles equals the number of batch IDs, which
                // null tweets lower in the tweet stage. The loop then treats the first
                // lstOfTweetsIDs.size() rows as tweet rows.
                if (lstOfTweetsIDs.size() == users.size()) {
                    for (int i = 0; i < lstOfTweetsIDs.size(); i++) {
                        // Lookups can complete in any order, so each tweet takes its author's profile.
                        UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                        if (author != null)
                            tweetsUserModels.get(i).setProfile(author);
                        // Retweets are collected here so the next stage knows how many retweeter
                        // profiles to wait for.
                        if (tweetsUserModels.get(i).getTweets() != null) {
                            if (tweetsUserModels.get(i).getTweets().isRetweetd()) {
                                listOfRetweetsIDs.add(tweetsUserModels.get(i).getTweets());
                            }
                        }
                    }
                    // The retweeter is looked up by the retweeting user's ID, or by the original
                    // author's ID when that field is null. A batch with no retweets is shown at
                    // once.
                    if (listOfRetweetsIDs.size() > 0) {
                        for (Tweets tweet : listOfRetweetsIDs) {
                            if (tweet.getRetweetedUserID() != null)
                                userRepo.checkIsUserHasProfile(tweet.getRetweetedUserID(), retweetedObserver);
                            else
                                userRepo.checkIsUserHasProfile(tweet.getTweetOriginal().getUserID(), retweetedObserver);
                        }

                    } else {
                        mView.showMyTweets(tweetsUserModels, myProfile.getUserID());
                    }
                }
            }
        };
        DisposableObserver tweetObserver = new DisposableObserver<Tweets>() {

            @Override
            public void onNext(Tweets tweets) {
                // The repository can deliver null, which the completion step below handles.
                lstOfTweets.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Waits until every requested tweet has arrived.
                if (lstOfTweetsIDs.size() == lstOfTweets.size()) {
                    int i = 0;
                    Log.d("PROFILE", "lstOfTweets size: " + lstOfTweets.size());
                    for (Tweets tweets : lstOfTweets) {
                        i++;
                        // Only tweets with an original part become rows and get an author lookup.
                        // For each other tweet, one ID is removed from lstOfTweetsIDs so the
                        // author stage waits for fewer profiles. The index formula points at that
                        // tweet's ID after earlier removals. With 5 IDs a..e and nulls at i=1 and
                        // i=3, it first removes index 0 (a), then index 4-5+3-1=1, which is c.
                        if (tweets != null && tweets.getTweetOriginal() != null) {
                            Log.d("PROFILE", "getTweet Not Null: " + i);
                            TweetsUserModelView tweetsUserModel = new TweetsUserModelView();
                            tweetsUserModel.setTweets(tweets);
                            tweetsUserModels.add(tweetsUserModel);
                            userRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), userObserver);
                        } else {
                            Log.d("PROFILE", "getTweet is Null: " + i);
                            lstOfTweetsIDs.remove(lstOfTweetsIDs.size() - lstOfTweets.size() + i - 1);
                        }
                    }
                }
            }
        };

        // The batch loop already skips null IDs, so this guard only matters for other callers.
        if (tweetId != null) {
            tweetRepo.getTweetsByID(tweetId, tweetObserver);
        }
    }

    @Override
    public void addTweetLike(Tweets tweets) {
        tweetRepo.updateTweet(tweets);
    }

    @Override
    public void dislikeTweet(Tweets tweets) {
        tweetRepo.updateTweet(tweets);
    }

    /**
     * Chain: insert the tweet and receive its key, prepend the key to the viewer's own tweet list
     * and timeline, then prepend it to every follower's timeline. The view hears of success once
     * all followers are handled, or at once when there are none. Every error hides the dialog and
     * shows the message.
     */
    @Override
    public void insertNewTweet(Tweets tweets) {
        DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Each follower adds one to updateTimeline, either on a null profile or after its
                // write is issued. Only the call that finds the count equal to the follower total
                // finishes the post and resets the counter, so completions that arrive earlier do
                // nothing.
                if (updateTimeline == myProfile.getLstOfFollowers().size()) {
                    updateTimeline = 0;
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                }
            }

            @Override
            public void onNext(Object o) {

            }
        };
        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    updateTimeline++;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> lstOfTweets;
                if (profile.getTweetsTimeLine() == null) {
                    lstOfTweets = new ArrayList<>();
                } else {
                    lstOfTweets = profile.getTweetsTimeLine();
                }
                // Index 0 keeps the timeline newest-first.
                lstOfTweets.add(0, tweetKey);
                profile.setTweetsTimeLine(lstOfTweets);
                userRepo.UpdateTimeLineTweets(lstOfTweets, profile.getUserID(), updateTimeLineObserver);
                // The count goes up after the write is issued, so the follower is counted even if
                // its write's completion has not arrived.
                updateTimeline++;
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        DisposableObserver updateMyProfileTimeObserver = new DisposableObserver() {
            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {
                    for (String id : myProfile.getLstOfFollowers()) {
                        userRepo.checkIsUserHasProfile(id, updateFollowersProfile);
                    }
                } else {
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                }
            }

            @Override
            public void onNext(Object o) {

            }
        };
        DisposableObserver tweetKeyObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                // Kept in a field because the follower observer prepends the same key to every
                // follower's timeline.
                tweetKey = s;
                List<String> lstOfTweets;
                if (myProfile.getLstOfUserTweets() == null) {
                    lstOfTweets = new ArrayList<>();
                } else {
                    lstOfTweets = myProfile.getLstOfUserTweets();
                }
                // The new key goes to the front of both the user's own tweet list and their
                // timeline, so both stay newest-first.
                lstOfTweets.add(0, tweetKey);
                myProfile.setLstOfUserTweets(lstOfTweets);
                List<String> tweetTimeline;
                if (myProfile.getTweetsTimeLine() == null) {
                    tweetTimeline = new ArrayList<>();
                } else {
                    tweetTimeline = myProfile.getTweetsTimeLine();
                }
                tweetTimeline.add(0, tweetKey);
                myProfile.setTweetsTimeLine(tweetTimeline);
                // Both lists go out in one call that takes no observer, and the follower fan-out
                // starts without waiting for it.
                userRepo.updateUserTweetsAndTimeLineTweets(lstOfTweets, tweetTimeline, myProfile.getUserID());
                // With no followers there is nothing to count, so success is reported right away.
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {
                    for (String id : myProfile.getLstOfFollowers()) {
                        userRepo.checkIsUserHasProfile(id, updateFollowersProfile);
                    }
                } else {
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // Clears any count left from an earlier fan-out before this one starts.
        updateTimeline = 0;
        tweetRepo.inserNewTweet(tweets, tweetKeyObserver);
    }

    @Override
    public void saveTweet(Tweets tweets) {
        List<String> lstOfSavePosts;
        if (myProfile.getSavedPosts() == null) {
            lstOfSavePosts = new ArrayList<>();
        } else {
            lstOfSavePosts = myProfile.getSavedPosts();
        }
        lstOfSavePosts.add(tweets.getTweetOriginal().getTweetsID());
        myProfile.setSavedPosts(lstOfSavePosts);
        userRepo.updateSavePosts(lstOfSavePosts, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // Rolls back the local addition on failure; remove(Object) drops only the first
                // matching ID.
                myProfile.getSavedPosts().remove(tweets.getTweetOriginal().getTweetsID());
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void reportTweet(Tweets tweets) {

        List<String> lstOfReports;
        if (tweets.getReportedSpamsIDs() == null) {
            lstOfReports = new ArrayList<>();
        } else {
            lstOfReports = tweets.getReportedSpamsIDs();
        }
        // Each user counts only once toward the spam threshold.
        if (!lstOfReports.contains(myProfile.getUserID())) {
            lstOfReports.add(myProfile.getUserID());
        }
        // Example with a threshold of 3: two earlier reports plus this one make 3, so the tweet is
        // deleted. In this branch both cleanups end by calling start, so the profile can be
        // reloaded twice.
        if (lstOfReports.size() >= Utils.NUMBER_OF_SPAM) {
            tweetRepo.deleteTweet(tweets);
            deleteReportedTweetFromFollowersTimeTline(tweets.getTweetOriginal().getTweetsID(), tweets.getTweetOriginal().getUserID());
            deleteReportedTweetFromUserTimeLine(tweets);
        } else {
            tweets.setReportedSpamsIDs(lstOfReports);
            tweetRepo.updateTweet(tweets);
            deleteReportedTweetFromUserTimeLine(tweets);
        }
    }

    /**
     * Removes the first ID in the viewer's timeline that matches the original tweet's ID, ignoring
     * case, then saves the timeline.
     */
    private void deleteReportedTweetFromUserTimeLine(Tweets tweets) {
        List<String> lstTimeLIne;
        if (myProfile.getTweetsTimeLine() == null) {
            lstTimeLIne = new ArrayList<>();
        } else {
            lstTimeLIne = myProfile.getTweetsTimeLine();
        }

        for (String tweetID : lstTimeLIne) {
            if (tweetID.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                // The break right after removing is required, because continuing a for-each over a
                // list that was just changed throws ConcurrentModificationException.
                lstTimeLIne.remove(tweetID);
                break;
            }
        }
        myProfile.setTweetsTimeLine(lstTimeLIne);
        // On success the view is told the report went through and the profile screen is reloaded
        // through start; errors are ignored.
        userRepo.UpdateTimeLineTweets(lstTimeLIne, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                mView.tweetReported();
                start(myProfile, otherProfile.getUserID());
            }
        });
    }

    /**
     * Loads the author's profile and strips the tweet ID from their tweet list and timeline. It
     * then strips the ID from each follower's timeline. When the per-follower count equals
     * reportedAuthorFollowers, the view is told and the screen reloaded. An author whose followers
     * list is present but empty gets no follower lookups, so this path never reaches that point.
     */
    private void deleteReportedTweetFromFollowersTimeTline(String tweetID, String userID) {

        DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Finishes only once every follower of the reported tweet's author has been
                // counted, then resets the counter for the next fan-out.
                if (updateTimeline == reportedAuthorFollowers) {
                    updateTimeline = 0;
                    mView.tweetReported();
                    start(myProfile, otherProfile.getUserID());
                }
            }

            @Override
            public void onNext(Object o) {

            }
        };
        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    updateTimeline++;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> lstOfTweets;
                if (profile.getTweetsTimeLine() == null) {
                    lstOfTweets = new ArrayList<>();
                } else {
                    lstOfTweets = profile.getTweetsTimeLine();
                }
                // Removes the first matching ID, ignoring case; the break avoids
                // ConcurrentModificationException from the for-each.
                for (String id : lstOfTweets) {
                    if (id.equalsIgnoreCase(tweetID)) {
                        lstOfTweets.remove(id);
                        break;
                    }
                }
                profile.setTweetsTimeLine(lstOfTweets);
                userRepo.UpdateTimeLineTweets(lstOfTweets, profile.getUserID(), updateTimeLineObserver);
                // Counted once the write is issued, matching the null-profile branch, so each
                // follower adds exactly one.
                updateTimeline++;
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        DisposableObserver updateMyProfileTimeObserver = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        // Resets the shared counter because the follower fan-out below compares it against
        // reportedAuthorFollowers.
        updateTimeline = 0;
        userRepo.checkIsUserHasProfile(userID, new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                List<String> lstOfUserTweets;
                // A missing list (its last tweet already removed) is taken as empty.
                lstOfUserTweets = profile.getLstOfUserTweets() == null ? new ArrayList<String>() : profile.getLstOfUserTweets();
                // Only the first matching ID is removed, and the break avoids
                // ConcurrentModificationException.
                for (String id : lstOfUserTweets) {
                    if (id.equalsIgnoreCase(tweetID)) {
                        lstOfUserTweets.remove(id);
                        break;
                    }
                }
                profile.setLstOfUserTweets(lstOfUserTweets);
                List<String> tweetsTimeLine;
                tweetsTimeLine = profile.getTweetsTimeLine() == null ? new ArrayList<String>() : profile.getTweetsTimeLine();
                for (String id : tweetsTimeLine) {
                    if (id.equalsIgnoreCase(tweetID)) {
                        tweetsTimeLine.remove(id);
                        break;
                    }
                }
                profile.setTweetsTimeLine(tweetsTimeLine);
                // The author's two lists are written in one call without an observer, and the
                // follower fan-out goes ahead at once.
                userRepo.updateUserTweetsAndTimeLineTweets(lstOfUserTweets, tweetsTimeLine, profile.getUserID());
                if (profile.getLstOfFollowers() != null) {
                    // Stores the target count before any follower lookup starts, so the completion
                    // check compares against this author's follower count.
                    reportedAuthorFollowers = profile.getLstOfFollowers().size();
                    for (String id : profile.getLstOfFollowers()) {
                        userRepo.checkIsUserHasProfile(id, updateFollowersProfile);
                    }
                } else {
                    // An author with no followers list has nothing to fan out, so the report is
                    // finished here.
                    mView.tweetReported();
                    start(myProfile, otherProfile.getUserID());
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void showProfilePost(String userID) {

    }

    @Override
    public void showSearchHashTagFragment(String hashTag) {
        mView.showProgressDialog();
        tweetRepo.getHashTagTitle(hashTag, new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                mView.hideProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void shareTweet(TweetsUserModelView tweetsUserModel) {
        // Builds the share text as full name, then "(@username)", then a line break and the
        // original tweet's content. For example, "Ann Lee (@ann)" followed by the tweet text on
        // the next line.
        String shareBody = tweetsUserModel.getProfile().getFullName() + " " + "(@" + tweetsUserModel.getProfile().getUserName() + ")" + "\n" + tweetsUserModel.getTweets().getTweetOriginal().getTweetsContent();
        mView.shareTweet(shareBody);
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsUserModel) {
        // Passes the viewer's profile along so the comments screen knows who is commenting.
        mView.showCommentsFragment(tweetsUserModel, myProfile);
    }


    @Override
    public void follow() {

        mView.showProgressDialog();
        if (myProfile.getLstOfFollowings() != null) {
            followings = myProfile.getLstOfFollowings();
        } else {
            followings = new ArrayList<>();
        }
        followings.add(otherProfile.getUserID());
        myProfile.setLstOfFollowings(followings);
        if (otherProfile.getLstOfFollowers() != null) {
            followers = otherProfile.getLstOfFollowers();
        } else {
            followers = new ArrayList<>();
        }
        followers.add(myProfile.getUserID());
        otherProfile.setLstOfFollowers(followers);

        // This write's result is not waited for, and its errors are ignored.
        userRepo.updateFollowers(followers, otherProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // Merges the current timeline with up to 20 of the followed user's tweets
        List<Tweets> followingTimeLineTweets = new ArrayList<>();

        if (myProfile.getTweetsTimeLine() != null) {

            DisposableObserver timeLineTweetObserver;

            // One observer per timeline tweet; each one adds what it receives to the shared merge
            // list.
            for (String tweetID : myProfile.getTweetsTimeLine()) {
                timeLineTweetObserver = new DisposableObserver<Tweets>() {
                    @Override
                    public void onNext(Tweets tweets) {
                        followingTimeLineTweets.add(tweets);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErrorMessage(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Only the callback for the ID at the last timeline position starts the
                        // second stage, whether or not the fetches for earlier IDs have finished.
                        if (myProfile.getTweetsTimeLine().lastIndexOf(tweetID) == myProfile.getTweetsTimeLine().size() - 1) {
                            if (otherProfile.getLstOfUserTweets() != null) {
                                // Saves the viewer's followings in parallel with the fetch,
                                // without waiting for the result.
                                userRepo.updateFollowing(followings, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                                DisposableObserver<Tweets> followedTweetObserver = null;
                                for (String tweetID : otherProfile.getLstOfUserTweets()) {
                                    // Takes only IDs whose first position in the list is below 20,
                                    // so at most the user's first 20 tweets are fetched.
                                    if ((otherProfile.getLstOfUserTweets().indexOf(tweetID)) < 20) {
                                        followedTweetObserver = new DisposableObserver<Tweets>() {
                                            @Override
                                            public void onNext(Tweets tweets) {
                                                if (tweets != null)
                                                    followingTimeLineTweets.add(tweets);
                                                else
                                                    removedTweets++;
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                mView.showErrorMessage(e.getMessage());
                                            }

                                            @Override
                                            public void onComplete() {

                                                int size;
                                                // Expected total: the current timeline size plus up
                                                // to 20 followed tweets, minus nulls. Example: 25
                                                // followed tweets with 2 null results gives size
                                                // 20-2=18. The merge then waits for timeline size +
                                                // 18 tweets.
                                                if (otherProfile.getLstOfUserTweets().size() > 20) {
                                                    size = 20 - removedTweets;
                                                } else {
                                                    size = otherProfile.getLstOfUserTweets().size() - removedTweets;
                                                }
                                                if (followingTimeLineTweets.size() == myProfile.getTweetsTimeLine().size() + size) {
                                                    // Sorting by Tweets' natural ordering and then
                                                    // reversing puts the greatest elements under that
                                                    // ordering first.
                                                    Collections.sort(followingTimeLineTweets);
                                                    Collections.reverse(followingTimeLineTweets);
                                                    List<String> followingTweets = new ArrayList<>();
                                                    for (Tweets tweets : followingTimeLineTweets) {
                                                        followingTweets.add(tweets.getTweetOriginal().getTweetsID());
                                                    }
                                                    myProfile.setTweetsTimeLine(followingTweets);
                                                    // Also written to the static profile in MainActivity
                                                    // so other screens see the new lists.
                                                    MainActivity.myProfile = myProfile;
                                                    // Tells the followed user about the follow, using
                                                    // their notifications ID and the FOLLOW type as a
                                                    // string.
                                                    Utils.sendTweetFollowNotification(otherProfile.getUserID(), otherProfile.getNotificationsID(), NotificationType.FOLLOW.toString());
                                                    userRepo.UpdateTimeLineTweets(followingTweets, myProfile.getUserID(), new DisposableObserver() {
                                                        @Override
                                                        public void onNext(Object o) {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            mView.hideProgressDialog();
                                                            mView.showErrorMessage(e.getMessage());
                                                            // Both outcomes clear followings and removedTweets,
                                                            // so the next follow starts with fresh state.
                                                            followings = null;
                                                            removedTweets = 0;
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // Shows 1 when the followers list is missing,
                                                            // counting this follow alone.
                                                            if (otherProfile.getLstOfFollowers() != null)
                                                                mView.showFollowers(otherProfile.getLstOfFollowers().size());
                                                            else
                                                                mView.showFollowers(1);
                                                            mView.hideProgressDialog();
                                                            mView.showButtonUnFollow();
                                                            followings = null;
                                                            removedTweets = 0;
                                                        }
                                                    });

                                                }
                                            }
                                        };
                                        tweetRepo.getTweetsByID(tweetID, followedTweetObserver);
                                    }
                                }
                            } else {
                                // The followed user has no tweets, so the timeline stays as it is;
                                // only followings is saved, and the view updates when that write
                                // completes.
                                MainActivity.myProfile = myProfile;
                                Utils.sendTweetFollowNotification(otherProfile.getUserID(), otherProfile.getNotificationsID(), NotificationType.FOLLOW.toString());
                                userRepo.updateFollowing(followings, myProfile.getUserID(), new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mView.hideProgressDialog();
                                        mView.showErrorMessage(e.getMessage());
                                        followings = null;
                                        removedTweets = 0;
                                    }

                                    @Override
                                    public void onComplete() {
                                        if (otherProfile.getLstOfFollowers() != null)
                                            mView.showFollowers(otherProfile.getLstOfFollowers().size());
                                        else
                                            mView.showFollowers(1);
                                        mView.hideProgressDialog();
                                        mView.showButtonUnFollow();
                                        followings = null;
                                        removedTweets = 0;
                                    }
                                });
                            }
                        }
                    }
                };
                tweetRepo.getTweetsByID(tweetID, timeLineTweetObserver);
            }
        } else {
            // The viewer has no timeline yet, so the merge holds only the followed user's tweets.
            if (otherProfile.getLstOfUserTweets() != null) {
                userRepo.updateFollowing(followings, myProfile.getUserID(), new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

                DisposableObserver<Tweets> followedTweetObserver = null;
                for (String tweetID : otherProfile.getLstOfUserTweets()) {
                    if ((otherProfile.getLstOfUserTweets().indexOf(tweetID)) < 20) {
                        followedTweetObserver = new DisposableObserver<Tweets>() {
                            @Override
                            public void onNext(Tweets tweets) {
                                if (tweets != null)
                                    followingTimeLineTweets.add(tweets);
                                else
                                    removedTweets++;
                            }

                            @Override
                            public void onError(Throwable e) {
                                mView.showErrorMessage(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                                int size;
                                if (otherProfile.getLstOfUserTweets().size() > 20) {
                                    size = 20 - removedTweets;
                                } else {
                                    size = otherProfile.getLstOfUserTweets().size() - removedTweets;
                                }
                                // With no prior timeline, the expected total is just the followed
                                // tweets minus nulls, for example 20-1=19 when one of 30 fetches
                                // returns null.
                                if (followingTimeLineTweets.size() == size) {
                                    Collections.sort(followingTimeLineTweets);
                                    Collections.reverse(followingTimeLineTweets);
                                    List<String> followingTweets = new ArrayList<>();
                                    for (Tweets tweets : followingTimeLineTweets) {
                                        followingTweets.add(tweets.getTweetOriginal().getTweetsID());
                                    }
                                    myProfile.setTweetsTimeLine(followingTweets);
                                    MainActivity.myProfile = myProfile;
                                    Utils.sendTweetFollowNotification(otherProfile.getUserID(), otherProfile.getNotificationsID(), NotificationType.FOLLOW.toString());
                                    userRepo.UpdateTimeLineTweets(followingTweets, myProfile.getUserID(), new DisposableObserver() {
                                        @Override
                                        public void onNext(Object o) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            mView.hideProgressDialog();
                                            mView.showErrorMessage(e.getMessage());
                                            followings = null;
                                            removedTweets = 0;
                                        }

                                        @Override
                                        public void onComplete() {
                                            mView.showFollowers(otherProfile.getLstOfFollowers().size());
                                            mView.hideProgressDialog();
                                            mView.showButtonUnFollow();
                                            followings = null;
                                            removedTweets = 0;
                                        }
                                    });
                                }
                            }
                        };
                        tweetRepo.getTweetsByID(tweetID, followedTweetObserver);
                    }
                }
            } else {
                // Neither user has tweets to merge, so the timeline is left unset and only
                // followings is written.
                MainActivity.myProfile = myProfile;
                Utils.sendTweetFollowNotification(otherProfile.getUserID(), otherProfile.getNotificationsID(), NotificationType.FOLLOW.toString());
                userRepo.updateFollowing(followings, myProfile.getUserID(), new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgressDialog();
                        mView.showErrorMessage(e.getMessage());
                        followings = null;
                        removedTweets = 0;

                    }

                    @Override
                    public void onComplete() {
                        mView.showFollowers(otherProfile.getLstOfFollowers().size());
                        mView.hideProgressDialog();
                        mView.showButtonUnFollow();
                        followings = null;
                        removedTweets = 0;
                    }
                });
            }
        }
    }

    @Override
    public void unFollow() {
        mView.showProgressDialog();
        List<String> followings = null;
        if (myProfile.getLstOfFollowings() != null)
            followings = myProfile.getLstOfFollowings();
        followings.remove(otherProfile.getUserID());
        myProfile.setLstOfFollowings(followings);
        // The static profile in MainActivity is updated before the writes, so other screens see
        // the change even if a write later fails.
        MainActivity.myProfile = myProfile;
        if (otherProfile.getLstOfFollowers() != null) {
            otherProfile.getLstOfFollowers().remove(myProfile.getUserID());
            userRepo.updateFollowers(otherProfile.getLstOfFollowers(), otherProfile.getUserID(), new DisposableObserver() {
                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
        userRepo.updateFollowing(followings, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (otherProfile.getLstOfFollowers() != null)
                    mView.showFollowers(otherProfile.getLstOfFollowers().size());
                else
                    mView.showFollowers(0);
                mView.hideProgressDialog();
                mView.showButtonFollow();
            }
        });
    }

    @Override
    public void mentionClicked(String title) {
        // Resolves a mentioned username to a user ID and passes it to showProfilePost only when
        // the lookup finds one; errors are ignored.
        userRepo.checkIsUserNameExists(title, new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {
                if (userNames != null && userNames.getUserID() != null)
                    showProfilePost(userNames.getUserID());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
