/*
 * Hosts the app's screens as fragments inside a navigation drawer and keeps the toolbar title and
 * drawer selection in step with whichever screen is showing. onCreate reads the signed-in user's
 * profile from the launching intent into the static myProfile and fills the drawer header from it.
 * It then wires menu selection, shows the home feed on first creation, and starts asynchronous
 * work: push id and Firebase token uploads, plus config counts parsed into Utils fields. A menu
 * choice sets the static navItemIndex and CURRENT_TAG as a pair, then loadDesplayedFragment builds
 * the matching fragment through getCurrnetFragment and shows it with Utils.showFragment.
 * onBackPressed pops the back stack and rebuilds index, tag and title from the fragment found
 * under Current_DISPLAYED_TAG. onNewIntent sends notification intents to a profile, comments or
 * news feed screen.
 */
package com.aldedor.cryptoertalk;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldedor.cryptoertalk.arbitragetrading.ArbitrageTradingFragment;
import com.aldedor.cryptoertalk.chat.ChatFragment;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.edit_profile.EditProfileFragment;
import com.aldedor.cryptoertalk.feedback.FeedbackFragment;
import com.aldedor.cryptoertalk.friends.FriendsFragment;
import com.aldedor.cryptoertalk.login.LoginActivity;
import com.aldedor.cryptoertalk.news.NewsFragment;
import com.aldedor.cryptoertalk.news_feed.NewsFeedFragment;
import com.aldedor.cryptoertalk.notifications.NotificationFragment;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.price_alerts.PriceAlertFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.saved_posts.SavedPostsFragment;
import com.aldedor.cryptoertalk.settings.SettingsFragment;
import com.aldedor.cryptoertalk.tools.ToolsFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListFeedFragment;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;
import io.reactivex.observers.DisposableObserver;

public class MainActivity extends AppCompatActivity {
    /**
     * Logging tag for the back-stack messages written in onBackPressed.
     */
    private final String TAG = MainActivity.class.getCanonicalName();
    // index to identify current nav menu item
    public static int navItemIndex = 0;

    // tags used to attach the fragments
    public static String CURRENT_TAG = MainActivity.TAG_HOME;
    /**
     * Fragment-manager tag for the screen now on display; loadDesplayedFragment and onBackPressed
     * both look fragments up by it, so their checks only find a fragment that was added under this
     * tag.
     */
    public static String Current_DISPLAYED_TAG = "current_fragment";


    /**
     * Static and null when the intent carries no "user_profile" extra; the code here guards for
     * null.
     */
    public static UserProfile myProfile;

    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;

    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Created on the main thread in onCreate; fragment transactions and the deferred onNewIntent
     * are posted to it so they run after the current callback has returned.
     */
    private Handler mHandler;

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Toolbar toolbar;

    // navigation menu header
    private TextView txtFullName, txtUserName, txtFollowing, txtFollowers;
    private ImageView imgProfile;
    private LinearLayout linearHeader;
    private View navHeader;
    /**
     * Drawer toggle bound to the toolbar; showBackInToolBar(false) replaces it, and
     * onOptionsItemSelected reads the field, so clicks go to the latest instance.
     */
    private ActionBarDrawerToggle toggle;

    /**
     * Repository from Injection, used in onCreate to upload the push notification id and the
     * Firebase token for myProfile's user id.
     */
    private UserDataSource userRepo;

    /**
     * Fragment tags; each menu case pairs one of these with a navItemIndex, and onBackPressed maps
     * fragment classes back to the same pairs.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_ARBITRAGE = "arbitrage";
    private static final String TAG_PRICE_ALERT = "price_alert";
    private static final String TAG_NOTIFICATIONS = "notifications";
    private static final String TAG_TOOLS = "tools";
    public static final String TAG_NEWS = "news";
    private static final String TAG_FEEDBACK = "feedback";
    private static final String TAG_SAVED_POSTS = "saved_posts";



    /**
     * These tags are public, so they can be read outside this class, unlike the private ones
     * above.
     */
    public static final String TAG_COMMENTS = "comment";
    public static final String TAG_PROFILE = "profile";
    public static final String TAG_SEARCH_FOLLOWERS = "search_followers";
    public static final String TAG_SEARCH = "search";
    public static final String TAG_CHAT = "chat";
    private static final String TAG_WATCH_LIST = "watch_list";
    public static final String TAG_OTHER_PROFILE = "other_profile";
    public static final String TAG_FOLLOWINGS = "followings";
    public static final String TAG_FOLLOWERS = "followers";
    public static final String TAG_EDIT_PROFILE = "edit_profile";

    /**
     * Order matters here: views are bound before loadNavHeader and setUpNavigationView use them,
     * myProfile is read before the header is filled, and the home screen is loaded only when
     * savedInstanceState is null, so a recreated activity keeps the fragments restored for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout is inflated so failures in the rest of
        // onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Navigation view header
        navHeader = navigationView.getHeaderView(0);
        txtFullName = (TextView) navHeader.findViewById(R.id.nav_header_full_name);
        txtUserName = (TextView) navHeader.findViewById(R.id.nav_header_user_name);
        txtFollowing = (TextView) navHeader.findViewById(R.id.nav_header_txt_following);
        txtFollowers = (TextView) navHeader.findViewById(R.id.nav_header_txt_followers);
        imgProfile = (ImageView) navHeader.findViewById(R.id.nav_header_img_profile);
        linearHeader = (LinearLayout) navHeader.findViewById(R.id.nav_header_linear);
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);

        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.main_activity_titles_cryptoertalk);
        // Handler to load fragment on background
        mHandler = new Handler();
        // Null when the intent has no "user_profile" extra; every later use in this class checks
        // myProfile or passes it on as a possibly-null argument.
        myProfile = getIntent().getParcelableExtra("user_profile");
        Utils.setMyProfile(myProfile);
        userRepo = Injection.provideUserDataRepo();
        loadNavHeader();

        // Clearing the tint list draws the menu icons in their own colours instead of the default
        // tint.
        navigationView.setItemIconTintList(null);

        // Setup navigation drawer and selected item
        setUpNavigationView();

        // navItemIndex and CURRENT_TAG are static, so they outlive an earlier MainActivity in the
        // same process; on a fresh start they are reset to home before the first load.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            // On a fresh start nothing is registered under Current_DISPLAYED_TAG yet, so the
            // already-shown check fails and the home feed is posted to the handler.
            loadDesplayedFragment();
            // A push opened while the app was not running opens its screen over the home feed.
            if (getIntent().getStringExtra("type") != null) {
                // Posted after the home transaction, so the handler runs them in order: the feed
                // is added first and the notification screen is shown over it.
                mHandler.post(() -> onNewIntent(getIntent()));
            }
        }


        OneSignal.sendTag("key", "123");
        // The push id arrives asynchronously; only with a profile is it stored on myProfile and
        // sent to the repository, and the upload's result is ignored.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (myProfile != null) {
                    myProfile.setNotificationsID(userId);
                    userRepo.updateNotificationID(userId, myProfile.getUserID(), new DisposableObserver() {
                        @Override
                        public void onNext(Object value) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                // Only the presence of the registration id is logged, never its value.
                if (registrationId != null) {
                    Log.d("debug", "registrationId received");
                }
            }
        });



        // Each config value arrives as a string and is parsed into a static Utils field; a
        // non-numeric value throws NumberFormatException, which is caught and printed, so the
        // field keeps the value it had before.
        Injection.provideConfigDataSource().getNumberOfAds(new DisposableObserver<String>() {
            @Override
            public void onNext(String numAd) {
                try {
                    Utils.NUMBER_OF_ADS = Integer.parseInt(numAd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // Same parse-or-keep handling, for Utils.NUMBER_OF_SPAM.
        Injection.provideConfigDataSource().getNumberOfSpams(new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                try {
                    Utils.NUMBER_OF_SPAM = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }                }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });




        // Same parse-or-keep handling, for Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE.
        Injection.provideConfigDataSource().getNumberOfChateMessagesBeforeDelete(new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                try {
                    Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }                }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });



        // Without a profile there is no user id to store the token against, so the upload is
        // skipped; with one, success and failure are only logged.
        if (myProfile != null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("firebase", "token received");
            userRepo.updateFirebaseToken(token, myProfile.getUserID(), new DisposableObserver() {
                @Override
                public void onNext(Object value) {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e("firebase", "update token fail: " + e.getMessage());
                }

                @Override
                public void onComplete() {
                    Log.d("firebase", "update token success");


                }
            });
        }
    }

    /**
     * Called when a notification reopens the running activity. A "type" of FOLLOW opens the
     * sender's profile, any other type opens the comments of the "tweet" extra (only with a
     * profile), and no type at all opens the news feed.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Read with getStringExtra, as an intent with no extras has null getExtras().
        if (intent.getStringExtra("type") != null) {
            // The type is compared with NotificationType.FOLLOW.toString() ignoring case; any
            // other non-null type falls to the comments branch.
            if (intent.getStringExtra("type").equalsIgnoreCase(NotificationType.FOLLOW.toString())) {

                Fragment profileFragment = new OthersProfileFragment();
                Bundle arguments = new Bundle();
                arguments.putParcelable("user_profile", myProfile);
                // getExtras() cannot be null here, because the "type" extra was just found in it.
                arguments.putString("other_user_id", intent.getExtras().getString("other_user_id"));
                profileFragment.setArguments(arguments);
                Utils.showFragment(profileFragment, TAG_OTHER_PROFILE, this);
            } else if (myProfile != null) {
                // The comments screen needs the viewer's profile, so without one it is not opened.
                CommentsFragment mCommentsFragment = new CommentsFragment();
                Bundle args = new Bundle();
                // The notification's "tweet" parcelable is passed on under the different key
                // "tweet_data".
                args.putParcelable("tweet_data", intent.getExtras().getParcelable("tweet"));
                args.putString("profile_id", myProfile.getUserID());
                args.putParcelable("user_profile", myProfile);
                mCommentsFragment.setArguments(args);
                Utils.showFragment(mCommentsFragment, TAG_COMMENTS, this);
            }
        } else {
            NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
            Bundle args = new Bundle();
            args.putParcelable("user_profile", myProfile);
            newsFeedFragment.setArguments(args);
            // Shown under CURRENT_TAG, so the feed is registered with whatever tag the last
            // navigation set, not necessarily TAG_HOME.
            Utils.showFragment(newsFeedFragment, CURRENT_TAG, this);
        }

    }

    /***
     * Load navigation menu header information
     * like profile image, names and
     * follower / following counts
     */
    private void loadNavHeader() {
        // Without a profile the header keeps its layout defaults and no click handlers are
        // attached; this runs again each time the drawer opens, so it fills in once a profile
        // exists.
        if (myProfile != null) {
            txtUserName.setText(myProfile.getUserName());
            txtFullName.setText(myProfile.getFullName());
            // The image is loaded only for a non-empty URL; otherwise imgProfile keeps whatever it
            // showed before.
            if (myProfile.getImageURL() != null && !myProfile.getImageURL().isEmpty()) {
                Picasso.with(this).load(myProfile.getImageURL())
                        .into(imgProfile);

            }

            // A null list counts as zero; a profile with 3 followers shows "3 Followers", one with
            // no list shows "0 Followers".
            if (myProfile.getLstOfFollowers() != null) {
                txtFollowers.setText(myProfile.getLstOfFollowers().size() + " Followers");
            } else {
                txtFollowers.setText(0 + " Followers");
            }

            if (myProfile.getLstOfFollowings() != null) {
                txtFollowing.setText(myProfile.getLstOfFollowings().size() + " Following");
            } else {
                txtFollowing.setText(0 + " Following");
            }



            // This method runs from onCreate and on each drawer open, and each setOnClickListener
            // call replaces the earlier listener, so handlers never pile up.
            txtFullName.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   showProfile();
                                               }
                                           }
            );

            txtUserName.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   showProfile();
                                               }
                                           }
            );

            imgProfile.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  showProfile();
                                              }
                                          }
            );

            // Following and followers open the same fragment; only the "type" argument and the tag
            // differ, and the drawer closes after the transaction is requested.
            txtFollowing.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Fragment friendFragment = new FriendsFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("user_profile", myProfile);
                                                    bundle.putString("type", "following");
                                                    friendFragment.setArguments(bundle);
                                                    Utils.showFragment(friendFragment, TAG_FOLLOWINGS, MainActivity.this);
                                                    drawer.closeDrawers();
                                                }
                                            }
            );
            txtFollowers.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Fragment friendFragment = new FriendsFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("user_profile", myProfile);
                                                    bundle.putString("type", "followers");
                                                    friendFragment.setArguments(bundle);
                                                    Utils.showFragment(friendFragment, TAG_FOLLOWERS, MainActivity.this);
                                                    drawer.closeDrawers();
                                                }
                                            }
            );
        }
    }

    /**
     * Only CURRENT_TAG changes here; navItemIndex and the toolbar title stay as they were.
     */
    private void showProfile() {
        CURRENT_TAG = TAG_PROFILE;
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myProfile);
        Fragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        Utils.showFragment(profileFragment, CURRENT_TAG, MainActivity.this);
        drawer.closeDrawers();

    }

    /***
     * Shows the fragment that user
     * selected from navigation menu
     */
    private void loadDesplayedFragment() {
        // set toolbar title
        setToolbarTitle();
        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getCurrnetFragment().getClass().isInstance(getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG))) {
            // The selected screen is already the one displayed, so a second copy is never added.
            drawer.closeDrawers();
            // Example: with Tools showing and Tools tapped again, getCurrnetFragment builds a
            // ToolsFragment, isInstance finds the shown one matches, and only the drawer closes.
            return;
        }
        // The runnable calls getCurrnetFragment again, building a fresh fragment from navItemIndex
        // as it stands when the runnable runs, not the instance used in the check above.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {

                Utils.showFragment(getCurrnetFragment(), CURRENT_TAG, MainActivity.this);
            }
        };

        if (mPendingRunnable != null) {
            mHandler.post(mPendingRunnable);
        }
        // Called right after posting, so the drawer starts closing before the fragment transaction
        // runs on the next handler turn.
        drawer.closeDrawers();
    }

    /**
     * Maps navItemIndex 0 to 10 to a new fragment with myProfile in its "user_profile" argument;
     * the numbers match activityTitles positions used by setToolbarTitle and onBackPressed, and
     * any other index returns null.
     */
    private Fragment getCurrnetFragment() {

        Bundle args = new Bundle();
        args.putParcelable("user_profile", myProfile);
        switch (navItemIndex) {
            case 0:
                NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
                newsFeedFragment.setArguments(args);
                return newsFeedFragment;
            case 1:
                ProfileFragment profileFragment = new ProfileFragment();
                profileFragment.setArguments(args);
                return profileFragment;
            case 2:
                SavedPostsFragment savedPostsFragment = new SavedPostsFragment();
                savedPostsFragment.setArguments(args);
                return savedPostsFragment;
            case 3:
                ToolsFragment toolsFragment = new ToolsFragment();
                toolsFragment.setArguments(args);
                return toolsFragment;
            case 4:
                NotificationFragment notificationFragment = new NotificationFragment();
                notificationFragment.setArguments(args);
                return notificationFragment;
            case 5:
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(args);
                return chatFragment;
            case 6:
                NewsFragment newsFragment = new NewsFragment();
                newsFragment.setArguments(args);
                return newsFragment;
            case 7:
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(args);
                return settingsFragment;
            case 8:
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                feedbackFragment.setArguments(args);
                return feedbackFragment;
            case 9:
                ArbitrageTradingFragment arbitrageTradingFragment = new ArbitrageTradingFragment();
                arbitrageTradingFragment.setArguments(args);
                return arbitrageTradingFragment;
            case 10:
                PriceAlertFragment priceAlertFragment = new PriceAlertFragment();
                priceAlertFragment.setArguments(args);
                return priceAlertFragment;
            default:
                return null;
        }
    }

    private void setToolbarTitle() {
        // activityTitles needs an entry at every index the menu sets, up to 10, or this throws
        // ArrayIndexOutOfBoundsException.
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    /**
     * Sets any title text, for screens whose title is not one of activityTitles.
     */
    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);

    }

    public void setUpNavigationView() {
        // Menu positions 5 and 6 get their full titles coloured with inactive_menu_item_color and
        // the chat_item action view; this relies on the menu resource having at least seven items.
        SpannableString spannableString = new SpannableString(navigationView.getMenu().getItem(5).getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.inactive_menu_item_color)), 0, spannableString.length(), 0);
        navigationView.getMenu().getItem(5).setTitle(spannableString);
        navigationView.getMenu().getItem(5).setActionView(R.layout.chat_item);

        SpannableString spannableStringNews = new SpannableString(navigationView.getMenu().getItem(6).getTitle().toString());
        spannableStringNews.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.inactive_menu_item_color)), 0, spannableStringNews.length(), 0);
        navigationView.getMenu().getItem(6).setTitle(spannableStringNews);
        navigationView.getMenu().getItem(6).setActionView(R.layout.chat_item);


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {


                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Each case sets the index and tag as a pair before loading; e.g. Profile sets
                    // 1, so setToolbarTitle shows activityTitles[1] and getCurrnetFragment builds
                    // a ProfileFragment.
                    case R.id.nav_profile:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_PROFILE;
                        loadDesplayedFragment();
                        return true;

                    case R.id.nav_tools:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_TOOLS;
                        loadDesplayedFragment();

                        return true;


                    case R.id.nav_notification:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_NOTIFICATIONS;
                        loadDesplayedFragment();

                        return true;

                    case R.id.nav_chat:
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_CHAT;
                        loadDesplayedFragment();

                        return true;

                    case R.id.nav_news:
                        navItemIndex = 6;
                        CURRENT_TAG = TAG_NEWS;
                        loadDesplayedFragment();

                        return true;


                    case R.id.nav_settings:
                        navItemIndex = 7;
                        CURRENT_TAG = TAG_SETTINGS;
                        loadDesplayedFragment();

                        return true;

                    case R.id.nav_feedback:
                        navItemIndex = 8;
                        CURRENT_TAG = TAG_FEEDBACK;
                        loadDesplayedFragment();

                        return true;
                    case R.id.nav_saved_posts:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_SAVED_POSTS;
                        loadDesplayedFragment();

                        return true;
                    case R.id.nav_arbitrage:
                        navItemIndex = 9;
                        CURRENT_TAG = TAG_ARBITRAGE;
                        loadDesplayedFragment();
                        return true;
                    case R.id.nav_price_alerts:
                        navItemIndex = 10;
                        CURRENT_TAG = TAG_PRICE_ALERT;
                        loadDesplayedFragment();
                        return true;
                    // After sign-out nothing is loaded; the next MainActivity starts on home.
                    case R.id.nav_logout:
                        FirebaseAuth.getInstance().signOut();
                        // finish removes this activity, so pressing back on the login screen does
                        // not return here.
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                        return true;

                    default:
                        // Unlisted ids, including the home item, show the home feed.
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        loadDesplayedFragment();
                }


                // The default case falls through to here; returning true marks the tapped item as
                // selected in the drawer.
                return true;
            }
        });
        // Run last so the drawer toggle exists once the menu wiring is done.
        showDefaultNavigationDrawer();
    }

    public void showDefaultNavigationDrawer() {

        // Reloading the header on each open refreshes the names and counts from myProfile and
        // attaches click handlers if a profile is now present.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                loadNavHeader();
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };


        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(toggle);

        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        toggle.syncState();

    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and that back press does nothing more.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        Log.d(TAG, "BackStackEntryCount: " + getFragmentManager().getBackStackEntryCount());
        // With at most one entry left, back finishes the activity instead of popping it, so the
        // screen in that entry stays until the activity closes.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            // The pop runs synchronously, so the lookups below see the fragment now on top rather
            // than the one just removed.
            getFragmentManager().popBackStackImmediate();
            // Returning to a profile keeps the current title, which the profile sets itself.
            if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof ProfileFragment) {

                navItemIndex = 1;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof NewsFeedFragment) {

                // Example: back to the home feed sets TAG_HOME, title activityTitles[0] and index
                // 0, so tapping Home next is caught by the already-shown check in
                // loadDesplayedFragment.
                CURRENT_TAG = TAG_HOME;
                getSupportActionBar().setTitle(activityTitles[0]);
                navItemIndex = 0;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof WatchListFeedFragment) {
                // The watch list shares home's index 0 but sets its own title from
                // watch_list_title.
                CURRENT_TAG = TAG_WATCH_LIST;
                getSupportActionBar().setTitle(R.string.watch_list_title);
                navItemIndex = 0;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof EditProfileFragment) {
                CURRENT_TAG = TAG_EDIT_PROFILE;
                getSupportActionBar().setTitle(activityTitles[1]);
                navItemIndex = 1;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof CommentsFragment) {
                // The comments screen sets a fixed title and leaves navItemIndex unchanged.
                CURRENT_TAG = TAG_COMMENTS;
                getSupportActionBar().setTitle("Comment");

            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof SettingsFragment) {
                // Settings, saved posts, notifications, tools, chat, news, feedback, arbitrage and
                // price alerts each restore the same index, tag and title their menu case sets; a
                // fragment matching none of these keeps the old state.
                CURRENT_TAG = TAG_SETTINGS;
                getSupportActionBar().setTitle(activityTitles[7]);
                navItemIndex = 7;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof SavedPostsFragment) {
                CURRENT_TAG = TAG_SAVED_POSTS;
                getSupportActionBar().setTitle(activityTitles[2]);
                navItemIndex = 2;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof NotificationFragment) {
                CURRENT_TAG = TAG_NOTIFICATIONS;
                getSupportActionBar().setTitle(activityTitles[4]);
                navItemIndex = 4;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof ToolsFragment) {
                CURRENT_TAG = TAG_TOOLS;
                getSupportActionBar().setTitle(activityTitles[3]);
                navItemIndex = 3;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof ChatFragment) {
                CURRENT_TAG = TAG_CHAT;
                getSupportActionBar().setTitle(activityTitles[5]);
                navItemIndex = 5;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof NewsFragment) {
                CURRENT_TAG = TAG_NEWS;
                getSupportActionBar().setTitle(activityTitles[6]);
                navItemIndex = 6;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof FeedbackFragment) {
                CURRENT_TAG = TAG_FEEDBACK;
                getSupportActionBar().setTitle(activityTitles[8]);
                navItemIndex = 8;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof ArbitrageTradingFragment) {
                CURRENT_TAG = TAG_ARBITRAGE;
                getSupportActionBar().setTitle(activityTitles[9]);
                navItemIndex = 9;
            } else if (getFragmentManager().findFragmentByTag(Current_DISPLAYED_TAG) instanceof PriceAlertFragment) {
                CURRENT_TAG = TAG_PRICE_ALERT;
                getSupportActionBar().setTitle(activityTitles[10]);
                navItemIndex = 10;
            }
            Log.d(TAG, "Current Fragment Tag: " + CURRENT_TAG);
        } else {
            finish();
        }
    }

    /***
     * Adds a currency to the WatchListCurrencies node in Firebase
     */
    private void inserCurrencies(String name, String code) {
        WatchListCurrencies dataModel = new WatchListCurrencies();
        dataModel.setCode(code);
        dataModel.setCurrencyTitle(name);
        FirebaseDatabase.getInstance().getReference().child("WatchListCurrencies").push().setValue(dataModel);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the toolbar's drawer icon first; any other item goes to the default
        // handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showBackInToolBar(boolean status) {
        // true turns on the up arrow and sends toolbar navigation clicks to onBackPressed, so the
        // arrow acts like the back key.
        if (status) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            // false hides the up arrow and turns the drawer indicator and slide animation back on
            // for the current toggle.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.setDrawerSlideAnimationEnabled(true);
            toggle.syncState();
            toggle.setToolbarNavigationClickListener(null);
            // A new toggle replaces the field and the drawer listener, with the same header reload
            // on open as the one built in showDefaultNavigationDrawer.
            toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    loadNavHeader();
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };
            //Setting the actionbarToggle to drawer layout
            drawer.setDrawerListener(toggle);

        }

    }

}
