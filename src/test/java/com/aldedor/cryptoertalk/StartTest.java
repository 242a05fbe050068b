/*
 * Drives SplashActivity on Robolectric's main looper clock to check where it sends the user after
 * its delay. With nobody signed in it opens LoginActivity. A signed-in user without a profile gets
 * the create-profile dialog, then AddInterestsActivity, and one with a profile gets MainActivity
 * carrying that profile. launch() pins the delay after 2900 ms and by 3100 ms. Another test checks
 * that leaving the splash stops its routing, and that a pause and resume restarts the delay and
 * routes once.
 */
package com.aldedor.cryptoertalk;

import android.content.Intent;

import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.login.CreatProfileSocialFragement;
import com.aldedor.cryptoertalk.login.LoginActivity;
import com.aldedor.cryptoertalk.news_feed.NewsFeedFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher routes by sign-in and profile state after its delay. */
public class StartTest extends JobTestBase {

    private SplashActivity launch() {
        // Nothing may start by 2900 ms; after 200 ms more the caller reads the intent that was
        // started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        return splash;
    }

    /** Issue 21, find 28: a splash left before its delay routes nowhere; one left and resumed routes once, a delay after the resume. */
    @Test
    public void leavingTheSplashStopsItsRoutingAndResumingRoutesOnce() {
        // Backed out of at 1000 ms and destroyed; 3000 ms later, past the original delay, nothing
        // may have started.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(3000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        // Resumed at 1000 ms: nothing by 3100 ms, so the first schedule was dropped. The start
        // comes by 4100 ms, a delay after the resume, and a further 5000 ms shows no second start.
        back.pause().resume();
        idleFor(2100);
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        idleFor(1000);
        assertEquals(LoginActivity.class.getName(), shadowOf(back.get()).getNextStartedActivity().getComponent().getClassName());
        idleFor(5000);
        assertNull(shadowOf(back.get()).getNextStartedActivity());
    }

    @Test
    public void nobodySignedInGoesToLogin() {
        SplashActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // With nobody signed in, the splash opens LoginActivity and finishes itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInWithoutProfileGetsCreateProfileDialog() {
        Rec<com.google.firebase.auth.FirebaseUser> user = new Rec<>();
        // Signs in without storing a profile, which is what makes the splash show the
        // CreateSocialProfile dialog.
        repo.signUpWithEmailAndPassword("bo@example.com", "secret1", user);
        idle();
        SplashActivity splash = launch();
        assertNotNull(splash.getFragmentManager().findFragmentByTag("CreateSocialProfile"));
        assertTrue(splash.getFragmentManager().findFragmentByTag("CreateSocialProfile") instanceof CreatProfileSocialFragement);
        UserProfile created = new UserProfile();
        // Calls the activity's callback directly with an empty profile instead of filling in the
        // dialog; it must then start AddInterestsActivity.
        splash.createProfileDismissed(created);
        assertEquals(AddInterestsActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInWithProfileOpensHomeFeed() {
        // signUp stores a profile, so the splash starts MainActivity with it under user_profile.
        // Starting that intent shows the feed and keeps cy signed in.
        UserProfile me = signUp("cy@example.com", "cy", "Cy Ode");
        SplashActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserProfile carried = next.getParcelableExtra("user_profile");
        assertEquals("cy", carried.getUserName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        assertTrue(shownIn(main.get()) instanceof NewsFeedFragment);
        assertEquals(me.getUserID(), FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
