/*
 * Checks two people screens: the followers list shown in FriendsActivity, and the people search
 * when texts are typed quickly or a user name has no profile. Users are made with signUp and
 * linked with follow from the base class. The activity is built with Robolectric from an intent
 * carrying the profile and the list type. The search helper shows the fragment in the main screen
 * and waits until its progress bar is hidden.
 */
package com.aldedor.cryptoertalk.friends;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.profile.PeopleJobsBase;
import com.aldedor.cryptoertalk.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J20 faults: the followers list hosted by FriendsActivity, and people search replies. */
public class FriendsFaultsTest extends PeopleJobsBase {

    @Test
    public void friendsActivityListsMyFollowersAndOpensTheSearch() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        // After this, the first user's followers list must hold the second user.
        follow(signUp("bo@example.com", "bo", "Bo Ray"), me);
        startMain(profileOf(me.getUserID()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class)
                .putExtra("user_profile", profileOf(me.getUserID())).putExtra("type", "followers");
        // setup() runs the activity through its start-up steps, so the fragment in friends_frame
        // exists before idle().
        FriendsActivity host = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
        idle();
        View screen = host.getFragmentManager().findFragmentById(R.id.friends_frame).getView();
        assertEquals(Collections.singletonList("Bo Ray"), names((RecyclerView) screen.findViewById(R.id.friends_recycler)));

        screen.findViewById(R.id.friends_add_btn).performClick();
        // Fragment transactions are committed asynchronously; running them here lets the frame be
        // checked straight away.
        host.getFragmentManager().executePendingTransactions();
        assertTrue(host.getFragmentManager().findFragmentById(R.id.friends_frame) instanceof SearchFriendsFragment);
    }

    /** A name typed on before the earlier search replied; a user name whose profile is gone. */
    @Test
    public void searchListsEachMatchOnceAndEndsWhenANameHasNoProfile() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        signUp("bo@example.com", "bobby", "Bob Ray");
        signUp("cy@example.com", "cy", "Cy Bobson");
        // "bob" would also match the full name "Cy Bobson", but "bobb" matches only the user name
        // "bobby". A single "Bob Ray" row shows that the earlier text's results were dropped and
        // no row came twice.
        assertEquals(Collections.singletonList("Bob Ray"), names(search(me, "bob", "bobb")));

        // This claims a user name with no profile behind it; "bob" now matches it along with the
        // two real users.
        UserNames gone = new UserNames();
        gone.setUserName("bobcat");
        gone.setUserID("no-such-profile");
        repo.createNewUserName(gone, new Rec<UserNames>());
        idle();
        // Both real matches must still be listed, and the helper checks that the progress bar was
        // hidden after the missing profile.
        assertEquals(Arrays.asList("Bob Ray", "Cy Bobson"), names(search(me, "bob")));
    }

    /** Opens the people search and types each text in turn, without waiting between them. */
    private RecyclerView search(UserProfile me, String... texts) {
        main = startMain(profileOf(me.getUserID()));
        Fragment fragment = new SearchFriendsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", profileOf(me.getUserID()));
        args.putString("type", "followers");
        fragment.setArguments(args);
        // The arguments match those FriendsActivity gets through its intent: the signed-in profile
        // and the "followers" type.
        Utils.showFragment(fragment, "search_followers", main);
        View screen = shownIn(main).getView();
        // Each setText fires the search again before the previous reply has been handled, because
        // idle() runs only once after the loop.
        for (String text : texts) {
            ((EditText) screen.findViewById(R.id.search_friend_edit_search)).setText(text);
        }
        idle();
        // A hidden progress bar means the search has finished, whatever it found.
        assertEquals(View.GONE, screen.findViewById(R.id.search_friend_progressbar).getVisibility());
        return screen.findViewById(R.id.search_recycler_friend);
    }

    private static List<String> names(RecyclerView list) {
        return shown(list, R.id.adapter_friends_name);
    }
}
