/*
 * Drives a screen of tweets for one hashtag. It loads the hashtag's tweet IDs, then each tweet,
 * then each author's profile through repository observers, and hands the view a list with ad slots
 * mixed in. When the hashtag text contains a watch-list currency code, it also looks up an
 * exchange rate. It handles the actions on those tweets as well: liking, saving, sharing,
 * reporting, posting a new tweet into the author's and followers' timelines, and opening profiles
 * or comments. start must run first, because it sets mProfile, which most actions read. The
 * callbacks share the presenter's fields, so the counts in lstOfTweetsIDs, lstOfTweets, users and
 * updateTimeline decide when each multi-request flow is done.
 */
package com.aldedor.cryptoertalk.search_tweet;

import android.util.Log;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.ExChangeRate;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.exchange_rate.CurrencyAPICloud;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrendsTweetsPresenter implements TrendsTweetsContract.Presenter {

    private UserProfile mProfile;
    private UserDataSource userRepo;
    private AddTweetsDataSource tweetsRepo;
    private  WatchListDataSource watListRepo;
    private TrendsTweetsContract.View mView;
    private  CompositeDisposable mDisposable;
    private CurrencyAPICloud mCloud;
    /**
     * Tweet IDs of the loaded hashtag. Its size is the number of tweets, and then profiles, that a
     * load waits for, and IDs of tweets that come back empty are removed from it.
     */
    private List<String> lstOfTweetsIDs;
    private List<Tweets> lstOfTweets;
    private List<TweetsUserModelView> tweetsUserModels;
    private    List<UserProfile> users;
    /**
     * Registers itself with the view as soon as it is built. mDisposable only ever holds the
     * exchange-rate request made in getChartsAPI.
     */
    public  TrendsTweetsPresenter(TrendsTweetsContract.View mView , UserDataSource repo ,
                                  AddTweetsDataSource tweetsRepo , WatchListDataSource watListRepo ,
                                  CurrencyAPICloud mCloud)
    {
        this.mView = mView;
        this.userRepo = repo;
        this.tweetsRepo = tweetsRepo;
        this.watListRepo = watListRepo;
        this.mCloud = mCloud;
        mView.setPresenter(this);
        mDisposable = new CompositeDisposable();
    }
    @Override
    public void start(UserProfile profile, String hashTagID , String hashTag )
    {
        // Kept for the later actions, which read the current user's ID, lists and followers from
        // this profile.
        mProfile = profile;
        mView.showProgressBar();
        // Fresh lists on each call, so an earlier hashtag's tweets and profiles are not carried
        // into this load.
        lstOfTweets = new ArrayList<>();
        tweetsUserModels = new ArrayList<>();
        users = new ArrayList<>();


        // Shared by every author-profile request of this load. It builds the list only when as
        // many profiles have arrived as there are tweet IDs left, since each kept tweet asks for
        // exactly one profile.
        DisposableObserver userObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                users.add(profile);
            }

            @Override
            public void onError(Throwable e) {
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (lstOfTweetsIDs.size() == users.size())
                {
                    // Each tweet gets the profile of its author, whatever order the profiles came in.
                    for (int i = 0 ; i < lstOfTweetsIDs.size(); i++)
                    {
                        UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                        if (author != null)
                            tweetsUserModels.get(i).setProfile(author);
                    }
                    // Items of type 1 are ad slots
                    if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS) {
                        // Fewer tweets than one ad interval, so a single ad slot goes at the end
                        // of the list.
                        TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                        tweetsUserModelView.setType(1);
                        tweetsUserModels.add(tweetsUserModelView);
                    } else {
                        // The loop bound grows with each insert, so ads land in every
                        // NUMBER_OF_ADS-th slot of the final list. With NUMBER_OF_ADS at 5 and ten
                        // tweets, i=4 inserts an ad at index 4 (size 11), i=9 inserts one at index
                        // 9 (size 12), and i=14 ends the loop, leaving ads at indices 4 and 9.
                        for (int i = 0; i < tweetsUserModels.size(); i++) {
                            if ((i + 1) % Utils.NUMBER_OF_ADS == 0) {
                                TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                                tweetsUserModelView.setType(1);
                                tweetsUserModels.add(i, tweetsUserModelView);
                            }
                        }
                    }

                    // The current user's ID goes along with the list for the view's own use.
                    mView.setListTweets(tweetsUserModels, mProfile.getUserID());
                }
            }
        };
        // Receives the result of every per-ID tweet request of this load and gathers them in
        // lstOfTweets.
        DisposableObserver tweetsObserver = new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweets) {
                lstOfTweets.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.hideProgressBar();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Waits until one result per tweet ID has arrived before building any model.
                if (lstOfTweetsIDs.size() == lstOfTweets.size())
                {
                    int i = 0;
                    for (Tweets tweets : lstOfTweets) {
                        i++;
                        // A tweet without its original is dropped, and its ID is removed so the ID
                        // count keeps matching the models and profiles still expected. The index
                        // makes up for earlier removals. With four tweets where the second and
                        // fourth are empty, i=2 removes index 4-4+2-1=1, then i=4 removes index
                        // 3-4+4-1=2, which is where the fourth ID has shifted to.
                        if(tweets != null && tweets.getTweetOriginal() != null) {
                            TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                            tweetsUserModelView.setTweets(tweets);
                            tweetsUserModels.add(tweetsUserModelView);
                            userRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), userObserver);
                        }else
                            lstOfTweetsIDs.remove(lstOfTweetsIDs.size() - lstOfTweets.size() + i - 1);
                    }
                    // The progress bar hides once the tweets are in, while author profiles may
                    // still be loading.
                    mView.hideProgressBar();
                }
            }
        };

        // Collects the watch-list currencies into the shared currencies field. It then requests a
        // rate for each currency code found in the hashtag text, compared case-insensitively; with
        // no break, several matching codes each start a request.
        DisposableObserver currencyObserver = new DisposableObserver<WatchListCurrencies>() {
            @Override
            public void onNext(WatchListCurrencies watchListCurrencies) {
                currencies.add(watchListCurrencies);

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                for(WatchListCurrencies model : currencies)
                {
                    if (hashTag.toLowerCase().contains(model.getCode().toLowerCase()))
                    {
                        Log.d("Currency" , "isCurrencyExist: true");
                        getChartsAPI(hashTag);


                    }
                }
            }
        };

        // With a hashtag ID, the tweet load and the currency lookup run side by side; without one,
        // only the currency lookup runs.
        if (hashTagID != null) {
            watListRepo.getWatchListCurrencies(currencyObserver);
            DisposableObserver hashTagObserver = new DisposableObserver<HashTag>() {
                @Override
                public void onNext(HashTag hashTag) {
                    // The ID list is stored before any tweet request goes out, because
                    // tweetsObserver and userObserver compare their counts against it.
                    lstOfTweetsIDs = hashTag.getTweetsIDs();
                    for (String id :hashTag.getTweetsIDs()) {
                        tweetsRepo.getTweetsByID(id , tweetsObserver);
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
            tweetsRepo.getHashTagByID(hashTagID ,hashTagObserver);

        }else{
            // Without a hashtag ID the tweet list stays empty. The view gets that list, together
            // with a rate, only when the hashtag contains a watch-list code, and the first
            // matching code ends the search.
            DisposableObserver<WatchListCurrencies> CurrencyObserver = new DisposableObserver<WatchListCurrencies>() {
                @Override
                public void onNext(WatchListCurrencies watchListCurrencies) {
                    TrendsTweetsPresenter.this.currencies.add(watchListCurrencies);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // The progress bar hides here because no tweet load runs in this branch.
                    mView.hideProgressBar();
                    for(WatchListCurrencies model : currencies) {
                        if (hashTag.toLowerCase().contains(model.getCode().toLowerCase())) {
                            Log.d("Currency", "isCurrencyExist: true");
                            mView.setListTweets(tweetsUserModels,mProfile.getUserID());
                            getChartsAPI(hashTag);
                            break;
                        }
                    }
                }
            };
            watListRepo.getWatchListCurrencies(CurrencyObserver);

        }
    }

    @Override
    public void showSearchHashTagFragment(String hashTagTitle) {

        mView.showProgressBar();
        // Hides the progress bar and opens the trends screen for the found hashtag, passing its
        // title and ID so start can load its tweets.
        DisposableObserver<HashTagTitle> getHashTagTitle = new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                mView.hideProgressBar();
                mView.showTrendsTweetFragment(hashTagTitle.getTitle(), hashTagTitle.getHasTagID(), mProfile);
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
        tweetsRepo.getHashTagTitle(hashTagTitle,getHashTagTitle);
    }

    @Override
    public void addTweetLike(Tweets tweets) {
        // Like and dislike both write the whole tweet as given, so the change must already be on
        // the object.
        tweetsRepo.updateTweet(tweets);
    }

    @Override
    public void dislikeTweet(Tweets tweets) {
        tweetsRepo.updateTweet(tweets);
    }

    /**
     * Key of the tweet being posted by insertNewTweet. The key observer sets it and each
     * follower's timeline update reads it.
     */
    private String tweetKey;
    /**
     * Watch-list currencies, filled by the currency observers in start and read in their
     * onComplete.
     */
    private List<WatchListCurrencies> currencies = new ArrayList<>();


    @Override
    public void insertNewTweet(final Tweets tweets) {


        // Called once for each follower timeline write. When the number of followers handled
        // equals the profile's follower count, the counter is reset and the progress bar hidden.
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
                if (updateTimeline == mProfile.getNumberOfFollowers()) {
                    updateTimeline = 0;
                    mView.hideProgressBar();
                }

            }
        };

        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    updateTimeline += 1;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> followerTimeLine;
                if (profile.getTweetsTimeLine() == null)
                    followerTimeLine = new ArrayList<>();
                else
                    followerTimeLine = profile.getTweetsTimeLine();
                // The new key goes first, keeping timelines newest-first.
                followerTimeLine.add(0 ,tweetKey);
                profile.setTweetsTimeLine(followerTimeLine);
                // Each write reports to updateTimeLineObserver, which tracks when all followers
                // are done.
                userRepo.UpdateTimeLineTweets(followerTimeLine,profile.getUserID() , updateTimeLineObserver);
                updateTimeline += 1;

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

        // Runs once the tweet is stored and its key is known. The key goes to the front of the
        // user's own tweet list and timeline, both are written together, and then every follower's
        // profile is fetched so the key can go into their timelines too.
        DisposableObserver tweetKeyObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String key) {
                tweetKey = key;
                List<String> lstOfUserTweets ;
                if(mProfile.getLstOfUserTweets() == null)
                    lstOfUserTweets = new ArrayList<>();
                else
                    lstOfUserTweets = mProfile.getLstOfUserTweets();

                lstOfUserTweets.add(0,tweetKey);
                mProfile.setLstOfUserTweets(lstOfUserTweets);
                List<String> lstTimeline ;
                if(mProfile.getTweetsTimeLine() == null)
                    lstTimeline = new ArrayList<>();
                else
                    lstTimeline = mProfile.getTweetsTimeLine();

                lstTimeline.add(0,tweetKey);
                mProfile.setTweetsTimeLine(lstTimeline);

                userRepo.updateUserTweetsAndTimeLineTweets(lstOfUserTweets, lstTimeline ,mProfile.getUserID());

                // With no followers there are no timeline writes to wait for, so the progress bar
                // hides at once.
                if (mProfile.getLstOfFollowers() != null && !mProfile.getLstOfFollowers().isEmpty())
                {
                    for (String followerID : mProfile.getLstOfFollowers())
                    {
                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                }else
                {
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

        // The counter restarts for this post before the insert, since followers are counted from
        // their first timeline write.
        updateTimeline = 0;
        mView.showProgressBar();
        tweetsRepo.inserNewTweet(tweets ,tweetKeyObserver);
    }
    /**
     * Number of follower timelines handled in the running post or delete flow; both flows share
     * this one field.
     */
    private int updateTimeline = 0;
    /**
     * Follower count of the author of a tweet reported past the spam threshold: the follower
     * timelines that report has to update.
     */
    private int reportedAuthorFollowers = 0;
    @Override
    public void saveTweet(Tweets tweets) {
        List<String> savedID;
        if (mProfile.getSavedPosts() == null)
            savedID = new ArrayList<>();
        else
            savedID = mProfile.getSavedPosts();

        // Saved IDs are compared case-insensitively. A tweet that is already saved returns with no
        // write and no view callback.
        for(String id : savedID)
        {
            if (id.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID()))
                return;
        }
        savedID.add(tweets.getTweetOriginal().getTweetsID());
        mProfile.setSavedPosts(savedID);
        // The saved list is changed locally before the write, so the profile shows the tweet as
        // saved while the write is pending.
        userRepo.updateSavePosts(savedID ,mProfile.getUserID() , new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // Not saved: the ID leaves the local list again, so saving it later writes it.
                mProfile.getSavedPosts().remove(tweets.getTweetOriginal().getTweetsID());
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.tweetSavedSuccessfully();
            }
        } );

    }
    @Override
    public void shareTweet(TweetsUserModelView tweetsModel) {

        // Builds text such as "Full Name (@user)" followed by the tweet content on a new line; the
        // model must carry its author's profile.
        String share = tweetsModel.getProfile().getFullName()+" (@"+tweetsModel.getProfile().getUserName()+")\n"
                +tweetsModel.getTweets().getTweetOriginal().getTweetsContent();
        mView.shareTweet( share );
    }

    @Override
    public void reportTweet(Tweets tweet) {
        List<String> reportedByIDs ;
        if (tweet.getReportedSpamsIDs() == null)
            reportedByIDs = new ArrayList<>();
        else
            reportedByIDs = tweet.getReportedSpamsIDs();

        // Each user counts only once toward the spam threshold.
        if (!reportedByIDs.contains(mProfile.getUserID()))
            reportedByIDs.add(mProfile.getUserID());
        // At NUMBER_OF_SPAM distinct reporters, the tweet is deleted and removed from its author's
        // lists and from the followers' timelines; below that, only the grown report list is
        // written. In both cases the tweet leaves the reporting user's own timeline.
        if (reportedByIDs.size() >= Utils.NUMBER_OF_SPAM)
        {
            tweetsRepo.deleteTweet(tweet);
            deleteReportedTweetFromFollowersTimeTline(tweet.getTweetOriginal().getTweetsID() ,tweet.getTweetOriginal().getUserID() );
            deleteReportedTweetFromUserTimeLine(tweet);
        }else{
            tweet.setReportedSpamsIDs(reportedByIDs);
            tweetsRepo.updateTweet(tweet);
            deleteReportedTweetFromUserTimeLine(tweet);
        }
    }

        /**
         * Loads the tweet's author, strips the tweet from the author's tweet list and timeline,
         * then does the same for each follower's timeline.
         */
        private void deleteReportedTweetFromFollowersTimeTline(final String tweetID , String ownerID)
    {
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
                // No progress bar is tied to this flow, so reaching the follower count only resets
                // the counter.
                if (updateTimeline == reportedAuthorFollowers)
                    updateTimeline = 0;

            }
        };
        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    updateTimeline += 1;
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> followerTimeLine;
                if (profile.getTweetsTimeLine() == null)
                    followerTimeLine = new ArrayList<>();
                else
                    followerTimeLine = profile.getTweetsTimeLine();
                // Only the first case-insensitive match is removed. The break right after remove
                // stops the for-each before it steps on the changed list.
                for(String timeLineID : followerTimeLine) {
                    if (timeLineID.equalsIgnoreCase(tweetID)) {
                        followerTimeLine.remove(timeLineID);
                        break;
                    }
                }
                profile.setTweetsTimeLine(followerTimeLine);
                userRepo.UpdateTimeLineTweets(followerTimeLine,profile.getUserID() , updateTimeLineObserver);
                updateTimeline += 1;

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

        DisposableObserver tweetKeyObserver = new DisposableObserver() {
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

        userRepo.checkIsUserHasProfile(ownerID , new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A missing list is treated as empty, so the author's write still runs with no
                // change.
                List<String> lstOfUserTweets = profile.getLstOfUserTweets() == null ? new ArrayList<String>() : profile.getLstOfUserTweets();
                for (String userTweetID : lstOfUserTweets)
                {
                    if (userTweetID.equalsIgnoreCase(tweetID)) {
                        lstOfUserTweets.remove(userTweetID);
                        break;
                    }
                }

                    profile.setLstOfUserTweets(lstOfUserTweets);
                    List<String> userTimeLine = profile.getTweetsTimeLine() == null ? new ArrayList<String>() : profile.getTweetsTimeLine();
                    for (String timeLineID : userTimeLine)
                    {
                        if (timeLineID.equalsIgnoreCase(tweetID)) {
                            userTimeLine.remove(timeLineID);
                            break;
                        }

                    }
                    profile.setTweetsTimeLine(userTimeLine);
                    userRepo.updateUserTweetsAndTimeLineTweets(lstOfUserTweets,userTimeLine ,profile.getUserID());

                    if (profile.getLstOfFollowers() != null)
                    {
                        // Follower count that updateTimeLineObserver waits for. A null follower
                        // list leaves this count and every follower timeline untouched.
                        reportedAuthorFollowers = profile.getLstOfFollowers().size();
                        for (String followerID : profile.getLstOfFollowers()) {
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
    /**
     * Removes the tweet from the current user's timeline, both locally and in the repository;
     * write errors are ignored.
     */
    private void deleteReportedTweetFromUserTimeLine(Tweets tweets)

    {
        List<String> timeLineTweets ;
        if(mProfile.getTweetsTimeLine() == null)
            timeLineTweets = new ArrayList<>();
        else
            timeLineTweets = mProfile.getTweetsTimeLine();

        for (String timeLineID : timeLineTweets) {
            if (timeLineID.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                timeLineTweets.remove(timeLineID);
                break;
            }

        }
        mProfile.setTweetsTimeLine(timeLineTweets);

        userRepo.UpdateTimeLineTweets(timeLineTweets , mProfile.getUserID(), new DisposableObserver() {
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
    /**
     * The title is split after its third character into the two currency codes, so BTCUSD gives
     * BTC and USD; a title shorter than three characters makes substring throw. The request runs
     * on an I/O thread, reports on the main thread, and its subscription is kept in mDisposable.
     */
    private void getChartsAPI(final String currencyTitle  )
    {
        mDisposable.add(mCloud.getExChangeRate(currencyTitle.substring(0,3) ,
                currencyTitle.substring(3) , "YOUR_API_KEY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ExChangeRate>() {
                    @Override
                    public void onNext(ExChangeRate exChangeRate) {
                        // A response with no realtime rate block shows nothing.
                        if (exChangeRate.getRealtimeCurrencyExchangeRate() == null)
                            return;
                        mView.showTrendsCurrencyRate(exChangeRate.getRealtimeCurrencyExchangeRate()
                                .get5ExchangeRate() , exChangeRate.getRealtimeCurrencyExchangeRate().
                                        get6LastRefreshed() , currencyTitle);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );

    }
    @Override
    public void unSubscribe() {

    }

    @Override
    public void showProfilePost(String userID) {
        // IDs are compared case-insensitively. The current user's own ID opens their own profile,
        // and any other ID opens that user's profile along with the viewer's.
        if (!mProfile.getUserID().equalsIgnoreCase(userID))
           mView.showOtherUserProfile(userID ,mProfile );
        else
           mView.showMyProfile(mProfile);
    }

    @Override
    public void mentionClicked(String userName)
    {
        DisposableObserver observer = new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames names) {
                // A user name that resolves to no ID is ignored, and lookup errors are dropped
                // too.
                if (names != null && names.getUserID() != null)
                    showProfilePost(names.getUserID());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        userRepo.checkIsUserNameExists(userName ,observer);

    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetUserModel) {
        // The current profile goes along so the comments screen knows who is viewing.
        mView.showCommentsFragment(tweetUserModel , mProfile);
    }
}
