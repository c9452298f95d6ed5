/*
 * Runs the app's main screen. It reads the stored user, falling back to guest values, requests
 * storage and camera permissions, loads a banner ad and shows HomeFragment in the shared
 * container. It also builds a bottom bar and a side drawer whose items differ for guests and
 * signed-in users. Request bodies for the backend are built by putting a parameter map into
 * ServiceRequest, wrapping that in AppRequest and serialising it with Gson, and most helpers check
 * Helper.isInternetAvailable before posting. The fragments call back with their toolbars so the
 * drawer toggle can attach to them. The centre bar button opens a post-type chooser whose image
 * path runs through getGallery, the picker, onActivityResult and UploadImageActivity.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.materialdesigndx.MaterialDesignDx;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.editor.trimmer.features.select.VideoSelectActivity;
import com.ixrizo.yoyostatusvideos.fragments.HomeFragment;
import com.ixrizo.yoyostatusvideos.fragments.ProfileFragment;
import com.ixrizo.yoyostatusvideos.helper.DataHolder;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.Sharemessage;
import com.ixrizo.yoyostatusvideos.models.User;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the permission-helper activity so getGallery can use isPermissionsGranted,
 * askCompactPermissions and openSettingsApp. It implements both fragment listeners so HomeFragment
 * and ProfileFragment can hand over their toolbars for the drawer toggle.
 */
public class DashboardActivity extends ActivityManagePermission implements ProfileFragment.OnProfileFragmentInteractionListener, HomeFragment.OnUserHomeInteractionListener {
    /**
     * Read once in onCreate from Helper; null means a guest. getActivityCount and saveDeviceID
     * call user.getUserId() directly, so they need a signed-in user.
     */
    User user;
    IProfile profile;
    private AccountHeader headerResult = null;
    private Drawer result = null;
    /**
     * Read from PackageManager in onCreate and compared in getActivityCount with the server's
     * "app_version"; it stays null if the package lookup throws.
     */
    String appversionname;

    /**
     * Filled in onCreate. firstname feeds the drawer header greeting, full_name becomes the
     * toolbar title in onInitialised, and userid is the user_id posted to get_user ("0" for a
     * guest).
     */
    String firstname = "";
    String full_name = "";
    String userid = "";
    TextView user_text;
    boolean is_active = false;
    ImageView userAvatar;
    /**
     * Receives the "<activity>/100 points" text in getActivityCount.
     */
    TextView task_count;
    /**
     * Holds the promotional popup built by the no-argument showDialog(); onDestroy dismisses it
     * through this field.
     */
    Dialog dialog;
    /**
     * Share messages gathered by getShareMessages. The same list instance is published to
     * DataHolder.shareMessages, so later additions show up there too.
     */
    List<Sharemessage> msgList=new ArrayList<>();
    /*
     permission Constants
    */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Request code for setUpPermission's combined request of permissionsRequired, whose three
     * entries (storage read, storage write, camera) are checked there by index 0 to 2.
     */
    private final static int PERMISSION_CALLBACK_CONSTANT = 100;
    private final static int REQUEST_PERMISSION_SETTING = 101;

    SpaceNavigationView spaceNavigationView;
    TextView textNewsItemCount;
    /**
     * Set from the server's "newscount" in getActivityCount. setupBadge shows it in
     * textNewsItemCount, capped at 99, and hides the badge when it is 0.
     */
    int mNewsItemCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup so its window is not left attached to a destroyed activity. The
        // field is assigned only by showDialog(), which onCreate calls after building the drawer.
        dialog.dismiss();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bottom bar's state in the bundle; onCreate passes the same bundle to
        // initWithSaveInstanceState when the activity is recreated.
        spaceNavigationView.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);
        // A null user selects the guest values: userid "0" and the app name as full_name.
        // firstname stays "", so the header greeting reads just "Welcome ".
        user = Helper.getUser(DashboardActivity.this);
        if (user == null) {
            userid = "0";
            full_name = "YoYo Status";
        } else {
            firstname = user.getFirstname();
            full_name = user.getFirstname() + " " + user.getLastname();
            userid = user.getUserId();
        }

        try {
            // Looks up this app's own package to get its version name; flag 0 asks for no extra
            // package details.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(DashboardActivity.this.getPackageName(), 0);
            appversionname = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Runs before the layout's other setup, so the system permission prompt appears while the
        // dashboard is still being built.
        setUpPermission();

        AdView mAdView = findViewById(R.id.adView_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        is_active = true;
        // Home is placed in mainContainer on every creation, recreation included. replace removes
        // any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, new HomeFragment()).commit();

        spaceNavigationView = (SpaceNavigationView) findViewById(R.id.space);
        // Receives the bundle saved in onSaveInstanceState (null on first launch) before the items
        // are added.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem("Home", R.drawable.ic_home_black_24dp));
        spaceNavigationView.addSpaceItem(new SpaceItem("Profile", R.drawable.ic_person_outline_black_24dp));

        spaceNavigationView.setCentreButtonIcon(R.drawable.ic_add_white);
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        spaceNavigationView.setInActiveCentreButtonIconColor(getResources().getColor(R.color.white));

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                // Opens the add-post chooser, which is the Activity-argument overload of
                // showDialog, not the promotional popup.
                DashboardActivity.this.showDialog(DashboardActivity.this);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {

                // Index follows the order in which items were added: 0 is Home and 1 is Profile.
                // Helper.getUser is read again at click time rather than from the user field, so a
                // sign-in since onCreate counts. A guest is sent to MainActivity instead of
                // ProfileFragment.
                if (itemIndex == 1) {
                    if (Helper.getUser(DashboardActivity.this) == null) {
                        Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, new ProfileFragment()).commit();
                    }

                } else if (itemIndex == 0) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainContainer, new HomeFragment()).commit();
                }
            }

            // Reselecting the current item does nothing; the shown fragment stays.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });
        spaceNavigationView.setVisibility(View.VISIBLE);


        // Each drawer item carries an identifier that the click listener below switches on. The
        // identifier, not the list position, decides the action, so the guest and signed-in lists
        // can hold different items without breaking the mapping.
        PrimaryDrawerItem homeMenu = new PrimaryDrawerItem()
                .withIdentifier(1)
                .withName(getString(R.string.side_home))
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_home))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));

        PrimaryDrawerItem myprofile = new PrimaryDrawerItem()
                .withIdentifier(2)
                .withName(getString(R.string.side_myprofile))
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_person))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));

        PrimaryDrawerItem loginMenu = new PrimaryDrawerItem()
                .withIdentifier(13)
                .withName("Login")
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_person))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem editmyprofile = new PrimaryDrawerItem()
                .withIdentifier(3)
                .withName(getString(R.string.side_editprofile))
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_edit))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem share = new PrimaryDrawerItem()
                .withIdentifier(5)
                .withName(getString(R.string.side_share))
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_rate_review))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem logout = new PrimaryDrawerItem()
                .withIdentifier(6)
                .withName("Logout")
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_logout))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));

        PrimaryDrawerItem privacyPolicy = new PrimaryDrawerItem()
                .withIdentifier(11)
                .withName("Privacy Policy")
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_description))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));

        PrimaryDrawerItem shareapp = new PrimaryDrawerItem()
                .withIdentifier(12)
                .withName("Share")
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_share))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));

        PrimaryDrawerItem search = new PrimaryDrawerItem()
                .withIdentifier(14)
                .withName("Search")
                .withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_search))
                .withIconTintingEnabled(true)
                .withIconColor(getResources().getColor(R.color.sidelinks))
                .withTextColor(getResources().getColor(R.color.sidelinks));


        // The item set is fixed when the drawer is built, based on the stored user. Guests get
        // Login in place of My Profile, Edit Profile and Logout. A later change of login state
        // shows only after the activity is recreated, for example through the Home item.
        DrawerBuilder builder = new DrawerBuilder().withActivity(this).withHeader(R.layout.nav_header_main);
        if (Helper.getUser(DashboardActivity.this) == null) {
            builder.addDrawerItems(
                    homeMenu,
                    search,
                    loginMenu,
                    share,
                    shareapp,
                    privacyPolicy
            );
        } else {
            builder.addDrawerItems(
                    homeMenu,
                    myprofile,
                    search,
                    editmyprofile,
                    share,
                    shareapp,
                    privacyPolicy,
                    logout
            );
        }
        builder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                //check if the drawerItem is set.
                //there are different reason for the drawerItem to be null
                //--> click on the header
                //--> click on the footer
                //those items don't contain a drawerItem
                if (drawerItem != null) {
                    // Home restarts the dashboard with its own intent, rebuilding the drawer,
                    // bottom bar and header from the user stored at that moment.
                    if (drawerItem.getIdentifier() == 1) {
                        finish();
                        startActivity(getIntent());
                    } else if (drawerItem.getIdentifier() == 2) {
                        Intent myprofile = new Intent(DashboardActivity.this, MyProfileActivity.class);
                        startActivity(myprofile);
                    } else if (drawerItem.getIdentifier() == 3) {
                        Intent editprofile = new Intent(DashboardActivity.this, UserEditProfileActivity.class);
                        startActivity(editprofile);
                    } else if (drawerItem.getIdentifier() == 5) {
                        // The rate item first tries the Play Store app through a market: URI. If
                        // no activity can handle it, ActivityNotFoundException triggers the
                        // fallback to the store's web page for the same package.
                        String appPackageName = getPackageName(); // package name of the app
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    } else if (drawerItem.getIdentifier() == 6) {
                        // A local AlertDialog that shadows the dialog field, so onDestroy does not
                        // touch it. Yes clears every entry in the default shared preferences,
                        // opens MainActivity and finishes, so Back does not return to the
                        // dashboard. No only closes the dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(DashboardActivity.this).create();
                        dialog.setTitle(getString(R.string.side_logout));
                        dialog.setMessage(DashboardActivity.this.getString(R.string.sure_logout));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, DashboardActivity.this.getString(R.string.yes), (dialogInterface, which) -> {
                            Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                            PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this).edit().clear().apply();
                            startActivity(intent);
                            finish();
                        });

                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, DashboardActivity.this.getString(R.string.no), (dialogInterface, which) -> dialog.dismiss());
                        dialog.show();
                    } else if (drawerItem.getIdentifier() == 8) {
                        Uri uri = Uri.parse("https://www.videosite.example/?openlogin=yes");
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent1);
                    } else if (drawerItem.getIdentifier() == 7) {

                    } else if (drawerItem.getIdentifier() == 10) {
                        Uri uri = Uri.parse("https://www.videosite.example/gallery");
                        Intent gallery = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(gallery);
                    } else if (drawerItem.getIdentifier() == 11) {
                        Intent intent = new Intent(DashboardActivity.this, PrivacyPolicyActivity.class);
                        startActivity(intent);

                    } else if (drawerItem.getIdentifier() == 12) {
                        // Builds a plain-text ACTION_SEND with a store link for this package. It
                        // goes through a chooser, so the user picks the target app each time.
                        String appPackageName = getPackageName(); // package name of the app

                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, "YoYo Status");
                        share.putExtra(Intent.EXTRA_TEXT, "Download YoYoStatus Videos App and showcase your talent " + "https://play.google.com/store/apps/details?id=" + appPackageName);

                        startActivity(Intent.createChooser(share, "Choose one"));
                    } else if (drawerItem.getIdentifier() == 13) {
                        // Opens MainActivity without finishing, so Back returns to the dashboard.
                        Intent intent = new Intent(DashboardActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else if (drawerItem.getIdentifier() == 14) {
                        Intent search = new Intent(DashboardActivity.this, SearchActivity.class);
                        startActivity(search);
                    }
                }
                // Returning false does not consume the click, so the drawer still applies its
                // default handling after the action runs.
                return false;
            }
        });
        // Building attaches the drawer to this activity. Only after that can the header's views be
        // looked up.
        result = builder.build();
        View header = result.getHeader();
        user_text = (TextView) header.findViewById(R.id.user_text);
        userAvatar = (ImageView) header.findViewById(R.id.imageView);
        user_text.setText("Welcome " + firstname);
        if (user != null) {
            // Loads the avatar from the backend uploads folder using the stored file name. It is
            // centre-cropped at 600x600, cached on disk in both original and transformed form, and
            // shows a grey circle until it arrives.
            Glide.with(DashboardActivity.this)
                    .load("https://www.backend.example/yoyostatus/uploads/" + user.getProfilePic())
                    .apply(new RequestOptions().centerCrop().override(600, 600).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.bg_circle_grey))
                    .into(userAvatar);
        }
        // Requests a fresh user record. For userid "42" the map {user_id=42} is wrapped in
        // ServiceRequest and AppRequest and turned into JSON by Gson, so the body's keys follow
        // those model classes' fields. A JSONException only skips the request.
        final HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("user_id", userid);
            ServiceRequest request = new ServiceRequest();
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            Log.d("OBJ", obj.toString());
            getUser(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The promotional popup opens on every onCreate, including recreation and the drawer's
        // Home restart.
        showDialog();
        // Fetches the Firebase instance-ID token asynchronously; the listener runs after onCreate
        // has returned.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {


                        // On failure the error is logged and nothing is saved or sent; the next
                        // onCreate tries again.
                        if (!task.isSuccessful()) {
                            Log.w("NOTITOKEN", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d("token", token);
                        // The token is saved locally before the upload, so it is kept even when
                        // sendRegistrationToServer is offline or its post fails.
                        Helper.saveToken(getApplicationContext(), token);
                        try {
                            sendRegistrationToServer(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the token with the current user's id, or "" for a guest (unlike the "0" that onCreate
     * sends to get_user). When offline it returns without showing anything. Both the response and
     * any error are only logged.
     */
    private void sendRegistrationToServer(String token) throws JSONException {
        if (Helper.isInternetAvailable(getApplicationContext())) {
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            User user = Helper.getUser(DashboardActivity.this);
            if (user == null) {
                params.put("user_id", "");
            } else {
                params.put("user_id", user.getUserId());
            }

            params.put("token", token);
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            Log.d("devlogpost", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/save_noti_token")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse().getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.d("done1", "Done");
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        }
    }

    /**
     * Builds the promotional popup and stores it in the field that onDestroy dismisses. Close
     * dismisses it; tapping the image opens SearchActivity and then dismisses it.
     */
    private void showDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.item_dashboard_popup);
        ImageButton btnclose = (ImageButton) dialog.findViewById(R.id.btnClose);
        ImageView image = (ImageView) dialog.findViewById(R.id.popUp_image);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardActivity.this,SearchActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // A transparent window background means only the layout's own content is drawn, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Fetches the user's activity points and news count. It dereferences user, so it needs a
     * signed-in user; offline it shows Helper's internet error instead.
     */
    private void getActivityCount() throws JSONException {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user.getUserId());
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            Log.d("getActivity", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/total_activity")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse().getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // For success 1 and activity "45", task_count reads "45/100
                                // points". Any other success value hides the progress dialog and
                                // shows the generic error alert.
                                if (object.getInt("success") == 1) {

                                    Log.d("DEVLOGACTIVITY", object.getString("activity"));
                                    task_count.setText(object.getString("activity") + "/100 points");
                                    // newscount must be a decimal integer string. For any other
                                    // value parseInt throws NumberFormatException, which the
                                    // JSONException catch does not cover.
                                    mNewsItemCount = Integer.parseInt(object.getString("newscount"));
                                    // Asks for the options menu to be recreated after the count
                                    // has changed.
                                    invalidateOptionsMenu();
                                    if (!appversionname.equals(object.getString("app_version"))) {
                                    }

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), DashboardActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        } else {
            Helper.showInternetError(DashboardActivity.this);
        }
    }

    /**
     * Fetches share messages with an empty user_id. Offline, a network error and a non-1 success
     * each end in an error message.
     */
    private void getShareMessages() throws JSONException {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", "");
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            Log.d("getShareMessages", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/sharemessages")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse().getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (object.getInt("success") == 1) {
                                    JSONArray array=object.getJSONArray("messages");
                                    Gson gson = new Gson();
                                    // The TypeToken carries the element type
                                    // ArrayList<Sharemessage> past type erasure, so Gson builds
                                    // Sharemessage objects rather than plain maps.
                                    Type listType=new TypeToken<ArrayList<Sharemessage>>(){}.getType();
                                    ArrayList<Sharemessage> sendmessages=gson.fromJson(array.toString(),listType);
                                    // Appends rather than replaces: each successful call adds the
                                    // returned messages again to the list DataHolder already
                                    // holds.
                                    msgList.addAll(sendmessages);
                                    DataHolder.shareMessages=msgList;
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), DashboardActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.showInternetError(DashboardActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(DashboardActivity.this);
        }
    }


    /**
     * Posts a body built by the caller. On success the "user" object is parsed into User and saved
     * through Helper, so later Helper.getUser calls see it. The user field, names and header set
     * earlier in onCreate are not refreshed. Failure shows the invalid-login message, and a
     * network error shows the internet error.
     */
    private void getUser(JSONObject object) {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/get_user")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse().getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (object.getInt("success") == 1) {
                                    Log.d("RESPONSE", object.toString());
                                    Helper.hideProgressDialog();
                                    JSONObject users = object.getJSONObject("user");
                                    User user = new Gson().fromJson(users.toString(), User.class);
                                    Helper.saveUserDetails(DashboardActivity.this, user);
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.invalid_login_details), DashboardActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.showInternetError(DashboardActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(DashboardActivity.this);
        }
    }


    /**
     * Shows Helper's progress dialog before posting the device id with the signed-in user's id.
     * Success 1 hides it, success 0 leaves it unchanged, and any other value hides it and shows
     * the generic error. A network error hides it and shows the internet error.
     */
    private void saveDeviceID(String deviceid) throws JSONException {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {
            Helper.showProgressDialog(DashboardActivity.this);
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", user.getUserId());
            params.put("device_id", deviceid);
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            Log.d("SaveDevice", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/save_device")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse().getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                } else if (object.getInt("success") == 0) {
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), DashboardActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showInternetError(DashboardActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        } else {
            Helper.showInternetError(DashboardActivity.this);
        }
    }

    /**
     * Nothing happens until textNewsItemCount is set. A count of 0 hides the badge. Any other
     * count is shown, capped at 99, so 150 displays as "99". Visibility is changed only when it
     * differs.
     */
    private void setupBadge() {
        if (textNewsItemCount != null) {
            if (mNewsItemCount == 0) {
                if (textNewsItemCount.getVisibility() != View.GONE) {
                    textNewsItemCount.setVisibility(View.GONE);
                }
            } else {
                textNewsItemCount.setText(String.valueOf(Math.min(mNewsItemCount, 99)));
                if (textNewsItemCount.getVisibility() != View.VISIBLE) {
                    textNewsItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * HomeFragment calls this with its toolbar. The transaction committed in onCreate runs after
     * onCreate returns, so the drawer in result already exists here. Attaching the toggle and
     * calling syncState shows the drawer indicator in the new toolbar.
     */
    @Override
    public void onHomeFragmentInitialised(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        result.setToolbar(this, toolbar, true);
        result.getActionBarDrawerToggle().syncState();
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * ProfileFragment's counterpart to onHomeFragmentInitialised. It titles the toolbar with
     * full_name, which is "YoYo Status" for a guest.
     */
    @Override
    public void onInitialised(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        result.setToolbar(this, toolbar, true);
        result.getActionBarDrawerToggle().syncState();
        getSupportActionBar().setTitle(full_name);
    }

    /**
     * Add-post chooser held in a local Dialog, so the field that onDestroy dismisses is untouched.
     * Video opens VideoSelectActivity, image runs getGallery, and text opens UploadTextActivity.
     * Each button then dismisses the chooser.
     */
    public void showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, because window features
        // cannot be changed once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.add_post_dialog);
        Button video = (Button) dialog.findViewById(R.id.btn_video);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(DashboardActivity.this, VideoSelectActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        Button image = (Button) dialog.findViewById(R.id.btn_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardActivity.this.getGallery();
                dialog.dismiss();
            }
        });
        Button text = (Button) dialog.findViewById(R.id.btn_text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardActivity.this, UploadTextActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * If any of the three permissions is missing, all three are requested together under
     * PERMISSION_CALLBACK_CONSTANT. Both branches of the rationale check make the same request, so
     * the system prompt appears either way.
     */
    private void setUpPermission() {

        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {

                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            } else {
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A video-picker result only logs the returned path list.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.d("DEVLOGVIDEO", data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH).toString());
        } else if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = uri.getPath();
            Log.d("DEVLOG_IMAGE", path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the image header: it returns null
            // and fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            Bitmap bmMap = BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // UploadImageActivity receives the file path under the "path" extra.
            Intent intent = new Intent(DashboardActivity.this, UploadImageActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }


    /**
     * Opens the image picker once write-storage and camera permissions are held. The result is a
     * square crop compressed below 1024 KB and scaled to at most 1080x1080, and it comes back
     * through onActivityResult.
     */
    private void getGallery() {
        if (isPermissionsGranted(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            ImagePicker.Companion.with(this)
                    .galleryOnly()
                    .crop(1f, 1f)    //Crop image
                    .compress(1024)            //Final image size will be less than 1 MB
                    .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080
                    .start();
        } else {
            // Requests the missing permissions through the helper's callback.
            askCompactPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    // This branch omits galleryOnly(), so the picker's default source choice
                    // applies instead of gallery only.
                    ImagePicker.Companion.with(DashboardActivity.this)

                            .crop(1f, 1f)    //Crop image
                            .compress(1024)            //Final image size will be less than 1 MB
                            .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080
                            .start();
                }

                @Override
                public void permissionDenied() {
                    // A plain denial only shows a toast; the picker can be retried from the
                    // chooser.
                    Toast.makeText(DashboardActivity.this, "Please Give permissions to continue", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void permissionForeverDenied() {

                    // Permanently denied permissions no longer bring up the system prompt, so the
                    // user is sent to the app's settings page to grant them.
                    openSettingsApp(DashboardActivity.this);
                }
            });
        }

    }
}
