/*
 * Shows the comments of one post, loads them from the backend page by page, and lets a signed-in
 * user add a comment. The post arrives as JSON in the "ENTRY" extra, and its ids go into every
 * request. onCreate wires a reversed RecyclerView to commentList through CommentsListAdapter, then
 * fetches page 1. Later pages are fetched through EndlessRecyclerViewScrollListener. Each call
 * wraps a params map in ServiceRequest and AppRequest, turns it into a JSONObject via Gson, and
 * posts it with AndroidNetworking. The reply is judged by its "success" field. A comment the
 * server accepts is inserted locally, mirrored into the DataHolder entry lists, and then reported
 * through addActivity.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.CommentsListAdapter;
import com.ixrizo.yoyostatusvideos.helper.DataHolder;
import com.ixrizo.yoyostatusvideos.helper.EndlessRecyclerViewScrollListener;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.WrapContentLinearLayoutManager;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Comment;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryCommentsActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Backing list handed to the adapter; it is changed in place (addAll, add at 0) so the adapter
     * sees every change once notified.
     */
    List<Comment> commentList = new ArrayList<>();
    CommentsListAdapter adapter;
    RecyclerView recyclerView;
    EditText commentEditText;
    AppCompatImageButton submitCommentButton;
    /**
     * Post decoded in onCreate; its post id and owner user id are read by all three requests, so
     * it must be set before getComments(1) runs.
     */
    Posts eventEntry;
    /**
     * Text of the last submitted comment, read from the input field on each click.
     */
    String comment = "";
    View loading;
    LinearLayout comment_submit_box;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's Up arrow behaves the same as the Back button.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_comments);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Toast.makeText(EntryCommentsActivity.this,"Please wait while the page is loading....",Toast.LENGTH_SHORT).show();

        String entryJSON = getIntent().getStringExtra("ENTRY");
        Gson gson = new Gson();
        // Decoded before anything else touches eventEntry, because getComments just below reads
        // its post id.
        eventEntry = gson.fromJson(entryJSON, Posts.class);
        loading = findViewById(R.id.loading);
        adapter = new CommentsListAdapter(this, commentList);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_comments);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout with stack-from-end draws adapter position 0 at the bottom. So index 0
        // holds the newest comment, pages appended later show up above it, and scrollToPosition(0)
        // shows the bottom.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        try {
            // Page numbering starts at 1; later page numbers come from the scroll listener's
            // onLoadMore.
            getComments(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //code to load more list items.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    // Runs while the user scrolls toward older comments; each page's result is
                    // appended to commentList by getComments.
                    getComments(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        commentEditText = findViewById(R.id.input_comment);
        submitCommentButton = findViewById(R.id.but_submit_comment);

        // Starts enabled even though the field is empty; the equals("") check in the click handler
        // still stops an empty post.
        submitCommentButton.setEnabled(true);

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text, including only spaces, enables the button; clearing the
                // field disables it.
                if(editable.toString().length() > 0) {
                    submitCommentButton.setEnabled(true);
                } else {
                    submitCommentButton.setEnabled(false);
                }
            }
        });

        submitCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a stored user, the click opens MainActivity instead of posting, and the
                // typed text stays in the field.
                if(Helper.getUser(EntryCommentsActivity.this) == null) {
                    Intent intent = new Intent(EntryCommentsActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    comment = commentEditText.getText().toString();

                    if(comment.equals("")) {
                        Toast.makeText(EntryCommentsActivity.this, "Add a comment...", Toast.LENGTH_SHORT).show();

                    } else {
                        // The keyboard is dismissed before the request starts, so it does not
                        // cover the progress dialog or the inserted comment.
                        hideSoftKeyboard();
                        try {
                            addComment(comment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        comment_submit_box = findViewById(R.id.comment_submit_box);
        comment_submit_box.setVisibility(View.VISIBLE);

    }

    /**
     * Uses the window token of whichever view has focus; with no focused view there is no keyboard
     * to hide, so nothing is done.
     */
    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sends the post id, the current user's id, the post owner's id and the text. On success the
     * new Comment is built locally from the returned comment_id and the stored user's name and
     * picture, rather than by reloading the list.
     */
    private void addComment(final String comment) throws JSONException {
        if(Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", eventEntry.getPostId());
            params.put("user_id", Helper.getUser(EntryCommentsActivity.this).getUserId());
            params.put("other_user_id",eventEntry.getUserId());
            params.put("comment_text", comment);

            Log.e("COMMENT",comment + eventEntry.getPostId() + Helper.getUser(EntryCommentsActivity.this).getUserId() + eventEntry.getUserId());

            serviceRequest.setParams(params);
            //wrap the service request in an app request and convert it to json
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            String json = gson.toJson(appRequest);
            // Gson output is parsed again into an org.json JSONObject because addJSONObjectBody
            // takes that type.
            JSONObject finalObject = new JSONObject(json);
            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.backend.example/app/appapi/comment_entry")
                    .addJSONObjectBody(finalObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseObject) {
                            Log.w("HEADERS", response.headers().toString());
                            try {

                                // A reply without an integer "success" field throws JSONException,
                                // which is caught below and only printed.
                                if (responseObject.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Log.d("RESPPP",responseObject.getString("comment_id"));
                                    User user = Helper.getUser(EntryCommentsActivity.this);
                                    Comment commentObject = new Comment();
                                    commentObject.setCommentId(responseObject.getString("comment_id"));
                                    commentObject.setUserId(user.getUserId());
                                    commentObject.setProfilePic(user.getProfilePic());
                                    commentObject.setCommentText(comment);
                                    commentObject.setFirstname(user.getFirstname());
                                    commentObject.setLastname(user.getLastname());

                                    // The reply carries only comment_id, so the added-on time is
                                    // the device clock formatted with this pattern in UTC.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                    sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                                    commentObject.setAddedOn(sdf.format(new Date()));

                                    // Inserting at index 0 puts the new comment at the bottom of
                                    // the reversed list, matching notifyItemInserted(0) and
                                    // scrollToPosition(0) below.
                                    commentList.add(0,commentObject);
                                    // A selected position of -1 or less means the comment was not
                                    // opened from that list, so that list is left as is. Otherwise
                                    // the cached entry gets the comment at its head, and its
                                    // string count goes up by one, "4" becoming "5".
                                    if(DataHolder.ALL_ENTRIES_SELECTED_POS > -1) {
                                        Log.d("C_COUNT_BEF",DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getComments().size()+"");
                                        DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getComments().add(0,commentObject);
                                        int count = Integer.parseInt(DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getCommentcount());
                                        count += 1;
                                        DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).setCommentcount(""+count);
                                        Log.d("C_COUNT_AFT",DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getComments().size()+"");
                                        Log.d("ADDING","TOALL");
                                    }
                                    // Checked separately from the all-entries list, so when both
                                    // positions are set, both cached copies are updated.
                                    if(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS > -1) {
                                        DataHolder.followingEntries.get(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS).getComments().add(0,commentObject);
                                        int count = Integer.parseInt(DataHolder.followingEntries.get(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS).getCommentcount());
                                        count += 1;
                                        DataHolder.followingEntries.get(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS).setCommentcount(""+count);
                                        Log.w("ADDING","TO FOLLOWING");
                                    }
                                    adapter.notifyItemInserted(0);
                                    commentEditText.setText("");
                                    submitCommentButton.setEnabled(false);
                                    recyclerView.scrollToPosition(0);

                                    // The input box is hidden after one successful comment; it is
                                    // shown again only when onCreate runs.
                                    comment_submit_box.setVisibility(View.GONE);
                                    // Records a "comment" activity after the comment is stored; a
                                    // JSONException thrown here lands in the catch below.
                                    addActivity();
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), EntryCommentsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network or HTTP failure: the dialog is closed and the generic
                            // internet error is shown, and nothing is added to the list.
                            Helper.hideProgressDialog();
                            Helper.showInternetError(EntryCommentsActivity.this);
                            Log.e("ERROR", anError.getErrorBody()+"");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                        }
                    });

        } else {
            Helper.showInternetError(this);
        }
    }


    /**
     * Posts the post id and page number and appends the returned comments to the end of
     * commentList, so pages build up from newest to oldest. The loading view is shown while the
     * request runs.
     */
    private void getComments(int page) throws JSONException {
        if(Helper.isInternetAvailable(this)) {
            loading.setVisibility(View.VISIBLE);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id",eventEntry.getPostId());
            params.put("page",""+page);

            serviceRequest.setParams(params);

            //wrap the service request in an app request and convert it to json
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            String json = gson.toJson(appRequest);
            JSONObject finalObject = new JSONObject(json);
            Log.d("getcomments", finalObject.toString());
            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.backend.example/app/appapi/get_comments")
                    .addJSONObjectBody(finalObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseObject) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // Hidden before the success check, so the indicator also goes away
                                // when the server reports failure.
                                loading.setVisibility(View.GONE);

                                if (responseObject.getInt("success") == 1) {

                                    JSONArray jsonArray = responseObject.getJSONArray("comments");
                                    // A TypeToken keeps the generic ArrayList<Comment> element
                                    // type that Gson needs to build Comment objects.
                                    Type commentType = new TypeToken<ArrayList<Comment>>() {}.getType();
                                    ArrayList<Comment> responseComments = gson.fromJson(jsonArray.toString(), commentType);
                                    commentList.addAll(responseComments);
                                    // A full refresh rebinds every row, not only the appended
                                    // range.
                                    adapter.notifyDataSetChanged();

                                    // Only the first page returns the view to the newest comment
                                    // at the bottom; a page loaded by scrolling keeps the older
                                    // comments it brought into view.
                                    if (page == 1) {
                                        recyclerView.scrollToPosition(0);
                                    }
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), EntryCommentsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On failure the loading view is hidden and the page is not added; a
                            // later scroll can ask again.
                            loading.setVisibility(View.GONE);
                            Log.e("ERROR", anError.getErrorBody()+"");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                            Helper.showInternetError(EntryCommentsActivity.this);

                        }
                    });

        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Reports that the current user commented on this post, with act_type "comment". The reply
     * only closes the progress dialog or shows the error alert; a network failure is logged
     * without any message to the user.
     */
    private void addActivity() throws JSONException {
        if(Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", eventEntry.getPostId());
            params.put("user_id", Helper.getUser(EntryCommentsActivity.this).getUserId());
            params.put("act_type","comment");

            serviceRequest.setParams(params);
            //wrap the service request in an app request and convert it to json
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            String json = gson.toJson(appRequest);
            JSONObject finalObject = new JSONObject(json);
            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.backend.example/app/appapi/add_activity")
                    .addJSONObjectBody(finalObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseObject) {
                            Log.w("HEADERS", response.headers().toString());
                            try {

                                if (responseObject.getInt("success") == 1) {
                                    Helper.hideProgressDialog();

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), EntryCommentsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Log.e("ERROR", anError.getErrorBody()+"");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode()+"");
                        }
                    });

        } else {
            Helper.showInternetError(this);
        }
    }
}
