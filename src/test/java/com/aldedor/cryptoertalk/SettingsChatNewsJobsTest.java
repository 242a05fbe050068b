/*
 * Checks the settings, chat and news screens opened from MainActivity's drawer against the
 * Firebase that JobTestBase sets up. It covers the protected-account switch saved to the profile,
 * and chat rows, sending, name taps and trimming to the Config message limit. It also checks the
 * news placeholder. Chat rows are read by measuring and laying out the message ListView at a fixed
 * 1080x1920, because a ListView creates its row children during layout. storedMessages reads the
 * database directly, so the trim is checked in storage as well as on screen.
 */
package com.aldedor.cryptoertalk;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.news.NewsFragment;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J31 settings, J32 chat and J33 news, opened from MainActivity's drawer. */
public class SettingsChatNewsJobsTest extends JobTestBase {

    /** Utils keeps the chat limit from Config in a static, which outlives a test. */
    @After
    public void restoreChatLimit() {
        // Restores the limit that chatKeepsOnlyTheConfiguredNumberOfNewestMessages sets to 2
        // through Config.
        Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE = 5;
    }

    private static ListView laidOut(MainActivity main) {
        // Only rows that fit in 1920 pixels become children, so longer chats would be cut short in
        // rows().
        ListView list = (ListView) main.findViewById(R.id.chat_list_messages);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Each row as the user reads it: "name: text". */
    private static List<String> rows(MainActivity main) {
        // Name and message texts are joined with nothing between them, so the ": " in expected
        // rows such as "bo: hi all" comes from the views' own text.
        ListView list = laidOut(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.nameTextView)).getText().toString()
                    + ((TextView) row.findViewById(R.id.messageTextView)).getText().toString());
        }
        return rows;
    }

    private static void send(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.chat_edit_message)).setText(text);
        // idle() runs the database write and the list update before the caller reads rows.
        main.findViewById(R.id.chat_btn_send).performClick();
        idle();
    }

    private static long storedMessages() {
        // A one-element array lets the anonymous listener hand the count back. The result stays 0
        // if the read is cancelled or its callback has not run.
        final long[] count = new long[1];
        FirebaseDatabase.getInstance().getReference().child("messages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                count[0] = dataSnapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Runs the single-value callback on the main looper before the count is returned.
        idle();
        return count[0];
    }

    @Test
    public void protectedAccountSwitchIsStoredOnTheProfile() {
        UserProfile me = signUp("al@example.com", "al", "Al Ode");
        MainActivity main = startMain(me);
        tapDrawerItem(main, R.id.nav_settings);
        Switch protectedAccount = (Switch) main.findViewById(R.id.settings_switch_protected_account);
        // A fresh profile starts unprotected. One click stores the flag and shows "Settings
        // saved".
        assertFalse(protectedAccount.isChecked());
        protectedAccount.performClick();
        idle();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertTrue(profileOf(me.getUserID()).isProtectedAccount());

        // A new MainActivity built from the re-read profile must show the switch on, so the state
        // comes from storage and not from the old screen.
        MainActivity again = startMain(profileOf(me.getUserID()));
        tapDrawerItem(again, R.id.nav_settings);
        assertTrue(((Switch) again.findViewById(R.id.settings_switch_protected_account)).isChecked());
    }

    @Test
    public void chatListsMessagesSendsWithMyNameAndANameOpensThatProfile() {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        // bo sends from his own MainActivity first, so al's chat opens with a message by someone
        // else.
        MainActivity boMain = startMain(bo);
        tapDrawerItem(boMain, R.id.nav_chat);
        send(boMain, "hi all");

        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        MainActivity main = startMain(al);
        tapDrawerItem(main, R.id.nav_chat);
        // An empty send adds no row, so only two rows follow. The input is cleared after "hey bo"
        // is sent.
        send(main, "");
        send(main, "hey bo");
        assertEquals(Arrays.asList("bo: hi all", "al: hey bo"), rows(main));
        assertEquals("", ((EditText) main.findViewById(R.id.chat_edit_message)).getText().toString());

        // Row 1 is al's own message, so its name opens ProfileFragment. Back returns to the chat
        // before row 0, bo's, opens OthersProfileFragment with his ID.
        laidOut(main).getChildAt(1).findViewById(R.id.nameTextView).performClick();
        idle();
        assertTrue(shownIn(main) instanceof ProfileFragment);
        main.onBackPressed();
        idle();
        laidOut(main).getChildAt(0).findViewById(R.id.nameTextView).performClick();
        idle();
        Fragment shown = shownIn(main);
        assertTrue(shown instanceof OthersProfileFragment);
        assertEquals(bo.getUserID(), shown.getArguments().getString("other_user_id"));
    }

    @Test
    public void chatKeepsOnlyTheConfiguredNumberOfNewestMessages() {
        // The limit is written before MainActivity starts so the start reads 2. Three sends must
        // then drop "one" from both the list and the messages node.
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfChatMessages").setValue(2L);
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        tapDrawerItem(main, R.id.nav_chat);
        send(main, "one");
        send(main, "two");
        send(main, "three");
        assertEquals(Arrays.asList("al: two", "al: three"), rows(main));
        assertEquals(2, storedMessages());
    }

    @Test
    public void newsOpensFromItsDrawerItem() {
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        tapDrawerItem(main, R.id.nav_news);
        assertTrue(shownIn(main) instanceof NewsFragment);
        assertEquals("News", main.getSupportActionBar().getTitle().toString());
        // The placeholder text is the first child of the fragment's root view.
        TextView text = (TextView) ((ViewGroup) shownIn(main).getView()).getChildAt(0);
        assertEquals("News is not available yet.", text.getText().toString());
    }
}
