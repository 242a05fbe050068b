/*
 * Drives a news feed screen: it loads the signed-in user's timeline in pages, turns each tweet ID
 * into a tweet, its author's profile and, for retweets, the retweeter's profile, mixes in ad rows,
 * and hands the rows to the view. setUserProfile must run first, because it sets myProfile and
 * creates the shared lists that every loading callback appends to; each reload starts again from
 * there. Posting and spam reporting send a timeline write to each follower and count the
 * completions in one shared counter before reloading. Likes, saves, sharing, search and navigation
 * are short calls to the repositories or the view.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.util.Log;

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

public class NewsfeedPresenter implements NewsfeedContract.Presenter {

    /**
     * Counts the tweets taken into a page when paging continues past the saved index. It is reset
     * to 0 after each page, and the page stops once it reaches 5.
     */
    int pageItemCount =0;
    NewsfeedContract.View mView;
    private UserProfile myProfile;
    AddTweetsDataSource tweetsRepo;
    UserDataSource userDataRepo;
    CompositeDisposable mDisposable;
    /**
     * IDs of the tweets in the page being loaded. Its size is the target count that the tweet and
     * author callbacks wait for, and the IDs of tweets that no longer exist are removed from it.
     */
    private List<String> lstOfTweetsIDs;
    /**
     * Author profiles received for the current page; when its size matches lstOfTweetsIDs, the
     * rows can be completed.
     */
    private List<UserProfile> users;
    /**
     * Retweeter profiles received for the current page, compared by size with listOfRetweetsIDs.
     */
    private List<UserProfile> retweetedUsers;
    /**
     * Rows handed to the view: tweet rows have type 0 and ad rows have type 1.
     */
    private List<TweetsUserModelView> tweetsUserModels;
    /**
     * Raw results of the tweet lookups for the current page, including entries that have no
     * original tweet.
     */
    private List<Tweets> lstOfTweets;
    /**
     * Holds the Tweets objects of the retweet rows rather than IDs; its size is the count that the
     * retweeter lookups wait for.
     */
    private List<Tweets> listOfRetweetsIDs;
    /**
     * Key of the tweet just inserted, kept here so the follower callbacks started later can
     * prepend it.
     */
    private String tweetKey;
    /**
     * Counts follower timelines written, from 0 at each post or report. It is compared with the
     * follower count to decide when every follower write has completed.
     */
    private int updateTimeline =0;
    /**
     * Follower count of the author of a tweet reported past the spam threshold: the follower
     * timelines that report has to update.
     */
    private int reportedAuthorFollowers =0;

    public NewsfeedPresenter(NewsfeedContract.View mView, AddTweetsDataSource tweetsRepo, UserDataSource userDataRepo){
        this.mView = mView;
        this.tweetsRepo = tweetsRepo;
        this.userDataRepo = userDataRepo;
        mDisposable = new CompositeDisposable();
        // Registering with the view lets the view call back into this presenter.
        mView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {
        mDisposable.clear();
    }

    @Override
    public void start() {
        // Feed loading does not begin here; it begins in setUserProfile.
        mView.getUserData();
    }

    @Override
    public void setUserProfile(UserProfile myProfile) {
        // Every reload comes through here, including those after posting, reporting or removing,
        // so all feed lists are replaced before getMyTweets refills them.
        this.myProfile = myProfile;
        lstOfTweetsIDs = new ArrayList<>();
        listOfRetweetsIDs = new ArrayList<>();
        lstOfTweets = new ArrayList<>();
        users = new ArrayList<>();
        retweetedUsers = new ArrayList<>();
        tweetsUserModels = new ArrayList<>();

        mView.showProgressDialog();
        getMyTweets();
    }

    @Override
    public void getMyTweets() {

        // Without a profile or user ID there is nothing to load, so only the progress dialog is
        // dismissed.
        if (myProfile != null && myProfile.getUserID() != null){
            // The profile is read again from the repository, and paging uses that stored timeline
            // rather than the timeline in myProfile.
            userDataRepo.checkIsUserHasProfile(myProfile.getUserID(), new DisposableObserver<UserProfile>() {
                @Override
                public void onNext(UserProfile userProfile) {
                    mView.hideProgressDialog();
                    if (userProfile.getTweetsTimeLine() != null){

                        // Clearing before paging lets the count checks in the callbacks compare
                        // only against this page.
                        lstOfTweetsIDs.clear();
                        lstOfTweets.clear();
                        listOfRetweetsIDs.clear();
                        users.clear();
                        retweetedUsers.clear();
                        tweetsUserModels.clear();

                        // loads the time line in pages of 5 tweets, continuing after Utils.LAST_TIMELINE_ELEMENT_INDEX
                        for (int i = 0; i < userProfile.getTweetsTimeLine().size(); i++){
                            if (userProfile.getTweetsTimeLine().get(i) != null){
                                // With the shared index at 0, positions 0 to 4 are fetched. At i =
                                // 5 the index becomes 4 (0 + 5 - 1), the position of the last
                                // fetched item. A timeline of only 3 entries instead sets the
                                // index to its size, 3, at i = 2.
                                if (Utils.LAST_TIMELINE_ELEMENT_INDEX == 0){
                                    if (i >= 5){
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX = Utils.LAST_TIMELINE_ELEMENT_INDEX + 5;
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX = Utils.LAST_TIMELINE_ELEMENT_INDEX -1;
                                        break;
                                    }
                                    if ( i == userProfile.getTweetsTimeLine().size()-1){
                                        Utils.LAST_TIMELINE_ELEMENT_INDEX = userProfile.getTweetsTimeLine().size();
                                    }
                                    lstOfTweetsIDs.add(userProfile.getTweetsTimeLine().get(i));
                                    Log.d("TweetsPagination" , "ID: "+userProfile.getTweetsTimeLine().get(i));
                                    getTweetsDetails(userProfile.getTweetsTimeLine().get(i));
                                }else{
                                    // Later pages fetch the positions after the saved index. From
                                    // index 4, positions 5 to 9 are fetched and counted by
                                    // pageItemCount, and at i = 10 the index moves to 9. Once the
                                    // index equals the timeline size, no position exceeds it and
                                    // nothing is fetched. Null IDs are skipped without counting
                                    // toward a later page, though on the first page they still
                                    // take up one of positions 0 to 4.
                                    if (i > Utils.LAST_TIMELINE_ELEMENT_INDEX) {
                                        if (pageItemCount >= 5){
                                            Utils.LAST_TIMELINE_ELEMENT_INDEX = Utils.LAST_TIMELINE_ELEMENT_INDEX + 5;
                                            break;
                                        }
                                        if (i == userProfile.getTweetsTimeLine().size()-1 ){
                                            Utils.LAST_TIMELINE_ELEMENT_INDEX = userProfile.getTweetsTimeLine().size();
                                        }
                                        pageItemCount ++;
                                        lstOfTweetsIDs.add(userProfile.getTweetsTimeLine().get(i));
                                        Log.d("TweetsPagination" , "ID: "+userProfile.getTweetsTimeLine().get(i));
                                        getTweetsDetails(userProfile.getTweetsTimeLine().get(i));
                                    }
                                }
                            }
                        }
                        // Reset so the next page counts from zero.
                        pageItemCount =0;
                    }
                }
                @Override
                public void onError(Throwable e) {
                    // Permission errors, recognised by their message text, are not shown; the view
                    // shows the message of any other error.
                    if (!e.getMessage().contains("This client does not have permission to perform this operation")
                            && !e.getMessage().contains("Permission denied")){
                        mView.showGetTweetsError(e.getMessage());
                    }
                }
                @Override
                public void onComplete() {

                }
            });
        }else {
            mView.hideProgressDialog();
        }
    }

    /**
     * Called once for each tweet ID of the page. Each call builds its own chain of observers, but
     * all of them read and fill the presenter's shared lists. The count checks therefore pass only
     * in the callback that completes a full set, and that callback moves the page on: tweet
     * lookup, then author lookups, then retweeter lookups, then ad rows and display.
     */
    private void getTweetsDetails(String tweetID){

        DisposableObserver retweetedObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                retweetedUsers.add(userProfile);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Waits until one retweeter profile has arrived for each retweet row; earlier
                // completions do nothing.
                if (listOfRetweetsIDs.size() == retweetedUsers.size()){
                    for (int i=0;i<listOfRetweetsIDs.size();i++){
                        for (TweetsUserModelView tweetsWithProfile : tweetsUserModels ){
                            // Rows are matched by the original tweet ID, compared case-insensitively,
                            // and take the profile of the user looked up for that retweet, whatever
                            // order the lookups completed in. Only rows marked as retweets receive one.
                            if (tweetsWithProfile.getTweets() != null && listOfRetweetsIDs.get(i).getTweetOriginalID().equalsIgnoreCase(tweetsWithProfile.getTweets().getTweetOriginalID())
                                    && tweetsWithProfile.getTweets().isRetweetd()){
                                // The retweeter is the retweetedUserID when it is set, else the
                                // original author, which matches the ID each lookup was started
                                // with in userObserver.
                                String retweeterID = listOfRetweetsIDs.get(i).getRetweetedUserID() != null
                                        ? listOfRetweetsIDs.get(i).getRetweetedUserID() : listOfRetweetsIDs.get(i).getTweetOriginal().getUserID();
                                UserProfile retweeterProfile = Utils.profileOf(retweetedUsers, retweeterID);
                                if (retweeterProfile != null)
                                    tweetsWithProfile.setRetweetedProfile(retweeterProfile); // set user or profile to tweet
                            }
                        }
                    }

                    // With fewer rows than NUMBER_OF_ADS, a single ad row is appended at the end.
                    if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS ){
                        TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                        tweetsWithProfile.setType(1);
                        tweetsUserModels.add(tweetsWithProfile);
                    }else {
                        // Otherwise an ad is inserted wherever (i + 1) is a multiple of
                        // NUMBER_OF_ADS, while the list grows under the loop. With NUMBER_OF_ADS
                        // taken as 3 and 7 rows, ads go in at positions 2, 5 and 8, and the loop
                        // ends at size 10.
                        for (int i=0;i<tweetsUserModels.size();i++){
                            if ((i+1) % Utils.NUMBER_OF_ADS == 0 ){
                                TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                                tweetsWithProfile.setType(1);
                                tweetsUserModels.add(i,tweetsWithProfile);
                            }
                        }
                    }

                    // The rows are shown only after the retweeter profiles are attached.
                    mView.showMyTweets(tweetsUserModels,myProfile.getUserID());

                }
            }
        };

        DisposableObserver userObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                users.add(userProfile);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {

                // Runs only once every tweet in the page has its author profile. Each row takes
                // the profile of its own author, whatever order the profiles arrived in.
                if (lstOfTweetsIDs.size() == users.size() && tweetsUserModels.size() > 0){
                    // Indexing rows by position in lstOfTweetsIDs works because the tweet callback
                    // removed the ID of each tweet it did not turn into a row, so the two lists
                    // have the same length.
                    for (int i=0; i < lstOfTweetsIDs.size(); i++){
                        UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                        if (author != null)
                            tweetsUserModels.get(i).setProfile(author); // set user or profile to tweet

                        // Retweet rows are collected so their retweeters can be looked up next.
                        if (tweetsUserModels.get(i).getTweets() != null && tweetsUserModels.get(i).getTweets().isRetweetd()){
                            listOfRetweetsIDs.add(tweetsUserModels.get(i).getTweets());
                        }
                    }

                    // Retweet rows need another round of lookups, so display waits for
                    // retweetedObserver; without retweets, ads are added and the rows are shown
                    // now.
                    if (listOfRetweetsIDs.size() > 0){
                        for (Tweets tweets : listOfRetweetsIDs){
                            if (tweets.getRetweetedUserID()!= null){
                                // Every lookup shares retweetedObserver, so its profiles
                                // accumulate in retweetedUsers.
                                userDataRepo.checkIsUserHasProfile(tweets.getRetweetedUserID(), retweetedObserver);
                            }else {
                                userDataRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(), retweetedObserver);
                            }
                        }
                    }else {

                        // The same ad placement as in the retweet path, so both paths end with the
                        // same row layout.
                        if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS ){
                            TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                            tweetsWithProfile.setType(1);
                            tweetsUserModels.add(tweetsWithProfile);
                        }else {
                            for (int i=0;i<tweetsUserModels.size();i++){
                                if ((i+1) % Utils.NUMBER_OF_ADS == 0 ){
                                    TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                                    tweetsWithProfile.setType(1);
                                    tweetsUserModels.add(i,tweetsWithProfile);
                                }
                            }
                        }

                        mView.showMyTweets(tweetsUserModels,myProfile.getUserID());
                    }
                }
            }
        };

        DisposableObserver tweetsObserver = new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweets) {
                lstOfTweets.add(tweets);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {

                // handling removing deleted tweets from the users time line
                if (lstOfTweetsIDs.size() == lstOfTweets.size()){
                    // i counts from 1 for the tweet being examined, and the removal index below
                    // relies on that.
                    int i = 0;
                    for (Tweets tweets : lstOfTweets){
                        i++;
                        if (tweets != null && tweets.getTweetOriginal() != null){
                            TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                            tweetsWithProfile.setTweets(tweets);
                            tweetsWithProfile.setType(0);
                            tweetsUserModels.add(tweetsWithProfile);
                            // The row is created before its author is known; userObserver later
                            // fills in the profile by position.
                            userDataRepo.checkIsUserHasProfile(tweets.getTweetOriginal().getUserID(),userObserver);
                        }else {
                            // The position is counted from the end, since earlier removals shrink the list.
                            lstOfTweetsIDs.remove(lstOfTweetsIDs.size() - lstOfTweets.size() + i - 1);
                        }
                    }
                    // The dialog closes once the tweets are in, before the author profiles arrive.
                    mView.hideProgressDialog();
                }
            }
        };

        DisposableObserver lstObserver = new DisposableObserver<List<String>>() {
            @Override
            public void onNext(List<String> list) {
                if (list != null){
                    lstOfTweetsIDs = list;
                    for (String id : list){
                        if (id != null){
                            tweetsRepo.getTweetsByID(id,tweetsObserver);
                        }
                    }
                }else{

                    if (tweetsUserModels.size() < Utils.NUMBER_OF_ADS ){
                        TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                        tweetsWithProfile.setType(1);
                        tweetsUserModels.add(tweetsWithProfile);
                    }else {
                        for (int i=0;i<tweetsUserModels.size();i++){
                            if ((i+1) % Utils.NUMBER_OF_ADS == 0 ){
                                TweetsUserModelView tweetsWithProfile = new TweetsUserModelView();
                                tweetsWithProfile.setType(1);
                                tweetsUserModels.add(i,tweetsWithProfile);
                            }
                        }
                    }

                    mView.showMyTweets(tweetsUserModels,myProfile.getUserID());
                    mView.hideProgressDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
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

        // Starts this ID's chain; tweetsObserver receives the result.
        tweetsRepo.getTweetsByID(tweetID, tweetsObserver);
    }

    @Override
    public void addTweetLike(Tweets tweets) {
        // The tweet is written as given; nothing here changes it, so the like has to be on the
        // object already.
        tweetsRepo.updateTweet(tweets);
    }

    @Override
    public void shareTweet(TweetsUserModelView tweetsWithProfile) {
        String tweetContent = "";
        // Builds, for example, "Jane Roe (@jroe)" followed by a newline and the original tweet's
        // text.
        tweetContent = tweetContent + tweetsWithProfile.getProfile().getFullName()+
                " (" + "@" + tweetsWithProfile.getProfile().getUserName()+")" +"\n"
                + tweetsWithProfile.getTweets().getTweetOriginal().getTweetsContent();
        mView.sharetTweet(tweetContent);
    }

    @Override
    public void saveTweet(Tweets tweets) {

        List<String> savedPosts;

        // A profile with no saved list starts with a new empty one.
        if (myProfile.getSavedPosts() == null){
            savedPosts = new ArrayList<>();
        }else {
            savedPosts = myProfile.getSavedPosts();
        }

        // The ID is compared case-insensitively, and an already saved tweet ends the call with no
        // write and no message.
        for (String post : savedPosts ){
            if (post.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())){
                return;
            }
        }
        savedPosts.add(tweets.getTweetOriginal().getTweetsID());
        // The profile is updated locally before the write, so the saved state shows at once.
        myProfile.setSavedPosts(savedPosts);

        userDataRepo.updateSavePosts(savedPosts, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the ID is removed from the profile's saved list to undo the local
                // add, and the view gets the error through retweetError.
                myProfile.getSavedPosts().remove(tweets.getTweetOriginal().getTweetsID());
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.tweetSavedSuccessfully();
            }
        });

    }

    @Override
    public void dislikeTweet(Tweets tweets) {
        tweetsRepo.updateTweet(tweets);
    }

    @Override
    public void removeTweetFromTimeLine(TweetsUserModelView tweetsWithProfile) {
        List<String> lstOfTimeLineTweets = myProfile.getTweetsTimeLine();
        for (String tweet : lstOfTimeLineTweets){
            if (tweet.equalsIgnoreCase(tweetsWithProfile.getTweets().getTweetOriginal().getTweetsID())){
                // The loop stops right after the removal: continuing a for-each loop over a list
                // changed inside it typically fails with ConcurrentModificationException. Only the
                // first case-insensitive match is removed.
                lstOfTimeLineTweets.remove(tweet);
                break;
            }
        }
        myProfile.setTweetsTimeLine(lstOfTimeLineTweets);

        // Write errors are ignored; on success the view is told, and the feed reloads from scratch
        // through setUserProfile.
        userDataRepo.UpdateTimeLineTweets(lstOfTimeLineTweets, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                mView.tweetDisLiked();
                setUserProfile(myProfile);
            }
        });


    }

    @Override
    public void reportTweet(Tweets tweets) {

        // Each report appends the reporter's user ID; each user counts only once.
        List<String> spams;
        if (tweets.getReportedSpamsIDs() == null){
            spams = new ArrayList<>();
        }else {
            spams = tweets.getReportedSpamsIDs();
        }

        // adding new spam

        if (!spams.contains(myProfile.getUserID())){
            spams.add(myProfile.getUserID());
        }

        // At the threshold the tweet itself is deleted and removed from the author's and
        // followers' timelines as well as the reporter's. Below it, only the updated spam list is
        // saved and the tweet leaves the reporter's timeline.
        if (spams.size() >= Utils.NUMBER_OF_SPAM){
            tweetsRepo.deleteTweet(tweets);
            deleteReportedTweetFromFollowersTimeTline(tweets.getTweetOriginal().getTweetsID(), tweets.getTweetOriginal().getUserID());
            deleteReportedTweetFromUserTimeLine(tweets);
        }else {
            tweets.setReportedSpamsIDs(spams);
            tweetsRepo.updateTweet(tweets);
            deleteReportedTweetFromUserTimeLine(tweets);
        }
    }

    /**
     * A missing timeline is taken as empty. The first case-insensitive match is removed, the
     * result is saved, and the feed reloads once the write completes.
     */
    private void deleteReportedTweetFromUserTimeLine(Tweets tweets) {
        List<String> lstOfTimeLineTweets;

        if (myProfile.getTweetsTimeLine() == null){
            lstOfTimeLineTweets = new ArrayList<>();
        }else {
            lstOfTimeLineTweets = myProfile.getTweetsTimeLine();
        }

        for (String tweetID : lstOfTimeLineTweets){
            if (tweetID.equalsIgnoreCase(tweets.getTweetOriginal().getTweetsID())){
                lstOfTimeLineTweets.remove(tweetID);
                break;
            }
        }

        myProfile.setTweetsTimeLine(lstOfTimeLineTweets);

        userDataRepo.UpdateTimeLineTweets(lstOfTimeLineTweets, myProfile.getUserID(), new DisposableObserver() {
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
        });
    }

    /**
     * Removes a reported tweet from its author's own tweet list and timeline, then from each
     * follower's timeline. The reporter's feed reloads once updateTimeline equals the author's
     * follower count.
     */
    private void deleteReportedTweetFromFollowersTimeTline(String tweetID, String userID) {

        // Shared by every follower write. For example, with 3 followers, the third completion
        // brings updateTimeline to 3, resets it to 0, tells the view and reloads. A failed write
        // is not counted, so after an error this path does not reach the reload.
        DisposableObserver updateTimeLineObserver =new DisposableObserver() {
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

                updateTimeline++;
                if(updateTimeline == reportedAuthorFollowers){
                    updateTimeline = 0;
                    mView.tweetReported();
                    setUserProfile(myProfile);
                }
            }
        };

        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (userProfile == null) {
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> tweetsIDs ;
                if (userProfile.getTweetsTimeLine() == null){
                    tweetsIDs = new ArrayList<>();
                }else {
                    tweetsIDs = userProfile.getTweetsTimeLine();
                }

                // Only the first matching ID is removed, and the loop stops so it does not keep
                // iterating a list it has changed.
                for (String tweetsID : tweetsIDs){
                    if (tweetsID.equalsIgnoreCase(tweetID)){
                        tweetsIDs.remove(tweetsID);
                        break;
                    }
                }

                userProfile.setTweetsTimeLine(tweetsIDs);
                // Each follower write reports to the same observer, so the completions add up in
                // updateTimeline.
                userDataRepo.UpdateTimeLineTweets(tweetsIDs,userProfile.getUserID(),updateTimeLineObserver);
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

        DisposableObserver updateTweetsOriginalUser = new DisposableObserver() {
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

        // The counter is reset before any follower callback can run.
        updateTimeline = 0;
        userDataRepo.checkIsUserHasProfile(userID, new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                    // A missing list (its last tweet already removed) is taken as empty.
                    List<String> tweetsIDs = userProfile.getLstOfUserTweets() == null ? new ArrayList<String>() : userProfile.getLstOfUserTweets();
                    for (String tweetsID : tweetsIDs){
                        if (tweetsID.equalsIgnoreCase(tweetID)){
                            tweetsIDs.remove(tweetsID); break;
                        }
                    }
                        userProfile.setLstOfUserTweets(tweetsIDs);

                        List<String> tiemLineTweetsIDs = userProfile.getTweetsTimeLine() == null ? new ArrayList<String>() : userProfile.getTweetsTimeLine();
                        for (String timeLineTweet : tiemLineTweetsIDs){
                            if (timeLineTweet.equalsIgnoreCase(tweetID)){
                                tiemLineTweetsIDs.remove(timeLineTweet);break;
                            }
                        }
                        userProfile.setTweetsTimeLine(tiemLineTweetsIDs);
                        // The author's lists are written without an observer, and the follower
                        // updates start without waiting for this write.
                        userDataRepo.updateUserTweetsAndTimeLineTweets(tweetsIDs,tiemLineTweetsIDs,userProfile.getUserID());

                        if (userProfile.getLstOfFollowers() != null){
                            // The target is set before the lookups begin, so each completion is
                            // compared against it. A follower list that is present but empty sets
                            // it to 0 and starts no lookups, so this path does not call
                            // tweetReported; the reporter-timeline update still does.
                            reportedAuthorFollowers = userProfile.getLstOfFollowers().size();
                            for (String followerID : userProfile.getLstOfFollowers()){
                                userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                            }
                        }else{
                            // An author with no follower list ends the report here.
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
        });
    }


    @Override
    public void insertNewTweet(Tweets tweets) {

        // Completions are compared with the size of myProfile's follower list at the time each one
        // arrives.
        DisposableObserver updateTimeLineObserver =new DisposableObserver() {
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

                updateTimeline++;
                if(updateTimeline == myProfile.getLstOfFollowers().size()){
                    updateTimeline = 0;
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    setUserProfile(myProfile);
                }
            }
        };

        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (userProfile == null) {
                    updateTimeLineObserver.onComplete();
                    return;
                }
                List<String> tweetsIDs ;
                if (userProfile.getTweetsTimeLine() == null){
                    tweetsIDs = new ArrayList<>();
                }else {
                    tweetsIDs = userProfile.getTweetsTimeLine();
                }
                // The new key goes first, so followers see it at position 0, where paging starts.
                tweetsIDs.add(0,tweetKey);
                userProfile.setTweetsTimeLine(tweetsIDs);
                userDataRepo.UpdateTimeLineTweets(tweetsIDs,userProfile.getUserID(),updateTimeLineObserver);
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

        DisposableObserver updateTweetsOriginalUser = new DisposableObserver() {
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
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()){
                    for (String followerID : myProfile.getLstOfFollowers()){
                        userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                }else{
                    mView.hideProgressDialog();
                    mView.addTweetsSuccessfully();
                    setUserProfile(myProfile);
                }
            }
        };

        DisposableObserver tweetKeyObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String key) {
                // Stored in the field because the follower callbacks that run later read it from
                // there.
                tweetKey = key;
                List<String> uploadedTweets ;
                List<String> tiemlineTweets ;


                if (myProfile.getLstOfUserTweets() == null){
                    uploadedTweets = new ArrayList<>();
                }else {
                    uploadedTweets =  myProfile.getLstOfUserTweets();
                }

                // Prepended to both the user's own tweets and their timeline, so the new tweet
                // leads both lists.
                uploadedTweets.add(0,tweetKey);
                myProfile.setLstOfUserTweets(uploadedTweets);

                if (myProfile.getTweetsTimeLine() == null){
                    tiemlineTweets = new ArrayList<>();
                }else {
                    tiemlineTweets =  myProfile.getTweetsTimeLine();
                }

                tiemlineTweets.add(0,tweetKey);
                myProfile.setTweetsTimeLine(tiemlineTweets);

                // This write has no observer; the follower fan-out below does not wait for it.
                userDataRepo.updateUserTweetsAndTimeLineTweets(uploadedTweets,tiemlineTweets,myProfile.getUserID());

                // Each follower's profile is read and its timeline updated. With no followers,
                // posting finishes at once and the feed reloads.
                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()){
                    for (String followerID : myProfile.getLstOfFollowers()){
                        userDataRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }
                }else{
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

        mView.showProgressDialog();
        // The counter is reset before the insert, so no count left from an earlier post or report
        // carries over.
        updateTimeline = 0;
        tweetsRepo.inserNewTweet(tweets,tweetKeyObserver);
    }

    @Override
    public void editSearchClicked() {
        mView.showSearchScreen(myProfile);
    }

    @Override
    public void showSearchHashTagFragment(String hasTagTitle) {
        mView.showProgressDialog();
        // The dialog is dismissed on emission, on error and on completion, so it closes whichever
        // callback arrives.
        tweetsRepo.getHashTagTitle(hasTagTitle, new DisposableObserver<HashTagTitle>() {
            @Override
            public void onNext(HashTagTitle hashTagTitle) {
                mView.hideProgressDialog();
                mView.showTrendsTweetsFragment(hashTagTitle.getTitle(),hashTagTitle.getHasTagID(),myProfile);
            }

            @Override
            public void onError(Throwable e) {
                mView.hideProgressDialog();
                mView.showGetTweetsError(e.getMessage());
            }

            @Override
            public void onComplete() {
                mView.hideProgressDialog();
            }
        });
    }

    @Override
    public void showProfilePost(String userID) {
        // Matching is case-insensitive; the user's own ID opens their profile, and any other ID
        // opens that user's profile.
        if (!myProfile.getUserID().equalsIgnoreCase(userID)){
            mView.showOtherProfile(userID,myProfile);
        }else {
            mView.showMyProfile(myProfile);
        }
    }

    @Override
    public void mentionClicked(String profileUserName) {
        // The username is resolved to a user ID first; an unknown name, a missing ID or an error
        // opens nothing.
        userDataRepo.checkIsUserNameExists(profileUserName, new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {
                if (userNames != null){
                    if (userNames.getUserID() != null){
                        showProfilePost(userNames.getUserID());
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

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsWithProfile) {
        mView.showCommentsFragment(tweetsWithProfile,myProfile);
    }

    @Override
    public void addTweetsClciked() {
        mView.showAddTweetsFragment(myProfile);
    }

}
