/*
 * Uploads a video whose local path arrives in the intent's "path" extra, then publishes it as a
 * post with a description, hashtags and its pixel size. onCreate reads the width and height from
 * the file's metadata, shows a preview with Glide, picks the upload endpoint by user type and
 * starts loading hashtag suggestions. Pressing upload sends the file as multipart through
 * uploadVideo. Its response supplies the stored file and thumbnail names, which addEntry then
 * posts together with the description, tags and dimensions. The fields finalName and thumbname
 * carry those names between the two requests, so addEntry must run only after an upload response
 * has set them.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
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
import com.bumptech.glide.Glide;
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
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends AppCompatActivity {


    Toolbar toolbar;
    Button upload_video;
    SocialAutoCompleteTextView video_desc;
    ImageView thumb_view;
    /**
     * These defaults are replaced in onCreate by the metadata strings; both values are sent as
     * text in the upload and entry requests.
     */
    String vid_height = "1";
    String vid_width = "0";
    /**
     * Local file path from the launching intent; onCreate reads its metadata and preview from it,
     * and the upload button sends the file at this path.
     */
    String path = "";
    File myfile;
    /**
     * Server-side name of the uploaded video, set from the upload response's "filename" and sent
     * by addEntry.
     */
    String finalName = "";
    /**
     * Thumbnail name from the server, set either from the video upload's "thumb_name" or from
     * upload_thumb's "filename"; addEntry sends it as thumb_name.
     */
    String thumbname = "";
    /**
     * Upload endpoint, chosen once in onCreate from the user type.
     */
    String urlPath = "";
    /**
     * Suggestion source for video_desc; it stays empty until a successful tags response adds the
     * server's tag names.
     */
    private ArrayAdapter<Hashtag> defaultHashtagAdapter;
    private List<Tags> myTags = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        toolbar = findViewById(R.id.toolbar_video);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Upload Video");
        upload_video = findViewById(R.id.upload_video);
        video_desc = findViewById(R.id.video_desc);
        thumb_view = findViewById(R.id.video_thumb);
        // The launching screen must pass this extra; the metadata read, the preview and the upload
        // below all use the file at this path.
        path = getIntent().getStringExtra("path");
        try {
            // getTags only queues the request; its callback fills defaultHashtagAdapter, which is
            // assigned near the end of this method.
            getTags();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the exact string "admin" selects the admin endpoint; any other type, including a
        // different letter case, uses the regular one.
        if (Helper.getUser(UploadVideoActivity.this).getUserType().equals("admin")) {
            urlPath = "https://www.statusvideos.example/yoyostatus/appapi/upload_file_admin";
        } else {
            urlPath = "https://www.statusvideos.example/yoyostatus/appapi/upload_file";
        }

        // extractMetadata returns each dimension as a decimal string, such as "1920", which is
        // stored and later sent unchanged.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        vid_height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        vid_width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // release declares IOException on newer SDKs, so the call is wrapped; the retriever is not
        // used after this point.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }


        Log.d("Tomas_path", path + "    " + vid_width + "       " + vid_height);
        // Glide loads a still frame of the video from the same path into the preview image.
        Glide.with(this).load(path).into(thumb_view);
        upload_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new File is built from path on each press, and each press starts its own
                // upload.
                uploadVideo(new File(path));
            }
        });

        defaultHashtagAdapter = new HashtagArrayAdapter<>(this);
        video_desc.setHashtagAdapter(defaultHashtagAdapter);


    }

    /**
     * Sends the video as the multipart part "filedata" to urlPath, along with its width and
     * height, and reports percent progress to the dialog. On success it stores the returned file
     * and thumbnail names and goes straight on to addEntry. On failure it hides the dialog and
     * shows an error. When offline it only shows the internet error.
     */
    private void uploadVideo(File videoFile) {

        if (Helper.isInternetAvailable(UploadVideoActivity.this)) {
            Helper.showProgressDialog(UploadVideoActivity.this);

            AndroidNetworking.enableLogging();
            AndroidNetworking.upload(urlPath)
                    .addMultipartFile("filedata", videoFile)
                    .addMultipartParameter("video_width", vid_width)
                    .addMultipartParameter("video_height", vid_height)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                            // The percentage is computed in long arithmetic before the cast; for
                            // example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                            // 12,000,000 = 25.
                            Helper.percentProgressDialog((int) (bytesUploaded * 100 / totalBytes));
                        }
                    }).getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject object) {
                    Log.w("HEADERS", response.headers().toString());
                    try {
                        Log.d("hello ", object.toString());
                        // The dialog stays up on success because addEntry continues the flow and
                        // its own callbacks hide it.
                        if (object.getInt("success") == 1) {
                            finalName = object.getString("filename");
                            thumbname = object.getString("thumb_name");
                            Log.d("KAVEL", object.getString("thumb_name"));
                            // If addEntry throws JSONException while building its body, the catch
                            // below hides the dialog and shows the error alert.
                            addEntry();


                        } else {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helper.hideProgressDialog();
                        Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                    }
                }

                @Override
                public void onError(ANError e) {
                    Log.e("ERROR", String.valueOf(e.getErrorBody()));
                    Log.e("ERROR", String.valueOf(e.getErrorDetail()));
                    Log.e("ERROR", "" + e.getErrorCode());
                    Helper.hideProgressDialog();
                    Helper.showInternetError(UploadVideoActivity.this);

                }
            });
        } else {
            Helper.showInternetError(UploadVideoActivity.this);
        }
    }

    /**
     * Uploads an image file as "filedata" to the image endpoint. On success it takes the returned
     * "filename" as thumbname and then posts the entry through addEntry. The toast reports
     * completion as soon as addEntry has been started, not when the entry request finishes.
     */
    private void upload_thumb(File thumbFile) {
        if (Helper.isInternetAvailable(UploadVideoActivity.this)) {
            Helper.showProgressDialog(UploadVideoActivity.this);

            AndroidNetworking.enableLogging();
            AndroidNetworking.upload("https://www.statusvideos.example/yoyostatus/appapi/upload_image")
                    .addMultipartFile("filedata", thumbFile)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                            // Same percentage calculation as in uploadVideo, so each reported
                            // value falls between 0 and 100.
                            Helper.percentProgressDialog((int) (bytesUploaded * 100 / totalBytes));
                        }
                    }).getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject object) {
                    Log.w("HEADERS", response.headers().toString());
                    try {
                        if (object.getInt("success") == 1) {
                            thumbname = object.getString("filename");
                            Log.d("KAVEL_thumb", thumbname);
                            // Hidden before addEntry, which shows it again for its own request.
                            Helper.hideProgressDialog();
                            addEntry();
                            Toast.makeText(UploadVideoActivity.this, "Video upload complete!", Toast.LENGTH_SHORT).show();


                        } else {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helper.hideProgressDialog();
                        Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                    }
                }

                @Override
                public void onError(ANError e) {
                    Log.e("ERROR", String.valueOf(e.getErrorBody()));
                    Log.e("ERROR", String.valueOf(e.getErrorDetail()));
                    Log.e("ERROR", "" + e.getErrorCode());
                    Helper.hideProgressDialog();
                    Helper.showInternetError(UploadVideoActivity.this);

                }
            });
        } else {
            Helper.showInternetError(UploadVideoActivity.this);
        }
    }

    /**
     * Posts the entry that links the uploaded file to the user. It sends the server file and
     * thumbnail names, the description text, the user id, the dimensions and the hashtags as a
     * JSON string, wrapped in ServiceRequest and AppRequest. Because it reads finalName and
     * thumbname from the fields, calling it before an upload response has set them sends empty
     * strings.
     */
    private void addEntry() throws JSONException {
        Gson gson = new Gson();
        // The hashtags travel as a JSON string inside params, so the server receives a string
        // value, not a nested array.
        String json_tags = gson.toJson(video_desc.getHashtags());
        if (Helper.isInternetAvailable(UploadVideoActivity.this)) {
            Helper.showProgressDialog(UploadVideoActivity.this);

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_type", "video");
            params.put("filename", finalName);
            // The description is the full text of the hashtag field, including any hashtags typed
            // into it.
            params.put("description", video_desc.getText().toString());
            params.put("thumb_name", thumbname);
            params.put("user_id", Helper.getUser(UploadVideoActivity.this).getUserId());
            // Width and height go out under vid_ keys here but under video_ keys in the multipart
            // upload.
            params.put("vid_width", vid_width);
            params.put("vid_height", vid_height);
            params.put("tags", json_tags);

            serviceRequest.setParams(params);

            Log.d("Tomas", params.toString());

            AppRequest request = new AppRequest();
            request.setServiceRequest(serviceRequest);
            // If the Gson output cannot be parsed, this throws JSONException before the request is
            // sent.
            JSONObject object = new JSONObject(gson.toJson(request));

            AndroidNetworking.enableLogging();
            // The response is neither cached nor served from cache, so each post goes to the
            // server.
            AndroidNetworking.post("https://www.statusvideos.example/yoyostatus/appapi/add_entry")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    String postId = object.getString("post_id");
                                    Intent back_to_home = new Intent(UploadVideoActivity.this, DashboardActivity.class);
                                    startActivity(back_to_home);
                                    // Calling finish() after starting the dashboard removes the
                                    // upload screen from the back stack.
                                    finish();

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                            }
                        }

                        // Any failed entry request lands here; the user sees the generic internet
                        // error, and the details go only to the log.
                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UploadVideoActivity.this);

                        }
                    });
        } else {
            Helper.showInternetError(UploadVideoActivity.this);
        }


    }

    /**
     * Posts an AppRequest with empty params to fetch the server's tag list, then adds each tag
     * name to the hashtag suggestions. When offline it does nothing, leaving the field without
     * suggestions.
     */
    private void getTags() throws JSONException {
        if (Helper.isInternetAvailable(UploadVideoActivity.this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            serviceRequest.setParams(params);
            AppRequest request = new AppRequest();
            request.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            String app_input = gson.toJson(request);

            JSONObject json = new JSONObject(app_input);
            Log.w("POST_NEWS", json.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.statusvideos.example/yoyostatus/appapi/tags")
                    .addJSONObjectBody(json)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject responsejson) {
                    Log.w("HEADERS", response.headers().toString());
                    Log.w("RESPONSE_CHATUSER", responsejson.toString());
                    try {
                        // A success value other than 1 shows the error dialog. A missing key or a
                        // malformed tags array throws, and the exception is only logged.
                        if (responsejson.getInt("success") == 1) {
                            JSONArray tagsArray = responsejson.getJSONArray("tags");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<Tags>>() {
                            }.getType();
                            ArrayList<Tags> tagsList = gson.fromJson(tagsArray.toString(), listType);
                            myTags.addAll(tagsList);
                            Log.d("myTags", myTags.size() + "");

                            // Each stored tag name becomes one Hashtag suggestion; for example,
                            // four tags returned give four entries.
                            for (int i = 0; i < myTags.size(); i++) {
                                defaultHashtagAdapter.addAll(new Hashtag(myTags.get(i).getTagName()));
                            }

                            defaultHashtagAdapter.notifyDataSetChanged();


                        } else {
                            Helper.showErrorAlertWithMessage(getString(R.string.error), UploadVideoActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EER", e.toString());
                    }
                }

                @Override
                public void onError(ANError error) {
                    Helper.showInternetError(UploadVideoActivity.this);
                    Log.e("ERROR", error.toString());
                }
            });
        }
    }

    /**
     * The toolbar's up arrow behaves like the Back button; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
