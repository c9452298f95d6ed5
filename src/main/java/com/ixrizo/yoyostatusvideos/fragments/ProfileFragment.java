/*
 * Shows the signed-in user's profile: name, avatar, entry, follower and following counts, and a
 * two-column grid of their posts loaded page by page from the server. onViewCreated binds the
 * views and click handlers and sends a get_user request whose successful result is saved through
 * Helper.saveUserDetails. onResume re-reads the user through Helper.getUser, clears the grid and
 * requests page 1; the endless scroll listener requests later pages. Changing the avatar runs
 * getGallery, then onActivityResult, then userUploadPic, whose success calls userUpdateProfile to
 * post the new file name with the other profile fields. The host activity must implement
 * OnProfileFragmentInteractionListener, which receives the toolbar once the view is ready.
 */
package com.ixrizo.yoyostatusvideos.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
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
import com.google.gson.reflect.TypeToken;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.UserEditProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.UserFollowersActivity;
import com.ixrizo.yoyostatusvideos.adapters.EntriesAdapter;
import com.ixrizo.yoyostatusvideos.helper.EndlessRecyclerViewScrollListener;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.WrapContentGridLayoutManager;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;
import com.thebrownarrow.permissionhelper.FragmentManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Extends FragmentManagePermission, which supplies the isPermissionsGranted, askCompactPermissions
 * and openSettingsApp calls that getGallery makes without a qualifier.
 */
public class ProfileFragment extends FragmentManagePermission {

    private Toolbar toolbar;
    /**
     * Host activity, set in onAttach and cleared in onDetach. onViewCreated calls it with no null
     * check, so it relies on onAttach having already run.
     */
    private OnProfileFragmentInteractionListener mListener;

    RecyclerView recyclerView;
    /**
     * Backing list passed to EntriesAdapter. Network callbacks append to it in place and onResume
     * clears it, and each change is followed by notifyDataSetChanged. Its size also decides
     * whether noView is shown after a load attempt.
     */
    List<Posts> entries = new ArrayList<>();
    EntriesAdapter adapter;

    TextView user_name;
    TextView entriesCount;
    TextView followersCount;
    TextView followingCount;
    View enteries, followers, following, noView;

    /**
     * Profile shown by this screen, read in onCreate and again in each onResume from
     * Helper.getUser. The upload path changes its profile pic name in memory before posting the
     * whole record.
     */
    User user;
    /**
     * Calls getUserEntries with the page number it supplies as the grid scrolls. onResume calls
     * resetState after it requests page 1 again.
     */
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    /**
     * Image chosen in the picker, built from the result URI's path in onActivityResult and sent as
     * the multipart upload.
     */
    File profilePhotoFile;
    ImageView avatarImageView;
    ImageView largeImage;
    private ProgressBar loadingProgressBar;
    AppCompatImageButton editProfile;
    View whiteLayout;

    /**
     * Shown only while the user has no picture: hidden when the stored user already has a profile
     * pic name, and again after a successful upload.
     */
    AppCompatButton addProfilePicButton;

    // Animation
    private int mShortAnimationDuration;
    private Animator mCurrentAnimator;
    View largeImageBg;

    //Shared preferences
    SharedPreferences sharedPref;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as entries and
        // user survive a rotation while the view is rebuilt around them.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Needs an attached activity; onAttach has already run by the time onCreate is called.
        user = Helper.getUser(getActivity());

        // Private preferences file named user_id. The follower and following click handlers write
        // the key other_user_id into it.
        sharedPref = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        noView = view.findViewById(R.id.no_view);
        addProfilePicButton = view.findViewById(R.id.but_add_profile_pic);

        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        loadingProgressBar = view.findViewById(R.id.loading);
        largeImage = view.findViewById(R.id.largeImage);
        largeImageBg = view.findViewById(R.id.largeImageBG);

        // Requests a new banner ad for the layout's AdView each time the view is created.
        AdView adView = view.findViewById(R.id.adView_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        editProfile = view.findViewById(R.id.but_edit_profile);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserEditProfileActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = view.findViewById(R.id.recycler_entries_profile);
        // Two columns per row, so for example five entries fill three rows with the last one half
        // empty.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EntriesAdapter(entries, getActivity());
        recyclerView.setAdapter(adapter);

        // Each onLoadMore call requests one more page from the server. A JSONException from
        // building the request body is only logged, and that page is not fetched.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getUserEntries(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // Fetches the latest user record by id. The response is saved through
            // Helper.saveUserDetails and is not applied to the views here, so the counters set
            // below still come from the user read in onCreate.
            getUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        user_name = view.findViewById(R.id.user_name);

        entriesCount = view.findViewById(R.id.text_entries_count);
        followersCount = view.findViewById(R.id.text_follwers_count);
        followingCount = view.findViewById(R.id.text_following_count);

        enteries = view.findViewById(R.id.but_enteries);
        followers = view.findViewById(R.id.but_followers);
        following = view.findViewById(R.id.but_following);

        entriesCount.setText(user.getEntriescount());
        followersCount.setText(user.getFollowers());
        followingCount.setText(user.getFollowing());

        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the list is skipped only when the displayed text is exactly "0". For
                // example, "0" does nothing, while "3" stores the id and opens
                // UserFollowersActivity.
                if (!followersCount.getText().toString().equals("0")) {

                    // commit() writes synchronously, unlike apply(), so other_user_id holds this
                    // user's id on disk before UserFollowersActivity starts.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("other_user_id", user.getUserId());
                    editor.commit();


                    Intent followersIntent = new Intent(getActivity(), UserFollowersActivity.class);
                    startActivity(followersIntent);
                }
            }
        });

        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same zero check and the same stored key as the followers handler, and both
                // buttons start UserFollowersActivity.
                if (!followingCount.getText().toString().equals("0")) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("other_user_id", user.getUserId());
                    editor.commit();

                    Intent followersIntent = new Intent(getActivity(), UserFollowersActivity.class);
                    startActivity(followersIntent);
                }
            }
        });

        addProfilePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the button through so that a permission-denied Snackbar has a view to
                // anchor to.
                getGallery(addProfilePicButton);
            }
        });

        avatarImageView = view.findViewById(R.id.avatarImageVIew);
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a dialog showing the current profile picture with pinch zoom.
                showDialog(v);
            }
        });

        whiteLayout = view.findViewById(R.id.whiteLayout);

        user_name.setText(user.getFirstname() + " " + user.getLastname());

        // A non-empty profile pic name means the server already holds an image. In that case the
        // add button is hidden and the image is loaded from the uploads path, center-cropped to
        // 600x600 with a grey circle placeholder. Otherwise the placeholder icon goes on both the
        // avatar and the large image.
        if (user.getProfilePic().length() > 0) {
            addProfilePicButton.setVisibility(View.GONE);
            Glide.with(this)
                    .load("https://www.appserver.example/yoyostatus/uploads/" + user.getProfilePic())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(600, 600)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.bg_circle_grey)
                    )
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.ic_user_placeholder);
            largeImage.setImageResource(R.drawable.ic_user_placeholder);
        }


        // Hands the toolbar to the host activity after every view and listener above has been
        // bound.
        mListener.onInitialised(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload the stored user and refresh the counters and the entries list
        user = Helper.getUser(getActivity());

        entriesCount.setText(user.getEntriescount());
        followersCount.setText(user.getFollowers());
        followingCount.setText(user.getFollowing());

        user.getProfilePic().length();

        try {
            // Clears the list before requesting page 1 because responses append with addAll.
            // Without the clear, each return to this screen would add the already-loaded pages
            // again.
            entries.clear();
            adapter.notifyDataSetChanged();
            getUserEntries(1);
            // Restarts the scroll listener together with the list, since page 1 has just been
            // requested again. The request is asynchronous, so this runs before its response is
            // appended.
            endlessRecyclerViewScrollListener.resetState();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException if the host does not implement the interface,
        // because onViewCreated calls mListener without a null check.
        if (context instanceof OnProfileFragmentInteractionListener) {
            mListener = (OnProfileFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProfileFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment no longer points at the detached activity.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK is handled as the picked image; requestCode is not checked. In
        // this class, only the picker started in getGallery is launched for a result.
        if (resultCode == Activity.RESULT_OK) {
            Uri fullPhotoUri = data.getData();
            // The URI's path is used directly as a filesystem path, both for the bounds-only
            // decode and for the file that gets uploaded.
            String imagePath = fullPhotoUri.getPath();
            Log.d("PROFILE_PIC", imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; //will not load the bitmap into memory
            BitmapFactory.decodeFile(imagePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;



            // Shows the new image at once from the local URI, using the same 600x600 center crop
            // and placeholder as the server image.
            Glide.with(this)
                    .load(fullPhotoUri)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(600, 600)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.bg_circle_grey)
                    )
                    .into(avatarImageView);

            profilePhotoFile = new File(fullPhotoUri.getPath());
            // Starts the upload. The new file name reaches the stored profile only after both the
            // upload and the profile update succeed.
            userUploadPic(profilePhotoFile);
        }
    }


    /**
     * Builds an alert dialog around dialog_profile, loads the current server profile picture into
     * its image, and makes that image zoomable before showing it.
     */
    public void showDialog(View view) {


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.dialog_profile, null);


        ImageView profileImage = v.findViewById(R.id.profile_pic);
        Glide.with(getActivity())
                .load("https://www.appserver.example/yoyostatus/uploads/" + user.getProfilePic())
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(600, 600)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.bg_circle_grey)
                )
                .into(profileImage);

        // Attaches pinch and pan zoom to the image. update() then has the attacher re-read the
        // image it is bound to.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(profileImage);

        photoViewAttacher.update();

        builder.setView(v);
        builder.create().show();
    }

    //Pick a new profile picture, asking for permissions first if needed
    private void getGallery(final View v) {
        // The prompt is skipped only when both storage-write and camera permissions are already
        // granted. The picker then starts gallery-only with a 1:1 crop, compression to 1024 KB and
        // a 1080x1080 size cap, and its result comes back through onActivityResult.
        if (isPermissionsGranted(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            ImagePicker.Companion.with(this)
                    .galleryOnly()
                    .crop(1f, 1f)
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start();
        } else {
            // Asks for both permissions. On grant, the picker starts with the same crop,
            // compression and size cap, and its result also comes back through onActivityResult.
            askCompactPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    ImagePicker.Companion.with(ProfileFragment.this)

                            .crop(1f, 1f)
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();

                }

                @Override
                public void permissionDenied() {
                    // On denial, shows a short Snackbar anchored to the view passed in from the
                    // click handler.
                    Snackbar.make(v, "Please Give permissions to continue", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void permissionForeverDenied() {
                    // user has check 'never ask again'
                    // you need to open setting manually if you really need it
                    openSettingsApp(getActivity());
                }
            });
        }

    }


    /**
     * Uploads the image as the multipart field filedata while a progress dialog is shown. When
     * success is 1, the server's returned filename becomes the user's profile pic, the add button
     * is hidden and userUpdateProfile posts the change. Any other success value, or a network
     * error, hides the dialog and shows an error.
     */
    private void userUploadPic(File image) {
        if (Helper.isInternetAvailable(getActivity())) {
            Helper.showProgressDialog(getActivity());


            AndroidNetworking.enableLogging();
            AndroidNetworking.upload("https://www.appserver.example/yoyostatus/appapi/upload_image")
                    .addMultipartFile("filedata", image)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()


                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Show the upload progress as a percentage
                            int progress = (int) (bytesUploaded * 100 / totalBytes);
                            // Multiplying before dividing keeps the integer result exact enough,
                            // and long arithmetic avoids overflow on large files. For example, 512
                            // of 2048 bytes gives 512*100/2048 = 25.
                            Helper.percentProgressDialog(progress);
                        }
                    })


                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject respose) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (respose.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    String serverImageName = respose.getString("filename");
                                    // Only the in-memory user changes here. It is saved locally
                                    // once userUpdateProfile gets a success response.
                                    user.setProfilePic(serverImageName);
                                    addProfilePicButton.setVisibility(View.GONE);

                                    // userUpdateProfile declares JSONException, which this
                                    // surrounding try block catches.
                                    userUpdateProfile();
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), getActivity());
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("ERROR", error.getErrorBody() + "");
                            Log.e("ERROR", error.getErrorDetail());
                            Log.e("ERROR", error.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(getActivity());
                        }
                    });


        } else {
            //Network error handling
            Helper.showInternetError(getActivity());
        }

    }

    /**
     * Posts the user id and every editable profile field, including the just-uploaded picture
     * name, wrapped in ServiceRequest and AppRequest. When success is 1, it shows a toast and
     * saves the user through Helper.saveUserDetails.
     */
    private void userUpdateProfile() throws JSONException {

        if (Helper.isInternetAvailable(getActivity())) {
            Helper.showProgressDialog(getActivity());

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("user_id", user.getUserId());
            urlParams.put("firstname", user.getFirstname());
            urlParams.put("lastname", user.getLastname());
            urlParams.put("about", user.getAbout());
            urlParams.put("location", user.getLocation());
            urlParams.put("profile_pic", user.getProfilePic());

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.setParams(urlParams);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            // Gson writes the request objects as a JSON string, which is parsed back into a
            // JSONObject because addJSONObjectBody takes one. A string that fails to parse throws
            // the declared JSONException.
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));
            Log.d("EDITPROFILE", requestBody.toString());


            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.appserver.example/yoyostatus/appapi/user_edit_profile")
                    .addJSONObjectBody(requestBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject json) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (json.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Toast.makeText(getActivity(), "" +
                                            getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();

                                    //Save User details to local storage
                                    Helper.saveUserDetails(getActivity(), user);

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), getActivity());
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(getActivity());
                        }
                    });

        } else {
            //Network error handling
            Helper.showInternetError(getActivity());
        }
    }


    /**
     * Requests one page of the user's posts and appends it to entries. Page 1 comes from onResume
     * and later pages from onLoadMore. Each path hides the loading bar, and all but a reply whose
     * success is not 1 set noView from whether entries is empty. So an empty or failed first load
     * shows the empty view, while a failure after earlier pages keeps the grid.
     */
    public void getUserEntries(int pageno) throws JSONException {

        if (Helper.isInternetAvailable(getActivity())) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("user_id", user.getUserId());
            // The page number is sent as text; for example, page 2 becomes "2".
            urlParams.put("page", pageno + "");
            serviceRequest.setParams(urlParams);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            // Declared final so the response callback can reuse it to parse the entries array.
            final Gson gson = new Gson();
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));
            Log.d("getuserentries", requestBody.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.appserver.example/yoyostatus/appapi/user_posts")
                    .addJSONObjectBody(requestBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseBody) {

                            loadingProgressBar.setVisibility(View.GONE);
                            try {
                                if (responseBody.getInt("success") == 1) {
                                    JSONArray entriesData = responseBody.getJSONArray("entries");
                                    // The anonymous TypeToken subclass keeps the generic
                                    // ArrayList<Posts> type, which Gson needs to build Posts
                                    // objects rather than generic maps.
                                    Type listType = new TypeToken<ArrayList<Posts>>() {
                                    }.getType();
                                    List<Posts> currentList = gson.fromJson(entriesData.toString(), listType);
                                    // Appends rather than replaces, so pages accumulate; only
                                    // onResume's clear starts the list over.
                                    entries.addAll(currentList);
                                    adapter.notifyDataSetChanged();
                                    if (entries.size() == 0) {
                                        noView.setVisibility(View.VISIBLE);
                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply falls back to the same empty-view rule as a
                                // network failure.
                                if (entries.size() == 0) {
                                    noView.setVisibility(View.VISIBLE);
                                } else {
                                    noView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            loadingProgressBar.setVisibility(View.GONE);

                            if (entries.size() == 0) {
                                noView.setVisibility(View.VISIBLE);
                            } else {
                                noView.setVisibility(View.GONE);
                            }

                            Helper.showInternetError(getActivity());
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });


        } else {

            // With no connection, no request is sent. The loading bar and empty view are set as if
            // the request had failed, and the internet error is shown.
            loadingProgressBar.setVisibility(View.GONE);
            if (entries.size() == 0) {
                noView.setVisibility(View.VISIBLE);
            } else {
                noView.setVisibility(View.GONE);
            }
            Helper.showInternetError(getActivity());
        }
    }

    /**
     * Fetches the user record by id. When success is 1, it saves the parsed User through
     * Helper.saveUserDetails. The parsed object is a local variable that shadows the field, so
     * this.user and the views change only when onResume calls Helper.getUser again. The failure
     * and offline paths use the same loading-bar and empty-view handling as getUserEntries.
     */
    public void getUser() throws JSONException {

        if (Helper.isInternetAvailable(getActivity())) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("user_id", user.getUserId());
            serviceRequest.setParams(urlParams);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));
            Log.d("getuserentries", requestBody.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.appserver.example/yoyostatus/appapi/get_user")
                    .addJSONObjectBody(requestBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()

                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseBody) {

                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (responseBody.getInt("success") == 1) {

                                    Log.d("RESPONSE_getUser", responseBody.toString());
                                    Helper.hideProgressDialog();

                                    JSONObject jsonObject = responseBody.getJSONObject("user");
                                    User user = new Gson().fromJson(jsonObject.toString(), User.class);
                                    //Save User details to local storage
                                    Helper.saveUserDetails(getContext(), user);

                                } else {
                                    Helper.hideProgressDialog();
                                    // Any success value other than 1 shows the
                                    // invalid-login-details message.
                                    Helper.showErrorAlertWithMessage(getString(R.string.invalid_login_details), getContext());
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            loadingProgressBar.setVisibility(View.GONE);

                            if (entries.size() == 0) {
                                noView.setVisibility(View.VISIBLE);
                            } else {
                                noView.setVisibility(View.GONE);
                            }

                            Helper.showInternetError(getActivity());
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });


        } else {

            loadingProgressBar.setVisibility(View.GONE);
            if (entries.size() == 0) {
                noView.setVisibility(View.VISIBLE);
            } else {
                noView.setVisibility(View.GONE);
            }
            Helper.showInternetError(getActivity());

        }

    }

    /**
     * Must be implemented by the host activity, which onAttach enforces. onInitialised receives
     * this fragment's toolbar at the end of onViewCreated.
     */
    public interface OnProfileFragmentInteractionListener {
        public void onInitialised(Toolbar toolbar);

    }
}
