/*
 * Drives the people screens through their UI and checks both what is shown and what is stored.
 * Each test signs up users, links them with follow(x, y), where x becomes a follower of y, and
 * opens a FriendsFragment. It opens from a count in the drawer header or from a count on another
 * user's profile. It then taps rows and buttons and compares the row names with the follower and
 * following lists read back by profileOf. Every click is followed by idle() so queued work and
 * fragment changes finish before anything is asserted.
 */
package com.aldedor.cryptoertalk.friends;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.PeopleJobsBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J20: followers and following lists, removing a follower, searching people. */
public class FriendsJobsTest extends PeopleJobsBase {

    /** Taps a count in the drawer header, as a user opens the own lists. */
    private RecyclerView openMyList(UserProfile me, int headerCountId) {
        // Starts the main screen with the profile as stored now, so the follow links made earlier
        // in the test are already in it; main is the field the other helpers and tests read.
        main = startMain(profileOf(me.getUserID()));
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(headerCountId).performClick();
        // Lets the fragment transaction run, so shownIn sees the new screen rather than the old
        // one.
        idle();
        assertTrue(shownIn(main) instanceof FriendsFragment);
        // The same RecyclerView object is kept by the caller, so later checks see rows change in
        // place without reopening the list.
        return shownIn(main).getView().findViewById(R.id.friends_recycler);
    }

    /** Taps a count on another user's profile, as a user opens that user's lists. */
    private RecyclerView openListOf(UserProfile me, UserProfile other, int profileCountId) {
        // openProfileOf yields the other user's profile screen as seen by me; its count views open
        // that user's lists.
        openProfileOf(me, other).findViewById(profileCountId).performClick();
        idle();
        assertTrue(shownIn(main) instanceof FriendsFragment);
        return shownIn(main).getView().findViewById(R.id.friends_recycler);
    }

    /**
     * Reads the full-name text of each shown row, top to bottom, so the lists compare by display
     * order.
     */
    private static List<String> names(RecyclerView list) {
        return shown(list, R.id.adapter_friends_name);
    }

    @Test
    public void myFollowersAreListedAndOneIsRemoved() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Smith");
        follow(bo, me);
        follow(cy, me);
        RecyclerView list = openMyList(me, R.id.nav_header_txt_followers);
        // Rows come in the order the follows were made: Bo first, then Cy.
        assertEquals(Arrays.asList("Bo Ray", "Cy Smith"), names(list));
        assertEquals("bo", text(row(list, 0), R.id.adapter_friends_username));

        // Removing row 0, Bo, must drop Bo from the stored followers of me and from the open list,
        // leaving only Cy in both.
        row(list, 0).findViewById(R.id.friends_btn_unfollow).performClick();
        idle();
        assertEquals(Collections.singletonList(cy.getUserID()), profileOf(me.getUserID()).getLstOfFollowers());
        assertEquals(Collections.singletonList("Cy Smith"), names(list));
    }

    @Test
    public void myFollowingAreListedAndARowOpensThatProfile() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        follow(me, bo);
        RecyclerView list = openMyList(me, R.id.nav_header_txt_following);
        assertEquals(Collections.singletonList("Bo Ray"), names(list));
        // Only followers can be removed: the button does nothing in a following list.
        row(list, 0).findViewById(R.id.friends_btn_unfollow).performClick();
        idle();
        // The stored following list of me still holds Bo after the click.
        assertEquals(Collections.singletonList(bo.getUserID()), profileOf(me.getUserID()).getLstOfFollowings());

        // A tap on the row body, not the button, opens that user's profile screen.
        row(list, 0).findViewById(R.id.friends_view).performClick();
        idle();
        assertTrue(shownIn(main) instanceof OthersProfileFragment);
        assertEquals("Bo Ray", text(shownIn(main).getView(), R.id.profile_txt_full_name));
    }

    @Test
    public void anotherUsersFollowingAreListed() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        // Bo follows Cy, so Bo's following list, opened from Bo's profile, shows only Cy.
        follow(bo, signUp("cy@example.com", "cy", "Cy Smith"));
        RecyclerView list = openListOf(me, bo, R.id.profile_txt_followings);
        assertEquals(Collections.singletonList("Cy Smith"), names(list));
    }

    @Test
    public void removingARowInAnotherUsersFollowersWritesNoFollowers() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Smith");
        UserProfile dy = signUp("dy@example.com", "dy", "Dy Moss");
        UserProfile ey = signUp("ey@example.com", "ey", "Ey Kent");
        // Ey follows me so that my own followers list is not empty and a wrong write to it would
        // show.
        follow(ey, me);
        follow(cy, bo);
        follow(dy, bo);
        RecyclerView list = openListOf(me, bo, R.id.profile_txt_followers);
        assertEquals(Arrays.asList("Cy Smith", "Dy Moss"), names(list));

        // The unfollow button in someone else's followers list changes no stored list: mine still
        // holds only Ey, and Bo's still holds Cy and Dy.
        row(list, 0).findViewById(R.id.friends_btn_unfollow).performClick();
        idle();
        assertEquals(Collections.singletonList(ey.getUserID()), profileOf(me.getUserID()).getLstOfFollowers());
        assertEquals(Arrays.asList(cy.getUserID(), dy.getUserID()), profileOf(bo.getUserID()).getLstOfFollowers());
    }

    @Test
    public void searchFindsPeopleByUserNameAndFullName() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        signUp("bo@example.com", "bobby", "Bob Ray");
        signUp("cy@example.com", "cy", "Cy Bobson");
        signUp("dy@example.com", "dy", "Dy Moss");
        openMyList(me, R.id.nav_header_txt_followers);
        shownIn(main).getView().findViewById(R.id.friends_add_btn).performClick();
        idle();
        assertTrue(shownIn(main) instanceof SearchFriendsFragment);
        View screen = shownIn(main).getView();
        EditText search = screen.findViewById(R.id.search_friend_edit_search);
        RecyclerView list = screen.findViewById(R.id.search_recycler_friend);

        // With the two-letter query the list is given no adapter at all, so it stays null rather
        // than empty.
        search.setText("bo");
        idle();
        assertNull(list.getAdapter());

        // The three-letter query "bob" matches Bob Ray (user name bobby) and Cy Bobson by full
        // name, in that order; Dy Moss and Ann Lee do not match.
        search.setText("bob");
        idle();
        assertEquals(Arrays.asList("Bob Ray", "Cy Bobson"), names(list));
        // Row 1 is Cy Bobson, and tapping it opens that profile.
        row(list, 1).findViewById(R.id.friends_view).performClick();
        idle();
        assertEquals("Cy Bobson", text(shownIn(main).getView(), R.id.profile_txt_full_name));
    }
}
