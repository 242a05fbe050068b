/*
 * Shows the edit-profile form, builds its presenter once the activity exists and forwards clicks
 * to it. The profile comes from the fragment arguments under user_profile; the presenter fills the
 * bio and the fragment fills the full name itself. A photo pick goes out through the system
 * chooser, returns in onActivityResult, passes through the presenter and comes back to
 * showPickedPhoto, which keeps the decoded bitmap. On submit that bitmap, if any, is JPEG-encoded
 * to bytes and sent with the two text fields; on success the updated profile is stored in
 * MainActivity's static field.
 */
package com.aldedor.cryptoertalk.edit_profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EditProfileFragment extends Fragment implements EditProfileContract.View {

    private EditProfileContract.Presenter mPresenter;
    RelativeLayout linearUploadImage;
    Button btnUploadImage;
    EditText editBio, editFullName;
    Button btnSubmit;
    ImageView imgUpload;
    /**
     * Holds the last picked image and stays null until a pick is decoded; null tells submit to
     * save without a new picture.
     */
    Bitmap bitmap = null;
    /**
     * Request code that ties the chooser launch to its result in onActivityResult.
     */
    private final int PICK_IMAGE_REQUEST = 111;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        linearUploadImage = view.findViewById(R.id.edit_profile_linear_upload_img);
        editBio = view.findViewById(R.id.edit_profile_edit_bio);
        editFullName = view.findViewById(R.id.edit_profile_edit_fullname);
        btnSubmit = view.findViewById(R.id.edit_proifle_btn_submit);
        imgUpload = view.findViewById(R.id.edit_profile_img);
        btnUploadImage = view.findViewById(R.id.edit_profile_btn_upload_img);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreateView because start, called next, sets the bio on
        // editBio, which exists only after the view is inflated.
        mPresenter = new EditProfilePresenter(this, Injection.provideUserDataRepo());

        // The arguments must carry a UserProfile parcelable under user_profile; without it, start
        // fails on a null profile.
        mPresenter.start((UserProfile) getArguments().getParcelable("user_profile"));

        editFullName.setText(((UserProfile) getArguments().getParcelable("user_profile")).getFullName());

        // The image area and the upload button both lead to the same gallery pick.
        linearUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.uploadPhotoClicked();
            }
        });

        btnUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.uploadPhotoClicked();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 100 keeps full JPEG quality, so large photos produce large uploads.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                    byte[] uploadImageBytes = byteArrayOutputStream.toByteArray();

                    mPresenter.btnSubmitClicked(uploadImageBytes, editBio.getText().toString(), editFullName.getText().toString());
                }else {
                    mPresenter.btnSubmitClicked(null, editBio.getText().toString(), editFullName.getText().toString());
                }
            }
        });

        ((MainActivity)getActivity()).showBackInToolBar(true);
    }

    @Override
    public void setPresenter(EditProfileContract.Presenter presenter) {
        // Also called from the presenter constructor, so mPresenter already holds the same
        // presenter before onActivityCreated assigns it.
        mPresenter = presenter;
    }


    @Override
    public void pickPhotoFromGallety() {

        Intent pickPhotoIntent = new Intent();
        pickPhotoIntent.setType("image/*");
        pickPhotoIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The result arrives in onActivityResult tagged with PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(pickPhotoIntent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST) {
            // Cancelled picks and results without a Uri are ignored, leaving any earlier bitmap in
            // place.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                mPresenter.handlePickPhoto(data.getData());
            }
        }
    }

    @Override
    public void showPickedPhoto(Uri uri) {
        try {
            // Decodes the full-size image on the calling thread. If it throws IOException, the
            // error is only printed, bitmap keeps its previous value and no preview is shown.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);

            imgUpload.setVisibility(View.VISIBLE);
            imgUpload.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showUploadProfileError(String message) {

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProfileFragment(UserProfile myProfile) {

        // Writes the edited profile into the shared static field so other screens read the new
        // values; nothing here navigates away.
        MainActivity.myProfile = myProfile;
        Toast.makeText(getActivity(), R.string.update_profile_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressDialog() {
       Utils.showProgressDialog(getActivity());
    }

    @Override
    public void hideProgressDialog() {
        Utils.removeProgressBar();
    }

    @Override
    public void setUserBio(String bio) {
        editBio.setText(bio);
    }
}
