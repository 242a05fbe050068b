/*
 * Hosts the followers or following list in its own frame and passes on the "user_profile" and
 * "type" extras it was started with. The list fragment, and on request the search fragment, are
 * each put in by a replace that is added to the back stack. The back key walks that stack until
 * only the first entry is left, then closes the activity. The toolbar title is chosen from the
 * same "type" extra.
 */
package com.aldedor.cryptoertalk.friends;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;

public class FriendsActivity extends AppCompatActivity {
    FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        frameLayout = findViewById(R.id.friends_frame);

        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        // The extras are forwarded under the same keys the fragments read from their arguments.
        args.putParcelable("user_profile", getIntent().getParcelableExtra("user_profile"));
        args.putString("type", getIntent().getStringExtra("type"));
        fragment.setArguments(args);

        FragmentTransaction tran = getFragmentManager().beginTransaction();
        if (tran != null) {
            // Because the first fragment also goes on the back stack, the count is 1 while the
            // list is shown, and onBackPressed relies on that.
            tran.addToBackStack(MainActivity.Current_DISPLAYED_TAG);
            tran.replace(R.id.friends_frame, fragment, MainActivity.Current_DISPLAYED_TAG);
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            tran.commitAllowingStateLoss();
        }

        // The "type" extra must be set, or equalsIgnoreCase is called on null; every value other
        // than "followers", including "others_followers", gets the following title.
        if(getIntent().getStringExtra("type").equalsIgnoreCase("followers"))
            getSupportActionBar().setTitle(R.string.followers_title);
        else
            getSupportActionBar().setTitle(R.string.following_title);
    }
    /**
     * Called by the list fragment's add button; it rebuilds the arguments from this activity's
     * intent, so the search gets the same profile and type as the list.
     */
    public void showSearchFragment() {
        Fragment fragment = new SearchFriendsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", getIntent().getParcelableExtra("user_profile"));
        args.putString("type", getIntent().getStringExtra("type"));
        fragment.setArguments(args);

        FragmentTransaction tran = getFragmentManager().beginTransaction();
        if (tran != null) {
            tran.addToBackStack(MainActivity.Current_DISPLAYED_TAG);
            tran.replace(R.id.friends_frame, fragment, MainActivity.Current_DISPLAYED_TAG);
            tran.commitAllowingStateLoss();
        }
    }
    @Override
    public void onBackPressed() {
        // Example: list plus search gives 2 entries, so back pops to the list; with the list alone
        // the count is 1 and the activity finishes instead of leaving an empty frame.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }
}
