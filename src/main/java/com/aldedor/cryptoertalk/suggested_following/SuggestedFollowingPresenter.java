/*
 * Drives the follow-suggestions screen: it loads suggested users for the signed-in profile, and on
 * submit it records the chosen follows, builds a timeline from their tweets and saves everything.
 * The flow starts when start asks the view for the user, the view hands it back through
 * setUserData, and then submitButtonClicked or buttonSkipCliked runs. Submission chains three
 * asynchronous stages: fetching up to 20 tweets per chosen user, saving the current profile with
 * its new timeline, then saving each chosen user's profile. Completion counters decide when each
 * stage is done, and the profile field and the removedTweets counter are shared across these
 * callbacks.
 */
package com.aldedor.cryptoertalk.suggested_following;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.suggested_following.SuggestedFollowingDataSource;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.suggested_following.adapters.models.SuggestedFollowingModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestedFollowingPresenter implements SuggestedFollowingContract.Presenter {

    private CompositeDisposable mDisposable;
    SuggestedFollowingContract.View suggestedFollowingView;
    private SuggestedFollowingDataSource suggesFollowingRepo;
    private UserDataSource userDataRepo;
    private AddTweetsDataSource addTweetsRepo;


    /**
     * Set by setUserData; submitButtonClicked and provideUserProfile read it, so setUserData must
     * run before a submit.
     */
    private UserProfile profile;


    private List<String> suggestedUserIds = new ArrayList<>();
    private int getSuggestFollowingUsersProfilesComplete = 0;
    /**
     * Counts fetched tweets that came back null, so the completeness check can still reach the
     * expected total; reset to 0 once the profile save ends, whether it completes or fails.
     */
    private int removedTweets = 0;

    public SuggestedFollowingPresenter(SuggestedFollowingContract.View suggestedFollowingView, SuggestedFollowingDataSource suggesFollowingRepo, UserDataSource userDataRepo, AddTweetsDataSource addTweetsRepo) {
        this.suggestedFollowingView = suggestedFollowingView;
        this.suggesFollowingRepo = suggesFollowingRepo;
        this.userDataRepo = userDataRepo;
        this.addTweetsRepo = addTweetsRepo;
        mDisposable = new CompositeDisposable();
        // Registers itself with the view so the view can call back into it, as it does with
        // setUserData after start.
        this.suggestedFollowingView.setPresenter(this);
    }

    @Override
    public void unSubscribe() {
        // Disposes every subscription held in the composite; unlike dispose, clear leaves the
        // composite usable for later additions.
        mDisposable.clear();
    }

    @Override
    public void start() {
        suggestedFollowingView.getUserData();
    }

    @Override
    public void setUserData(UserProfile profile) {
        this.profile = profile;
        //Get the users that are suggested to follow.
        userDataRepo.getSuggestedUsers(profile.getUserID(), new DisposableObserver<List<UserProfile>>() {

            @Override
            public void onNext(List<UserProfile> value) {
                // A null or empty list sends the user straight to the main screen instead of
                // showing the suggestions.
                if (value != null && value.size() > 0) {
                    List<SuggestedFollowingModel> userModel = provideSuggestedListModel(value);
                    suggestedFollowingView.setSuggestedPrefilesAdapter(userModel);
                } else {
                    //In case there is no suggested users.
                    suggestedFollowingView.showMainScreen(profile);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The profile has already been stored, so a later skip can still pass it to the
                // main screen.
                suggestedFollowingView.showErrorMessage(e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void submitButtonClicked(List<SuggestedFollowingModel> followingUsersID) {
        // The ticked users are added to those the user already follows.
        List<String> ids = profile.getLstOfFollowings() == null ? new ArrayList<String>() : new ArrayList<>(profile.getLstOfFollowings());
        // Duplicates are skipped: with followings [a,b] and ticked users [b,c], ids becomes
        // [a,b,c] and the following count becomes 3.
        for (SuggestedFollowingModel followingUser : followingUsersID) {
            if (!ids.contains(followingUser.getUserID())) {
                ids.add(followingUser.getUserID());
            }
        }
        profile.setLstOfFollowings(ids);
        profile.setNumberOfFollowing(ids.size());
        // Copies of the ticked users, each with the current user added as a follower; these copies
        // are saved in the last stage.
        final List<UserProfile> profiles = provideUserProfile(followingUsersID);

        final List<Tweets> followingTimeLineTweets = new ArrayList<>();

        // Last stage: counts one completion per saved followed profile, and once all
        // profiles.size() saves complete, it shows the main screen and closes this one. An error
        // shows a message and does not advance the count.
        final DisposableObserver observerProfiles = new DisposableObserver() {
            int count = 0;

            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {
                suggestedFollowingView.showErrorMessage(e.getMessage());
            }

            @Override
            public void onComplete() {
                count++;
                if (count == profiles.size()) {
                    suggestedFollowingView.showMainScreen(profile);
                    suggestedFollowingView.closeSuggestedFollwoingScreen();
                }
            }
        };


        // Handles the save of the current profile; on completion it starts saving each followed
        // profile through observerProfiles, and it resets removedTweets so a later submit starts
        // from zero.
        final DisposableObserver observer = new DisposableObserver() {
            @Override
            public void onNext(Object value) {
            }

            @Override
            public void onError(Throwable e) {
                suggestedFollowingView.showErrorMessage(e.getMessage());
                removedTweets = 0;
            }

            @Override
            public void onComplete() {
                for (UserProfile followingUser : profiles) {
                    userDataRepo.setFollowingUsers(followingUser, observerProfiles);
                }
                removedTweets = 0;
            }
        };


        //Get the timeline tweets and set it.
        int tweetsCount = 0;
        // Expected number of tweet requests, with each followed user contributing at most 20. For
        // example, tweet lists of size 35, size 5 and null give 20 + 5 + 0 = 25.
        for (UserProfile foolowingProfile : profiles) {
            if (foolowingProfile.getLstOfUserTweets() != null) {
                tweetsCount += Math.min(20, foolowingProfile.getLstOfUserTweets().size());
            }
        }
        final int allTweets = tweetsCount;
        for (final UserProfile foolowingProfile : profiles) {
            if (foolowingProfile.getLstOfUserTweets() != null) {
                for (final String tweetId : foolowingProfile.getLstOfUserTweets()) {
                    //Get only 20 tweets.
                    if (foolowingProfile.getLstOfUserTweets().indexOf(tweetId) < 20) {
                        // Each request ends with onNext and then onComplete; a null result is
                        // counted in removedTweets so it still counts toward allTweets.
                        addTweetsRepo.getTweetsByID(tweetId, new DisposableObserver<Tweets>() {
                            @Override
                            public void onNext(Tweets value) {
                                if (value != null) {
                                    followingTimeLineTweets.add(value);
                                } else {
                                    removedTweets++;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                suggestedFollowingView.showErrorMessage(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                // True only on the completion that makes fetched plus null results
                                // equal the expected total: with 25 requests, 23 tweets and 2
                                // nulls, the 25th completion triggers the save. A request that
                                // ends in onError adds to neither count.
                                if (followingTimeLineTweets.size() + removedTweets == allTweets) {
                                    //This is the last of the requested tweets.
                                    Collections.sort(followingTimeLineTweets);
                                    // Sorting by the natural order of Tweets and then reversing
                                    // gives the timeline in descending order; the IDs stored are
                                    // those of each tweet's original.
                                    Collections.reverse(followingTimeLineTweets);
                                    List<String> timeLineTweetIds = new ArrayList<>();
                                    for (Tweets tweets : followingTimeLineTweets) {
                                        timeLineTweetIds.add(tweets.getTweetOriginal().getTweetsID());
                                    }
                                    profile.setTweetsTimeLine(timeLineTweetIds);
                                    // Saves the current profile with its new followings and
                                    // timeline; when this save completes, observer goes on to save
                                    // the followed users.
                                    userDataRepo.setFollowingUsers(profile, observer);
                                }
                            }
                        });

                    }

                }
            } else if (allTweets == 0) {
                // No tweet is requested, so none saves the profile: it is saved here, once.
                userDataRepo.setFollowingUsers(profile, observer);
                // Stops after the single save so that later profiles in the loop do not save
                // again.
                break;
            }
        }


    }


    @Override
    public void buttonSkipCliked() {
        // Leaves without following anyone, passing the profile as setUserData stored it.
        suggestedFollowingView.showMainScreen(profile);
    }


    /**
     * Copies each suggested profile field by field into the adapter's model, keeping the list
     * order; follower lists and counts are carried over unchanged.
     */
    private List<SuggestedFollowingModel> provideSuggestedListModel(List<UserProfile> value) {
        List<SuggestedFollowingModel> returnedObject = new ArrayList<>();
        for (UserProfile user : value) {
            SuggestedFollowingModel userModel = new SuggestedFollowingModel();
            userModel.setBio(user.getBio());
            userModel.setEmail(user.getEmail());
            userModel.setFullName(user.getFullName());
            userModel.setImageURL(user.getImageURL());
            userModel.setLstOfFollowers(user.getLstOfFollowers());
            userModel.setLstOfFollowings(user.getLstOfFollowings());
            userModel.setLstOfUserTweets(user.getLstOfUserTweets());
            userModel.setLstOfWatchingCurrencies(user.getLstOfWatchingCurrencies());
            userModel.setNumberOfFollowers(user.getNumberOfFollowers());
            userModel.setNumberOfFollowing(user.getNumberOfFollowing());
            userModel.setPassword(user.getPassword());
            userModel.setProtectedAccount(user.isProtectedAccount());
            userModel.setUserID(user.getUserID());
            userModel.setUserName(user.getUserName());
            returnedObject.add(userModel);
        }
        return returnedObject;
    }

    /**
     * Reverse mapping for the ticked users, which also adds the current user's ID to each follower
     * list and sets the follower count from that list's size.
     */
    private List<UserProfile> provideUserProfile(List<SuggestedFollowingModel> value) {
        List<UserProfile> returnedObject = new ArrayList<>();
        for (SuggestedFollowingModel user : value) {
            UserProfile userModel = new UserProfile();
            userModel.setLstOfUserTweets(user.getLstOfUserTweets());
            userModel.setProtectedAccount(user.isProtectedAccount());
            userModel.setBio(user.getBio());
            userModel.setImageURL(user.getImageURL());
            userModel.setEmail(user.getEmail());
            userModel.setLstOfWatchingCurrencies(user.getLstOfWatchingCurrencies());
            userModel.setUserID(user.getUserID());
            userModel.setFullName(user.getFullName());
            userModel.setUserName(user.getUserName());
            userModel.setNumberOfFollowing(user.getNumberOfFollowing());
            userModel.setLstOfFollowings(user.getLstOfFollowings());
            userModel.setPassword(user.getPassword());

            List<String> followers;
            if (user.getLstOfFollowers() == null) {
                followers = new ArrayList<>();
            } else {
                followers = user.getLstOfFollowers();
            }
            // Adds the current user only once, so the count stays right if they already follow:
            // followers [a,b] for current user c become [a,b,c] with count 3, while [a,c] stays at
            // a count of 2.
            if (!followers.contains(profile.getUserID())) {
                followers.add(profile.getUserID());
            }
            userModel.setLstOfFollowers(followers);
            userModel.setNumberOfFollowers(followers.size());
            returnedObject.add(userModel);
        }
        return returnedObject;
    }
}
