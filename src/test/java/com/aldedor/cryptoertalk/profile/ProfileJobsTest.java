/*
 * Robolectric tests that drive the own profile, edit-profile and another user's profile screens
 * through MainActivity. Each test first seeds users, tweets and follows through the PeopleJobsBase
 * helpers and the repo. It then opens the screen, taps its views and checks both the texts shown
 * and the stored records read back through profileOf and tweetOf. idle() follows each tap, so the
 * work the tap queued has run before anything is asserted. Popup menus are driven through the
 * latest ShadowPopupMenu, so a row's menu button must be clicked just before its item is tapped.
 */
package com.aldedor.cryptoertalk.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsDialogFragment;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.edit_profile.EditProfileFragment;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 my profile, J18 edit profile, J19 another user's profile. */
public class ProfileJobsTest extends PeopleJobsBase {

    /**
     * Starts the main screen with the profile re-read from the repo, so tweets and follows stored
     * earlier are part of it. It then reaches the profile through the drawer. The type check makes
     * a wrong screen fail here, not at a later view lookup.
     */
    private View openMyProfile(UserProfile me) {
        main = startMain(profileOf(me.getUserID()));
        tapDrawerItem(main, R.id.nav_profile);
        assertTrue(shownIn(main) instanceof ProfileFragment);
        return shownIn(main).getView();
    }

    /**
     * Calls the item listener of the most recently shown popup directly. A row's menu button must
     * have been clicked just before, or the popup found is a stale one or none.
     */
    private static void tapMenuItem(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Seven tweets are posted and each post goes to the head of the lists, so the newest comes
     * first; the first page holds five and scrolling loads the other two.
     */
    @Test
    public void myProfileShowsHeaderAndPagesMyTweets() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        // The bio is set on the signed-up profile and the profile is stored again, so the screen
        // reads "Trades ETH" from the repo.
        me.setBio("Trades ETH");
        repo.createNewUser(me, new Rec<>());
        // Bo follows Ann but Ann follows nobody, which gives the header "1 Followers" and "0
        // Following".
        follow(signUp("bo@example.com", "bo", "Bo Ray"), me);
        for (int i = 1; i <= 7; i++) {
            post(me, "tweet " + i);
        }
        View screen = openMyProfile(me);

        assertEquals("Ann Lee", text(screen, R.id.profile_txt_full_name));
        assertEquals("@ann", text(screen, R.id.profile_txt_user_name));
        assertEquals("Trades ETH", text(screen, R.id.profile_txt_bio));
        assertEquals("1 Followers", text(screen, R.id.profile_txt_followers));
        assertEquals("0 Following", text(screen, R.id.profile_txt_followings));
        RecyclerView list = screen.findViewById(R.id.profile_tweets_recycler);
        assertEquals(Arrays.asList("tweet 7", "tweet 6", "tweet 5", "tweet 4", "tweet 3"), tweetsShown(list));

        // Scrolling to the last loaded row makes the list load its next page; idleFor(100) lets
        // that work finish before the list is read again.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
        assertEquals(Arrays.asList("tweet 7", "tweet 6", "tweet 5", "tweet 4", "tweet 3", "tweet 2", "tweet 1"),
                tweetsShown(list));
    }

    /**
     * One tweet's row is used in turn to like it, save it through the popup menu and retweet it,
     * and each action is checked against the stored records.
     */
    @Test
    public void myTweetRowLikesSavesAndRetweets() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        String key = post(me, "hello");
        RecyclerView list = openMyProfile(me).findViewById(R.id.profile_tweets_recycler);
        View row = row(list, 0);

        row.findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        // The counter is read from the same bound row that was clicked, so the row updates itself
        // in place.
        assertEquals("1", text(row, R.id.adapter_tweets_tv_like_counter));
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(key).getTweetOriginal().getLikesProfileIDsList());

        row.findViewById(R.id.adapter_my_tweets_img_menu).performClick();
        tapMenuItem(R.id.my_tweet_action_save);
        assertEquals("Tweet saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(key), profileOf(me.getUserID()).getSavedPosts());

        row.findViewById(R.id.adapter_tweets_ib_share).performClick();
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        // The original tweet plus the retweet make two entries in my tweet list.
        assertEquals(2, profileOf(me.getUserID()).getLstOfUserTweets().size());
        // The profile opened again from the drawer header shows the retweet first, by me.
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_header_full_name).performClick();
        idle();
        // The old list belongs to the earlier screen view, so the list is looked up again in the
        // fragment the header tap opened.
        list = shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
        assertEquals(Arrays.asList("hello", "hello"), tweetsShown(list));
        assertEquals("Retweeted by Ann Lee", text(row(list, 0), R.id.adapter_my_tweets_txt_retweeted));
    }

    /**
     * One tweet with a hashtag and a mention is used for the share, comment, hashtag and mention
     * paths of its row.
     */
    @Test
    public void myTweetRowSharesAndOpensCommentsHashtagAndMention() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        String key = post(me, "up #BTC with @bo");
        // Stores the hashtag title and then a HashTag linking it to the tweet key. Tapping #BTC
        // then opens a trend that contains this tweet.
        HashTagTitle btc = new HashTagTitle();
        btc.setTitle("BTC");
        Injection.provideAddTweetsRepo().insertHashTag(btc, new Rec<HashTagTitle>());
        idle();
        HashTag tweets = new HashTag();
        // The id is read from btc only after insertHashTag and idle() have run.
        tweets.setHashTagID(btc.getHasTagID());
        tweets.setHashTagTitle("BTC");
        tweets.setTweetsIDs(Collections.singletonList(key));
        Injection.provideAddTweetsRepo().insertNewHasTag(tweets);
        View row = row((RecyclerView) openMyProfile(me).findViewById(R.id.profile_tweets_recycler), 0);

        row.findViewById(R.id.adapter_my_tweets_img_menu).performClick();
        tapMenuItem(R.id.my_tweet_action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the full name, the handle in parentheses, a newline, then the tweet
        // text.
        assertEquals("Ann Lee (@ann)\nup #BTC with @bo", share.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.adapter_tweets_ib_comment).performClick();
        idle();
        assertTrue(shownIn(main) instanceof CommentsFragment);
        // The tags are tapped on the row bound before the comment tap, so each tap is checked
        // against the screen that it opens.
        tapTag(row, "#BTC");
        assertTrue(shownIn(main) instanceof TrendsTweetsFragment);
        assertEquals("BTC", shownIn(main).getArguments().getString("hashTag_title"));
        tapTag(row, "@bo");
        assertTrue(shownIn(main) instanceof OthersProfileFragment);
        assertEquals(bo.getUserID(), shownIn(main).getArguments().getString("other_user_id"));
    }

    @Test
    public void addTweetButtonPostsAndShowsTheTweetFirst() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        post(me, "older");
        View screen = openMyProfile(me);

        screen.findViewById(R.id.profile_add_btn_tweets).performClick();
        idle();
        // The compose dialog is looked up by the "AddTweets" tag on the platform fragment manager.
        // Its text field sits inside a TextInputLayout.
        AddTweetsDialogFragment compose = (AddTweetsDialogFragment) main.getFragmentManager().findFragmentByTag("AddTweets");
        ((TextInputLayout) compose.getDialog().findViewById(R.id.add_tweets_edit)).getEditText().setText("newest");
        compose.getDialog().findViewById(R.id.add_tweets_btn).performClick();
        idle();

        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        // The list comes from the same profile view opened before the dialog, so the new tweet
        // shows there without reopening the screen.
        RecyclerView list = screen.findViewById(R.id.profile_tweets_recycler);
        assertEquals(Arrays.asList("newest", "older"), tweetsShown(list));
    }

    /**
     * The name and bio are edited, an image is picked through the gallery chooser, and the save is
     * checked both as a toast and in the stored profile.
     */
    @Test
    public void editProfileSavesNameBioAndPickedImage() throws Exception {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        openMyProfile(me).findViewById(R.id.profile_edit_profile_btn).performClick();
        idle();
        assertTrue(shownIn(main) instanceof EditProfileFragment);
        View screen = shownIn(main).getView();
        assertEquals("Ann Lee", text(screen, R.id.edit_profile_edit_fullname));
        ((EditText) screen.findViewById(R.id.edit_profile_edit_fullname)).setText("Ann Lee-Ray");
        ((EditText) screen.findViewById(R.id.edit_profile_edit_bio)).setText("Trades ETH");

        screen.findViewById(R.id.edit_profile_btn_upload_img).performClick();
        // The upload button starts a chooser for a result. The gallery intent is wrapped in its
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers a real PNG under the content URI, so the screen can open and decode the picked
        // image.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_profile_img).getVisibility());

        screen.findViewById(R.id.edit_proifle_btn_submit).performClick();
        idle();
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        UserProfile saved = profileOf(me.getUserID());
        assertEquals("Ann Lee-Ray", saved.getFullName());
        assertEquals("Trades ETH", saved.getBio());
        // The stored image URL is a file URI, and the file it names must hold bytes.
        assertTrue(new File(Uri.parse(saved.getImageURL()).getPath()).length() > 0);
    }

    /**
     * Encodes a 4 by 4 RGB image with ImageIO, so the bytes are a valid PNG that an image decoder
     * accepts.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Opens Bo's profile as Ann. It checks the header, the follow button in place of edit, and the
     * like, save and retweet actions on Bo's older tweet.
     */
    @Test
    public void otherProfileShowsHeaderTweetsAndRowActions() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        repo.updateNotificationID("player-bo", bo.getUserID(), new Rec<>());
        // Cy following Bo gives "1 Followers" on Bo's header.
        follow(signUp("cy@example.com", "cy", "Cy Smith"), bo);
        String first = post(bo, "bo 1");
        post(bo, "bo 2");
        View screen = openProfileOf(me, bo);

        assertEquals("Bo Ray", text(screen, R.id.profile_txt_full_name));
        assertEquals("@bo", text(screen, R.id.profile_txt_user_name));
        assertEquals("1 Followers", text(screen, R.id.profile_txt_followers));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_btn_follow).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.profile_edit_profile_btn).getVisibility());
        RecyclerView list = screen.findViewById(R.id.profile_tweets_recycler);
        assertEquals(Arrays.asList("bo 2", "bo 1"), tweetsShown(list));

        // Row 1 is "bo 1" because the newest tweet is shown first, so row 1 holds the key returned
        // by the first post.
        row(list, 1).findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(first).getTweetOriginal().getLikesProfileIDsList());
        row(list, 1).findViewById(R.id.adapter_my_tweets_img_menu).performClick();
        // Another user's tweet opens the timeline menu, whose save item id differs from the
        // own-tweet menu.
        tapMenuItem(R.id.time_line_tweet_action_save);
        assertEquals(Collections.singletonList(first), profileOf(me.getUserID()).getSavedPosts());
        row(list, 1).findViewById(R.id.adapter_tweets_ib_share).performClick();
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        // The retweet goes to the head of my tweet list, and its record names me as the retweeting
        // user.
        String retweet = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        assertEquals(me.getUserID(), tweetOf(retweet).getRetweetedUserID());
    }

    /**
     * Following adds me after Cy in Bo's followers and puts Bo's tweets into my timeline.
     * Unfollowing restores Bo's followers to Cy alone.
     */
    @Test
    public void followThenUnfollowUpdatesBothUsersAndMyTimeline() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Smith");
        follow(cy, bo);
        String mine = post(me, "ann 1");
        String bo1 = post(bo, "bo 1");
        String bo2 = post(bo, "bo 2");
        View screen = openProfileOf(me, bo);

        screen.findViewById(R.id.profile_btn_follow).performClick();
        idle();
        assertEquals("2 Followers", text(screen, R.id.profile_txt_followers));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_btn_unfollow).getVisibility());
        assertEquals(Arrays.asList(cy.getUserID(), me.getUserID()), profileOf(bo.getUserID()).getLstOfFollowers());
        assertEquals(Collections.singletonList(bo.getUserID()), profileOf(me.getUserID()).getLstOfFollowings());
        assertTrue(profileOf(me.getUserID()).getTweetsTimeLine().containsAll(Arrays.asList(mine, bo1, bo2)));

        screen.findViewById(R.id.profile_btn_unfollow).performClick();
        idle();
        assertEquals("1 Followers", text(screen, R.id.profile_txt_followers));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_btn_follow).getVisibility());
        assertEquals(Collections.singletonList(cy.getUserID()), profileOf(bo.getUserID()).getLstOfFollowers());
        List<String> followings = profileOf(me.getUserID()).getLstOfFollowings();
        // After unfollowing, my followings may be stored as null or as an empty list, and the test
        // accepts both.
        assertTrue(followings == null || followings.isEmpty());
    }

    /** A new user has no timeline yet; the followed user has tweets (bo) or none (cy). */
    @Test
    public void aNewUsersFollowShowsTheStoredFollowerCount() {
        // Ann and Dee are signed up just before following, so each has no timeline. Bo has a tweet
        // and one follower, while Cy has no tweets and no followers.
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Smith");
        follow(cy, bo);
        post(bo, "bo 1");
        View screen = openProfileOf(signUp("ann@example.com", "ann", "Ann Lee"), bo);
        screen.findViewById(R.id.profile_btn_follow).performClick();
        idle();
        // The stored list and the header must agree at two followers: Cy from the setup, then Ann.
        assertEquals(2, profileOf(bo.getUserID()).getLstOfFollowers().size());
        assertEquals("2 Followers", text(screen, R.id.profile_txt_followers));

        // Dee is the first follower of Cy, who has no tweets, so the header reads "1 Followers".
        screen = openProfileOf(signUp("dee@example.com", "dee", "Dee Lo"), cy);
        screen.findViewById(R.id.profile_btn_follow).performClick();
        idle();
        assertEquals("1 Followers", text(screen, R.id.profile_txt_followers));
    }
}
