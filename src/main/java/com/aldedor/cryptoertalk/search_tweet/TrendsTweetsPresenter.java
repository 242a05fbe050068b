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
    private List<String> lstOfTweetsIDs;
    private List<Tweets> lstOfTweets;
    private List<TweetsUserModelView> tweetsUserModels;
    private    List<UserProfile> users;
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
        mProfile = profile;
        mView.showProgressBar();
        lstOfTweets = new ArrayList<>();
        tweetsUserModels = new ArrayList<>();
        users = new ArrayList<>();


        DisposableObserver userObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                users.add(profile);
            }

            @Override
            public void onError(Throwable e) {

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
                        TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                        tweetsUserModelView.setType(1);
                        tweetsUserModels.add(tweetsUserModelView);
                    } else {
                        for (int i = 0; i < tweetsUserModels.size(); i++) {
                            if ((i + 1) % Utils.NUMBER_OF_ADS == 0) {
                                TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                                tweetsUserModelView.setType(1);
                                tweetsUserModels.add(i, tweetsUserModelView);
                            }
                        }
                    }

                    mView.setListTweets(tweetsUserModels, mProfile.getUserID());
                }
            }
        };
        DisposableObserver TweestObserver = new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweets) {
                lstOfTweets.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.showError(e.getMessage());
            }

            @Override
            public void onComplete() {
                if (lstOfTweetsIDs.size() == lstOfTweets.size())
                {
                    for (Tweets tweets : lstOfTweets) {
                        if(tweets != null && tweets.getTweetOriginal() != null) {
                            TweetsUserModelView tweetsUserModelView = new TweetsUserModelView();
                            tweetsUserModelView.setTweets(tweets);
                            tweetsUserModels.add(tweetsUserModelView);
                            userRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), userObserver);
                        }else
                            lstOfTweetsIDs.remove(lstOfTweets.indexOf(tweets));
                    }
                    mView.hideProgressBar();
                }
            }
        };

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

        if (hashTagID != null) {
            watListRepo.getWatchListCurrencies(currencyObserver);
            DisposableObserver hashTagObserver = new DisposableObserver<HashTag>() {
                @Override
                public void onNext(HashTag hashTag) {
                    lstOfTweetsIDs = hashTag.getTweetsIDs();
                    for (String id :hashTag.getTweetsIDs()) {
                        tweetsRepo.getTweetsByID(id , TweestObserver);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }
            };
            tweetsRepo.getHashTagByID(hashTagID ,hashTagObserver);

        }else{
            DisposableObserver<WatchListCurrencies> CurrencyObserver = new DisposableObserver<WatchListCurrencies>() {
                @Override
                public void onNext(WatchListCurrencies currencies) {
                    TrendsTweetsPresenter.this.currencies.add(currencies);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    mView.hideProgressBar();
                    for(WatchListCurrencies model : currencies) {
                        if (hashTag.toLowerCase().contains(model.getCode().toLowerCase())) {
                            Log.d("Currency", "isCurrencyExist: true");
                            mView.setListTweets(tweetsUserModels,mProfile.getUserID());
                            getChartsAPI(hashTag);

                        }
                    }
                }
            };
            watListRepo.getWatchListCurrencies(CurrencyObserver);

        }
    }

    @Override
    public void showSearchHashTagFragment(String HashTag) {

        mView.showProgressBar();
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
        tweetsRepo.getHashTagTitle(HashTag,getHashTagTitle);
    }

    @Override
    public void addTweetLike(Tweets tweets) {
        tweetsRepo.updateTweet(tweets);
    }

    @Override
    public void dislikeTweet(Tweets tweets) {
        tweetsRepo.updateTweet(tweets);
    }

    private String TweetKey;
    private List<WatchListCurrencies> currencies = new ArrayList<>();


    @Override
    public void insertNewTweet(final Tweets tweets) {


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
                List<String> strings;
                if (profile.getTweetsTimeLine() == null)
                    strings = new ArrayList<>();
                else
                    strings = profile.getTweetsTimeLine();
                strings.add(0 ,TweetKey);
                profile.setTweetsTimeLine(strings);
                userRepo.UpdateTimeLineTweets(strings,profile.getUserID() , updateTimeLineObserver);
                updateTimeline += 1;

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver tweetKeyObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                TweetKey = s;
                List<String> lst ;
                if(mProfile.getLstOfUserTweets() == null)
                    lst = new ArrayList<>();
                else
                    lst = mProfile.getLstOfUserTweets();

                lst.add(0,TweetKey);
                mProfile.setLstOfUserTweets(lst);
                List<String> lstTimeline ;
                if(mProfile.getTweetsTimeLine() == null)
                    lstTimeline = new ArrayList<>();
                else
                    lstTimeline = mProfile.getTweetsTimeLine();

                lstTimeline.add(0,TweetKey);
                mProfile.setTweetsTimeLine(lstTimeline);

                userRepo.updateUserTweetsAndTimeLineTweets(lst, lstTimeline ,mProfile.getUserID());

                if (mProfile.getLstOfFollowers() != null && !mProfile.getLstOfFollowers().isEmpty())
                {
                    for (String str : mProfile.getLstOfFollowers())
                    {
                        userRepo.checkIsUserHasProfile(str, updateFollowersProfile);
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

        mView.showProgressBar();
        tweetsRepo.inserNewTweet(tweets ,tweetKeyObserver);
    }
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

        for(String id : savedID)
        {
            if (id.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID()))
                return;
        }
        savedID.add(tweets.getTweetOriginal().getTweetsID());
        mProfile.setSavedPosts(savedID);
        userRepo.updateSavePosts(savedID ,mProfile.getUserID() , new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                mView.tweetSavedSuccessfully();
            }
        } );

    }
    @Override
    public void shareTweet(TweetsUserModelView tweetsModel) {

        String share = tweetsModel.getProfile().getFullName()+" (@"+tweetsModel.getProfile().getUserName()+")\n"
                +tweetsModel.getTweets().getTweetOriginal().getTweetsContent();
        mView.shareTweet( share );
    }

    @Override
    public void reportTweet(Tweets tweet) {
        List<String> lst ;
        if (tweet.getReportedSpamsIDs() == null)
            lst = new ArrayList<>();
        else
            lst = tweet.getReportedSpamsIDs();

        // Each user counts only once toward the spam threshold.
        if (!lst.contains(mProfile.getUserID()))
            lst.add(mProfile.getUserID());
        if (lst.size() >= Utils.NUMBER_OF_SPAM)
        {
            tweetsRepo.deleteTweet(tweet);
            deleteReportedTweetFromFollowersTimeTline(tweet.getTweetOriginal().getTweetsID() ,tweet.getTweetOriginal().getUserID() );
            deleteReportedTweetFromUserTimeLine(tweet);
        }else{
            tweet.setReportedSpamsIDs(lst);
            tweetsRepo.updateTweet(tweet);
            deleteReportedTweetFromUserTimeLine(tweet);
        }
    }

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
                List<String> strings;
                if (profile.getTweetsTimeLine() == null)
                    strings = new ArrayList<>();
                else
                    strings = profile.getTweetsTimeLine();
                for(String str : strings) {
                    if (str.equalsIgnoreCase(tweetID)) {
                        strings.remove(str);
                        break;
                    }
                }
                profile.setTweetsTimeLine(strings);
                userRepo.UpdateTimeLineTweets(strings,profile.getUserID() , updateTimeLineObserver);
                updateTimeline += 1;

            }

            @Override
            public void onError(Throwable e) {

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
                List<String> strings = profile.getLstOfUserTweets() == null ? new ArrayList<String>() : profile.getLstOfUserTweets();
                for (String str : strings)
                {
                    if (str.equalsIgnoreCase(tweetID)) {
                        strings.remove(str);
                        break;
                    }
                }

                    profile.setLstOfUserTweets(strings);
                    List<String> TweetsTimeline = profile.getTweetsTimeLine() == null ? new ArrayList<String>() : profile.getTweetsTimeLine();
                    for (String str1 : TweetsTimeline)
                    {
                        if (str1.equalsIgnoreCase(tweetID)) {
                            TweetsTimeline.remove(str1);
                            break;
                        }

                    }
                    profile.setTweetsTimeLine(TweetsTimeline);
                    userRepo.updateUserTweetsAndTimeLineTweets(strings,TweetsTimeline ,profile.getUserID());

                    if (profile.getLstOfFollowers() != null)
                    {
                        reportedAuthorFollowers = profile.getLstOfFollowers().size();
                        for (String str2 : profile.getLstOfFollowers()) {
                            userRepo.checkIsUserHasProfile(str2, updateFollowersProfile);
                        }
                    }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
    private void deleteReportedTweetFromUserTimeLine(Tweets tweets)

    {
        List<String> lst ;
        if(mProfile.getTweetsTimeLine() == null)
            lst = new ArrayList<>();
        else
            lst = mProfile.getTweetsTimeLine();

        for (String str : lst) {
            if (str.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())) {
                lst.remove(str);
                break;
            }

        }
        mProfile.setTweetsTimeLine(lst);

        userRepo.UpdateTimeLineTweets(lst , mProfile.getUserID(), new DisposableObserver() {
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
    private void getChartsAPI(final String currencyTitle  )
    {
        mDisposable.add(mCloud.getExChangeRate(currencyTitle.substring(0,3) ,
                currencyTitle.substring(3) , "YOUR_API_KEY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ExChangeRate>() {
                    @Override
                    public void onNext(ExChangeRate exChangeRate) {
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
        mView.showCommentsFragment(tweetUserModel , mProfile);
    }
}
