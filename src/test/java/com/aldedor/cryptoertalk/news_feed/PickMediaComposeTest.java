/*
 * Exercises the media-picker grid and the compose dialog under Robolectric. It covers camera
 * permission and capture from the grid, per-position selection marks, posting with odd follower
 * lists, a post finishing after the activity is recreated, an unreadable video and a retried
 * two-image upload. The start helper sets the image paths that FeedJobsTest.MediaStoreImages
 * serves, registers it as the MediaStore provider, mounts external storage and grants read access
 * before launching MainActivity. The open and pick helpers open compose through the timeline
 * button, and the four-argument pick answers the picker intent with a file Uri. The images are
 * real 40x20 PNG temp files, so uploads have bytes to read.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsDialogFragment;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsPresenter;
import com.aldedor.cryptoertalk.data.user_data.UserDataRepository;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.pick_media.PickMediaDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J14: the pick-media grid's cameras and marks, and compose's follower timelines, uploads and late posts. */
public class PickMediaComposeTest extends TweetJobsBase {

    @Test
    public void cameraAskedFromTheGridStartsAfterGrantAndCellsKeepTheirOwnMarks() throws Exception {
        MainActivity main = start(user("ann", "Ann Lee"), image("a"), image("b"), image("c"));
        PickMediaDialogFragment pick = pick(main, "charts");
        RecyclerView grid = (RecyclerView) pick.getView().findViewById(R.id.pick_media_recycler);

        // Tapping cell 0 first starts a permission request. Only after CAMERA is granted and that
        // result is delivered does the capture intent start, with a content Uri as its output.
        tap(row(grid, 0), R.id.adapter_pick_media_item_img);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        // Granted before the result is delivered, so the permission check that follows the result
        // sees CAMERA as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Cancelling the capture must leave the grid usable for the taps below.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);

        for (int i = 0; i < 3; i++) {
            tap(row(grid, 1), R.id.adapter_pick_media_item_img);
        }
        RecyclerView.ViewHolder cell = row(grid, 2);
        tap(cell, R.id.adapter_pick_media_item_img);
        assertEquals("Add(1)", ((TextView) pick.getView().findViewById(R.id.pick_media_txt_added_num)).getText().toString());
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.adapter_pick_media_item_selected).getVisibility());
        // Rebinding the marked holder to position 0 must hide its mark, while position 2 still
        // shows one. Marks therefore belong to positions, not to recycled views.
        grid.getAdapter().bindViewHolder(cell, 0);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.adapter_pick_media_item_selected).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 2).itemView.findViewById(R.id.adapter_pick_media_item_selected).getVisibility());
    }

    @Test
    public void composeToAFollowerWithoutProfileIsAddedForTheOthers() throws Exception {
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        // One follower exists and one id, "gone", has no profile. The post must still be added,
        // and Bob's timeline must match Ann's own tweet list.
        repo.updateFollowers(list(bob.getUserID(), "gone"), me.getUserID(), new Rec<>());
        idle();
        write(start(profileOf(me.getUserID())), "hello");
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        assertEquals(profileOf(me.getUserID()).getLstOfUserTweets(), profileOf(bob.getUserID()).getTweetsTimeLine());
    }

    @Test
    public void composeWithAnEmptyFollowerListIsAdded() throws Exception {
        UserProfile me = user("ann", "Ann Lee");
        // Gives Ann an empty, non-null follower list before the app starts.
        me.setLstOfFollowers(new ArrayList<String>());
        write(start(me), "hello");
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostFinishingAfterTheScreenTurnedIsStoredWithoutACrash() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        // Built directly rather than through start, so the controller is kept and the activity can
        // be recreated.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user_profile", me)).setup();
        idle();
        open(main.get(), "hello").findViewById(R.id.add_tweets_btn).performClick();
        // Recreated before idle(), so the post completes only after the activity that sent it is
        // gone. It must still be stored once.
        main.recreate();
        idle();
        assertEquals(1, profileOf(me.getUserID()).getLstOfUserTweets().size());
    }

    @Test
    public void aVideoThatCannotBeReadHidesTheProgress() throws Exception {
        MainActivity main = start(user("ann", "Ann Lee"));
        View compose = open(main, "watch this");
        // Creating and then deleting the temp file leaves a Uri whose file cannot be read.
        File video = File.createTempFile("clip", ".mp4");
        video.delete();
        pick(main, compose, R.id.add_tweets_pick_video, Uri.fromFile(video));
        compose.findViewById(R.id.add_tweets_btn).performClick();
        idle();
        assertEquals(View.GONE, compose.findViewById(R.id.add_tweets_progress).getVisibility());
    }

    @Test
    public void aSubmitRetriedAfterAFailedImageUploadStoresEachImageOnce() throws Exception {
        UserProfile me = user("ann", "Ann Lee");
        MainActivity main = start(me);
        View compose = open(main, "charts");
        // the second upload of the first submit fails, as when the connection drops
        final int[] uploads = {0};
        new AddTweetsPresenter((AddTweetsDialogFragment) main.getFragmentManager().findFragmentByTag("AddTweets"),
                Injection.provideAddTweetsRepo(), new UserDataRepository(Injection.provideUserDataFirebaseDataSource()) {
            @Override
            public void uploadProfileImages(byte[] bytes, String name, String userID, DisposableObserver<Uri> observer) {
                // Only the second upload call fails. Retries after that go to the real upload.
                if (++uploads[0] == 2) {
                    observer.onError(new Exception("Client is offline"));
                } else {
                    super.uploadProfileImages(bytes, name, userID, observer);
                }
            }
        }).start();
        // Two real PNGs are picked in order a, then b.
        String a = image("a"), b = image("b");
        pick(main, compose, R.id.add_tweets_uploadMedia, Uri.fromFile(new File(a)));
        pick(main, compose, R.id.add_tweets_uploadMedia, Uri.fromFile(new File(b)));
        compose.findViewById(R.id.add_tweets_btn).performClick();
        idle();
        // The first submit stops on the failed second upload and shows its message.
        assertEquals("Client is offline", ShadowToast.getTextOfLatestToast());
        compose.findViewById(R.id.add_tweets_btn).performClick();
        idle();
        List<String> images = tweetOf(profileOf(me.getUserID()).getLstOfUserTweets().get(0)).getTweetOriginal().getImagesPath();
        // After the retry, the stored tweet must list exactly two images, in pick order. An image
        // stored twice would make the size three or more.
        assertEquals(2, images.size());
        assertTrue(images.get(0).endsWith(new File(a).getName()));
        assertTrue(images.get(1).endsWith(new File(b).getName()));
    }

    private MainActivity start(UserProfile me, String... images) {
        config(5, 3);
        // Static paths are set before the provider is registered, so the grid lists these files.
        FeedJobsTest.MediaStoreImages.paths = images;
        Robolectric.setupContentProvider(FeedJobsTest.MediaStoreImages.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return startMain(me);
    }

    /** Opens compose with the text and its media grid. */
    private static PickMediaDialogFragment pick(MainActivity main, String text) {
        main.findViewById(R.id.timeline_add_btn_tweets).performClick();
        idle();
        AddTweetsDialogFragment compose = (AddTweetsDialogFragment) main.getFragmentManager().findFragmentByTag("AddTweets");
        ((TextView) compose.getView().findViewById(R.id.add_tweets_edit_content)).setText(text);
        // Read access was granted in start, so this opens the pick_media dialog, which is looked
        // up by tag below.
        compose.checkAccessStoragePermission();
        idle();
        return (PickMediaDialogFragment) main.getFragmentManager().findFragmentByTag("pick_media");
    }

    /** Opens compose and writes the text. */
    private static View open(MainActivity main, String text) {
        main.findViewById(R.id.timeline_add_btn_tweets).performClick();
        idle();
        View compose = main.getFragmentManager().findFragmentByTag("AddTweets").getView();
        ((TextView) compose.findViewById(R.id.add_tweets_edit_content)).setText(text);
        return compose;
    }

    /** Taps a media button of compose and picks the file in the picker it opens. */
    private static void pick(MainActivity main, View compose, int button, Uri file) {
        compose.findViewById(button).performClick();
        // Answers the started picker with RESULT_OK and the file as its data, as a chooser would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Opens compose, writes the text and submits it. */
    private static void write(MainActivity main, String text) {
        open(main, text).findViewById(R.id.add_tweets_btn).performClick();
        idle();
    }

    /**
     * Writes a 40x20 PNG to a new temp file and returns its absolute path. The try block closes
     * the stream before the path is used.
     */
    private static String image(String name) throws Exception {
        File file = File.createTempFile("img" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
