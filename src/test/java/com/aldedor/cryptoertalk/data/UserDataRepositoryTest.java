/*
 * Checks the user-data jobs of the repository: email sign-up and sign-in, profile creation and
 * lookup, user-name and phone claims, follower and following lists, timeline updates, search and
 * image upload. Most tests first store profiles through create(), which runs the write and asserts
 * that it completed. They then queue repository calls, run idle() and read the recorders or the
 * stored profile. Several calls share one recorder, so items and completions pile up in call
 * order.
 */
package com.aldedor.cryptoertalk.data;

import android.net.Uri;

import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.data.user_data.models.PhoneNumbers;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user data jobs through UserDataRepository as Injection builds it, on the Firebase stand-in.
 */
public class UserDataRepositoryTest extends JobTestBase {

    private UserProfile profile(String id, String userName, String fullName) {
        UserProfile p = new UserProfile();
        p.setUserID(id);
        p.setUserName(userName);
        p.setFullName(fullName);
        return p;
    }

    /**
     * Asserts one completion so later steps start with the profile stored; a failed write stops
     * the test here.
     */
    private void create(UserProfile p) {
        Rec<Object> rec = new Rec<>();
        repo.createNewUser(p, rec);
        idle();
        assertEquals(1, rec.completes);
    }

    @Test
    public void signUpThenSignInAndWrongPasswordFails() {
        Rec<FirebaseUser> signUp = new Rec<>();
        repo.signUpWithEmailAndPassword("ann@example.com", "secret1", signUp);
        idle();
        String uid = signUp.items.get(0).getUid();
        assertNotNull(uid);

        // Signing out first makes the sign-in below the one that sets the current user read next.
        FirebaseAuth.getInstance().signOut();
        Rec<FirebaseUser> signIn = new Rec<>();
        repo.signInWithEmailAndPassword("ann@example.com", "secret1", signIn);
        idle();
        assertEquals(1, signIn.completes);
        Rec<FirebaseUser> current = new Rec<>();
        // Read without idle(): the current user is available straight after the awaited sign-in.
        repo.getCurrentUserAuth(current);
        assertEquals(uid, current.items.get(0).getUid());

        Rec<FirebaseUser> wrong = new Rec<>();
        repo.signInWithEmailAndPassword("ann@example.com", "nope", wrong);
        idle();
        assertNotNull(wrong.error);
        // A wrong password must report an error and never complete.
        assertEquals(0, wrong.completes);
    }

    @Test
    public void profileIsCreatedAndReadBackOrNullWhenMissing() {
        UserProfile p = profile("u1", "ann", "Ann Lee");
        p.setBio("hi");
        p.setVerified(true);
        p.setLstOfWatchingCurrencies(Arrays.asList("c1", "c2"));
        create(p);

        Rec<UserProfile> rec = new Rec<>();
        repo.checkIsUserHasProfile("u1", rec);
        // Both lookups share a recorder. Item 0 is the stored profile and item 1 is null for the
        // missing id, and both calls complete.
        repo.checkIsUserHasProfile("nobody", rec);
        idle();
        assertEquals(2, rec.completes);
        UserProfile back = rec.items.get(0);
        assertEquals("ann", back.getUserName());
        assertEquals("Ann Lee", back.getFullName());
        assertEquals("hi", back.getBio());
        assertTrue(back.isVerified());
        assertEquals(Arrays.asList("c1", "c2"), back.getLstOfWatchingCurrencies());
        assertNull(rec.items.get(1));
    }

    @Test
    public void userNameAndPhoneAreTakenOrFree() {
        UserNames name = new UserNames();
        name.setUserName("ann");
        name.setUserID("u1");
        PhoneNumbers phone = new PhoneNumbers();
        phone.setPhone("+4915112345678");
        phone.setUserID("u1");
        Rec<UserNames> createdName = new Rec<>();
        Rec<PhoneNumbers> createdPhone = new Rec<>();
        repo.createNewUserName(name, createdName);
        repo.createNewPhoneNumber(phone, createdPhone);
        idle();
        assertNotNull(createdName.items.get(0));
        assertNotNull(createdPhone.items.get(0));

        Rec<UserNames> names = new Rec<>();
        repo.checkIsUserNameExists("ann", names);
        repo.checkIsUserNameExists("bob", names);
        Rec<PhoneNumbers> phones = new Rec<>();
        repo.checkIsPhoneNumberExists("+4915112345678", phones);
        repo.checkIsPhoneNumberExists("+4915100000000", phones);
        idle();
        assertEquals("u1", names.items.get(0).getUserID());
        // A free user name gives a null item, just like a free phone number below.
        assertNull(names.items.get(1));
        assertEquals("u1", phones.items.get(0).getUserID());
        assertNull(phones.items.get(1));
    }

    @Test
    public void followersAndFollowingsAreWrittenAndRead() {
        UserProfile ann = profile("u1", "ann", "Ann Lee");
        ann.setSavedPosts(new ArrayList<>(Arrays.asList("t9")));
        ann.setNotificationsID("n1");
        create(ann);

        Rec<Object> done = new Rec<>();
        repo.updateFollowers(Arrays.asList("u2", "u3"), "u1", done);
        // Both updates report to one recorder, so two completions mean each finished.
        repo.updateFollowing(Arrays.asList("u4"), "u1", done);
        idle();
        assertEquals(2, done.completes);
        Rec<List<String>> followers = new Rec<>();
        Rec<List<String>> followings = new Rec<>();
        repo.getFollowers("u1", followers);
        repo.getFollowings("u1", followings);
        repo.getFollowers("nobody", followers);
        idle();
        assertEquals(Arrays.asList("u2", "u3"), followers.items.get(0));
        assertEquals(Arrays.asList("u4"), followings.items.get(0));
        // Item 1 comes from the "nobody" lookup, which delivers null rather than an empty list.
        assertNull(followers.items.get(1));

        // The suggested-following screen passes a profile holding only the follow fields.
        UserProfile followed = profile("u1", "ann", null);
        followed.setLstOfFollowers(Arrays.asList("u2", "u3", "u5"));
        followed.setNumberOfFollowers(3);
        followed.setLstOfFollowings(Arrays.asList("u4"));
        followed.setNumberOfFollowing(1);
        // The profile passed holds only the follow fields. The full name, saved posts and
        // notification id stored earlier must survive, so only those fields may be written. The
        // completion count reaches 3 with the two earlier updates.
        repo.setFollowingUsers(followed, done);
        idle();
        assertEquals(3, done.completes);
        UserProfile back = profileOf("u1");
        assertEquals(Arrays.asList("u2", "u3", "u5"), back.getLstOfFollowers());
        assertEquals(3, back.getNumberOfFollowers());
        assertEquals("Ann Lee", back.getFullName());
        assertEquals(Arrays.asList("t9"), back.getSavedPosts());
        assertEquals("n1", back.getNotificationsID());
    }

    @Test
    public void timelineAndUserTweetsUpdatesAreReadBack() {
        create(profile("u1", "ann", "Ann Lee"));

        Rec<Object> done = new Rec<>();
        repo.UpdateTimeLineTweets(Arrays.asList("t2", "t1"), "u1", done);
        idle();
        assertEquals(1, done.completes);
        assertEquals(Arrays.asList("t2", "t1"), profileOf("u1").getTweetsTimeLine());

        // This call takes no recorder, so the result can only be checked by reading the profile
        // after idle().
        repo.updateUserTweetsAndTimeLineTweets(Arrays.asList("t3"), Arrays.asList("t3", "t2", "t1"), "u1");
        idle();
        UserProfile back = profileOf("u1");
        assertEquals(Arrays.asList("t3"), back.getLstOfUserTweets());
        assertEquals(Arrays.asList("t3", "t2", "t1"), back.getTweetsTimeLine());
    }

    @Test
    public void searchFindsByUserNameAndByFullName() {
        // Only u1's user name contains "ann". u2's full name holds "Ann" inside a later word and
        // in another case, and u3 matches neither.
        for (String[] u : new String[][]{{"u1", "annlee", "Ann Lee"}, {"u2", "bob", "Bob Annison"}, {"u3", "carl", "Carl Day"}}) {
            create(profile(u[0], u[1], u[2]));
            UserNames name = new UserNames();
            name.setUserName(u[1]);
            name.setUserID(u[0]);
            // Each created profile also claims its user name, which the user-name search reads.
            repo.createNewUserName(name, new Rec<UserNames>());
        }
        idle();

        Rec<UserNames> names = new Rec<>();
        repo.searchUserName("ann", names);
        Rec<UserProfile> profiles = new Rec<>();
        repo.searchUserProfileNames("ann", profiles);
        idle();
        assertEquals(1, names.completes);
        assertEquals(1, names.items.size());
        assertEquals("u1", names.items.get(0).getUserID());
        assertEquals(1, profiles.completes);
        // The profile search must match both "Ann Lee" and "Bob Annison", so it looks inside full
        // names regardless of case.
        assertEquals(2, profiles.items.size());
        for (UserProfile p : profiles.items) {
            assertFalse(p.getUserID().equals("u3"));
        }
    }

    @Test
    public void uploadGivesTheStoredFilesUri() throws Exception {
        byte[] bytes = {1, 2, 3, 4};
        Rec<Uri> rec = new Rec<>();
        repo.uploadProfileImages(bytes, "avatar.jpg", "u1", rec);
        idle();
        assertEquals(1, rec.completes);
        Uri uri = rec.items.get(0);
        // The returned URI points at a local file whose bytes must equal those uploaded.
        assertArrayEquals(bytes, Files.readAllBytes(new File(uri.getPath()).toPath()));
    }
}
