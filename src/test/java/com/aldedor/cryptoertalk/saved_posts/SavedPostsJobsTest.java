package com.aldedor.cryptoertalk.saved_posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.PeopleJobsBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the saved tweets, unsaving them, row actions. */
public class SavedPostsJobsTest extends PeopleJobsBase {

    private RecyclerView openSavedPosts(UserProfile me, String... keys) {
        repo.updateSavePosts(Arrays.asList(keys), me.getUserID(), new Rec<>());
        main = startMain(profileOf(me.getUserID()));
        tapDrawerItem(main, R.id.nav_saved_posts);
        assertTrue(shownIn(main) instanceof SavedPostsFragment);
        return shownIn(main).getView().findViewById(R.id.saved_posts_recycler);
    }

    private static void unsave(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.adapter_my_tweets_img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.time_line_tweet_action_unsave));
        idle();
    }

    @Test
    public void savedPostsAreListedAndUnsavingTheLastShowsEmptyState() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        String first = post(bo, "bo 1");
        String second = post(bo, "bo 2");
        RecyclerView list = openSavedPosts(me, first, second);
        View screen = shownIn(main).getView();
        assertEquals(Arrays.asList("bo 1", "bo 2"), tweetsShown(list));
        assertEquals("Bo Ray", text(row(list, 0), R.id.adapter_my_tweets_name));

        unsave(list, 0);
        assertEquals(Collections.singletonList("bo 2"), tweetsShown(list));
        assertEquals(Collections.singletonList(second), profileOf(me.getUserID()).getSavedPosts());

        unsave(list, 0);
        List<String> saved = profileOf(me.getUserID()).getSavedPosts();
        assertTrue(saved == null || saved.isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saved_posts_txt_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void savedPostRowLikesRetweetsAndOpensTheAuthor() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        repo.updateNotificationID("player-bo", bo.getUserID(), new Rec<>());
        String key = post(bo, "bo 1");
        RecyclerView list = openSavedPosts(me, key);

        row(list, 0).findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(key).getTweetOriginal().getLikesProfileIDsList());
        Rec<NotificationModel> notes = new Rec<>();
        Injection.provideNotificationRepo().getNotifications(bo.getUserID(), notes);
        idle();
        assertEquals(key + "LIKE", notes.items.get(0).getNotificationID());

        row(list, 0).findViewById(R.id.adapter_tweets_ib_share).performClick();
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        String retweet = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        assertEquals(me.getUserID(), tweetOf(retweet).getRetweetedUserID());

        row(list, 0).findViewById(R.id.adapter_img_profile).performClick();
        idle();
        assertTrue(shownIn(main) instanceof OthersProfileFragment);
        assertEquals("Bo Ray", text(shownIn(main).getView(), R.id.profile_txt_full_name));
    }
}
