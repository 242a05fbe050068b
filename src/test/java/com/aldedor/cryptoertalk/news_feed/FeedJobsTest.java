/*
 * Robolectric tests that seed users, follows and tweets through the base class's helpers, start
 * MainActivity signed in as one user, and then drive the home feed, its rows, the compose dialog,
 * the media picker and the full-screen image viewer by clicks and synthetic touch events. Each
 * test checks both what is on screen (rows, toasts, counters, visibility) and what was stored,
 * read back through the repositories from Injection. Most steps call idle() before reading results
 * so that queued callbacks run first. The watch-list service that compose starts is not run by
 * itself: nextService finds its intent and runService runs it. A nested content provider serves
 * image rows to the picker, and image() writes the small PNG files used by the picker and the
 * viewer.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsDialogFragment;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.custom_views.TouchImageView;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.fullscreen.FullScreenImageActivity;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.pick_media.PickMediaDialogFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListTimeLineService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11-J14 and J16: the home feed, its rows' actions, compose, the pick-media dialog and the image viewer. */
public class FeedJobsTest extends TweetJobsBase {

    @Test
    public void homeFeedShowsPagesOfFiveWithAdsAndScrollingLoadsTheNext() {
        // Every test here passes config(5, 3); the expected rows below show the feed's page of
        // five tweets.
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        follow(me, bob);
        // Posting 0 to 6 in order makes "tweet 6" the newest, so it is the first row.
        for (int i = 0; i < 7; i++) {
            post(bob, "tweet " + i, me);
        }
        RecyclerView list = feedList(startMain(profileOf(me.getUserID())));
        // Seven tweets exist, but the first page holds five of them, newest first (6 down to 2),
        // with one "AD" row placed after the fourth tweet.
        assertEquals(Arrays.asList("tweet 6", "tweet 5", "tweet 4", "tweet 3", "AD", "tweet 2"), rows(list));
        assertEquals("Bob Ray", text(row(list, 0), R.id.adapter_my_tweets_name));

        // Reaching the end loads the remaining two tweets (1 and 0), appended after the first
        // page, with another "AD" row after them.
        scrollToEnd(list);
        assertEquals(Arrays.asList("tweet 6", "tweet 5", "tweet 4", "tweet 3", "AD", "tweet 2",
                "tweet 1", "tweet 0", "AD"), rows(list));
    }

    @Test
    public void rowTapsOpenTrendMentionProfileCommentsAndImageViewer() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        // The text holds both a hashtag and a mention, so one row can test both kinds of tappable
        // span.
        String id = post(bob, "ask @cy about #btc", me);
        withImages(id, "file:///a.jpg", "file:///b.jpg");
        // The stored trend is titled "BTC" while the text says "#btc", so the trend assertions
        // below expect the stored title and ID rather than the typed text.
        String trendID = hashTag("BTC", id);
        MainActivity main = startMain(profileOf(me.getUserID()));
        // The holder is taken once and reused for every tap below, each of which replaces the
        // fragment shown in main.
        RecyclerView.ViewHolder h = row(feedList(main), 0);

        clickTag((TextView) h.itemView.findViewById(R.id.adapter_my_tweets_content), "#btc");
        assertTrue(shownIn(main) instanceof TrendsTweetsFragment);
        assertEquals("BTC", shownIn(main).getArguments().getString("hashTag_title"));
        assertEquals(trendID, shownIn(main).getArguments().getString("hashTag_ID"));

        clickTag((TextView) h.itemView.findViewById(R.id.adapter_my_tweets_content), "@cy");
        assertTrue(shownIn(main) instanceof OthersProfileFragment);
        assertEquals(cy.getUserID(), shownIn(main).getArguments().getString("other_user_id"));

        // Tapping the avatar opens the author's profile, so the other-user argument must now be
        // Bob's ID rather than Cy's.
        tap(h, R.id.adapter_img_profile);
        assertEquals(bob.getUserID(), shownIn(main).getArguments().getString("other_user_id"));

        tap(h, R.id.adapter_tweets_ib_comment);
        assertTrue(shownIn(main) instanceof CommentsFragment);
        // The comments screen receives the whole row model as a parcelable; the ID is checked on
        // its original tweet.
        TweetsUserModelView shown = shownIn(main).getArguments().getParcelable("tweet_data");
        assertEquals(id, shown.getTweets().getTweetOriginal().getTweetsID());

        tap(h, R.id.adapter_my_tweets_relative_images);
        // The viewer is a fragment found by the "fullScreen" tag, and must receive both URLs in
        // their stored order; for a tap on the image container the expected start position is 1.
        FullScreenImageActivity viewer = (FullScreenImageActivity) main.getFragmentManager().findFragmentByTag("fullScreen");
        assertEquals(Arrays.asList("file:///a.jpg", "file:///b.jpg"), viewer.getArguments().getStringArrayList("images"));
        assertEquals(1, viewer.getArguments().getInt("position"));
    }

    @Test
    public void likeDislikeRetweetSaveAndShareFromAFeedRow() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "hello", me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView list = feedList(main);
        RecyclerView.ViewHolder h = row(list, 0);

        // The first like must update the counter on the row, add Ann to the stored likes list and
        // give Bob a notification whose ID is the tweet ID followed by "LIKE".
        tap(h, R.id.adapter_tweets_ib_like);
        assertEquals("1", text(h, R.id.adapter_tweets_tv_like_counter));
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(id).getTweetOriginal().getLikesProfileIDsList());
        assertEquals(id + "LIKE", notificationsOf(bob.getUserID()).get(0).getNotificationID());
        // A second tap on the same button removes the like again, taking the stored count from 1
        // back to 0.
        tap(h, R.id.adapter_tweets_ib_like);
        assertEquals(0, tweetOf(id).getTweetOriginal().getNumberOfLikes());

        tap(h, R.id.adapter_tweets_ib_unlike);
        assertEquals(1, tweetOf(id).getTweetOriginal().getNumberOfDisLikes());
        assertEquals("1", text(h, R.id.adapter_tweets_tv_unlike_counter));

        // Save goes through the row's overflow menu; the tweet ID is appended to Ann's stored
        // saved posts.
        menu(h, R.id.time_line_tweet_action_save);
        assertEquals(Collections.singletonList(id), profileOf(me.getUserID()).getSavedPosts());
        assertEquals("Tweet saved", ShadowToast.getTextOfLatestToast());

        menu(h, R.id.time_line_tweet_action_share);
        // Share from the menu leaves the app: the next started activity must be an ACTION_SEND
        // whose text is the author's name, handle in brackets, a newline and the content.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Bob Ray (@bob)\nhello", share.getStringExtra(Intent.EXTRA_TEXT));

        // The share button retweets: a new tweet is stored, marked as a retweet by Ann, put first
        // in her timeline, shown as the top row with a "Retweeted by" label, and the progress bar
        // must be hidden once this is done.
        tap(h, R.id.adapter_tweets_ib_share);
        String retweetID = profileOf(me.getUserID()).getTweetsTimeLine().get(0);
        Tweets retweet = tweetOf(retweetID);
        assertTrue(retweet.isRetweetd());
        assertEquals(me.getUserID(), retweet.getRetweetedUserID());
        assertEquals("Retweeted by Ann Lee", text(row(list, 0), R.id.adapter_my_tweets_txt_retweeted));
        assertEquals(View.GONE, main.findViewById(R.id.newFeed_progressbar).getVisibility());
    }

    @Test
    public void reportBelowTheSpamThresholdHidesTheTweetFromMyTimelineOnly() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "spam", me);
        // "fine" is posted after "spam", so "fine" is row 0 and "spam" row 1.
        String kept = post(bob, "fine", me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView list = feedList(main);

        // One report with a threshold argument of 3 stays below the threshold: the tweet is
        // dropped from Ann's timeline and the list, yet stays in Bob's own tweet list, in posting
        // order.
        menu(row(list, 1), R.id.time_line_tweet_action_spam);
        assertEquals("Tweet reported", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(id).getReportedSpamsIDs());
        assertEquals(Collections.singletonList(kept), profileOf(me.getUserID()).getTweetsTimeLine());
        assertEquals(Arrays.asList(kept, id), profileOf(bob.getUserID()).getLstOfUserTweets());
        // With one tweet left the page is short, so the "AD" row follows it directly.
        assertEquals(Arrays.asList("fine", "AD"), rows(list));
    }

    @Test
    public void composeStoresTheTweetForTimelinesHashtagsMentionsAndWatchLists() throws Exception {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        // follow(bob, me) makes Bob a follower of Ann, which is why Ann's new tweet must reach
        // Bob's timeline.
        follow(bob, me);
        // Cy watches the currency coded "BTC", which the composed text contains.
        watch("btc", "BTC", cy);
        MainActivity main = startMain(profileOf(me.getUserID()));
        AddTweetsDialogFragment compose = openCompose(main);

        // Sending with an empty text must only show a toast and store nothing.
        compose.getView().findViewById(R.id.add_tweets_btn).performClick();
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());

        ((TextView) compose.getView().findViewById(R.id.add_tweets_edit_content)).setText("BTC to the #moon @cy");
        compose.getView().findViewById(R.id.add_tweets_btn).performClick();
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        String id = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        assertEquals("BTC to the #moon @cy", tweetOf(id).getTweetOriginal().getTweetsContent());
        assertEquals(id, profileOf(me.getUserID()).getTweetsTimeLine().get(0));
        assertEquals(Collections.singletonList(id), profileOf(bob.getUserID()).getTweetsTimeLine());
        // The hashtag "#moon" is stored under the upper-case title "MOON", and the mention "@cy"
        // gives Cy a notification whose ID ends in "MENTION".
        assertEquals(Collections.singletonList(id), hashTagTweets("MOON"));
        assertEquals(id + "MENTION", notificationsOf(cy.getUserID()).get(0).getNotificationID());
        assertEquals("BTC to the #moon @cy", rows(feedList(main)).get(0));

        // Compose starts a watch-list service instead of writing watch lists itself; only after it
        // runs do Cy's watch-list tweets and the currency's timeline hold the new tweet.
        runService(nextService(main));
        assertEquals(Collections.singletonList(id), profileOf(cy.getUserID()).getWatchListTweets());
        assertEquals(Collections.singletonList(id), watched("btc").getTweetTimeLine());
    }

    @Test
    public void composeWithTwoFollowersPutsTheTweetInAWatchListOnce() throws Exception {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile cy = user("cy", "Cy Ode");
        // Bob and Cy both follow Ann here, so the tweet reaches two followers.
        follow(user("bob", "Bob Ray"), me);
        follow(cy, me);
        watch("btc", "BTC", cy);
        MainActivity main = startMain(profileOf(me.getUserID()));
        AddTweetsDialogFragment compose = openCompose(main);
        ((TextView) compose.getView().findViewById(R.id.add_tweets_edit_content)).setText("BTC up");
        compose.getView().findViewById(R.id.add_tweets_btn).performClick();
        idle();
        // Every service started is run, however many there are; the assertions then require the
        // watch list and the currency timeline to hold the tweet once, not once per run.
        for (Intent started; (started = nextService(main)) != null; ) {
            runService(started);
        }
        String id = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        assertEquals(Collections.singletonList(id), profileOf(cy.getUserID()).getWatchListTweets());
        assertEquals(Collections.singletonList(id), watched("btc").getTweetTimeLine());
    }

    @Test
    public void upToFourPickedImagesFromTheMediaGridAreUploadedWithTheTweet() throws Exception {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        // Five images are served, one more than can be attached, to test the limit of four.
        MediaStoreImages.paths = new String[]{image("a"), image("b"), image("c"), image("d"), image("e")};
        // The provider is registered under the media store's authority so the picker's queries
        // reach it; mounted storage and the read permission let the picker go ahead with the
        // query.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain(profileOf(me.getUserID()));
        AddTweetsDialogFragment compose = openCompose(main);
        ((TextView) compose.getView().findViewById(R.id.add_tweets_edit_content)).setText("charts");

        compose.checkAccessStoragePermission();
        idle();
        PickMediaDialogFragment pick = (PickMediaDialogFragment) main.getFragmentManager().findFragmentByTag("pick_media");
        RecyclerView grid = (RecyclerView) pick.getView().findViewById(R.id.pick_media_recycler);
        // Five images give seven grid items: the first two cells are not image cells, so image
        // cells are indexes 2 to 6.
        assertEquals(7, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder[] cells = new RecyclerView.ViewHolder[7];
        // All five holders are fetched before any tap.
        for (int i = 2; i < 7; i++) {
            cells[i] = row(grid, i);
        }
        for (int i = 2; i < 7; i++) {
            tap(cells[i], R.id.adapter_pick_media_item_img);
        }
        // Five taps select at most four images, which the add button shows as "Add(4)".
        assertEquals("Add(4)", ((TextView) pick.getView().findViewById(R.id.pick_media_txt_added_num)).getText().toString());
        pick.getView().findViewById(R.id.pick_media_relative_add).performClick();
        idle();

        // After "Add" the compose dialog is found again by its tag; it must keep the typed text
        // and list the four images.
        AddTweetsDialogFragment again = (AddTweetsDialogFragment) main.getFragmentManager().findFragmentByTag("AddTweets");
        assertEquals("charts", ((TextView) again.getView().findViewById(R.id.add_tweets_edit_content)).getText().toString());
        assertEquals(4, ((RecyclerView) again.getView().findViewById(R.id.add_tweets_recycler_images)).getAdapter().getItemCount());
        again.getView().findViewById(R.id.add_tweets_btn).performClick();
        idle();
        String id = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        List<String> images = tweetOf(id).getTweetOriginal().getImagesPath();
        assertEquals(4, images.size());
        assertTrue(tweetOf(id).getTweetOriginal().isContainsMedia());
        // The stored image path is a URI whose path must name a real file, i.e. the upload wrote a
        // copy to disk.
        assertTrue(new File(Uri.parse(images.get(0)).getPath()).isFile());
    }

    @Test
    public void composeUploadsAPickedVideoWithTheTweet() throws Exception {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        File video = File.createTempFile("clip", ".mp4");
        MainActivity main = startMain(profileOf(me.getUserID()));
        AddTweetsDialogFragment compose = openCompose(main);
        ((TextView) compose.getView().findViewById(R.id.add_tweets_edit_content)).setText("watch this");

        // Picking a video starts a get-content activity for result; receiveResult then hands back
        // the temp file's URI as if the user chose it.
        compose.getView().findViewById(R.id.add_tweets_pick_video).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(View.VISIBLE, compose.getView().findViewById(R.id.add_tweets_video).getVisibility());
        compose.getView().findViewById(R.id.add_tweets_btn).performClick();
        idle();
        String id = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        String stored = tweetOf(id).getTweetOriginal().getVideoPath();
        // The stored path must end with the temp file's name and name an existing file.
        assertTrue(stored.endsWith(video.getName()));
        assertTrue(new File(Uri.parse(stored).getPath()).isFile());
    }

    @Test
    public void imageViewerPagesFromTheTappedImageZoomsAndCloses() throws Exception {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        // Real PNG files are needed here because the page's image is decoded from the first one
        // below.
        String a = Uri.fromFile(new File(image("a"))).toString();
        String b = Uri.fromFile(new File(image("b"))).toString();
        withImages(post(me, "two charts", me), a, b);
        MainActivity main = startMain(profileOf(me.getUserID()));
        // Unlike the container tap in the tap-routing test, a tap on the first image opens the
        // viewer at page 0.
        tap(row(feedList(main), 0), R.id.expanded_image);

        FullScreenImageActivity viewer = (FullScreenImageActivity) main.getFragmentManager().findFragmentByTag("fullScreen");
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.full_screen_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Switching to page 1 and back to reading child 0: the pager keeps the first page as its
        // first child, which is the one zoomed below.
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, pager.getCurrentItem());

        TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.imgDisplay);
        // The view is measured and laid out at 400 by 400 so the image has a frame to be fitted
        // into before its drawable is set.
        image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 400, 400);
        // the page's image as Picasso hands it over once loaded (its loader threads are not waited for here)
        image.setImageDrawable(new BitmapDrawable(image.getResources(), BitmapFactory.decodeFile(Uri.parse(a).getPath())));
        // The scale after fitting is the baseline for the zoom checks.
        float fitted = scale(image);
        // The fingers move from 200 to 800 pixels apart, a span ratio of 4, so the zoom must more
        // than double the fitted scale without passing four times it.
        pinch(image, 200, 800);
        assertTrue(scale(image) > 2 * fitted);
        assertTrue(scale(image) <= 4 * fitted);

        // The close button sits on the page and must remove the viewer fragment from the manager.
        pager.getChildAt(0).findViewById(R.id.btnClose).performClick();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("fullScreen"));
    }

    // ---- helpers of these jobs ----

    /** Stand-in for the device's media store: the image rows the compose dialog queries. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; tests must set the paths before
         * setupContentProvider.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, so the projection must be
            // non-null and, since each row has two values, hold exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                // If DATA comes first each row is {path, index}, otherwise {index, path}; the
                // index serves as the other column's value. Selection, arguments and sort order
                // are ignored, so all paths come back in array order.
                cursor.addRow(projection[0].equals(MediaStore.Images.Media.DATA) ? new Object[]{paths[i], i} : new Object[]{i, paths[i]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert yields no URI and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String image(String name) throws Exception {
        // Each call writes a new temp file, so equal names still give distinct paths.
        File file = File.createTempFile("img" + name, ".png");
        // A blank 40 by 20 bitmap is enough for decoding; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // try-with-resources closes the stream even if compress fails, before the path is
        // returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private AddTweetsDialogFragment openCompose(MainActivity main) {
        // The dialog is shown on the button click; idle lets the transaction finish so the tag
        // lookup finds it, else null is returned.
        main.findViewById(R.id.timeline_add_btn_tweets).performClick();
        idle();
        return (AddTweetsDialogFragment) main.getFragmentManager().findFragmentByTag("AddTweets");
    }

    private void watch(String currencyID, String code, UserProfile watcher) {
        WatchListCurrencies c = new WatchListCurrencies();
        // Title and code are set to the same string; the watcher list holds just the one given
        // user.
        c.setCurrencyID(currencyID);
        c.setCode(code);
        c.setCurrencyTitle(code);
        c.setListofUserIds(list(watcher.getUserID()));
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Collections.singletonList(c), new Rec<>());
        // idle lets the write land before the test starts the activity that reads it.
        idle();
    }

    private WatchListCurrencies watched(String currencyID) {
        Rec<WatchListCurrencies> rec = new Rec<>();
        // All stored currencies are read and scanned by ID; null is returned if none matches.
        Injection.provideWatchListRepo().getWatchListCurrencies(rec);
        idle();
        for (WatchListCurrencies c : rec.items) {
            if (c.getCurrencyID().equals(currencyID)) {
                return c;
            }
        }
        return null;
    }

    private List<String> hashTagTweets(String title) {
        Rec<HashTagTitle> t = new Rec<>();
        // Two lookups: the title gives the hashtag's ID, and the ID gives the hashtag with its
        // tweet IDs. The title must exist, since the first result is read with get(0).
        Injection.provideAddTweetsRepo().checkHashTagExists(title, t);
        idle();
        Rec<HashTag> tag = new Rec<>();
        Injection.provideAddTweetsRepo().getHashTagByID(t.items.get(0).getHasTagID(), tag);
        idle();
        return tag.items.get(0).getTweetsIDs();
    }

    /** Starts the service as the compose dialog does and waits for its writes. */
    /** The next service started, past the Facebook SDK's ads-identifier intent, which names no class. */
    private static Intent nextService(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedService();
        // Intents without a component are skipped; null comes back once no started service is
        // left.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(main).getNextStartedService();
        }
        return started;
    }

    private static void runService(Intent intent) throws Exception {
        // The intent must target WatchListTimeLineService; the service is then built with that
        // intent, created and given one start command with flags 0 and start ID 1.
        assertEquals(WatchListTimeLineService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(WatchListTimeLineService.class, intent).create().startCommand(0, 1);
        // 40 rounds of a 25 ms sleep and an idle give the service about one second to finish work
        // off the main looper and post its results.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        // The 3 by 3 image matrix is read into nine floats; the horizontal scale entry stands for
        // the zoom, assuming equal scale on both axes.
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the image, moved apart from span to span on a horizontal line. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // All events share one base time t and are spaced 10 ms apart, with the fingers centred on
        // x = 200.
        long t = SystemClock.uptimeMillis();
        float c = 200;
        // The first finger goes down alone at the left end of the starting span; for 200 that is x
        // = 100.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, c - fromSpan / 2, c));
        // The second finger is pointer index 1, encoded in the action's index bits.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - fromSpan / 2, c + fromSpan / 2));
        for (int s = 1; s <= 10; s++) {
            // Ten even steps: for 200 to 800 the first move has span 260, fingers at 70 and 330,
            // and the last has span 800, at -200 and 600.
            float span = fromSpan + (toSpan - fromSpan) * s / 10;
            view.dispatchTouchEvent(touch(t + s * 10, MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2));
        }
        // Pointer 1 lifts first, then pointer 0, at the final span.
        view.dispatchTouchEvent(touch(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - toSpan / 2, c + toSpan / 2));
        view.dispatchTouchEvent(touch(t + 130, MotionEvent.ACTION_UP, c - toSpan / 2, c));
    }

    private static MotionEvent touch(long time, int action, float x0, float x1) {
        // Every action other than the plain down and up, including the pointer-down and pointer-up
        // values with their index bits, carries two pointers.
        boolean two = action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP;
        int n = two ? 2 : 1;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 takes x0 and pointer 1 takes x1; both share y = 200 with pressure and size
            // 1.
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both set to time; meta and button state, device, edge
        // flags, source and flags are 0, with x and y precision 1.
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
