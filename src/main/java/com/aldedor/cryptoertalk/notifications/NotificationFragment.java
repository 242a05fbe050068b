/*
 * Shows the notifications of the profile passed in the fragment's arguments as a list, built from
 * three chained asynchronous lookups that fill lists shared on the fragment. The notification
 * stream sorts each model: follow notifications become list rows at once, while those with a tweet
 * ID queue a tweet fetch that starts once the stream completes. The tweet observer waits until it
 * holds one result per queued ID, drops the rows whose tweet is missing and asks for each
 * remaining tweet author's profile. The profile observer waits until it holds one profile per
 * remaining ID, joins tweets and profiles onto their rows and sets the adapter. On each path that
 * sets an adapter, the rows are reversed first.
 */
package com.aldedor.cryptoertalk.notifications;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.notification_data.NotificationDataSource;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModelView;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.notifications.adapters.NotificationAdapter;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationFragment extends Fragment {
    RecyclerView notificationsRecycler;
    ProgressBar notificationsProgress;
    NotificationDataSource notificationRepo;
    UserProfile myProfile;
    AddTweetsDataSource tweetRepo;
    UserDataSource userDataRepo;
    /**
     * Shared state for the three observers: notificationModels holds every model streamed in, and
     * notifications holds the rows given to the adapter. lstOfTweetsIDs holds one tweet ID per
     * tweet notification and shrinks as missing tweets are found. lstOfTweets holds the fetched
     * tweets, tweetsUserModels one tweet-plus-author model per found tweet, and users the author
     * profiles in arrival order.
     */
    List<NotificationModel> notificationModels;
    List<TweetsUserModelView> tweetsUserModels;
    List<UserProfile> users;
    List<NotificationModelView> notifications;
    List<Tweets> lstOfTweets;
    List<String> lstOfTweetsIDs, followersIDs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        notificationsRecycler = view.findViewById(R.id.notifications_recycler);
        // RecyclerView lays out no items without a layout manager, so one is set before any
        // adapter arrives.
        notificationsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationsProgress = view.findViewById(R.id.notifications_progressbar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments holding a UserProfile under "user_profile"; with no arguments
        // getArguments() returns null and this throws, and the profile's user ID keys the
        // notification query below.
        myProfile = getArguments().getParcelable("user_profile");
        notificationRepo = Injection.provideNotificationRepo();
        tweetRepo = Injection.provideAddTweetsRepo();
        userDataRepo = Injection.provideUserDataRepo();
        // The lists are created here, so each run of onActivityCreated starts from empty instead
        // of appending to rows from an earlier run.
        notificationModels = new ArrayList<>();
        lstOfTweetsIDs = new ArrayList<>();
        lstOfTweets = new ArrayList<>();
        users = new ArrayList<>();
        tweetsUserModels = new ArrayList<>();
        notifications = new ArrayList<>();
        followersIDs = new ArrayList<>();

        // Collects author profiles; every profile lookup passes this one observer, so onComplete
        // acts only once the count of profiles reaches the count of tweet IDs still left.
        final DisposableObserver<UserProfile> userObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile userProfile) {
                users.add(userProfile);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the spinner gives way to the list without setting an adapter, and the
                // error message is shown in a toast.
                notificationsProgress.setVisibility(View.GONE);
                notificationsRecycler.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                // Profiles are matched to tweet models by the author's user ID, whatever order the
                // lookups completed in.
                if (lstOfTweetsIDs.size() == users.size()) {
                    // Index i runs over the tweet IDs but reads tweetsUserModels; after the tweet
                    // observer's removals both hold one entry per found tweet, so their sizes
                    // agree.
                    for (int i = 0; i < lstOfTweetsIDs.size(); i++) {
                        UserProfile author = Utils.profileOf(users, tweetsUserModels.get(i).getTweets().getTweetOriginal().getUserID());
                        if (author != null)
                            tweetsUserModels.get(i).setProfile(author);
                    }
                    // Attaches each tweet to the first notification with the same tweet ID, case
                    // ignored, that has no tweet yet; every notification of a tweet fetched its
                    // own copy, so each of them gets one.
                    for (TweetsUserModelView tweetModel : tweetsUserModels) {
                        for (NotificationModelView notification : notifications) {
                            if (notification.getTweet() == null && tweetModel.getTweets().getTweetOriginal().getTweetsID().equalsIgnoreCase(notification.getModel().getTweetID())) {
                                notification.setTweet(tweetModel);
                                break;
                            }
                        }
                    }
                    notificationsProgress.setVisibility(View.GONE);
                    notificationsRecycler.setVisibility(View.VISIBLE);
                    // Reversal comes after all index-based work on notifications, since the tweet
                    // observer's removals count positions from the end of the unreversed list.
                    // Follow rows, added first, end up last.
                    Collections.reverse(notifications);
                    notificationsRecycler.setAdapter(new NotificationAdapter(notifications, getActivity(), myProfile));
                }
            }
        };

        // Gathers fetched tweets; every getTweetsByID call passes this observer, and onComplete
        // proceeds only once it holds as many tweets as there are tweet IDs.
        final DisposableObserver<Tweets> TweestObserver = new DisposableObserver<Tweets>() {
            @Override
            public void onNext(Tweets tweet) {

                lstOfTweets.add(tweet);
            }

            @Override
            public void onError(Throwable e) {
                notificationsProgress.setVisibility(View.GONE);
                notificationsRecycler.setVisibility(View.VISIBLE);
                e.printStackTrace();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onComplete() {
                Log.d("Notifications", "lstOfTweets: " + lstOfTweets.size());
                if (lstOfTweetsIDs.size() == lstOfTweets.size()) {
                    for (int i = 0; i < lstOfTweets.size(); i++) {
                        Tweets tweet = lstOfTweets.get(i);
                        if (tweet != null && tweet.getTweetOriginal() != null) {
                            TweetsUserModelView model = new TweetsUserModelView();
                            model.setTweets(tweet);
                            model.setType(0);
                            tweetsUserModels.add(model);
                            if (tweet != null && tweet.getTweetOriginal() != null) {
                                userDataRepo.checkIsUserHasProfile(tweet.getTweetOriginal().getUserID(), userObserver);
                            }
                        } else {
                            // A null tweet, or one without an original, is removed from the three
                            // lists at its own position, counted from the end of each list since
                            // earlier removals shrink them.
                            lstOfTweetsIDs.remove(lstOfTweetsIDs.size() - lstOfTweets.size() + i);
                            // For example, with 2 follow rows ahead of 3 tweet rows and 3 IDs and
                            // tweets, a missing tweet at i = 1 removes ID index 3 - 3 + 1 = 1 and
                            // row index 5 - 3 + 1 = 3, the second tweet row. A second missing one
                            // at i = 2 gives 2 - 3 + 2 = 1 and 4 - 3 + 2 = 3. Each removed row's
                            // model is also dropped from notificationModels.
                            notificationModels.remove(notifications.remove(notifications.size() - lstOfTweets.size() + i).getModel());
                        }
                    }
                    // With every tweet deleted the user observer never runs, so the list is shown
                    // here, reversed once.
                    if (lstOfTweetsIDs.isEmpty()) {
                        Collections.reverse(notifications);
                        notificationsRecycler.setAdapter(new NotificationAdapter(notifications, getActivity(), myProfile));
                    }
                }
            }
        };
        // The stream's onComplete hides the spinner before the tweet fetches return, so the list
        // can show empty until the profile observer sets the adapter.
        notificationsProgress.setVisibility(View.VISIBLE);
        notificationsRecycler.setVisibility(View.GONE);
        notificationRepo.getNotifications(myProfile.getUserID(), new DisposableObserver<NotificationModel>() {

            @Override
            public void onNext(NotificationModel model) {
                notificationModels.add(model);
                // Type names are compared with the enum name, case ignored, so "follow" and
                // "FOLLOW" both match; a follow row is added at once and needs no fetch.
                if (model.getNotificationType() != null && model.getNotificationType().equalsIgnoreCase(NotificationType.FOLLOW.toString())) {
                    followersIDs.add(model.getFollowerID());
                    NotificationModelView notification = new NotificationModelView();
                    notification.setModel(model);
                    model.setFollowerID(model.getFollowerID());
                    notifications.add(notification);
                } else {
                    // Any other model, including one with no type, queues its tweet ID. The
                    // fetches wait for onComplete, so this ID count is final before any tweet
                    // count is compared with it.
                    if (model != null && model.getTweetID() != null)
                        lstOfTweetsIDs.add(model.getTweetID());
                }
            }

            @Override
            public void onError(Throwable e) {
                notificationsProgress.setVisibility(View.GONE);
                notificationsRecycler.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                // Each model with a tweet ID gets a row appended after the follow rows and one
                // fetch into the shared tweet observer.
                for (NotificationModel model : notificationModels) {
                    if (model != null && model.getTweetID() != null) {
                        NotificationModelView notificationModelView = new NotificationModelView();
                        notificationModelView.setModel(model);
                        notifications.add(notificationModelView);
                        tweetRepo.getTweetsByID(model.getTweetID(), TweestObserver);
                    }
                }
                // With no tweet to fetch the user observer never shows the list, so it is shown
                // here, reversed once.
                if (lstOfTweetsIDs.isEmpty()) {
                    Collections.reverse(notifications);
                    notificationsRecycler.setAdapter(new NotificationAdapter(notifications, getActivity(), myProfile));
                }
                // These run on every completion of the stream, even while tweet fetches are still
                // pending.
                notificationsProgress.setVisibility(View.GONE);
                notificationsRecycler.setVisibility(View.VISIBLE);
            }
        });
        ((MainActivity) getActivity()).showBackInToolBar(true);
    }
}
