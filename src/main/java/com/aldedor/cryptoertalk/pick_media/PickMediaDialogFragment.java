/*
 * Shows a full-screen dialog with a four-column grid of the image paths passed in under the
 * "images" argument, after photo and video camera cells, and collects the user's picks for a
 * tweet. Grid taps arrive through the adapter's listener methods. Picked gallery paths and the
 * path of each accepted photo go into selectedImages, and the add label shows their count. Camera
 * cells first check the CAMERA permission, ask for it if needed and resume in
 * onRequestPermissionsResult, then start a capture for a result. Pressing the add area, or getting
 * back a video Uri, puts the picks into args, opens the tweet dialog with the incoming "tweet" and
 * "user_profile" arguments, and dismisses this one.
 */
package com.aldedor.cryptoertalk.pick_media;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsDialogFragment;
import com.aldedor.cryptoertalk.pick_media.adapters.PickMediaAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickMediaDialogFragment extends DialogFragment implements PickMediaAdapter.ImageSelectedListenter {

    RecyclerView mediaRecycler;
    TextView txtAddCount;
    RelativeLayout relativeAdd;
    private String imgPath;
    /**
     * Request codes tell the two permission replies apart; photo capture results come back under
     * the literal 100 and video results under REQUEST_VIDEO_CAPTURE.
     */
    private final int REQUEST_CODE_GET_PERMISSIONS_PHOTO = 50;
    private final int REQUEST_CODE_GET_PERMISSIONS_VIDEO = 60;
    private final int REQUEST_VIDEO_CAPTURE = 101;
    /**
     * Arguments built up for the tweet dialog: "images" or "video" is set here, and showAddTweet
     * adds the incoming tweet and profile before passing them on.
     */
    private Bundle args = new Bundle();
    /**
     * Paths of picked images in pick order; this stays null until the first pick or accepted
     * photo.
     */
    private ArrayList<String> selectedImages;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialofg_fragment_pick_media, container, false);
        mediaRecycler = (RecyclerView) view.findViewById(R.id.pick_media_recycler);
        txtAddCount = (TextView) view.findViewById(R.id.pick_media_txt_added_num);
        relativeAdd = (RelativeLayout) view.findViewById(R.id.pick_media_relative_add);

        // Four cells per row, so the first row holds the two camera cells and then the first two
        // images.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mediaRecycler.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must carry an "images" string array; the adapter shows its entries after
        // the two camera cells and reports taps back to this fragment.
        PickMediaAdapter adapter = new PickMediaAdapter(getArguments().getStringArray("images"), getActivity(),this);
        mediaRecycler.setAdapter(adapter);

        relativeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current list under "images"; this is null if nothing was picked and
                // no photo was taken.
                args.putStringArrayList("images", selectedImages);
                showAddTweet();
                dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Makes the dialog window fill the screen. This is done in onResume because the dialog's
        // window exists by then.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read because each request asks for CAMERA alone. A denial
        // does nothing, and the user can tap the cell again.
        if (requestCode == REQUEST_CODE_GET_PERMISSIONS_PHOTO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhotoPicture();
            }
        } else if (requestCode == REQUEST_CODE_GET_PERMISSIONS_VIDEO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakeVideoIntent();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the code takePhotoPicture sends. On RESULT_OK the camera has written the file at
        // imgPath, and that path joins the picks. For example, two gallery picks plus one photo
        // make the label the add string followed by "(3)". A cancelled capture leaves the list and
        // label unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (selectedImages == null)
                    selectedImages = new ArrayList<>();
                selectedImages.add(imgPath);
                if (selectedImages.size() > 0)
                    txtAddCount.setText(getActivity().getResources().getString(R.string.pick_media_txt_add) + "(" + selectedImages.size() + ")");
                else
                    txtAddCount.setText(getActivity().getResources().getString(R.string.pick_media_txt_add));
            }
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The video capture is started without EXTRA_OUTPUT, so its Uri is read from the
                // returned intent. A video goes straight to the tweet dialog under "video".
                Uri videoUri = data.getData();
                if (videoUri != null) {
                    args.putParcelable("video", videoUri);
                    showAddTweet();
                    dismiss();
                }
            }
        }
    }

    @Override
    public void OnImageSelected(boolean isSelected, String imagePath) {
        // A deselect removes the first path equal to imagePath, ignoring case. The break ends the
        // loop right after the removal, before the iterator runs again over the changed list. Once
        // no picks remain, the label drops its count.
        if (!isSelected) {
            for (String path : selectedImages) {
                if (path.equalsIgnoreCase(imagePath)) {
                    selectedImages.remove(path);
                    break;
                }
            }
            if (selectedImages.size() > 0)
                txtAddCount.setText(getActivity().getResources().getString(R.string.pick_media_txt_add) + "(" + selectedImages.size() + ")");
            else
                txtAddCount.setText(getActivity().getResources().getString(R.string.pick_media_txt_add));

        } else {
            // A select appends the path without checking for duplicates; the adapter's cap of four
            // limits how many arrive this way.
            if (selectedImages == null)
                selectedImages = new ArrayList<>();
            selectedImages.add(imagePath);
            if (selectedImages.size() > 0)
                txtAddCount.setText(getActivity().getResources().getString(R.string.pick_media_txt_add) + "(" + selectedImages.size() + ")");
            else
                txtAddCount.setText(getActivity().getResources().getString(R.string.pick_media_txt_add));
        }
    }

    @Override
    public void onPhotoCameraCliced() {
        // Camera permission is needed before the capture intent is sent; if it is denied now, the
        // capture runs from this fragment's onRequestPermissionsResult, as the fragment asks.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhotoPicture();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_GET_PERMISSIONS_PHOTO);
        }
    }


    @Override
    public void onVideoCameraCliced() {
        // Follows the same permission path as the photo cell; after a grant,
        // onRequestPermissionsResult resumes with dispatchTakeVideoIntent under the video code.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchTakeVideoIntent();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_GET_PERMISSIONS_VIDEO);
        }
    }

    private void takePhotoPicture() {
        Intent imageTakeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        // A content Uri of the app's FileProvider for EXTRA_OUTPUT, so the camera saves the full
        // image to that path (a file Uri may not be passed to another app on Android 7+).
        Uri mImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", imageFile);
        // The path is kept in a field because onActivityResult reads it from here rather than from
        // the returned intent.
        imgPath = imageFile.getAbsolutePath();
        imageTakeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(imageTakeIntent, 100);
    }


    private File createImageFile() {
        try {
            // The name is "JPEG_", the capture time to the second and "_". createTempFile then
            // adds its own digits and ".jpg", so two shots in the same second still get different
            // files in the app's external Pictures folder.
            String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
            return File.createTempFile(imageFileName, ".jpg", getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity is checked so that, on a device with no app for video capture, the tap
        // does nothing instead of startActivityForResult throwing.
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    private void showAddTweet() {
        AddTweetsDialogFragment newFragment = new AddTweetsDialogFragment();
        // Carries the "tweet" text and "user_profile" Parcelable that this dialog received, so the
        // new dialog gets them alongside the picked media.
        args.putString("tweet", getArguments().getString("tweet"));
        args.putParcelable("user_profile", getArguments().getParcelable("user_profile"));
        newFragment.setArguments(args);
        newFragment.show(getActivity().getFragmentManager(), "AddTweets");
    }

    @Override
    public void reachMaxImagesCount() {
        // The adapter calls this when the fourth image is picked; it disables the count label.
        txtAddCount.setEnabled(false);
    }
}
