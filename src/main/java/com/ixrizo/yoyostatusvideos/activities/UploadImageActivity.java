/*
 * Lets a user publish the image at the file path passed in the intent, with a description whose
 * hashtags are suggested from a server tag list. onCreate previews the image, starts fetching tags
 * into the hashtag adapter, and wires the upload button. Publishing takes two requests in a fixed
 * order: uploadPic sends the file as multipart data and stores the server filename in finalName,
 * and only then addEntry posts the entry that refers to that filename. Both steps share the
 * progress dialog through Helper and hide it on every outcome; a successful entry opens the
 * dashboard and closes this screen.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hendraanggrian.appcompat.widget.Hashtag;
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter;
import com.hendraanggrian.appcompat.widget.SocialAutoCompleteTextView;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.Tags;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView imageView;
    SocialAutoCompleteTextView image_desc;
    Button upload_image;

    /**
     * Local image path from the intent; used for the preview and as the file that uploadPic sends.
     */
    String path = "";
    /**
     * Filename returned by the upload; empty until uploadPic succeeds, and addEntry sends it as
     * both filename and thumb_name.
     */
    String finalName = "";

    /**
     * Tags received from the server; each one is mirrored into defaultHashtagAdapter as a Hashtag.
     */
    private List<Tags> myTags = new ArrayList<>();
    private ArrayAdapter<Hashtag> defaultHashtagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);

        toolbar = (Toolbar) findViewById(R.id.toolbar_image);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed, so it is non-null here; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Upload Image");

        imageView = findViewById(R.id.Image_thumb);
        image_desc = findViewById(R.id.Image_desc);
        upload_image = findViewById(R.id.upload_Image);

        // The tag request starts before defaultHashtagAdapter is assigned further down; its
        // response callback fills that adapter, so it relies on onCreate having finished by the
        // time the response is delivered.
        try {
            getTags();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        path = getIntent().getStringExtra("path");
        Log.d("RACHITIMAGE1", path);
        // The path is parsed as a URI for the preview, while the upload wraps the same string in a
        // File.
        imageView.setImageURI(Uri.parse(path));

        upload_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new upload of the same file.
                uploadPic(new File(path));
            }
        });

        // The adapter feeds hashtag suggestions to the description field; getTags adds entries to
        // it once the server answers.
        defaultHashtagAdapter = new HashtagArrayAdapter<>(this);
        image_desc.setHashtagAdapter(defaultHashtagAdapter);
    }

    /**
     * First request of the publish flow: shows the progress dialog, uploads the file under the
     * multipart field filedata, and on success hands over to addEntry. Every failure path hides
     * the dialog and shows an alert.
     */
    private void uploadPic(File pic) {
        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            AndroidNetworking.enableLogging();
            AndroidNetworking.upload("https://www.status-api.example/yoyostatus/appapi/upload_image")
                    .addMultipartFile("filedata", pic)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Multiplying before dividing keeps the long arithmetic precise: 512
                            // of 2048 bytes gives 51200 / 2048 = 25 percent.
                            int progress = (int) (bytesUploaded * 100 / totalBytes);
                            Helper.percentProgressDialog(progress);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject serverResponse) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // A JSONException here, including one thrown from addEntry, lands
                                // in the catch below and ends in the generic error alert.
                                if (serverResponse.getInt("success") == 1) {
                                    finalName = serverResponse.getString("filename");
                                    Log.d("RACHIT",finalName+"");
                                    // The entry is posted only after the file upload has
                                    // succeeded, because it refers to the returned filename. The
                                    // dialog is hidden first: addEntry shows it again until its
                                    // own answer arrives.
                                    Helper.hideProgressDialog();
                                    addEntry();
                                    Toast.makeText(UploadImageActivity.this, "Image upload complete!", Toast.LENGTH_SHORT).show();
                                }else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UploadImageActivity.this);
                                }
                            } catch (JSONException e) {
                               e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), UploadImageActivity.this);
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("ERROR", error.getErrorBody() + "");
                            Log.e("ERROR", error.getErrorDetail() + "");
                            Log.e("ERROR", error.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UploadImageActivity.this);
                        }
                    });
        } else {
            // No dialog was shown on this path, so only the error is needed.
            Helper.showInternetError(UploadImageActivity.this);
        }

    }

    /**
     * Second request of the publish flow; it must run after a successful upload so that finalName
     * holds the server filename. The hashtags typed in the description are serialised to a JSON
     * array string and sent in the tags field beside the raw description text.
     */
    private void addEntry() throws JSONException {
        String postTags = new Gson().toJson(image_desc.getHashtags());

        if (Helper.isInternetAvailable(UploadImageActivity.this)) {
            Helper.showProgressDialog(UploadImageActivity.this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_type", "photo");
            params.put("filename", finalName);
            params.put("description", image_desc.getText().toString());
            params.put("thumb_name", finalName);
            // getUserId is called on the stored user without a check, so a logged-in user is a
            // precondition here.
            params.put("user_id", Helper.getUser(this).getUserId());
            // Photo entries send a fixed width and height of 1.
            params.put("vid_width","1");
            params.put("vid_height","1");
            params.put("tags", postTags);

            serviceRequest.setParams(params);
            Log.d("Guri", params.toString());

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            final Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.status-api.example/yoyostatus/appapi/add_entry")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {

                                if (response.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    // The value is not kept, but getString throws JSONException
                                    // when post_id is missing, which routes the flow to the error
                                    // alert instead of the dashboard.
                                    response.getString("post_id");
                                    Intent intent = new Intent(UploadImageActivity.this, DashboardActivity.class);
                                   startActivity(intent);
                                   // finish removes this screen, so going back from the dashboard
                                   // does not return to the upload form.
                                   finish();

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UploadImageActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), UploadImageActivity.this);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail() + "");
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UploadImageActivity.this);
                        }
                    });

        } else {
            Helper.showInternetError(UploadImageActivity.this);
        }
    }

    /**
     * Posts an empty params map and, on success, converts the tags array into Tags objects and
     * adds each tag name to the suggestion adapter. Unlike the other requests here it shows
     * nothing when offline.
     */
    private void getTags() throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            serviceRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            final Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            Log.w("POST_NEWS", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.status-api.example/yoyostatus/appapi/tags")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            Log.w("RESPONSE_CHATUSER", response.toString());
                            try {

                                if (response.getInt("success") == 1) {
                                    JSONArray tags = response.getJSONArray("tags");
                                    Type type = new TypeToken<ArrayList<Tags>>() {
                                    }.getType();
                                    List<Tags> tagsList = gson.fromJson(tags.toString(), type);
                                    myTags.addAll(tagsList);
                                    Log.d("myTags",""+myTags.size());
                                    // Each tag name becomes one Hashtag suggestion;
                                    // notifyDataSetChanged afterwards refreshes the dropdown.
                                    for (int i=0;i<myTags.size();i++){
                                        defaultHashtagAdapter.addAll(
                                                new Hashtag(myTags.get(i).getTagName()));
                                    }
                                    defaultHashtagAdapter.notifyDataSetChanged();
                                } else {
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UploadImageActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("EER", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.showInternetError(UploadImageActivity.this);
                            Log.e("ERROR", anError.toString());
                        }
                    });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
