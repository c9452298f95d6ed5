/*
 * Shows another user's profile header, a follow button and a two-column grid of that user's
 * entries paged from the server. onCreate draws the header from the USER extra and wires the
 * views; onResume then asks for the full details and restarts the grid from page 1, and the scroll
 * listener asks for each further page. userid (the viewer) and otherUser feed every request, while
 * isFollowing is shared by the details answer, the follow click and showFollowState. A follow or
 * unfollow ends, on success, in a new details fetch, so counts and button come back from the
 * server.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.EntriesAdapter;
import com.ixrizo.yoyostatusvideos.helper.EndlessRecyclerViewScrollListener;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.URLs;
import com.ixrizo.yoyostatusvideos.helper.WrapContentGridLayoutManager;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile. The "USER" extra (Gson JSON holding at least user_id, names and
 * picture) is shown at once; get_other_user_details then fills in the counts and whether the
 * signed-in user follows this one. The entries grid pages from other_user_posts the way
 * ProfileFragment pages the user's own entries.
 */
public class UserProfileActivity extends AppCompatActivity {

    Toolbar toolbar;
    User otherUser;
    /**
     * Viewer id sent with every request. It is set once in onCreate, so a sign-in done elsewhere
     * reaches this screen only when it is created again.
     */
    String userid = "";

    RecyclerView recyclerView;
    /**
     * Backing list owned by this screen and shared with the adapter; pages are appended to it,
     * onResume clears it, and each change is followed by notifyDataSetChanged.
     */
    List<Posts> entries = new ArrayList<>();
    EntriesAdapter adapter;
    /**
     * Asks for further pages through onLoadMore; resetState is called whenever the list is
     * restarted from page 1.
     */
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    TextView user_name;
    TextView entriesCount;
    TextView followersCount;
    TextView followingCount;
    /**
     * noView is the empty-state view, shown only when the whole entry list is empty after a page
     * request ends.
     */
    View followers, following, noView;
    ImageView avatarImageView;
    AppCompatButton followButton;
    private ProgressBar loadingProgressBar;

    // "1" when the signed-in user follows this profile, "0" when not, null until the details
    // have arrived.
    String isFollowing = null;

    //Shared preferences
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Guests are sent to the server as user id "0".
        if (Helper.getUser(UserProfileActivity.this) == null) {
            userid = "0";
        } else {
            userid = Helper.getUser(UserProfileActivity.this).getUserId();
        }

        // Callers must pass USER; every request below takes other_user_id from this object.
        otherUser = new Gson().fromJson(getIntent().getStringExtra("USER"), User.class);

        // This preferences file carries other_user_id to UserFollowersActivity.
        sharedPref = getSharedPreferences("user_id", Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.user_profile_toolbar);
        toolbar.setTitle(otherUser.getFirstname() + " " + otherUser.getLastname());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noView = findViewById(R.id.user_profile_no_view);
        loadingProgressBar = findViewById(R.id.user_profile_loading);
        user_name = findViewById(R.id.user_profile_name);
        avatarImageView = findViewById(R.id.user_profile_avatar);
        entriesCount = findViewById(R.id.user_profile_entries_count);
        followersCount = findViewById(R.id.user_profile_followers_count);
        followingCount = findViewById(R.id.user_profile_following_count);
        followers = findViewById(R.id.user_profile_but_followers);
        following = findViewById(R.id.user_profile_but_following);
        followButton = findViewById(R.id.user_profile_but_follow);

        // The header is drawn first from the extra, and the button in its not-following look
        // because isFollowing is still null; the details answer redraws both.
        showUser(otherUser);
        showFollowState();

        // No follow button on the signed-in user's own profile.
        if (userid.equals(otherUser.getUserId())) {
            // A guest still sees the button, since "0" is compared against the profile's id;
            // pressing it opens MainActivity.
            followButton.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.user_profile_recycler_entries);
        // Two columns; the same layout manager is handed to the scroll listener below.
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(UserProfileActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EntriesAdapter(entries, UserProfileActivity.this);
        recyclerView.setAdapter(adapter);

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    // Page numbers here come from the listener; page 1 itself is requested in
                    // onResume.
                    getUserEntries(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        // Logged-out viewers go to MainActivity. Otherwise the follow state toggles at once and
        // the details are asked again when the server has answered, so the counts follow.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Helper.getUser(UserProfileActivity.this) == null) {
                    Intent i = new Intent(UserProfileActivity.this, MainActivity.class);
                    startActivity(i);
                } else if (isFollowing != null) {
                    try {
                        if (isFollowing.equals("1")) {
                            // The URL is chosen from the state before the flip: a followed profile
                            // is unfollowed, anything else followed.
                            followUser(URLs.UNFOLLOW_USER);
                            isFollowing = "0";
                        } else {
                            followUser(URLs.FOLLOW_USER);
                            isFollowing = "1";
                        }
                        showFollowState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons open the same lists screen; the TextView passed only decides
                // whether a zero count blocks the tap.
                openFollowers(followersCount);
            }
        });

        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowers(followingCount);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // As in ProfileFragment: the list is cleared before page 1 is asked for, and the
            // scroll listener starts counting pages again. The details are asked again too, so
            // the counts are fresh after a visit to the followers lists.
            getOtherUserDetails();
            entries.clear();
            adapter.notifyDataSetChanged();
            getUserEntries(1);
            endlessRecyclerViewScrollListener.resetState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the followers / following lists of this profile the way ProfileFragment does it: the
     * id goes through the "user_id" preferences file. A count shown as "0" does nothing, and a
     * guest is sent to sign in, since those lists need a signed-in user.
     */
    private void openFollowers(TextView count) {
        if (Helper.getUser(UserProfileActivity.this) == null) {
            Intent i = new Intent(UserProfileActivity.this, MainActivity.class);
            startActivity(i);
        } else if (!count.getText().toString().equals("0")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("other_user_id", otherUser.getUserId());
            // commit, unlike apply, writes before it returns, so other_user_id is stored before
            // UserFollowersActivity starts and reads it.
            editor.commit();

            Intent followersIntent = new Intent(UserProfileActivity.this, UserFollowersActivity.class);
            // The lists screen gets only the display name as an extra; the id travels through the
            // preferences file.
            followersIntent.putExtra("name", otherUser.getFirstname() + " " + otherUser.getLastname());
            startActivity(followersIntent);
        }
    }

    /**
     * Name, picture and counts of the given user. Counts the user does not carry (as in the
     * extra, which has none) are shown as "0".
     */
    private void showUser(User user) {
        user_name.setText(user.getFirstname() + " " + user.getLastname());
        // Counts arrive as strings. A null from the extra or a partial answer shows "0", which
        // openFollowers then treats as nothing to open.
        entriesCount.setText(user.getEntriescount() == null ? "0" : user.getEntriescount());
        followersCount.setText(user.getFollowers() == null ? "0" : user.getFollowers());
        followingCount.setText(user.getFollowing() == null ? "0" : user.getFollowing());

        // The picture value is appended to IMAGE_BASE_URL; a null or empty value uses the
        // placeholder drawable without any Glide request.
        if (user.getProfilePic() != null && user.getProfilePic().length() > 0) {
            Glide.with(UserProfileActivity.this)
                    .load(URLs.IMAGE_BASE_URL + user.getProfilePic())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(600, 600)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.bg_circle_grey)
                    )
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.ic_user_placeholder);
        }
    }

    /**
     * Draws the follow button for isFollowing, as UserHomeAdapter draws its follow buttons.
     */
    private void showFollowState() {
        // Both null (details not loaded yet) and "0" draw the not-following look; only "1" draws
        // the following look.
        if (isFollowing != null && isFollowing.equals("1")) {
            followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
            followButton.setBackgroundResource(R.drawable.dark_button_bg_rounded);
            followButton.setText(R.string.following);
        } else {
            followButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_add), null, null, null);
            followButton.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
            followButton.setText(R.string.follow);
        }
    }

    /**
     * Fetches this profile as seen by the signed-in user (a guest sends "0"): the user with its
     * counts under "user", which also says whether the viewer follows it ("is_following", "1" or
     * "0").
     */
    public void getOtherUserDetails() throws JSONException {

        // Without a connection nothing is sent, and the header keeps what it already shows.
        if (Helper.isInternetAvailable(UserProfileActivity.this)) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> urlParams = new HashMap<>();
            // Same two ids as getUserEntries, without a page number.
            urlParams.put("user_id", userid);
            urlParams.put("other_user_id", otherUser.getUserId());
            serviceRequest.setParams(urlParams);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));
            Log.d("getotheruser", requestBody.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post(URLs.OTHER_USER_DETAILS)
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
                                // On success both header and button are redrawn from the server's
                                // user object, replacing what the extra gave; any other value
                                // shows response_message and leaves them as they were.
                                if (responseBody.getInt("success") == 1) {
                                    JSONObject jsonObject = responseBody.getJSONObject("user");
                                    User user = new Gson().fromJson(jsonObject.toString(), User.class);
                                    showUser(user);

                                    // getString throws when is_following is absent; the catch then
                                    // leaves isFollowing unchanged, though the header above has
                                    // already been redrawn.
                                    isFollowing = jsonObject.getString("is_following");
                                    showFollowState();
                                } else {
                                    Helper.showErrorAlertWithMessage(responseBody.getString("response_message"), UserProfileActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // An error leaves the header and isFollowing as they were, so while
                            // isFollowing is still null the follow button keeps doing nothing.
                            Helper.showInternetError(UserProfileActivity.this);
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail() + "");
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        } else {
            Helper.showInternetError(UserProfileActivity.this);
        }
    }

    /**
     * Follows (URLs.FOLLOW_USER) or unfollows (URLs.UNFOLLOW_USER) this profile, with the same
     * params the adapters send: "follower" is the signed-in user, "following" this profile.
     */
    private void followUser(String url) throws JSONException {
        if (Helper.isInternetAvailable(UserProfileActivity.this)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> map = new HashMap<>();
            // getUser is used without a null test; the only caller is the follow click, which has
            // already sent guests to MainActivity.
            map.put("follower", Helper.getUser(UserProfileActivity.this).getUserId());
            map.put("following", otherUser.getUserId());
            sr.setParams(map);

            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(ar));

            AndroidNetworking.enableLogging();
            // url picks the action; body and options are identical for follow and unfollow.
            AndroidNetworking.post(url)
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // With any success value other than 1 no fetch follows, and
                                // isFollowing keeps the value set on the click until the next
                                // details answer.
                                if (response.getInt("success") == 1) {
                                    getOtherUserDetails();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail() + "");
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.showInternetError(UserProfileActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(UserProfileActivity.this);
        }
    }

    /**
     * Fetches one page of this profile's entries, as seen by the signed-in user (a guest sends
     * "0"), and appends it to the list; page 1 is the first.
     * On an error or with no connection the loading bar is hidden and noView shows only if the
     * list is still empty.
     */
    public void getUserEntries(int pageno) throws JSONException {

        if (Helper.isInternetAvailable(UserProfileActivity.this)) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("user_id", userid);
            urlParams.put("other_user_id", otherUser.getUserId());
            // The page is sent as a string, like every other param in the map.
            urlParams.put("page", pageno + "");
            serviceRequest.setParams(urlParams);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            final Gson gson = new Gson();
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));
            Log.d("getotheruserentries", requestBody.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post(URLs.OTHER_USER_ENTRIES)
                    .addJSONObjectBody(requestBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseBody) {

                            // Hidden on the first answer of any kind; nothing in this screen shows
                            // it again, so later pages load without it.
                            loadingProgressBar.setVisibility(View.GONE);
                            try {
                                // A success value other than 1 changes nothing beyond hiding the
                                // bar, noView included.
                                if (responseBody.getInt("success") == 1) {
                                    JSONArray entriesData = responseBody.getJSONArray("entries");
                                    // The TypeToken keeps the generic type ArrayList<Posts> at
                                    // runtime, so Gson builds Posts objects rather than maps.
                                    Type listType = new TypeToken<ArrayList<Posts>>() {
                                    }.getType();
                                    List<Posts> currentList = gson.fromJson(entriesData.toString(), listType);
                                    // Each page is appended after those already loaded; an empty
                                    // page adds nothing and the grid simply stops growing.
                                    entries.addAll(currentList);
                                    adapter.notifyDataSetChanged();
                                    // noView reflects the whole list, not this page: after page 3
                                    // comes back empty, earlier entries keep it hidden.
                                    if (entries.size() == 0) {
                                        noView.setVisibility(View.VISIBLE);
                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed answer, such as one without "entries", still settles
                                // noView by the same empty-list rule.
                                e.printStackTrace();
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

                            // The alert comes after noView is settled, so the empty state is
                            // already in place behind it.
                            Helper.showInternetError(UserProfileActivity.this);
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail() + "");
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
            Helper.showInternetError(UserProfileActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back, returning to the screen that opened this profile.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
