/*
 * Presenter for a single tweet's detail screen. setTweetData stores the tweet model, the viewer's
 * id and the viewer's profile, then fills the view. Each user action (comment, like or unlike,
 * save, share, report, repost a comment, open a mention or hashtag) then mutates that same held
 * model in place and writes the whole Tweets record back through the tweets repository. A retweet
 * record keeps its own counts, likes and comments at top level, while an original keeps them on
 * tweetOriginal, so every mutating method chooses its branch by isRetweetd. Reporting and
 * reposting fan out asynchronous writes over follower profiles and share the updateTimeline
 * counter to tell the view when every follower write has completed.
 */
package com.aldedor.cryptoertalk.comments;

import android.text.TextUtils;
import android.util.Log;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetOriginal;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.ServerValue;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class CommentsPresenter implements CommentsContract.Presenter {

    private CommentsContract.View mView;
    private AddTweetsDataSource tweetsRepo;
    private WatchListDataSource watchListRepo;
    private UserDataSource userRepo;
    /**
     * The tweet on screen, set by setTweetData. Every action reads and mutates it directly, so
     * setTweetData must have run with a non-null model first.
     */
    private TweetsUserModelView tweetModel;
    /**
     * The new original built by insertTweet, kept as a field so its insert observer can copy that
     * tweetOriginal into the retweet record it creates next.
     */
    private Tweets tweets;
    private CompositeDisposable mDisposable;
    /**
     * The signed-in user's profile. Its saved-post, timeline and own-tweet lists are changed in
     * memory as well as in storage, so later calls on this screen see the changes.
     */
    private UserProfile myProfile;
    /**
     * The viewer's id. Like lists are matched against it ignoring case, and it is compared with
     * the author's id to skip notifying users about their own actions.
     */
    private String profileID;
    /**
     * Counts completed follower timeline writes during a report or repost fan-out. It is reset to
     * 0 before each fan-out starts and again when its target is reached.
     */
    private int updateTimeline = 0;
    /**
     * Follower count of the author of a tweet reported past the spam threshold: the follower
     * timelines that report has to update.
     */
    private int reportedAuthorFollowers = 0;
    /**
     * Key of the latest inserted record. It first holds the new original's key, then
     * updateMyProileTweets overwrites it with the retweet record's key, which is the key pushed
     * onto timelines.
     */
    private String tweetKey;
    /**
     * Watch-list currencies collected for the hashtag fallback in showSearchHashTagFragment;
     * cleared before each load so repeated lookups don't pile up.
     */
    private List<WatchListCurrencies> currencies = new ArrayList<>();

    /**
     * Registers itself with the view through setPresenter, so the view holds a reference back as
     * soon as the presenter is built.
     */
    public CommentsPresenter(CommentsContract.View mView, AddTweetsDataSource tweetsRepo,
                             UserDataSource userRepo, WatchListDataSource watchListRepo) {

        this.mView = mView;
        this.tweetsRepo = tweetsRepo;
        this.userRepo = userRepo;
        this.watchListRepo = watchListRepo;
        mDisposable = new CompositeDisposable();
        mView.setPresenter(this);
    }

    /**
     * Asks the view for its tweet data; the view answers by calling setTweetData with the model,
     * its profile id and its profile.
     */
    @Override
    public void start() {

        mView.getTweetData();
    }

    /**
     * Stores the three inputs for the action methods, then renders the tweet. Counts reach the
     * view only when positive, so a tweet with 0 likes leaves the view's likes label as it was. A
     * null model renders nothing and leaves the fields null.
     */
    @Override
    public void setTweetData(TweetsUserModelView tweetModel, String profileID, UserProfile myProfile) {

        this.tweetModel = tweetModel;
        this.profileID = profileID;
        this.myProfile = myProfile;

        if (this.tweetModel != null) {

            // Content is shown only when the record carries an original; the branches below
            // dereference tweetOriginal without this check.
            if (this.tweetModel.getTweets() != null && tweetModel.getTweets().getTweetOriginal() != null) {

                mView.showTweetComment(this.tweetModel.getTweets().getTweetOriginal().getTweetsContent());
            }


            // getProfile() is dereferenced here and below without a null check, so the model must
            // carry the author's profile.
            if (this.tweetModel.getProfile().getImageURL() != null) {

                mView.showImageProfile(this.tweetModel.getProfile().getImageURL());
            }


            // An original reads its counts and lists from tweetOriginal. A retweet reads them from
            // the top-level record, which has no retweet count to show.
            if (!this.tweetModel.getTweets().isRetweetd()) {

                if (this.tweetModel.getTweets().getTweetOriginal().getNumberOfLikes() > 0) {

                    mView.showNumberOfLikes(String.valueOf(this.tweetModel.getTweets().getTweetOriginal().getNumberOfLikes()));
                }

                if (this.tweetModel.getTweets().getTweetOriginal().getNumberOfRetweets() > 0) {

                    mView.showNumberOfRetweets(String.valueOf(this.tweetModel.getTweets().getTweetOriginal().getNumberOfRetweets()));
                }

                if (this.tweetModel.getTweets().getTweetOriginal().getNumberOfComments() > 0) {

                    mView.showNumberOfComments(String.valueOf(this.tweetModel.getTweets().getTweetOriginal().getNumberOfComments()));
                }

                mView.showTweetTime(Utils.getTweetTime(tweetModel.getTweets().getTweetOriginal().getCreationTime().toString()));
                mView.showProfileName(tweetModel.getProfile().getFullName());

                // Zero likes means "not liked" without scanning. Otherwise each non-matching id
                // sets false and a match sets true and stops, so the final state is true only if
                // profileID equals some id ignoring case. For example, with likes [a, B] and
                // profileID "b" the view gets false, then true. A positive count with a null or
                // empty list sends no like state at all.
                if (this.tweetModel.getTweets().getTweetOriginal().getNumberOfLikes() == 0) {

                    mView.showIsLiked(false);

                } else if (this.tweetModel.getTweets().getTweetOriginal().getLikesProfileIDsList() != null && this.tweetModel.getTweets().getTweetOriginal().getLikesProfileIDsList().size() > 0) {

                    for (String s : tweetModel.getTweets().getTweetOriginal().getLikesProfileIDsList()) {

                        if (profileID.equalsIgnoreCase(s)) {

                            mView.showIsLiked(true);
                            break;

                        } else {

                            mView.showIsLiked(false);
                        }
                    }
                }

                mView.showListOfComments(this.tweetModel.getTweets().getTweetOriginal().getLstOfComments());

            } else {

                // Marks the screen as a retweet. The name shown via setRetweetedBy is the
                // retweeter's, while showProfileName below still shows the model's profile.
                mView.showIsRetweeted();
                // A retweeter without a profile adds no name.
                mView.setRetweetedBy(tweetModel.getRetweetedProfile() != null ? tweetModel.getRetweetedProfile().getFullName() : "");

                if (this.tweetModel.getTweets().getNumberOfLikes() > 0) {

                    mView.showNumberOfLikes(String.valueOf(this.tweetModel.getTweets().getNumberOfLikes()));
                }

                if (this.tweetModel.getTweets().getNumberOfComments() > 0) {

                    mView.showNumberOfComments(String.valueOf(this.tweetModel.getTweets().getNumberOfComments()));
                }

                mView.showTweetTime(Utils.getTweetTime(tweetModel.getTweets().getCreationTime().toString()));
                mView.showProfileName(tweetModel.getProfile().getFullName());

                // Same like-state rule as the original branch, applied to the retweet's own like
                // list and count.
                if (this.tweetModel.getTweets().getNumberOfLikes() == 0) {

                    mView.showIsLiked(false);

                } else if (this.tweetModel.getTweets().getLstOfLilkes() != null && this.tweetModel.getTweets().getLstOfLilkes().size() > 0) {

                    for (String s : tweetModel.getTweets().getLstOfLilkes()) {

                        if (profileID.equalsIgnoreCase(s)) {

                            mView.showIsLiked(true);
                            break;

                        } else {

                            mView.showIsLiked(false);
                        }
                    }
                }

                mView.showListOfComments(this.tweetModel.getTweets().getLstOfComments());
            }


            // Media always comes from tweetOriginal, for retweets too. A video path takes
            // precedence, so images are shown only when no video path is set.
            if (tweetModel.getTweets().getTweetOriginal().isContainsMedia()) {

                if (tweetModel.getTweets().getTweetOriginal().getVideoPath() != null) {

                    mView.showTweetVideo(tweetModel.getTweets().getTweetOriginal().getVideoPath());

                } else if (tweetModel.getTweets().getTweetOriginal().getImagesPath() != null) {

                    mView.showTweetImages(tweetModel.getTweets().getTweetOriginal().getImagesPath());
                }
            }
        }
    }

    /**
     * Builds a comment from the viewer's profile and puts it at the head of the list the screen
     * shows. The matching count then rises by one, the record is stored, the view is refreshed and
     * the author is notified. Null or empty content does nothing; whitespace-only text is
     * accepted.
     */
    @Override
    public void addComment(String content) {

        if (content != null && !content.isEmpty()) {

            Comment comment = new Comment();
            comment.setCommentContent(content);
            comment.setCommentProfileImg(myProfile.getImageURL());
            comment.setCommentProfileName(myProfile.getFullName());
            // ServerValue.TIMESTAMP is a Firebase placeholder that the server replaces with its
            // own time on write, so the local comment holds the placeholder rather than a number
            // until the data is reloaded.
            comment.setCreationTime(ServerValue.TIMESTAMP);
            comment.setCommentProfileID(myProfile.getUserID());

            List<Comment> list;
            // A retweet keeps its comments on the record's top level, where setTweetData and the
            // feed read them; an original keeps them on tweetOriginal.
            List<Comment> comments = tweetModel.getTweets().isRetweetd() ? tweetModel.getTweets().getLstOfComments() : tweetModel.getTweets().getTweetOriginal().getLstOfComments();

            // A null list is replaced by a new one, which the setter below attaches to the model;
            // an existing list is changed in place.
            if (comments == null) {

                list = new ArrayList<>();

            } else {

                list = comments;
            }

            // Inserting at index 0 keeps comments newest first.
            list.add(0, comment);

            int i;
            if (tweetModel.getTweets().isRetweetd()) {
                tweetModel.getTweets().setLstOfComments(list);
                // The count grows from the stored count, not from the list size. A stored 3
                // becomes 4 even if the list held a different number.
                i = tweetModel.getTweets().getNumberOfComments() + 1;
                tweetModel.getTweets().setNumberOfComments(i);
            } else {
                tweetModel.getTweets().getTweetOriginal().setLstOfComments(list);
                i = tweetModel.getTweets().getTweetOriginal().getNumberOfComments() + 1;
                tweetModel.getTweets().getTweetOriginal().setNumberOfComments(i);
            }

            // The whole Tweets record is written back, so any other unsaved changes on the held
            // model are stored too.
            tweetsRepo.updateTweet(tweetModel.getTweets());
            mView.commentsAdded();
            mView.showNumberOfComments(String.valueOf(i));
            mView.showListOfComments(list);
            mView.hideKeyboard();

            // No notification goes out when viewers comment on their own tweet. TextUtils.equals
            // accepts nulls and compares case-sensitively, unlike the like checks.
            if (!TextUtils.equals(profileID, tweetModel.getProfile().getUserID())) {

                Utils.sendTweetNotification(tweetModel.getProfile().getNotificationsID(), tweetModel, NotificationType.COMMENT.toString());
            }
        }
    }

    /**
     * Appends the viewer's id to the matching like list, adds one to the stored count (for example
     * 4 becomes 5), stores the record, shows the new count and notifies the author unless the
     * viewer is the author.
     */
    @Override
    public void onLikeClicked() {

        List<String> list;
        // A retweet keeps its likes on the record's top level, where setTweetData and the feed
        // read them; an original keeps them on tweetOriginal.
        List<String> likes = tweetModel.getTweets().isRetweetd() ? tweetModel.getTweets().getLstOfLilkes() : tweetModel.getTweets().getTweetOriginal().getLikesProfileIDsList();

        if (likes == null) {

            list = new ArrayList<>();

        } else {

            list = likes;
        }

        list.add(profileID);

        int i;
        if (tweetModel.getTweets().isRetweetd()) {
            tweetModel.getTweets().setLstOfLilkes(list);
            i = tweetModel.getTweets().getNumberOfLikes() + 1;
            tweetModel.getTweets().setNumberOfLikes(i);
        } else {
            tweetModel.getTweets().getTweetOriginal().setLikesProfileIDsList(list);
            i = tweetModel.getTweets().getTweetOriginal().getNumberOfLikes() + 1;
            tweetModel.getTweets().getTweetOriginal().setNumberOfLikes(i);
        }

        tweetsRepo.updateTweet(tweetModel.getTweets());
        mView.showNumberOfLikes(String.valueOf(i));

        if (!TextUtils.equals(profileID, tweetModel.getProfile().getUserID())) {

            Utils.sendTweetNotification(tweetModel.getProfile().getNotificationsID(), tweetModel, NotificationType.LIKE.toString());
        }
    }

    /**
     * Removes the viewer's id from the matching like list, lowers the count, stores the record and
     * shows the result. No notification is sent.
     */
    @Override
    public void onUnlikeClicked() {

        List<String> list;
        // A retweet keeps its likes on the record's top level, where setTweetData and the feed
        // read them; an original keeps them on tweetOriginal.
        List<String> likes = tweetModel.getTweets().isRetweetd() ? tweetModel.getTweets().getLstOfLilkes() : tweetModel.getTweets().getTweetOriginal().getLikesProfileIDsList();

        if (likes == null) {

            list = new ArrayList<>();

        } else {

            list = likes;
        }

        // The count drops by one only when my like was removed, and never below zero.
        boolean removed = list.remove(profileID);

        int i;
        if (tweetModel.getTweets().isRetweetd()) {
            tweetModel.getTweets().setLstOfLilkes(list);
            i = tweetModel.getTweets().getNumberOfLikes();
            if (removed && i > 0)
                i--;
            tweetModel.getTweets().setNumberOfLikes(i);
        } else {
            tweetModel.getTweets().getTweetOriginal().setLikesProfileIDsList(list);
            i = tweetModel.getTweets().getTweetOriginal().getNumberOfLikes();
            if (removed && i > 0)
                i--;
            tweetModel.getTweets().getTweetOriginal().setNumberOfLikes(i);
        }

        // The record is written even when nothing was removed.
        tweetsRepo.updateTweet(tweetModel.getTweets());

        mView.showNumberOfLikes(String.valueOf(i));
    }

    /**
     * Looks the user name up in the user repository and opens that profile only when a user id
     * comes back. Errors and unknown names do nothing, and the viewer's own name also opens
     * through showOtherProfile.
     */
    @Override
    public void mentionClicked(String userName) {

        userRepo.checkIsUserNameExists(userName, new DisposableObserver<UserNames>() {
            @Override
            public void onNext(UserNames userNames) {

                if (userNames != null && userNames.getUserID() != null) {
                    mView.showOtherProfile(userNames.getUserID(), myProfile);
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

    /**
     * Asks the repository for a stored hashtag; each title that arrives opens the trends screen
     * with its title and id. If none arrived by completion, the watch list is loaded, and the raw
     * hashtag opens with a null id when it contains any currency code, ignoring case. For example,
     * "#btcmoon" matches code "BTC". If nothing matches, the screen stays as it is.
     */
    @Override
    public void showSearchHashTagFragment(String hashTag) {

        tweetsRepo.getHashTagTitle(hashTag, new DisposableObserver<HashTagTitle>() {

            // Lets onComplete know whether any title arrived, since only this observer's own state
            // survives between its callbacks.
            HashTagTitle searchHashTag = null;

            @Override
            public void onNext(HashTagTitle value) {

                this.searchHashTag = value;
                mView.showTrendsTweetsFragment(value.getTitle(), value.getHasTagID(), myProfile);

            }

            @Override
            public void onError(Throwable e) {

                // Lookup failures reuse the view's retweetError message display, as the other
                // failure paths in this presenter do.
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                if (searchHashTag == null) {

                    currencies.clear();
                    watchListRepo.getWatchListCurrencies(new DisposableObserver<WatchListCurrencies>() {
                        @Override
                        public void onNext(WatchListCurrencies value) {

                            currencies.add(value);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                            for (WatchListCurrencies currency : currencies) {

                                // A substring test, so the first code contained anywhere in the
                                // hashtag wins and the loop stops after one open.
                                if (hashTag.toLowerCase().contains(currency.getCode().toLowerCase())) {

                                    Log.d("Currency", "isCurrencyExist: true");
                                    mView.showTrendsTweetsFragment(hashTag, null, myProfile);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Compares ids ignoring case; the viewer's own id opens their own profile, any other opens the
     * other-user screen.
     */
    @Override
    public void showProfilePost(String tweetCreatorProfileId) {

        if (!myProfile.getUserID().equalsIgnoreCase(tweetCreatorProfileId)) {

            mView.showOtherProfile(tweetCreatorProfileId, myProfile);

        } else {

            mView.showMyProfile(myProfile);
        }
    }

    /**
     * Adds the original's id to the viewer's saved posts, even when the screen shows a retweet. An
     * id already present, ignoring case, returns without any view callback. The profile is updated
     * in memory before storage, and the view hears tweetSavedSuccessfully only when the write
     * completes.
     */
    @Override
    public void saveTweet() {

        List<String> saveposts;

        if (myProfile.getSavedPosts() == null) {

            saveposts = new ArrayList<>();

        } else {

            saveposts = myProfile.getSavedPosts();
        }

        for (String s : saveposts) {

            if (s.equalsIgnoreCase(tweetModel.getTweets().getTweetOriginal().getTweetsID())) {

                return;
            }
        }

        saveposts.add(tweetModel.getTweets().getTweetOriginal().getTweetsID());

        myProfile.setSavedPosts(saveposts);

        userRepo.updateSavePosts(saveposts, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                // On failure the id is taken back out of the in-memory list, so the profile
                // matches storage again; the stored list itself is not touched.
                myProfile.getSavedPosts().remove(tweetModel.getTweets().getTweetOriginal().getTweetsID());
                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                mView.tweetSavedSuccessfully();
            }
        });
    }

    @Override
    public void shareTweet() {

        String data = tweetModel.getProfile().getFullName() + " (@" + tweetModel.getProfile().getUserName() + ")\n" + tweetModel.getTweets().getTweetOriginal().getTweetsContent();
        mView.sharetTweet(data);
    }

    /**
     * Adds the reporter's id once. When the report list reaches Utils.NUMBER_OF_SPAM entries, the
     * tweet is deleted and removed from its author's lists and the author's followers' timelines.
     * Otherwise the grown list is stored on the tweet. In both cases the tweet leaves the
     * reporter's own timeline. For example, with the threshold at N, N-1 earlier reporters plus
     * this one trigger the delete.
     */
    @Override
    public void reportTweet() {

        List<String> reportsids;
        if (tweetModel.getTweets().getReportedSpamsIDs() == null) {

            reportsids = new ArrayList<>();

        } else {

            reportsids = tweetModel.getTweets().getReportedSpamsIDs();
        }

        // Each user counts only once toward the spam threshold.
        if (!reportsids.contains(myProfile.getUserID())) {
            reportsids.add(myProfile.getUserID());
        }

        // In the delete branch the grown list is only counted, never set on the tweet, because the
        // record itself is deleted.
        if (reportsids.size() >= Utils.NUMBER_OF_SPAM) {

            tweetsRepo.deleteTweet(tweetModel.getTweets());

            deleteReportedTweetFromFollowersTimeTline(tweetModel.getTweets().getTweetOriginal().getTweetsID(), tweetModel.getTweets().getTweetOriginal().getUserID());
            deleteReportedTweetFromUserTimeLine(tweetModel.getTweets());

        } else {

            tweetModel.getTweets().setReportedSpamsIDs(reportsids);

            tweetsRepo.updateTweet(tweetModel.getTweets());
            deleteReportedTweetFromUserTimeLine(tweetModel.getTweets());
        }
    }

    /**
     * Removes the tweet's id, matched ignoring case, from the reporter's timeline and stores the
     * list; tweetReported follows only when that write completes. Storage errors are ignored.
     */
    private void deleteReportedTweetFromUserTimeLine(Tweets value) {

        List<String> timeline;

        if (myProfile.getTweetsTimeLine() == null) {

            timeline = new ArrayList<>();

        } else {

            timeline = myProfile.getTweetsTimeLine();
        }

        // The break right after remove is required: continuing a for-each after a structural
        // removal makes the next iteration throw ConcurrentModificationException. The loops below
        // rely on the same break.
        for (String s : timeline) {

            if (s.equalsIgnoreCase(value.getTweetOriginal().getTweetsID())) {

                timeline.remove(s);
                break;
            }
        }

        myProfile.setTweetsTimeLine(timeline);

        userRepo.UpdateTimeLineTweets(timeline, myProfile.getUserID(), new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

                mView.tweetReported();
            }
        });
    }

    /**
     * Loads the tweet author's profile, removes the tweet from the author's own tweet list and
     * timeline, and stores both. It then loads each follower and removes the id from that
     * follower's timeline. Each completed follower write raises updateTimeline, and tweetReported
     * fires when the count equals the follower total, e.g. on the third completion for 3
     * followers. A follower write that fails reports an error and is not counted.
     */
    private void deleteReportedTweetFromFollowersTimeTline(String tweetID, String userId) {

        // One observer is shared by all follower writes, so its onComplete acts as the progress
        // counter for the whole fan-out.
        DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                updateTimeline++;
                if (updateTimeline == reportedAuthorFollowers) {
                    updateTimeline = 0;
                    mView.tweetReported();
                }
            }
        };

        // Reused for every follower lookup, so each returned profile gets its own timeline edit
        // and write.
        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile value) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (value == null) {
                    updateTimeLineObserver.onComplete();
                    return;
                }

                List<String> timeline;

                if (value.getTweetsTimeLine() == null) {

                    timeline = new ArrayList<>();

                } else {

                    timeline = value.getTweetsTimeLine();
                }

                for (String s : timeline) {

                    if (s.equalsIgnoreCase(tweetID)) {

                        timeline.remove(s);
                        break;
                    }
                }

                value.setTweetsTimeLine(timeline);

                // Each follower's write reports to the shared counter above.
                userRepo.UpdateTimeLineTweets(timeline, value.getUserID(), updateTimeLineObserver);
            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver updateMyProileTimeline = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        // Reset before the lookups start, so a previous fan-out's count can't leak into this one.
        updateTimeline = 0;
        userRepo.checkIsUserHasProfile(userId, new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {

                // A missing list (its last tweet already removed) is taken as empty.
                List<String> userTweetList = profile.getLstOfUserTweets() == null ? new ArrayList<String>() : profile.getLstOfUserTweets();

                for (String s : userTweetList) {

                    if (s.equalsIgnoreCase(tweetID)) {

                        userTweetList.remove(s);
                        break;
                    }
                }

                profile.setLstOfUserTweets(userTweetList);


                List<String> timelineList = profile.getTweetsTimeLine() == null ? new ArrayList<String>() : profile.getTweetsTimeLine();

                for (String tl : timelineList) {

                    if (tl.equalsIgnoreCase(tweetID)) {

                        timelineList.remove(tl);
                        break;
                    }
                }

                profile.setTweetsTimeLine(timelineList);

                // This write has no observer, so its result doesn't affect the progress count or
                // the view.
                userRepo.updateUserTweetsAndTimeLineTweets(userTweetList, timelineList, profile.getUserID());

                if (profile.getLstOfFollowers() != null) {

                    // The target is set before any follower lookup starts, so every completion is
                    // compared against this report's follower total. A non-null but empty follower
                    // list starts no lookups, so this path then sends no tweetReported.
                    reportedAuthorFollowers = profile.getLstOfFollowers().size();
                    for (String followerID : profile.getLstOfFollowers()) {

                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }

                } else {

                    mView.tweetReported();
                }
            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Replaces the matching comment in the shown list with the given one, which carries the
     * changed like data, then stores the whole record. Comments are matched by creation time
     * string, content and profile name, each ignoring case. Only the first match is replaced, and
     * the record is stored even when nothing matched.
     */
    @Override
    public void addLikeComment(Comment comment) {

        List<Comment> comments;
        // The comment is looked up in the list the screen shows: a retweet's own, as in addComment.
        List<Comment> shown = tweetModel.getTweets().isRetweetd() ? tweetModel.getTweets().getLstOfComments() : tweetModel.getTweets().getTweetOriginal().getLstOfComments();
        if (shown == null) {

            comments = new ArrayList<>();

        } else {

            comments = shown;
        }

        for (Comment c : comments) {

            if (c.getCreationTime().toString().equalsIgnoreCase(comment.getCreationTime().toString())
                    && c.getCommentContent().equalsIgnoreCase(comment.getCommentContent())
                    && c.getCommentProfileName().equalsIgnoreCase(comment.getCommentProfileName())) {

                // set replaces an element without changing the list's structure, so the for-each
                // isn't disturbed.
                comments.set(comments.indexOf(c), comment);
                break;
            }
        }

        tweetsRepo.updateTweet(tweetModel.getTweets());
    }

    /**
     * Same matching and replacement as addLikeComment; whether the like was added or removed is
     * carried entirely by the comment passed in.
     */
    @Override
    public void dislikeComment(Comment comment) {

        List<Comment> comments;
        // The comment is looked up in the list the screen shows: a retweet's own, as in addComment.
        List<Comment> shown = tweetModel.getTweets().isRetweetd() ? tweetModel.getTweets().getLstOfComments() : tweetModel.getTweets().getTweetOriginal().getLstOfComments();
        if (shown == null) {

            comments = new ArrayList<>();

        } else {

            comments = shown;
        }

        for (Comment c : comments) {

            if (c.getCreationTime().toString().equalsIgnoreCase(comment.getCreationTime().toString())
                    && c.getCommentContent().equalsIgnoreCase(comment.getCommentContent())
                    && c.getCommentProfileName().equalsIgnoreCase(comment.getCommentProfileName())) {

                comments.set(comments.indexOf(c), comment);
                break;
            }
        }

        tweetsRepo.updateTweet(tweetModel.getTweets());

    }

    /**
     * Turns a comment into a new original authored by the commenter. Once its key arrives, a
     * retweet record by the viewer that points to it is built and handed to insertNewTweet, so two
     * inserts run in sequence.
     */
    @Override
    public void insertTweet(Comment comment) {

        TweetOriginal tweetOriginal = new TweetOriginal();
        tweetOriginal.setTweetsContent(comment.getCommentContent());
        tweetOriginal.setCreationTime(ServerValue.TIMESTAMP);
        tweetOriginal.setUserID(comment.getCommentProfileID());

        tweets = new Tweets();
        tweets.setTweetOriginal(tweetOriginal);

        DisposableObserver observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {

                // Holds the new original's key until insertNewTweet overwrites it with the retweet
                // record's key.
                tweetKey = value;

                Log.d("Insert Tweet", tweetKey);

                Tweets tw = new Tweets();
                tw.setRetweetd(true);
                // The retweet links to its original through tweetOriginalID and also embeds that
                // same TweetOriginal object, so screens can render it without a second lookup.
                tw.setTweetOriginalID(tweetKey);
                tw.setCreationTime(ServerValue.TIMESTAMP);
                tw.setTweetOriginal(tweets.getTweetOriginal());
                tw.setRetweetedUserID(myProfile.getUserID());

                insertNewTweet(tw);

            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        tweetsRepo.inserNewTweet(tweets, observer);
    }

    /**
     * Inserts the retweet record. When its key returns, it goes to the front of the viewer's own
     * tweet list and timeline, both are stored, and then it is pushed to the front of each
     * follower's timeline. A viewer without followers gets addTweetsSuccessfully right away.
     */
    private void insertNewTweet(Tweets tw) {

        DisposableObserver updateTimeLineObserver = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                updateTimeline++;
                // The target is the profile's stored follower count, not the list size. With a
                // stored count of 2, success fires on the second completed follower write.
                if (updateTimeline == myProfile.getNumberOfFollowers()) {
                    updateTimeline = 0;
                    mView.addTweetsSuccessfully();
                }
            }
        };

        DisposableObserver updateFollowersProfile = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile profile) {
                // A follower with no profile gets no write, so it is counted and checked here.
                if (profile == null) {
                    updateTimeLineObserver.onComplete();
                    return;
                }

                List<String> timeline;

                if (profile.getTweetsTimeLine() == null) {

                    timeline = new ArrayList<>();

                } else {

                    timeline = profile.getTweetsTimeLine();
                }

                // Index 0 keeps each follower's timeline newest first.
                timeline.add(0, tweetKey);
                profile.setTweetsTimeLine(timeline);

                userRepo.UpdateTimeLineTweets(timeline, profile.getUserID(), updateTimeLineObserver);
            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver updateMyProileTimeline = new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {

                    for (String followerID : myProfile.getLstOfFollowers()) {

                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }

                } else {

                    mView.addTweetsSuccessfully();
                }
            }
        };

        DisposableObserver updateMyProileTweets = new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {

                // Overwrites the original's key, so followers receive the retweet record's key.
                tweetKey = value;


                List<String> usertweets;

                if (myProfile.getLstOfUserTweets() == null) {

                    usertweets = new ArrayList<>();

                } else {

                    usertweets = myProfile.getLstOfUserTweets();
                }

                usertweets.add(0, tweetKey);
                myProfile.setLstOfUserTweets(usertweets);

                List<String> timeline;

                if (myProfile.getTweetsTimeLine() == null) {

                    timeline = new ArrayList<>();

                } else {

                    timeline = myProfile.getTweetsTimeLine();
                }

                timeline.add(0, tweetKey);
                myProfile.setTweetsTimeLine(timeline);

                // Stored without an observer; only the follower writes below are counted toward
                // success.
                userRepo.updateUserTweetsAndTimeLineTweets(usertweets, timeline, myProfile.getUserID());

                if (myProfile.getLstOfFollowers() != null && !myProfile.getLstOfFollowers().isEmpty()) {

                    for (String followerID : myProfile.getLstOfFollowers()) {

                        userRepo.checkIsUserHasProfile(followerID, updateFollowersProfile);
                    }

                } else {

                    mView.addTweetsSuccessfully();
                }
            }

            @Override
            public void onError(Throwable e) {

                mView.retweetError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };

        // Reset before the insert so this fan-out counts from zero.
        updateTimeline = 0;
        tweetsRepo.inserNewTweet(tw, updateMyProileTweets);
    }

    @Override
    public void unSubscribe() {

    }
}
