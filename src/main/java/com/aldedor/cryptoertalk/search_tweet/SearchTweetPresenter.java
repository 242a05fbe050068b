/*
 * Presenter for the search screen: it loads trending hashtags, runs a combined search over tweets
 * and user profiles, and handles actions on listed tweets such as liking, saving, sharing,
 * reporting and posting. Each operation passes DisposableObserver callbacks to the tweet and user
 * repositories and starts the next request from onNext or onComplete, so results build up in the
 * list fields before the view is told. start must run first because it stores the signed-in
 * profile that later calls read. searchTweeet recreates the search lists that searchUsers then
 * fills, and the counter updateTimeline is shared by posting and by spam deletion.
 */
package com.aldedor.cryptoertalk.search_tweet;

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

public class SearchTweetPresenter implements SearchTweetContract.Presenter {


    SearchTweetContract.View mView;
    AddTweetsDataSource addTweetRepo;
    UserDataSource userRepo;
    CompositeDisposable mDisposable;
    /**
     * Counts follower timeline updates that have been issued. It is reset to 0 when a new tweet is
     * posted and once it matches the follower count.
     */
    private int updateTimeline = 0;
    /**
     * Follower count of the author of a tweet reported past the spam threshold: the follower
     * timelines that report has to update.
     */
    private int reportedAuthorFollowers = 0;
    /**
     * Signed-in user's profile, set by start; the save, report, post and navigation methods read
     * it and change its lists in place, so the local copy matches what is written to the
     * repository.
     */
    UserProfile profile;
    /**
     * Trend list filled by start's observer; each start call makes a new list, so trends from an
     * earlier call are not carried over.
     */
    List<HashTagTitle> titles;
    /**
     * Key of the last posted tweet, set in addNewTweetObserver before any follower timeline is
     * updated, because updateFollowersProfile reads it.
     */
    private String tweetKey;
    /**
     * User-name matches from searchUserName; profileObserver waits until profiles reaches this
     * size before it starts the profile-name search.
     */
    List<UserNames> userNames;
    /**
     * Profiles already turned into user rows in the current search; the profile-name search checks
     * them to skip repeats.
     */
    List<UserProfile> profiles;
    /**
     * Raw tweets from the current search; getProfileObserver compares its size with users to know
     * when every author profile has arrived.
     */
    List<Tweets> tweetsSearch;
    /**
     * Author profiles fetched for the tweet rows, held in arrival order rather than tweet order.
     */
    List<UserProfile> users;
    /**
     * Rows handed to the view, built in this order: tweet rows, then type-1 rows placed among
     * them, then type-3 user rows.
     */
    List<TweetsUserModelView> tweetsUserModelViews;

    /**
     * Registers itself with the view through setPresenter, so the view holds this presenter as
     * soon as it is constructed.
     */
    public SearchTweetPresenter(SearchTweetContract.View mView, AddTweetsDataSource addTweetRepo
            , UserDataSource userRepo) {
        this.mView = mView;
        this.addTweetRepo = addTweetRepo;
        this.userRepo = userRepo;
        mView.setPresenter(this);
        mDisposable = new CompositeDisposable();
    }


    @Override
    public void unSubscribe() {
        mDisposable.clear();
    }

    @Override
    public void start(UserProfile userProfile) {
        // Every later method reads this profile, so start has to run before saveTweet,
        // reportTweet, insertNewTweet or showProfilePost.
        this.profile = userProfile;
        titles = new ArrayList<>();
        mView.showProgressBar();
        // Trends are gathered one by one and handed to the view only on completion. An error
        // hides the progress bar and is shown instead.
        addTweetRepo.getHashTagOrderdByNumber(new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle tagTitle) {
                titles.add(tagTitle);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.hideProgressBar();
                mView.setListTrends(titles);
            }
        });

    }

    @Override
    public void searchTweeet(String searchedTweet) {
        // Recreates every search list, including userNames and profiles, which searchUsers uses
        // but never resets, so results from an earlier search are dropped.
        tweetsSearch = new ArrayList<>();
        tweetsUserModelViews = new ArrayList<>();
        users = new ArrayList<>();
        mView.showProgressBar();
        userNames = new ArrayList<>();
        profiles = new ArrayList<>();


        // Collects one author profile per lookup; rows are finished only when the number of
        // profiles equals the number of tweets.
        DisposableObserver getProfileObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                users.add(userProfile);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Each tweet row gets the profile of its author, whatever order the profiles
                // came in. If any lookup was skipped or failed, the counts never match.
                if (tweetsSearch.size() == users.size()) {

                    // onComplete fires once per profile lookup, so this block can run several
                    // times. It only proceeds on the call where the counts finally match; the
                    // earlier calls wait for the remaining profiles.
                    for (int i = 0; i < tweetsSearch.size(); i++) {
                        UserProfile author = Utils.profileOf(users, tweetsUserModelViews.get(i).getTweets().getTweetOriginal().getUserID());
                        // A null from profileOf leaves that row without a profile instead of
                        // failing the search.
                        if (author != null)
                            tweetsUserModelViews.get(i).setProfile(author);
                    }

                    // With fewer rows than NUMBER_OF_ADS, a single type-1 row goes at the end; for
                    // example, if the constant were 3, two tweets a,b become a,b,X.
                    if (tweetsUserModelViews.size() < Utils.NUMBER_OF_ADS) {
                        TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                        tweetsUserModelView.setType(1);
                        tweetsUserModelViews.add(tweetsUserModelView);
                    } else {

                        // Rows are inserted while looping, and the bound reads the new size, so
                        // inserted rows count toward later positions. With NUMBER_OF_ADS at 3 and
                        // tweets a to f: at i=2 a row goes before c, giving a,b,X,c,d,e,f; at i=5
                        // another goes before e, giving a,b,X,c,d,X,e,f; i=6 and i=7 match
                        // nothing.
                        for (int i = 0; i < tweetsUserModelViews.size(); i++) {
                            if ((i + 1) % Utils.NUMBER_OF_ADS == 0) {
                                TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                                tweetsUserModelView.setType(1);
                                tweetsUserModelViews.add(i, tweetsUserModelView);
                            }
                        }
                    }
                    // The user search starts only after the tweet rows are final, so user rows
                    // come after the tweet and type-1 rows.
                    searchUsers(searchedTweet);

                }
            }
        };

        // Tweets are gathered first; rows and author lookups begin only once this stream
        // completes.
        addTweetRepo.searchTweet(searchedTweet, new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweets) {
                tweetsSearch.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // The bar is hidden once the tweets arrive; the author and user lookups that
                // follow run without it until searchUsers finishes.
                mView.hideProgressBar();
                if (tweetsSearch.size() > 0) {
                    for (Tweets searched : tweetsSearch) {

                        // A row is made for each tweet, null ones included, while the profile
                        // lookup below is skipped for tweets that have no original.
                        TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                        tweetsUserModelView.setTweets(searched);
                        tweetsUserModelViews.add(tweetsUserModelView);
                        if (searched != null && searched.getTweetOriginal() != null)
                            userRepo.checkIsUserHasProfile(searched.getTweetOriginal().getUserID(),
                                    getProfileObserver);
                    }
                } else {
                    // With no tweets, the user search runs straight away and alone decides between
                    // showing rows and the empty state.
                    searchUsers(searchedTweet);
                }
            }
        });
    }

    @Override
    public void showTrendTweet(String trendTitle, String trendId) {
        mView.showTweetTrendFragment(trendTitle, trendId, profile);
    }

    @Override
    public void addTweetLike(Tweets tweets) {
        // Like and dislike both persist the tweet object exactly as passed; neither method changes
        // it here.
        addTweetRepo.updateTweet(tweets);

    }

    @Override
    public void dislikeTweet(Tweets tweets) {
        addTweetRepo.updateTweet(tweets);
    }

    @Override
    public void insertNewTweet(Tweets tweets) {

        // Called after each follower timeline write and for each follower with no profile; it
        // resets the counter once it reaches the profile's follower count.
        DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Hides the progress bar only when the running count equals the follower count.
                if (updateTimeline == profile.getNumberOfFollowers()) {
                    updateTimeline = 0;
                    mView.hideProgressBar();
                }
            }
        };
        // Handles one follower profile: the new key goes to the front of that follower's timeline
        // and the whole list is written back.
        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile follower) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (follower == null) {
                    updateTimeline++;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> tweetsTimeLine;
                if (follower.getTweetsTimeLine() == null) {
                    tweetsTimeLine = new ArrayList<>();
                } else {
                    tweetsTimeLine = follower.getTweetsTimeLine();
                }
                // Index 0 keeps timelines newest first; for example [k1,k2] becomes
                // [tweetKey,k1,k2].
                tweetsTimeLine.add(0, tweetKey);
                follower.setTweetsTimeLine(tweetsTimeLine);
                userRepo.UpdateTimeLineTweets(tweetsTimeLine, follower.getUserID(), updateTimeLineObserver);
                // Counted after the write request is issued, one step per follower profile
                // received.
                updateTimeline++;
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver checkForFollowers = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (profile.getLstOfFollowers() != null && !profile.getLstOfFollowers().isEmpty()) {
                    for (String followerID : profile.getLstOfFollowers()) {
                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                } else {
                    mView.hideProgressBar();
                }
            }
        };

        // Receives the key of the stored tweet; every list update needs this key, which is why
        // they all run here rather than before inserting.
        DisposableObserver<String> addNewTweetObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String key) {
                tweetKey = key;
                //save the post to the user tweets and time line
                List<String> lstOfUserTweets;
                if (profile.getLstOfUserTweets() == null) {
                    lstOfUserTweets = new ArrayList<>();
                } else {
                    lstOfUserTweets = profile.getLstOfUserTweets();
                }
                // Newest first, like the follower timelines.
                lstOfUserTweets.add(0, tweetKey);

                profile.setLstOfUserTweets(lstOfUserTweets);
                List<String> tweetsTimeLine;
                if (profile.getTweetsTimeLine() == null) {
                    tweetsTimeLine = new ArrayList<>();
                } else {
                    tweetsTimeLine = profile.getTweetsTimeLine();
                }
                tweetsTimeLine.add(0, tweetKey);
                profile.setTweetsTimeLine(tweetsTimeLine);
                // One write covers both the author's tweet list and timeline; no observer is
                // passed, so its result is not reported to the view.
                userRepo.updateUserTweetsAndTimeLineTweets(lstOfUserTweets, tweetsTimeLine, profile.getUserID());

                // With no followers there are no timeline writes to wait for, so the progress bar
                // is hidden here.
                if (profile.getLstOfFollowers() != null && !profile.getLstOfFollowers().isEmpty()) {
                    for (String followerID : profile.getLstOfFollowers()) {
                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                } else {
                    mView.hideProgressBar();
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };


        // The counter restarts before the insert because it may still hold a count left by an
        // earlier post or report deletion.
        updateTimeline = 0;
        mView.showProgressBar();
        addTweetRepo.inserNewTweet(tweets, addNewTweetObserver);
    }

    @Override
    public void saveTweet(Tweets tweets) {
        List<String> lstSavedPosts;
        if (profile.getSavedPosts() == null) {
            lstSavedPosts = new ArrayList<>();
        } else {
            lstSavedPosts = profile.getSavedPosts();
        }
        // Saved IDs are compared ignoring case, so saving a tweet that is already saved returns
        // without any write or message.
        for (String saved : lstSavedPosts) {
            if (saved.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                return;
            }
        }
        // The local profile is updated before the write so it already shows the save; onError
        // takes the ID out again.
        lstSavedPosts.add(tweets.getTweetOriginal().getTweetsID());
        profile.setSavedPosts(lstSavedPosts);
        userRepo.updateSavePosts(lstSavedPosts, profile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // Not saved: the ID leaves the local list again, so saving it later writes it.
                profile.getSavedPosts().remove(tweets.getTweetOriginal().getTweetsID());
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.tweetSavedSuccessfully();
            }
        });
    }

    @Override
    public void shareTweet(TweetsUserModelView tweetsUserModelView) {
        // Builds text such as "Full Name (@user)", a newline, then the tweet content; the row
        // needs a profile, which tweet rows get in searchTweeet.
        String strShareTweet = tweetsUserModelView.getProfile().getFullName()
                + " (@" + tweetsUserModelView.getProfile().getUserName() + ")" + "\n"
                + tweetsUserModelView.getTweets().getTweetOriginal().getTweetsContent();

        mView.shareTweet(strShareTweet);
    }

    @Override
    public void reportTweet(Tweets tweets) {
        // Reporter IDs are kept on the tweet object itself; a missing list starts empty.
        List<String> strReportedByIDs;
        if (tweets.getReportedSpamsIDs() == null) {
            strReportedByIDs = new ArrayList<>();
        } else {
            strReportedByIDs = tweets.getReportedSpamsIDs();
        }

        // Each user counts only once toward NUMBER_OF_SPAM.
        if (!strReportedByIDs.contains(profile.getUserID())) {
            strReportedByIDs.add(profile.getUserID());
        }

        // At NUMBER_OF_SPAM reporters or more the tweet is removed everywhere; below that, the
        // report list is stored on the tweet and the tweet only leaves the reporter's own
        // timeline.
        if (strReportedByIDs.size() >= Utils.NUMBER_OF_SPAM) {
            // first: Delete the Tweet from the database,
            // second: delete the tweet from all followers time line
            // third: delete the tweet from user tweets list
            //  fourth: delete the tweet from user time line
            addTweetRepo.deleteTweet(tweets);
            // The author and followers are found from the tweet's original author ID, not from the
            // reporting user.
            deleteReportedTweetFromFollowersTimeTline(tweets.getTweetOriginal().getTweetsID(), tweets.getTweetOriginal().getUserID());
            deleteReportedTweetFromUserTimeLine(tweets);

        } else {
            tweets.setReportedSpamsIDs(strReportedByIDs);
            addTweetRepo.updateTweet(tweets);

            deleteReportedTweetFromUserTimeLine(tweets);
        }
    }


    /**
     * Loads the author's profile, removes the tweet ID from the author's tweet list and timeline,
     * writes both, then removes it from each follower's timeline. It shares updateTimeline with
     * insertNewTweet and compares it with reportedAuthorFollowers; on success it leaves the
     * progress bar untouched.
     */
    private void deleteReportedTweetFromFollowersTimeTline(final String tweetID, String tweetingUserID) {

        DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // When every follower of the author has been counted, the shared counter goes back
                // to 0 for the next fan-out.
                if (updateTimeline == reportedAuthorFollowers) {
                    updateTimeline = 0;
                }
            }
        };

        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile follower) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (follower == null) {
                    updateTimeline++;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> followerTimeLine;
                if (follower.getTweetsTimeLine() == null) {
                    followerTimeLine = new ArrayList<>();
                } else {
                    followerTimeLine = follower.getTweetsTimeLine();
                }

                // Only the first ID equal to tweetID, ignoring case, is removed; the break right
                // after remove ends the for-each before its iterator sees the changed list, which
                // would otherwise throw ConcurrentModificationException.
                for (String reported : followerTimeLine) {
                    if (reported.equalsIgnoreCase(tweetID)) {
                        followerTimeLine.remove(reported);
                        break;
                    }
                }

                follower.setTweetsTimeLine(followerTimeLine);
                userRepo.UpdateTimeLineTweets(followerTimeLine, follower.getUserID(), updateTimeLineObserver);
                updateTimeline++;
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver checkForFollowers = new DisposableObserver() {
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

        userRepo.checkIsUserHasProfile(tweetingUserID, new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile tweetingUser) {
                // A missing list (its last tweet already removed) is taken as empty.
                List<String> lstOfUserTweets = tweetingUser.getLstOfUserTweets() == null ? new ArrayList<String>() : tweetingUser.getLstOfUserTweets();
                for (String strUserTweetID : lstOfUserTweets) {
                    if (strUserTweetID.equalsIgnoreCase(tweetID)) {
                        lstOfUserTweets.remove(strUserTweetID);
                        break;
                    }
                }

                tweetingUser.setLstOfUserTweets(lstOfUserTweets);
                // get user time line
                List<String> userTimeLine = tweetingUser.getTweetsTimeLine() == null ? new ArrayList<String>() : tweetingUser.getTweetsTimeLine();
                for (String strTimeLineID : userTimeLine) {
                    if (strTimeLineID.equalsIgnoreCase(tweetID)) {
                        userTimeLine.remove(strTimeLineID);
                        break;
                    }
                }

                // update the user times line
                tweetingUser.setTweetsTimeLine(userTimeLine);

                userRepo.updateUserTweetsAndTimeLineTweets(lstOfUserTweets, userTimeLine, tweetingUser.getUserID());

                //check for followers time line
                if (tweetingUser.getLstOfFollowers() != null) {
                    // Set before the follower lookups begin, so the count is in place when their
                    // callbacks compare against it; with a null follower list no follower is
                    // touched.
                    reportedAuthorFollowers = tweetingUser.getLstOfFollowers().size();
                    for (String followerID : tweetingUser.getLstOfFollowers()) {
                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Delete the tweet from user time line
    private void deleteReportedTweetFromUserTimeLine(Tweets tweets) {
        // Works on the signed-in user's timeline, not the author's, so the reporter stops seeing
        // the tweet even below the spam threshold.
        List<String> timeLineTweets;
        if (profile.getTweetsTimeLine() == null) {
            timeLineTweets = new ArrayList<>();
        } else {
            timeLineTweets = profile.getTweetsTimeLine();
        }

        for (String tweetReported : timeLineTweets) {
            if (tweetReported.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                timeLineTweets.remove(tweetReported);
                break;
            }
        }

        profile.setTweetsTimeLine(timeLineTweets);
        // The callbacks do nothing, so neither the success nor the failure of this write reaches
        // the view.
        userRepo.UpdateTimeLineTweets(timeLineTweets, profile.getUserID(), new DisposableObserver() {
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

    @Override
    public void showSearchHashTagFragment(String hashTag) {
        mView.showProgressBar();
        // Each HashTagTitle emitted hides the progress bar and opens a trend fragment with its
        // title and ID.
        addTweetRepo.getHashTagTitle(hashTag, new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                mView.hideProgressBar();
                mView.showTrendsTweetFragment(hashTagTitle.getTitle(), hashTagTitle.getHasTagID(), profile);

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void showProfilePost(String strUserID) {
        // Check if the post belongs to the current user or to another user
        if (!profile.getUserID().equalsIgnoreCase(strUserID)) {
            mView.showOtherProfile(strUserID, profile);
        } else {
            mView.showMyProfile(profile);
        }
    }

    @Override
    public void mentionClicked(String strUserName) {
        // Resolves the mentioned user name to a user ID and reuses showProfilePost; no match or an
        // error opens nothing.
        userRepo.checkIsUserNameExists(strUserName, new DisposableObserver<UserNames>() {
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

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsUserModelView) {
        mView.showCommentsFragment(tweetsUserModelView, profile);
    }

    private void searchUsers(String searchQuery) {
        // Second stage of the user search: adds a type-3 row for each profile match whose ID,
        // ignoring case, is not yet in profiles, then shows all rows or the empty state.
        DisposableObserver searchProfileObservable = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                boolean isFoundUser = false;
                for (UserProfile user : profiles) {
                    if (userProfile.getUserID().equalsIgnoreCase(user.getUserID())) {
                        isFoundUser = true;
                        break;
                    }
                }
                if (!isFoundUser) {
                    profiles.add(userProfile);
                    TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                    tweetsUserModelView.setType(3);
                    tweetsUserModelView.setProfile(userProfile);
                    tweetsUserModelViews.add(tweetsUserModelView);
                }
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.hideProgressBar();
                if (tweetsUserModelViews.size() > 0) {
                    mView.setTweets(tweetsUserModelViews, profile.getUserID());
                } else {
                    mView.showEmptySearch();
                }
            }
        };

        // First stage: turns each user-name match into a type-3 row without checking for repeats.
        DisposableObserver profileObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                profiles.add(userProfile);
                TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                tweetsUserModelView.setType(3);
                tweetsUserModelView.setProfile(userProfile);
                tweetsUserModelViews.add(tweetsUserModelView);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Runs after each profile lookup; only the call on which profiles has as many
                // entries as userNames starts the profile-name search.
                if (profiles.size() == userNames.size()) {
                    //means that now ready to search for users names and its profile
                    userRepo.searchUserProfileNames(searchQuery, searchProfileObservable);
                }
            }
        };

        userRepo.searchUserName(searchQuery, new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {
                if (userNames != null) {
                    SearchTweetPresenter.this.userNames.add(userNames);
                }

            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // With no name matches, the profile-name search runs at once, so it still fills
                // rows or shows the empty state.
                if (SearchTweetPresenter.this.userNames != null && SearchTweetPresenter.this.userNames.size() > 0) {
                    for (UserNames searchNames : SearchTweetPresenter.this.userNames) {
                        if (searchNames != null && searchNames.getUserID() != null) {
                            userRepo.checkIsUserHasProfile(searchNames.getUserID(), profileObserver);
                        }
                    }
                } else {
                    userRepo.searchUserProfileNames(searchQuery, searchProfileObservable);
                }
            }
        });

    }
}
