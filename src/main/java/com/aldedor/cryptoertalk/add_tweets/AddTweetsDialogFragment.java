/*
 * Runs a full-screen dialog for composing a tweet of up to 300 characters with optional images or
 * a video, acting as the view half of AddTweetsContract. Once the activity exists, it builds an
 * AddTweetsPresenter with itself and two repositories, starts it, and wires up the submit button,
 * the character counter and the media pickers. Picker and permission results are forwarded to the
 * presenter, and the view methods answer with toasts, progress, media previews, a stored-image
 * query or a mention list. The fragment's arguments carry the draft: the keys user_profile, tweet,
 * video and images feed both submission and restoring.
 */
package com.aldedor.cryptoertalk.add_tweets;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.adapters.AddTweetsImagesAdapter;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.pick_media.PickMediaDialogFragment;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListTimeLineService;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.hendraanggrian.widget.SocialAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class AddTweetsDialogFragment extends DialogFragment implements AddTweetsContract.View {

    /**
     * Assigned only through setPresenter, so it stays null until something calls that method;
     * every handler here dereferences it.
     */
    private AddTweetsContract.Presenter mPresenter;

    SocialAutoCompleteTextView editContent;

    TextInputLayout editAddTweets;

    Button btnSubmit;

    TextView txtCounter;

    ImageView imgUploadMedia, imgUploadVideo;

    BetterVideoPlayer videoView;

    ProgressBar progressBar;

    RecyclerView recyclerView;

    /**
     * Optional listener told after a successful post; when it is null, nobody is notified.
     */
    TweetsAddedSuccessfullyCallback callback ;

    /**
     * Compared in onRequestPermissionsResult so that only the storage request made by
     * requestAccessStoragePermission is handled there.
     */
    private final int REQUEST_CODE_GET_PERMISSIONS = 10;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_tweets, container, false);
        editAddTweets = view.findViewById(R.id.add_tweets_edit);
        btnSubmit = view.findViewById(R.id.add_tweets_btn);
        txtCounter = view.findViewById(R.id.add_tweets_maximum_edit_counter);
        editContent = view.findViewById(R.id.add_tweets_edit_content);
        imgUploadMedia = view.findViewById(R.id.add_tweets_uploadMedia);
        imgUploadVideo = view.findViewById(R.id.add_tweets_pick_video);
        videoView = view.findViewById(R.id.add_tweets_video);
        progressBar = view.findViewById(R.id.add_tweets_progress);
        recyclerView = view.findViewById(R.id.add_tweets_recycler_images);

        // Caps the draft at 300 characters, the same limit the counter text shows, so typed text
        // keeps the counter at or below 300/300.
        editContent.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(300)
        });


        // Horizontal with reverseLayout set to true, so the first image sits at the end edge and
        // later ones extend toward the start.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog's window is resized on every resume to match the parent in both directions,
        // so the composer fills the screen instead of keeping the default dialog size.
        getDialog().getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The constructed object is not kept here. mPresenter is set only by setPresenter, so the
        // start call below relies on this constructor passing the presenter back through that
        // method.
        new AddTweetsPresenter(AddTweetsDialogFragment.this,
                Injection.provideAddTweetsRepo(),
                Injection.provideUserDataRepo());
        mPresenter.start();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(String s : editContent.getMentions()){
                    Log.d("mention", s);
                }
                // A video argument wins over an images argument; with neither, the post is sent as
                // text only with hasMedia false. getArguments must be non-null, so this fragment
                // has to be created with a Bundle.
                if(getArguments().getParcelable("video")!=null){
                    mPresenter.btnSubmitClicked(editAddTweets.getEditText().getText().toString(),
                            true, (Uri) getArguments().getParcelable("video"), null, getActivity(), editContent.getMentions());
                } else if(getArguments().getStringArrayList("images")!=null){
                    mPresenter.btnSubmitClicked(editAddTweets.getEditText().getText().toString(),
                            true, null, getArguments().getStringArrayList("images"), getActivity(), editContent.getMentions());
                }else{
                    mPresenter.btnSubmitClicked(editAddTweets.getEditText().getText().toString(),
                            false, null, null, getActivity(), editContent.getMentions());
                }

            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is read from the view rather than from s. For example, 42 typed
                // characters show 42/300, and the filter keeps typed text from passing 300.
                int counter = editContent.getText().toString().length();
                if(counter <= 300){
                    txtCounter.setText(counter+"/300");
                }
            }
        });

        imgUploadMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 marks an image pick; onActivityResult sends the returned Uri to
                // addImage, one image per pick.
                Intent intent=new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
            }
        });

        imgUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/* video/*");
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored because only RESULT_OK is handled; other request
        // codes fall through untouched.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            Uri uri = data.getData();
            mPresenter.addImage(uri);
        } else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Uri mediaURI = data.getData();
            mPresenter.setVideoUri(mediaURI);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_CODE_GET_PERMISSIONS){
            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as not granted, as does a refusal of the single requested permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPresenter.accessStoragePermissiongGranted();
            } else {
                mPresenter.accessStroagePermissionNotGranted();
            }
        }
    }

    @Override
    public void setPresenter(AddTweetsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getArgumets() {
        // user_profile is passed on unconditionally, even if absent, while tweet, video and images
        // are passed only when present. A bundle holding both video and images has both forwarded.
        mPresenter.setUserProfile((UserProfile)getArguments().getParcelable("user_profile"));
        if(getArguments().getString("tweet")!=null){
            mPresenter.setTextTweet(getArguments().getString("tweet"));
        }
        if(getArguments().getParcelable("video")!=null){
            Log.d("PATH", getArguments().getParcelable("video").toString());
            mPresenter.setVideoUri((Uri)getArguments().getParcelable("video"));
        }
        if(getArguments().getStringArrayList("images")!=null){
            mPresenter.setImages(getArguments().getStringArrayList("images"));
        }
    }

    @Override
    public void showTweetEmptyError() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.add_tweet_empty_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void addTweetsError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void addTweetsSuccessfully() {
        // The toast and dismiss run only while attached; the callback runs either way, after the
        // dialog is dismissed.
        if(getActivity()!=null){
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tweets_added_successfully1), Toast.LENGTH_LONG).show();
        }
        if(getActivity()!=null){
            dismiss();
        }

        if(callback!=null){
            callback.onTweetsAddedSuccessfully();
        }

    }

    @Override
    public void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void checkAccessStoragePermission() {
        // When the permission is already granted, the presenter is told at once with no prompt;
        // otherwise a request is made and the answer is expected through
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            mPresenter.accessStoragePermissiongGranted();
        } else {
            requestAccessStoragePermission();
        }
    }

    @Override
    public void showAcessStoragePermissionNotGrantedError() {

    }

    @Override
    public void requestAccessStoragePermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_CODE_GET_PERMISSIONS);
    }

    @Override
    public void getStoredImages() {
        String[] projection;
        String selection;
        String[] selectionArgs;
        // Queries the external image store when storage is mounted and the internal one otherwise;
        // the two branches differ only in the content URI.
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if(isSDPresent)
        {
            // yes SD-card is present
            projection = new String[] { MediaStore.Images.Media.DATA , MediaStore.Images.Media._ID};
            selection = null;
            selectionArgs = null;
            // Rows come back ordered by _ID, and each row's DATA column, the file path, fills
            // values in that order. With no images the array is empty, and the presenter still
            // gets the call.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media._ID );
            int count = cursor.getCount();

            String[] values = new String[count];

            for(int i = 0; i < count; i++) {

                cursor.moveToPosition(i);
                values[i] = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));  //Store the path of the image
                Log.i("PATH", values[i]);
            }
            cursor.close();
            // The current draft text is passed along with the paths so that it can travel on to
            // the picker dialog.
            mPresenter.showStoredImages(values, editContent.getText().toString());
        }
        else
        {    //Use the internal storage instead
            projection = new String[] { MediaStore.Images.Media.DATA , MediaStore.Images.Media._ID};
            selection = null;
            selectionArgs = null;
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media._ID );
            int count = cursor.getCount();
            String[] values = new String[count];

            for(int i = 0; i < count; i++) {

                cursor.moveToPosition(i);
                values[i] = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));  //Store the path of the image
                Log.i("PATH", values[i]);
            }
            cursor.close();
            mPresenter.showStoredImages(values, editContent.getText().toString());
        }

    }

    @Override
    public void showPickMediaDialog(String[] images, String tweet) {
        // Hands the picker the image paths, the draft text and the same user_profile argument
        // under the keys images, tweet and user_profile. It shows the picker, then dismisses this
        // dialog so that only the picker remains.
        PickMediaDialogFragment dialogFragment = new PickMediaDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("images", images);
        args.putString("tweet", tweet);
        args.putParcelable("user_profile", getArguments().getParcelable("user_profile"));
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "pick_media");
        if(this!=null){
            dismiss();
        }
    }

    @Override
    public void showTextTweet(String tweet) {
        editContent.setText(tweet);
    }

    @Override
    public void showVideo(Uri path) {
        //Set the path of video
        videoView.setSource(path);
        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTweetImages(ArrayList<Uri> images) {
        // A new adapter is built on each call, replacing whatever list was shown before.
        recyclerView.setAdapter(new AddTweetsImagesAdapter(images, getActivity()));
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showUploadProfileError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void inserWatchListTimeLineTweet(String tweet, String tweetID) {
        // Only while attached, the service is started with the tweet text and its id as the extras
        // tweet and tweet_id; a detached fragment skips this without any notice.
        if(getActivity()!=null){
            Intent watchListIntent = new Intent(getActivity(), WatchListTimeLineService.class);
            watchListIntent.putExtra("tweet", tweet);
            watchListIntent.putExtra("tweet_id", tweetID);
            getActivity().startService(watchListIntent);
        }

    }

    @Override
    public void setUserNamesAdapter(List<String> list) {
        if(getActivity()!=null){
            // The usernames become the suggestion list for mentions typed in the content field;
            // nothing is set if the fragment is detached.
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line);
            arrayAdapter.addAll(list);
            editContent.setMentionAdapter(arrayAdapter);
        }
    }

    /**
     * Must be called before a successful post to receive onTweetsAddedSuccessfully; null is
     * accepted and simply means no notification.
     */
    public void setCallback(TweetsAddedSuccessfullyCallback callback){
        this.callback = callback ;
    }

    public interface  TweetsAddedSuccessfullyCallback{
        void onTweetsAddedSuccessfully();
    }


}
