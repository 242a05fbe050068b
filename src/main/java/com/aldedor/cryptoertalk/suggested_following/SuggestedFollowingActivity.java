/*
 * Runs the screen where a user picks suggested accounts to follow, as the view half of a contract
 * whose presenter does the loading and submitting. The presenter must hand itself back through
 * setPresenter before start() runs. The adapter's follow and unfollow callbacks keep
 * followingUserIds up to date, and that list goes to the presenter when Submit is tapped. The user
 * profile comes in under the "user_profile" intent extra and goes out under the same key to the
 * main screen.
 */
package com.aldedor.cryptoertalk.suggested_following;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.suggested_following.adapters.SuggestedFollowingAdapter;
import com.aldedor.cryptoertalk.suggested_following.adapters.models.SuggestedFollowingModel;

import java.util.ArrayList;
import java.util.List;

public class SuggestedFollowingActivity extends AppCompatActivity implements SuggestedFollowingContract.View,
        SuggestedFollowingAdapter.OnFollowClicked {


    Button btnSubmit, btnSkip;
    RecyclerView suggestedFollowingRecycler;
    SuggestedFollowingContract.Presenter mPresenter;

    List<SuggestedFollowingModel> followingUserIds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view ids below use the add-interests names, so they must match the
        // ids defined in activity_add_interests.
        setContentView(R.layout.activity_add_interests);

        btnSubmit = (Button) findViewById(R.id.add_interests_btn);
        btnSkip = (Button) findViewById(R.id.add_interests_btn_skip);

        suggestedFollowingRecycler = (RecyclerView) findViewById(R.id.add_interests_recyler);
        // You need to set LayoutManager to the recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        suggestedFollowingRecycler.setLayoutManager(layoutManager);

        suggestedFollowingRecycler.setItemAnimator(new DefaultItemAnimator());


        // The created presenter is discarded here, and mPresenter is assigned only in
        // setPresenter, so this constructor must call setPresenter on the view or the next line
        // throws a NullPointerException.
        new SuggestedFollowingPresenter(this, Injection.provideSuggestFollowingRepo(),
                Injection.provideUserDataRepo(), Injection.provideAddTweetsRepo());
        mPresenter.start();

        // Holds the models the user has toggled on, in tap order; a model can be added twice if
        // the adapter reports the same follow twice.
        followingUserIds = new ArrayList<>();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.submitButtonClicked(followingUserIds);

            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.buttonSkipCliked();
            }
        });

        getSupportActionBar().setTitle(R.string.suggeted_follwoing_title);

    }

    @Override
    public void setPresenter(SuggestedFollowingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getUserData() {
        // Throws a NullPointerException if the launching intent carries no extras; the profile is
        // expected under "user_profile".
        UserProfile profile = getIntent().getExtras().getParcelable("user_profile");
        mPresenter.setUserData(profile);
    }

    @Override
    public void showErrorMessage(String erroMessage) {
        Toast.makeText(this, erroMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setSuggestedPrefilesAdapter(List<SuggestedFollowingModel> prefiles) {

        SuggestedFollowingAdapter adapter = new SuggestedFollowingAdapter(prefiles, this);
        // Each call installs a new adapter, replacing any earlier list along with its follow
        // state.
        suggestedFollowingRecycler.setAdapter(adapter);

    }

    @Override
    public void onFollowAdded(SuggestedFollowingModel profile) {
        followingUserIds.add(profile);
    }

    @Override
    public void onFollowReomved(SuggestedFollowingModel profile) {
        // Loops over a copy so that removing from followingUserIds inside the loop cannot throw
        // ConcurrentModificationException.
        List<SuggestedFollowingModel> followingIds = new ArrayList<>(followingUserIds);
        for (SuggestedFollowingModel followingProfile : followingIds) {
            // The ids are compared case-insensitively, so a stored "Ab1" matches an incoming
            // "ab1"; each stored entry must have a non-null user id.
            if (followingProfile.getUserID().equalsIgnoreCase(profile.getUserID())) {
                followingUserIds.remove(profile);
            }
        }
    }


    @Override
    public void showMainScreen(UserProfile profile) {
        Intent mainActivity = new Intent(SuggestedFollowingActivity.this, MainActivity.class);
        // Uses the same key that getUserData reads, so the profile passes along unchanged.
        mainActivity.putExtra("user_profile", profile);
        startActivity(mainActivity);
    }

    @Override
    public void closeSuggestedFollwoingScreen() {
        finish();
    }
}
