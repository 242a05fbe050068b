/*
 * Drives the watch-list feed screen: it pages through the watch-list timeline IDs, fetches each
 * tweet, then its author's and any retweeter's profile, places ad rows and hands the rows to the
 * view. The fetch is a chain of RxJava observers that share the presenter's list fields and move
 * on only when a collected count matches a requested count, which is why getWatchListTweets starts
 * each load with fresh lists. User actions such as like, save, share, report, remove and post
 * update tweets or profiles through the two repositories, and most of them end in setUserProfile,
 * which reloads the feed. myProfile must be set through setUserProfile before the other methods
 * run, since nearly all of them read it.
 */
package com.aldedor.cryptoertalk.watchlist_timeline;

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

public class WatchListFeedPresenter implements WatchListFeedContract.Presenter {
    /**
     * users collects author profiles and retweetedUsers collects retweeter profiles for the
     * current page; getWatchListTweets replaces both with new empty lists.
     */
    private List<UserProfile> users, retweetedUsers;
    /**
     * Rows handed to the view: tweet models and, with type 1, ad placeholders added once the
     * profiles are in.
     */
    private List<TweetsUserModelView> tweetsUserModels;
    /**
     * lstOfTweets holds fetched tweets in arrival order, possibly null for deleted ones;
     * listOfRetweetsIDs holds the page's tweets that are retweets, whose retweeter profiles are
     * fetched in a second round.
     */
    private List<Tweets> lstOfTweets, listOfRetweetsIDs;
    /**
     * IDs requested for the current page; the size checks in the observers compare against it to
     * decide when a stage is complete.
     */
    private List<String> lstOfTweetsIDs;
    /**
     * updateTimeline counts follower timeline writes in insertNewTweet and the report flow and
     * goes back to 0 when the expected count is reached; pageTweetCount counts IDs taken on a
     * later page and is reset after each non-null ID list.
     */
    private int updateTimeline = 0, pageTweetCount = 0;
    /**
     * The signed-in user's profile, set by setUserProfile; its lists are edited in place and then
     * written back through the repository.
     */
    private UserProfile myProfile;
    AddTweetsDataSource tweetsRepo;
    UserDataSource userDataRepo;
    CompositeDisposable mDisposable;
    WatchListFeedContract.View mView;
    /**
     * Key of the tweet just inserted, kept in a field so the follower observers in insertNewTweet
     * can prepend it after the insert's observer has stored it.
     */
    private String tweetKey;

    /**
     * Registers itself with the view last, so the view calls back into a presenter whose
     * repositories and disposable are already set.
     */
    public WatchListFeedPresenter(WatchListFeedContract.View mView, AddTweetsDataSource tweetsRepo, UserDataSource userDataRepo) {
        this.mView = mView;
        this.tweetsRepo = tweetsRepo;
        this.userDataRepo = userDataRepo;
        mDisposable = new CompositeDisposable();
        mView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {
        // CompositeDisposable.clear disposes what it holds but leaves the composite usable for
        // later subscriptions.
        mDisposable.clear();
    }

    @Override
    public void start() {
        // Only asks the view for user data; no feed load begins until setUserProfile is called.
        mView.getUserData();
    }


    @Override
    public void setUserProfile(UserProfile myProfile) {
        this.myProfile = myProfile;
        mView.showProgressDialog();
        // Each call replaces the page lists and reloads the timeline from the current paging
        // cursor, so actions that end here refresh the feed.
        getWatchListTweets();
    }

    /**
     * Fetches one tweet by ID and chains three observers: the tweet observer builds models and
     * requests author profiles, the user observer attaches authors and requests retweeter
     * profiles, and the retweet observer attaches those and shows the rows. Each call builds its
     * own observers, but all of them add to and count the shared page lists, so a stage moves on
     * only when the shared totals match.
     */
    private void getTweetsDetails(String tweetID) {
        DisposableObserver<UserProfile> retweetedObserver = new DisposableObserver<UserProfile>() {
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
                // Proceeds only once a retweeter profile has arrived for every retweet on the
                // page; earlier completions do nothing.
                if (listOfRetweetsIDs.size() == retweetedUsers.size()) {
                    for (int i = 0; i < listOfRetweetsIDs.size(); i++) {
                        // Every model whose original tweet ID matches this retweet, compared
                        // case-insensitively, is checked, so repeats of the same original on the
                        // page all get the profile when they are retweets.
                        for (TweetsUserModelView otherTweetsModel : tweetsUserModels) {
                            if (otherTweetsModel.getTweets() != null && listOfRetweetsIDs.get(i).getTweetOriginalID().equalsIgnoreCase(otherTweetsModel.getTweets().getTweetOriginalID())) {
                                if (otherTweetsModel.getTweets().isRetweetd()) {
                                    // The retweeted profile is the one whose user ID was looked up
                                    // for this retweet, whatever order the lookups completed in.
                                    String retweeterID = listOfRetweetsIDs.get(i).getRetweetedUserID() != null
                                            ? listOfRetweetsIDs.get(i).getRetweetedUserID() : listOfRetweetsIDs.get(i).getTweetOriginal().getUserID();
                                    UserProfile retweeterProfile = Utils.profileOf(retweetedUsers, retweeterID);
                                    if (retweeterProfile != null)
                                        otherTweetsModel.setRetweetedProfile(retweeterProfile);
                                }
                            }
                        }
                    }
                    // Ad placement: a page shorter than NUMBER_OF_ADS gets one ad appended at the
                    // end; otherwise an ad is inserted wherever index + 1 is a multiple of
                    // NUMBER_OF_ADS. The loop re-reads the size, so it also walks rows it has
                    // shifted. With a value of 3 and rows a, b, c, d, index 2 gets an ad, giving
                    // a, b, ad, c, d, and no later index qualifies.
                    if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS) {
                        TweetsUserModelView adModel = new TweetsUserModelView();
                        adModel.setType(1);
                        tweetsUserModels.add(adModel);
                    } else {
                        for (int index = 0; index < tweetsUserModels.size(); index++) {
                            int pos = index + 1;
                            if (pos % Utils.NUMBER_OF_ADS == 0) {
                                TweetsUserModelView adModel = new TweetsUserModelView();
                                adModel.setType(1);
                                tweetsUserModels.add(index, adModel);
                            }
                        }
                    }
                    mView.showMyTweets(tweetsUserModels, myProfile.getUserID());
                }
            }
        };
        DisposableObserver<UserProfile> userObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                users.add(profile);
            }

            @Override
            public void onError(Throwable e) {
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // The tweet list is only finalised once a profile has arrived for every requested
                // tweet ID. The IDs of deleted tweets are dropped before the lookups start.
                if (lstOfTweetsIDs.size() == users.size()) {
                    // Index i walks tweetsUserModels, which holds one model per surviving ID in
                    // fetch order, since deleted tweets were dropped from both lists.
                    for (int i = 0; i < lstOfTweetsIDs.size(); i++) {
                        // Each tweet gets the profile of its author, whatever order the profiles
                        // arrived in.
                        UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                        if (author != null)
                            tweetsUserModels.get(i).setProfile(author);
                        if (tweetsUserModels.get(i).getTweets() != null) {
                            if (tweetsUserModels.get(i).getTweets().isRetweetd()) {
                                // Retweets are queued so their retweeter profiles can be fetched
                                // in a second round.
                                listOfRetweetsIDs.add(tweetsUserModels.get(i).getTweets());
                            }
                        }
                    }
                    // With retweets, display waits for retweetedObserver; without them, the ads
                    // are placed and the page is shown right here.
                    if (listOfRetweetsIDs.size() > 0) {
                        for (Tweets tweets : listOfRetweetsIDs) {
                            // The retweeter lookup uses the retweeted user ID when it is set and
                            // falls back to the original author's ID.
                            if (tweets.getRetweetedUserID() != null) {
                                userDataRepo.checkIsUserHasProfile(tweets.getRetweetedUserID(), retweetedObserver);
                            }else {
                                userDataRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), retweetedObserver);
                            }
                        }
                    } else {
                        if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS) {
                            TweetsUserModelView adModel = new TweetsUserModelView();
                            adModel.setType(1);
                            tweetsUserModels.add(adModel);
                        } else {
                            for (int index = 0; index < tweetsUserModels.size(); index++) {
                                int pos = index + 1;
                                if (pos % Utils.NUMBER_OF_ADS == 0) {
                                    TweetsUserModelView adModel = new TweetsUserModelView();
                                    adModel.setType(1);
                                    tweetsUserModels.add(index, adModel);
                                }
                            }
                        }
                        mView.showMyTweets(tweetsUserModels, myProfile.getUserID());
                    }
                }
            }

        };
        DisposableObserver<Tweets> tweetsObserver = new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweets) {
                // Tweets from all the per-ID fetches of the page are collected here in whatever
                // order they arrive.
                lstOfTweets.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Only the completion that brings the total up to the requested ID count builds
                // the models.
                if (lstOfTweetsIDs.size() == lstOfTweets.size()) {
                    int i = 0;
                    for (Tweets tweets : lstOfTweets) {
                        i++;
                        // A deleted tweet (null, or without its original) gets no model, and its
                        // ID is dropped so the profile count can still match.
                        if (tweets != null && tweets.getTweetOriginal() != null) {
                            TweetsUserModelView userModel = new TweetsUserModelView();
                            userModel.setTweets(tweets);
                            tweetsUserModels.add(userModel);
                            userDataRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), userObserver);
                        } else {
                            // Position of this tweet's ID, corrected for IDs already removed: the
                            // size difference equals minus the removals so far. With IDs A, B, C
                            // and tweets tA, null, null, i = 2 gives 3 - 3 + 2 - 1 = 1, removing
                            // B; i = 3 then gives 2 - 3 + 3 - 1 = 1, removing C, which has moved
                            // to index 1.
                            lstOfTweetsIDs.remove(lstOfTweetsIDs.size() - lstOfTweets.size() + i - 1);
                        }
                    }
                    // A page holding only deleted tweets waits for no profile, so it is shown here.
                    if (lstOfTweetsIDs.isEmpty())
                        userObserver.onComplete();
                    mView.hideProgressDialog();
                }

            }
        };
        // The repository feeds tweetsObserver with the tweet stored under this ID.
        tweetsRepo.getTweetsByID(tweetID, tweetsObserver);
    }

    @Override
    public void getWatchListTweets() {
        // Each load starts from empty page lists, since the completion checks compare their sizes.
        lstOfTweetsIDs = new ArrayList<>();
        lstOfTweets = new ArrayList<>();
        users = new ArrayList<>();
        tweetsUserModels = new ArrayList<>();
        listOfRetweetsIDs = new ArrayList<>();
        retweetedUsers = new ArrayList<>();
        DisposableObserver<List<String>> timelineObserver = new DisposableObserver<List<String>>() {
            @Override
            public void onNext(List<String> tweetsIDs) {
                if (tweetsIDs != null) {
                    for (int i = 0; i < tweetsIDs.size(); i++) {
                        if (tweetsIDs.get(i) != null) {
                            // First page: positions 0 to 4 are taken, and reaching position 5 sets
                            // the cursor to 0 + 5 - 1 = 4. If the list ends inside the page, the
                            // cursor becomes the list size, so later pages take nothing.
                            if (Utils.LAST_TIMELINE_ELEMENT_INDEX == 0) {
                                if (i < 5) {
                                    if (i == tweetsIDs.size() - 1) {
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX = tweetsIDs.size();
                                    }
                                    lstOfTweetsIDs.add(tweetsIDs.get(i));
                                    getTweetsDetails(tweetsIDs.get(i));
                                } else {
                                    Utils.LAST_TIMELINE_ELEMENT_INDEX += 5;
                                    Utils.LAST_TIMELINE_ELEMENT_INDEX--;
                                    break;
                                }
                            } else {
                                // Later pages take up to five positions after the cursor. With the
                                // cursor at 4, positions 5 to 9 are taken and position 10 moves
                                // the cursor to 9, so the next page starts at 10.
                                if (i > Utils.LAST_TIMELINE_ELEMENT_INDEX) {
                                    if (pageTweetCount < 5) {
                                        if (i == tweetsIDs.size() - 1) {
                                            Utils.LAST_TIMELINE_ELEMENT_INDEX = tweetsIDs.size();
                                        }
                                        pageTweetCount++;
                                        lstOfTweetsIDs.add(tweetsIDs.get(i));
                                        getTweetsDetails(tweetsIDs.get(i));
                                    } else {
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX += 5;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Reset so the next page counts from zero.
                    pageTweetCount = 0;
                    mView.hideProgressDialog();
                } else {
                    // No ID list at all: the empty page is shown with only the ad placement
                    // applied, which on the freshly emptied list appends a single ad when
                    // NUMBER_OF_ADS is positive.
                    if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS) {
                        TweetsUserModelView adModel = new TweetsUserModelView();
                        adModel.setType(1);
                        tweetsUserModels.add(adModel);
                    } else {
                        for (int index = 0; index < tweetsUserModels.size(); index++) {
                            int pos = index + 1;
                            if (pos % Utils.NUMBER_OF_ADS == 0) {
                                TweetsUserModelView adModel = new TweetsUserModelView();
                                adModel.setType(1);
                                tweetsUserModels.add(index, adModel);
                            }
                        }
                    }
                    mView.showMyTweets(tweetsUserModels, myProfile.getUserID());
                    mView.hideProgressDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Permission errors, matched by message text, are not shown to the user; the
                // dialog is hidden in every case. getMessage must be non-null here.
                if (!e.getMessage().contains("This client does not have permission to perform this operation")
                        && !e.getMessage().contains("Permission denied")) {
                    mView.showTimeLineError(e.getMessage());
                }
                mView.hideProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        };
        // The timeline is read for the user in myProfile, so setUserProfile must have run first.
        userDataRepo.getWatchListTimeLine(myProfile.getUserID(), timelineObserver);
    }

    @Override
    public void addTweetLike(Tweets tweets) {
        // Writes the tweet object back as given; any change to its likes must already be on it, as
        // with dislikeTweet.
        tweetsRepo.updateTweet(tweets);
    }

    @Override
    public void shareTweet(TweetsUserModelView tweetsUserModelView) {
        // Builds the share text as the full name, then (@userName), a newline and the original
        // tweet's content; the row must carry both a profile and a tweet.
        String sharedTweetText = tweetsUserModelView.getProfile().getFullName() +
                " (@" + tweetsUserModelView.getProfile().getUserName() + ")" + "\n"
                + tweetsUserModelView.getTweets().getTweetOriginal().getTweetsContent();
        mView.sharetTweet(sharedTweetText);
    }

    @Override
    public void saveTweet(Tweets tweets) {
        // A profile without saved posts starts a new list; the list is edited in place and set
        // back on myProfile before the write.
        List<String> lstOfSavedTweetIDs = (myProfile.getSavedPosts() == null) ? new ArrayList<String>() : myProfile.getSavedPosts();
        // Already saved, with IDs compared case-insensitively: return without writing or notifying
        // the view.
        for (String str : lstOfSavedTweetIDs) {
            if (str.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                return;
            }
        }
        lstOfSavedTweetIDs.add(tweets.getTweetOriginal().getTweetsID());
        myProfile.setSavedPosts(lstOfSavedTweetIDs);
        DisposableObserver<Object> updateProfileObserver = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // Not saved: the ID leaves the local list again, so saving it later writes it.
                myProfile.getSavedPosts().remove(tweets.getTweetOriginal().getTweetsID());
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.tweetSavedSuccessfully();
            }
        };
        // The whole saved list is written, not just the new ID.
        userDataRepo.updateSavePosts(lstOfSavedTweetIDs, myProfile.getUserID(), updateProfileObserver);
    }

    @Override
    public void dislikeTweet(Tweets tweets) {
        tweetsRepo.updateTweet(tweets);
    }

    @Override
    public void removeTweetFromTimeLine(TweetsUserModelView tweetsUserModelView) {
        // The profile's timeline list is used as it is, so it must be non-null here.
        List<String> lstOfTimeLineTweetIDs = myProfile.getTweetsTimeLine();
        for (String id : lstOfTimeLineTweetIDs) {
            // Only the first case-insensitive match is removed; the break ends the for-each right
            // after the removal, so the iterator never resumes over the changed list.
            if (id.equalsIgnoreCase(tweetsUserModelView.getTweets().getTweetOriginal().getTweetsID())) {
                lstOfTimeLineTweetIDs.remove(id);
                break;
            }
        }
        myProfile.setTweetsTimeLine(lstOfTimeLineTweetIDs);
        DisposableObserver<Object> removeTweetObserver = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Once the timeline is written, the view is told and the feed reloads from the
                // updated profile.
                mView.tweetDisLiked();
                setUserProfile(myProfile);

            }
        };
        userDataRepo.UpdateTimeLineTweets(lstOfTimeLineTweetIDs, myProfile.getUserID(), removeTweetObserver);
    }

    @Override
    public void reportTweet(Tweets tweets) {
        // The reporter's ID is added at most once, so repeat reports by one user don't raise the
        // count.
        List<String> lstOfReportedIDs = (tweets.getReportedSpamsIDs() == null) ? new ArrayList<String>() : tweets.getReportedSpamsIDs();
        if (!lstOfReportedIDs.contains(myProfile.getUserID())) {
            lstOfReportedIDs.add(myProfile.getUserID());
        }
        // At NUMBER_OF_SPAM distinct reporters the tweet is deleted and its ID is scrubbed from
        // the owner's lists, the owner's followers' timelines and the reporter's timeline. Below
        // that, only the report list is stored and the tweet leaves the reporter's own timeline.
        if (lstOfReportedIDs.size() >= Utils.NUMBER_OF_SPAM) {
            tweetsRepo.deleteTweet(tweets);
            deleteReportedTweetFromFollowersTimeTline(tweets.getTweetOriginal().getTweetsID(), tweets.getTweetOriginal().getUserID());
            deleteReportedTweetFromUserTimeLine(tweets);
        } else {
            tweets.setReportedSpamsIDs(lstOfReportedIDs);
            tweetsRepo.updateTweet(tweets);
            deleteReportedTweetFromUserTimeLine(tweets);
        }
    }

    @Override
    public void showHashTagSearchFragment(String hashTag) {
        mView.showProgressDialog();
        // Resolves the hashtag to its title and ID, then opens the trends screen with them and
        // myProfile.
        DisposableObserver<HashTagTitle> hashTagObserver = new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                mView.hideProgressDialog();
                mView.showTrendsTweetsFragment(hashTagTitle.getTitle(), hashTagTitle.getHasTagID(), myProfile);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        tweetsRepo.getHashTagTitle(hashTag, hashTagObserver);
    }

    /**
     * Removes the tweet's ID from myProfile's timeline, taking a missing list as empty, writes the
     * list and, once it is written, reports success and reloads the feed.
     */
    private void deleteReportedTweetFromUserTimeLine(Tweets tweets) {
        List<String> lstOfTimeLineTweetIDs = (myProfile.getTweetsTimeLine() == null) ? new ArrayList<String>() : myProfile.getTweetsTimeLine();
        for (String id : lstOfTimeLineTweetIDs) {
            if (id.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                lstOfTimeLineTweetIDs.remove(id);
                break;
            }
        }
        myProfile.setTweetsTimeLine(lstOfTimeLineTweetIDs);
        DisposableObserver<Object> removeTweetObserver = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                mView.tweetReported();
                setUserProfile(myProfile);

            }
        };
        userDataRepo.UpdateTimeLineTweets(lstOfTimeLineTweetIDs, myProfile.getUserID(), removeTweetObserver);
    }

    //DELETE REPORTED TWEET ID FROM FOLLOWERS TIMELINE
    private void deleteReportedTweetFromFollowersTimeTline(final String tweetID, final String tweetUserID) {
        // Shared by every follower's timeline write; each completion compares the counter with
        // myProfile's follower count.
        DisposableObserver<Object> updateTimeLineObserver = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // updateTimeline is reset when it matches, so the next run counts from 0.
                if (updateTimeline == myProfile.getNumberOfFollowers()) {
                    updateTimeline = 0;
                    mView.tweetReported();
                    setUserProfile(myProfile);
                }
            }
        };
        // Receives each follower's profile in turn, removes the first case-insensitive match of
        // the tweet ID from its timeline and writes that timeline.
        DisposableObserver<UserProfile> updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile followerProfile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (followerProfile == null) {
                    updateTimeline++;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> lstOfFollowerTimeLine = followerProfile.getTweetsTimeLine() == null ? new ArrayList<String>() : followerProfile.getTweetsTimeLine();
                for (String str : lstOfFollowerTimeLine) {
                    if (str.equalsIgnoreCase(tweetID)) {
                        lstOfFollowerTimeLine.remove(str);
                        break;
                    }
                }
                followerProfile.setTweetsTimeLine(lstOfFollowerTimeLine);
                userDataRepo.UpdateTimeLineTweets(lstOfFollowerTimeLine, followerProfile.getUserID(), updateTimeLineObserver);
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
        DisposableObserver<Object> updateTweetOwnerObserver = new DisposableObserver<Object>() {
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
        // Starts the scrub from the tweet owner's profile: the ID leaves both the owner's tweet
        // list and timeline, both lists are written in one call, and then each follower's profile
        // is fetched.
        DisposableObserver<UserProfile> tweetOwnerProfileObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile tweetOwnerProfile) {
                // A missing list (e.g. the owner's timeline with nothing left in it) is taken as
                // empty, as the follower lists are.
                List<String> lstOfTweetOwnerProfileTweets = tweetOwnerProfile.getLstOfUserTweets() == null ? new ArrayList<String>() : tweetOwnerProfile.getLstOfUserTweets();
                for (String str : lstOfTweetOwnerProfileTweets) {
                    if (str.equalsIgnoreCase(tweetID)) {
                        lstOfTweetOwnerProfileTweets.remove(str);
                        break;
                    }
                }
                tweetOwnerProfile.setLstOfUserTweets(lstOfTweetOwnerProfileTweets);
                List<String> lstOfTweetOwnerTimeLineTweets = tweetOwnerProfile.getTweetsTimeLine() == null ? new ArrayList<String>() : tweetOwnerProfile.getTweetsTimeLine();
                for (String timeLineStr : lstOfTweetOwnerTimeLineTweets) {
                    if (timeLineStr.equalsIgnoreCase(tweetID)) {
                        lstOfTweetOwnerTimeLineTweets.remove(timeLineStr);
                        break;
                    }
                }
                tweetOwnerProfile.setTweetsTimeLine(lstOfTweetOwnerTimeLineTweets);
                // This write takes no observer, so its outcome does not steer the flow.
                userDataRepo.updateUserTweetsAndTimeLineTweets(lstOfTweetOwnerProfileTweets, lstOfTweetOwnerTimeLineTweets, tweetOwnerProfile.getUserID());
                if (tweetOwnerProfile.getLstOfFollowers() != null) {
                    for (String followerID : tweetOwnerProfile.getLstOfFollowers()) {
                        userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                } else {
                    // An owner without a follower list ends the flow here with success and a
                    // reload.
                    mView.tweetReported();
                    setUserProfile(myProfile);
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
        // The owner's profile is fetched first; everything else runs from its observer.
        userDataRepo.checkIsUserHasProfile(tweetUserID, tweetOwnerProfileObserver);
    }

    @Override
    public void insertNewTweet(final Tweets tweet) {
        DisposableObserver<Object> updateTimeLineObserver = new DisposableObserver<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Success is signalled once the follower timelines written equal the follower
                // count. This needs getLstOfFollowers() to be non-null; the counter is then reset.
                updateTimeline++;
                if (updateTimeline == myProfile.getLstOfFollowers().size()) {
                    updateTimeline = 0;
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    setUserProfile(myProfile);
                }
            }
        };
        // For each follower profile, the new tweet's key goes to the top of its timeline, which is
        // then written.
        DisposableObserver<UserProfile> updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile followerProfile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (followerProfile == null) {
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> lstOfFollowerTimeLine = followerProfile.getTweetsTimeLine() == null ? new ArrayList<String>() : followerProfile.getTweetsTimeLine();
                lstOfFollowerTimeLine.add(0, tweetKey);
                followerProfile.setTweetsTimeLine(lstOfFollowerTimeLine);
                userDataRepo.UpdateTimeLineTweets(lstOfFollowerTimeLine, followerProfile.getUserID(), updateTimeLineObserver);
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
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {
                    for (String followerID : myProfile.getLstOfFollowers()) {
                        userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                } else {
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    setUserProfile(myProfile);
                }
            }
        };
        // The insert yields the new tweet's key; it is put first in the user's own tweet list and
        // timeline, both are written together without an observer, and then the key is pushed to
        // each follower.
        DisposableObserver<String> addTweetObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String key) {
                // Stored in the field because updateFollowersProfile reads it later.
                tweetKey = key;
                List<String> lstOfMyTweets = myProfile.getLstOfUserTweets() == null ? new ArrayList<String>() : myProfile.getLstOfUserTweets();
                lstOfMyTweets.add(0, tweetKey);
                myProfile.setLstOfUserTweets(lstOfMyTweets);
                List<String> lstOfMyTimeLine = myProfile.getTweetsTimeLine() == null ? new ArrayList<String>() : myProfile.getTweetsTimeLine();
                lstOfMyTimeLine.add(0, tweetKey);
                myProfile.setTweetsTimeLine(lstOfMyTimeLine);
                userDataRepo.updateUserTweetsAndTimeLineTweets(lstOfMyTweets, lstOfMyTimeLine, myProfile.getUserID());
                // With no followers there is nothing to wait for, so success is reported at once.
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {
                    for (String followerID : myProfile.getLstOfFollowers()) {
                        userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                } else {
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    setUserProfile(myProfile);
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
        // Counter reset before the insert so the follower writes are counted from zero.
        updateTimeline = 0;
        mView.showProgressDialog();
        tweetsRepo.inserNewTweet(tweet, addTweetObserver);
    }

    @Override
    public void showProfilePost(String userID) {
        // A case-insensitive comparison chooses between the user's own profile screen and another
        // user's.
        if (!myProfile.getUserID().equalsIgnoreCase(userID)) {
            mView.showOtherProfile(userID, myProfile);
        } else {
            mView.showMyProfile(myProfile);
        }
    }

    @Override
    public void mentionClicked(String mentionUserName) {
        DisposableObserver<UserNames> userNameObserver = new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {
                // Only a resolved user ID opens a profile; an unknown name or a lookup error does
                // nothing.
                if (userNames != null && userNames.getUserID() != null)
                    showProfilePost(userNames.getUserID());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        userDataRepo.checkIsUserNameExists(mentionUserName, userNameObserver);
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsUserModelView) {
        mView.showCommentsFragment(tweetsUserModelView, myProfile);
    }
}
