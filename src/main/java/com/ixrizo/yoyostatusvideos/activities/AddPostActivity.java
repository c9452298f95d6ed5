/*
 * Lets the user pick a video from the gallery, upload it, and then register it as a post on the
 * server. Three type buttons switch between video, image and text panels by toggling visibility.
 * The picked video returns through onActivityResult, which reads its width and height into fields
 * and passes the file to uploadPic. uploadPic sends the file as a multipart request, and on
 * success stores the returned file and thumbnail names in fields before calling addEntry. addEntry
 * posts a JSON body built from those fields, so it must run only after both steps have filled
 * them.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPostActivity extends AppCompatActivity {

    /**
     * Set by a successful upload response in uploadPic and read by addEntry; they stay empty until
     * a response with success 1 arrives.
     */
    String finalName = "";
    String thumbname = "";
    /**
     * Filled from the picked video's metadata in onActivityResult as decimal strings such as
     * "1080". extractMetadata returns null when the file lacks the key, so these can become null.
     */
    String vid_width = "";
    String vid_height = "";

    Toolbar toolbar;
    EditText editText_textupload;
    LinearLayout linearLayout_video, linearLayout_image, linearLayout_text;
    AppCompatButton type_image, type_text, type_video, upload_text, upload_vedio, upload_image;
    /**
     * Indicator views, one per panel; each type button shows only the indicator matching its
     * panel.
     */
    View view_image, view_text, view_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);

        // setSupportActionBar must run before getSupportActionBar so that the call below acts on
        // this toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Upload Video");
        setSupportActionBar(toolbar);

        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        view_video = findViewById(R.id.view_video);
        view_image = findViewById(R.id.view_image);
        view_text = findViewById(R.id.view_text);

        editText_textupload = (EditText) findViewById(R.id.editText_textupload);

        linearLayout_video = (LinearLayout) findViewById(R.id.add_video);
        linearLayout_image = (LinearLayout) findViewById(R.id.add_image);
        linearLayout_text = (LinearLayout) findViewById(R.id.add_text);

        type_image = (AppCompatButton) findViewById(R.id.text_image);
        type_text = (AppCompatButton) findViewById(R.id.text_uploadtext);
        type_video = (AppCompatButton) findViewById(R.id.text_video);

        upload_text = (AppCompatButton) findViewById(R.id.upload_btn_text);
        upload_text.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed text is read here but not sent anywhere.
                String uploadText = editText_textupload.getText().toString();
            }
        });

        upload_image = (AppCompatButton) findViewById(R.id.upload_btn_image);
        upload_image.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system chooser for any image type through ACTION_GET_CONTENT, under
                // request code 1.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });

        upload_vedio = (AppCompatButton) findViewById(R.id.upload_btn_video);
        upload_vedio.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // build() starts the picker in gallery mode for MP4 files. The chosen paths come
                // back to onActivityResult under VIDEO_PICKER_REQUEST_CODE in the EXTRA_VIDEO_PATH
                // list.
                new VideoPicker.Builder(AddPostActivity.this)
                        .mode(VideoPicker.Mode.GALLERY)
                        .directory(VideoPicker.Directory.DEFAULT)
                        .extension(VideoPicker.Extension.MP4)
                        .enableDebuggingMode(true)
                        .build();
            }
        });


        // Each of the three type buttons shows its own panel and indicator and hides the other
        // two. After any tap, exactly one panel and one indicator are visible.
        type_video.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout_image.setVisibility(View.GONE);
                linearLayout_text.setVisibility(View.GONE);
                linearLayout_video.setVisibility(View.VISIBLE);

                view_video.setVisibility(View.VISIBLE);
                view_image.setVisibility(View.GONE);
                view_text.setVisibility(View.GONE);
            }
        });

        type_image.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout_image.setVisibility(View.VISIBLE);
                linearLayout_text.setVisibility(View.GONE);
                linearLayout_video.setVisibility(View.GONE);

                view_video.setVisibility(View.GONE);
                view_image.setVisibility(View.VISIBLE);
                view_text.setVisibility(View.GONE);
            }
        });

        type_text.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout_image.setVisibility(View.GONE);
                linearLayout_text.setVisibility(View.VISIBLE);
                linearLayout_video.setVisibility(View.GONE);

                view_video.setVisibility(View.GONE);
                view_image.setVisibility(View.GONE);
                view_text.setVisibility(View.VISIBLE);
            }
        });
    }

    //CODE FOR HANDLING VIDEO PICKER RESULTS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //FOR VIDEO PICKER
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Only the first path in the list is used, both for metadata and for the upload.
            List<String> mVideoPaths = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);
            Log.d("DEVTAGVIDEO", mVideoPaths.toString());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The retriever reads the same local path that is uploaded, so the dimensions sent
            // with the entry describe that file.
            retriever.setDataSource(mVideoPaths.get(0));
            vid_height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            vid_width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // release() is declared to throw IOException, so it sits in a try block. A failure is
            // only printed and does not stop the upload.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File video = new File(mVideoPaths.get(0));
            // Despite its name, uploadPic receives the picked video file here.
            uploadPic(video);
        }
    }

    private void uploadPic(File file) {

        // When the check fails, only the internet error is shown and no request is made, so the
        // fields keep their old values.
        if (Helper.isInternetAvailable(AddPostActivity.this)) {

            Helper.showProgressDialog(AddPostActivity.this);

            AndroidNetworking.enableLogging();

            AndroidNetworking
                    .upload("https://www.statusserver.example/yoyostatus/appapi/upload_file")

                    .addMultipartFile("filedata", file)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Multiplying before dividing keeps the integer percentage exact in
                            // long arithmetic. For example, 512000 bytes of 2048000 gives 51200000
                            // / 2048000 = 25.
                            Helper.percentProgressDialog((int) (bytesUploaded * 100 / totalBytes));
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {

                            Log.w("HEADERS", okHttpResponse.headers().toString());

                            try {
                                // A missing "success", "filename" or "thumb_name" key throws
                                // JSONException and ends in the same error alert as a failed
                                // upload. The same happens if addEntry throws while building its
                                // body.
                                if (response.getInt("success") == 1) {
                                    finalName = response.getString("filename");
                                    thumbname = response.getString("thumb_name");

                                    Log.d("DEVTAG", finalName + "");

                                    // Hidden before addEntry, which shows the dialog again for its
                                    // own request and hides it when that answer arrives.
                                    Helper.hideProgressDialog();
                                    // addEntry reads finalName and thumbname, so both must be
                                    // assigned first. Its request is asynchronous, so it returns
                                    // at once and the toast below appears before the entry is
                                    // confirmed.
                                    addEntry();

                                    Toast.makeText(AddPostActivity.this, "Video upload complete!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // String.valueOf logs "null" instead of throwing when the error has no
                            // body or detail.
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", anError.getErrorCode() + "");

                            Helper.hideProgressDialog();
                            // Every request error, including HTTP error statuses, is reported with
                            // the same internet error, after the dialog is hidden.
                            Helper.showInternetError(AddPostActivity.this);
                        }
                    });

        } else {
            Helper.showInternetError(AddPostActivity.this);
        }
    }

    /**
     * Builds the post parameters from the fields filled by onActivityResult and uploadPic. It
     * wraps them in a ServiceRequest inside an AppRequest and sends the Gson serialization as the
     * JSON body. Description and tags are always sent as empty strings.
     */
    private void addEntry() throws JSONException {

        if (Helper.isInternetAvailable(AddPostActivity.this)) {

            Helper.showProgressDialog(AddPostActivity.this);

            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_type", "video");
            params.put("filename", finalName);
            params.put("description", "");
            params.put("thumb_name", thumbname);
            // The user id comes from Helper.getUser, so a stored user is expected when this runs.
            params.put("user_id", Helper.getUser(this).getUserId());
            params.put("vid_width", vid_width);
            params.put("vid_height", vid_height);
            params.put("tags", "");

            request.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);

            Gson gson = new Gson();
            // Gson serializes the request objects to a string, which is parsed back into a
            // JSONObject because addJSONObjectBody takes a JSONObject. This parse is the source of
            // the JSONException this method declares.
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();

            // Like the upload, this request skips the response cache and reads only from the
            // network, so a repeated post never gets a stored answer.
            AndroidNetworking.post("https://www.statusserver.example/yoyostatus/appapi/add_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());

                            try {
                                // A success value other than 1 is treated as a server-side failure
                                // and shows the generic error string. A missing key throws and is
                                // handled the same way.
                                if (response.getInt("success") == 1) {
                                    // The dialog shown at the start of addEntry is hidden on every
                                    // outcome: success, failure value, parse error or network
                                    // error.
                                    Helper.hideProgressDialog();
                                    // The returned post_id is read into a local variable and not
                                    // used further.
                                    String post_id = response.getString("post_id");

                                } else {
                                    Helper.hideProgressDialog();

                                    Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Error handling mirrors uploadPic: log the body, detail and code,
                            // hide the dialog, then show the internet error.
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", anError.getErrorCode() + "");

                            Helper.hideProgressDialog();
                            Helper.showInternetError(AddPostActivity.this);
                        }
                    });

        } else {

            // Reached only if connectivity drops between the upload finishing and this call, since
            // uploadPic checked it just before.
            Helper.showInternetError(AddPostActivity.this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here, as a back press; all other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }
}
