/*
 * Lets the signed-in user edit first name, last name, location and about text and change the
 * profile picture, then sends the changes to the backend. The user stored through Helper fills the
 * form. Tapping the picture checks camera and storage permissions and opens a square-cropping
 * image picker, whose result arrives in onActivityResult. A chosen picture is uploaded as a
 * multipart file first. Only when that upload succeeds is the returned filename put on the user
 * and the whole profile posted by userUpdateProfile. The user object is shared by all these steps
 * and is saved locally only after the profile post reports success.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.File;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditProfileActivity extends ActivityManagePermission {

    /**
     * Loaded from local storage in onCreate and changed in place by the Update button and by a
     * successful upload, so it holds unsaved edits until userUpdateProfile succeeds.
     */
    User user;
    Toolbar toolbar;
    AppCompatButton bUpdate;
    EditText etFirstName, etLastName, etLocation, etAbout;
    ImageView ivProfileImage;
    /**
     * Null until an image is picked. While it is null, Update posts the profile directly; once it
     * is set, Update uploads this file first.
     */
    File profilePhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_profile);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_profile_title);
        setSupportActionBar(toolbar);
        // The up arrow shown here sends an android.R.id.home click, which onOptionsItemSelected
        // turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = Helper.getUser(this);

        //initializations
        bUpdate = findViewById(R.id.but_update);
        etFirstName = findViewById(R.id.input_update_fName);
        etLastName = findViewById(R.id.input_update_lName);
        etLocation = findViewById(R.id.input_update_location);
        etAbout = findViewById(R.id.input_update_about);
        ivProfileImage = findViewById(R.id.img_profilePic);

//        Load Banner Ad
        AdView mAdView = findViewById(R.id.adView_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

//        setup details
        etFirstName.setText(user.getFirstname());
        etLastName.setText(user.getLastname());
        etLocation.setText(user.getLocation());
        etAbout.setText(user.getAbout());

        // Copies the four text fields into user before any request is made, so the in-memory user
        // keeps these values even if the later request fails.
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                String firstName = etFirstName.getText().toString();
                String lastName = etLastName.getText().toString();
                String location = etLocation.getText().toString();
                String about = etAbout.getText().toString();

                user.setFirstname(firstName);
                user.setLastname(lastName);
                user.setLocation(location);
                user.setAbout(about);

                // With no new picture the profile is posted at once. With one, userUploadPic posts
                // the profile itself after the upload returns a filename.
                if (profilePhotoFile == null) {
                    try {
                        userUpdateProfile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    userUploadPic(profilePhotoFile);
                }
            }
        });
        // A non-empty stored picture name is appended to the backend uploads path and loaded
        // centre-cropped, capped at 600 by 600 pixels, with full disk caching. An empty name shows
        // the grey circle instead.
        if (user.getProfilePic().length() > 0) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(600, 600)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .load("https://backend.example/app/uploads/" + user.getProfilePic())
                    .apply(requestOptions)
                    .into(ivProfileImage);
        } else {
            ivProfileImage.setImageResource(R.drawable.bg_circle_grey);
        }

        ivProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGallery(ivProfileImage);
            }
        });
    }

    /**
     * Opens the picker only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted. If they are
     * already granted, the picker is limited to the gallery. If they are granted only after
     * asking, it starts without galleryOnly, so it may also offer the camera. Both paths crop to
     * 1:1, compress with a 1024 limit and cap output at 1080 by 1080. The view argument serves
     * only as the anchor for the denial Snackbar.
     */
    private void getGallery(final View view) {
        // Choose image from Gallery
        if (isPermissionsGranted(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        })) {
            ImagePicker.Companion.with(UserEditProfileActivity.this)
                    .galleryOnly()
                    .crop(1f, 1f)
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start();
        } else {
            askCompactPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    ImagePicker.Companion.with(UserEditProfileActivity.this)
                            .crop(1f, 1f)
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                }

                @Override
                public void permissionDenied() {
                    Snackbar.make(view, "Please Give permissions to continue", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void permissionForeverDenied() {
                    // When the user has chosen never to be asked again, the permission prompt can
                    // no longer appear, so the app settings screen is opened for granting by hand.
                    openSettingsApp(UserEditProfileActivity.this);
                }
            });
        }
    }

    /**
     * Acts on any result equal to RESULT_OK whatever the requestCode. The returned Uri's path is
     * used as a local file path, and that file is previewed and uploaded straight away.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK) {
            Uri selectedImage = imageReturnedIntent.getData();
            String imagePath = selectedImage.getPath();
            Log.d("DEBUG", imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no bitmap, so the image's pixels are not loaded into memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(600, 600)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .load(selectedImage)
                    .apply(requestOptions.placeholder(R.drawable.bg_circle_grey))
                    .into(ivProfileImage);
            // profilePhotoFile stays set after this, so a later Update tap runs userUploadPic
            // again with the same file before the profile is posted.
            profilePhotoFile = new File(selectedImage.getPath());
            userUploadPic(profilePhotoFile);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs only when Helper reports a connection; otherwise only the internet error is shown. The
     * dialog opened here shows upload percent and is hidden on every outcome except a JSON parse
     * failure in onResponse.
     */
    private void userUploadPic(File profilePhotoFile) {
        if (Helper.isInternetAvailable(UserEditProfileActivity.this)) {
            Helper.showProgressDialog(UserEditProfileActivity.this);

            AndroidNetworking.enableLogging();
            AndroidNetworking.upload("https://backend.example/app/appapi/upload_image")
                    .addMultipartFile("filedata", profilePhotoFile)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Multiplies before dividing so that integer division does not
                            // truncate to zero. For example, 512 of 2048 bytes gives 51200 / 2048
                            // = 25 percent.
                            int percent = (int) (bytesUploaded * 100 / totalBytes);
                            Helper.percentProgressDialog(percent);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // A success value of 1 means the server stored the file and
                                // returned its name in filename. That name replaces the user's
                                // picture, and userUpdateProfile then reads it back into
                                // profile_pic.
                                if (response.getInt("success") == 1) {

                                    // Hidden before userUpdateProfile is called, because that
                                    // method opens its own progress dialog.
                                    Helper.hideProgressDialog();
                                    user.setProfilePic(response.getString("filename"));
                                    userUpdateProfile();
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UserEditProfileActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            Log.e("ERROR", "" + error.getErrorBody());
                            Log.e("ERROR", error.getErrorDetail());
                            Log.e("ERROR", "" + error.getErrorCode());
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserEditProfileActivity.this);

                        }
                    });
        } else {
            Helper.showInternetError(UserEditProfileActivity.this);
        }
    }


    /**
     * Puts user_id, the four editable fields and profile_pic into params, wraps them in
     * ServiceRequest inside AppRequest, and serialises that with Gson to a string that is reparsed
     * as a JSONObject; that reparse is where the declared JSONException can arise. No request is
     * made when offline.
     */
    private void userUpdateProfile() throws JSONException {
        if (Helper.isInternetAvailable(UserEditProfileActivity.this)) {
            Helper.showProgressDialog(this);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user.getUserId());
            params.put("firstname", user.getFirstname());
            params.put("lastname", user.getLastname());
            params.put("about", user.getAbout());
            params.put("location", user.getLocation());
            params.put("profile_pic", user.getProfilePic());

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject request = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://backend.example/app/appapi/user_edit_profile")
                    .addJSONObjectBody(request)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, JSONObject response) {
                    Log.w("HEADERS", okHttpResponse.headers().toString());
                    try {
                        // The edited user is written back through Helper.saveUserDetails only on
                        // success. A failed post leaves the stored copy unchanged, although the
                        // in-memory user already has the edits.
                        if (response.getInt("success") == 1) {
                            Helper.hideProgressDialog();
                            Toast.makeText(UserEditProfileActivity.this, "" + getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();

                            Helper.saveUserDetails(UserEditProfileActivity.this, user);

                        } else {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(getString(R.string.error), UserEditProfileActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError error) {
                    // handle error
                    Log.e("ERROR", "" + error.getErrorBody());
                    Log.e("ERROR", error.getErrorDetail());
                    Log.e("ERROR", "" + error.getErrorCode());
                    Helper.hideProgressDialog();
                    Helper.showInternetError(UserEditProfileActivity.this);
                }
            });
        } else {
            Helper.showInternetError(UserEditProfileActivity.this);
        }

    }
}
