/*
 * Lets a signed-in user post a text status: they type the text, pick a background swatch from a
 * horizontal list, and add hashtags with suggestions loaded from the server. onCreate starts the
 * tag request, builds the ten-colour palette and wires the upload button. As swatches are picked,
 * changecolor updates the shared finalcolor field. addEntry then reads finalcolor, the typed text
 * and the hashtags to post the entry. A successful post opens DashboardActivity and closes this
 * screen; a failure shows an error dialog and leaves the user's input in place.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hendraanggrian.appcompat.widget.Hashtag;
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter;
import com.hendraanggrian.appcompat.widget.SocialAutoCompleteTextView;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.ColorAdapter;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.Tags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTextActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    ColorAdapter adapter;
    /**
     * Hex strings in #RRGGBB form handed to ColorAdapter; the first entry matches the default
     * finalcolor.
     */
    ArrayList<String> colorslist = new ArrayList<>();
    /**
     * Holds the text body being posted; its background previews the chosen colour, and it must be
     * non-empty before an upload is attempted.
     */
    EditText text_dec;
    Button btn_upload_text;
    /**
     * Matches the first swatch, in the 0xff form changecolor sets after a tap, so the colour is
     * sent in one form whether or not a swatch is tapped.
     */
    String finalcolor = "0xff858177";
    /**
     * Separate hashtag field; only its hashtags are sent, serialised to JSON, and its plain text
     * is not used as the description.
     */
    SocialAutoCompleteTextView desc;
    /**
     * Suggestion source for desc; it stays empty until a successful tags response adds the
     * server's tag names.
     */
    private ArrayAdapter<Hashtag> defaultHashtagAdapter;
    /**
     * Tags received from the server, appended to on each successful tags response.
     */
    private List<Tags> myTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_text);
        toolbar =  findViewById(R.id.toolbar_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Upload Text");
        // getTags only queues the request; its callback fills defaultHashtagAdapter, which is
        // assigned at the end of this method.
        try {
            getTags();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView = findViewById(R.id.recycler_color);
        text_dec = findViewById(R.id.text_desc);
        desc = findViewById(R.id.Image_desc);
        btn_upload_text = findViewById(R.id.upload_Text);


        // Ten swatches in display order; the first, #858177, is the colour finalcolor starts as.
        colorslist.add("#858177");
        colorslist.add("#FFFFFF");
        colorslist.add("#F28B83");
        colorslist.add("#FCBC05");
        colorslist.add("#FFF476");
        colorslist.add("#CBFF90");
        colorslist.add("#A7FEEA");
        colorslist.add("#E6C9A9");
        colorslist.add("#E8EAEE");
        colorslist.add("#CAF0F8");

        adapter = new ColorAdapter(UploadTextActivity.this, colorslist);

        // Horizontal, not reversed, so the swatches run left to right in the order they were
        // added.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UploadTextActivity.this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);


        btn_upload_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; text made only of spaces passes and is
                // uploaded.
                if (text_dec.getText().toString().equals("")){
                    Toast.makeText(UploadTextActivity.this, "Add Some Text", Toast.LENGTH_SHORT).show();
                }
                else {
                    // addEntry throws JSONException only while building the request body; here it
                    // is just logged and no request is sent.
                    try {
                        addEntry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        defaultHashtagAdapter = new HashtagArrayAdapter<>(this);
        desc.setHashtagAdapter(defaultHashtagAdapter);
    }

    /**
     * Applies a swatch's colour string to the text field's background and keeps the same colour
     * for the upload. For example, #F28B83 colours the field and sets finalcolor to 0xffF28B83, a
     * fully opaque ARGB form. A string Color.parseColor cannot read makes it throw before
     * finalcolor changes.
     */
    public void changecolor(String color_hex) {
        text_dec.setBackgroundColor(Color.parseColor(color_hex));
        // Stored as 0xffRRGGBB for the upload request
        finalcolor = color_hex.replace("#","0xff");
        Log.d("finalcolor", finalcolor);
    }
    /**
     * Posts the text entry with finalcolor, the typed text, the signed-in user's id and the
     * hashtags, all as strings in one params map wrapped by ServiceRequest and AppRequest. Gson
     * serialises that wrapper, and the result is reparsed into a JSONObject for the body. When
     * offline, it only shows the internet error.
     */
    private void addEntry() throws JSONException {
        Gson gson = new Gson();
        // The hashtags travel as a JSON string inside params, so the server receives a string
        // value, not a nested array.
        String json_tags = gson.toJson(desc.getHashtags());
        if (Helper.isInternetAvailable(UploadTextActivity.this)) {
            // Every callback path below hides this dialog again.
            Helper.showProgressDialog(UploadTextActivity.this);

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_type", "text");
            params.put("bgcolor", finalcolor);
            params.put("description", text_dec.getText().toString());
            params.put("user_id", Helper.getUser(UploadTextActivity.this).getUserId());
            params.put("tags",json_tags);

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
            AndroidNetworking.post("https://www.statusvideos.example/yoyostatus/appapi/add_text_entry")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // Any value other than 1 is treated as failure. A response without
                                // "success" throws JSONException, handled as a failure below.
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                   // Starting the dashboard and then calling finish() removes this
                                   // screen, so Back from the dashboard does not return to the
                                   // sent form.
                                   Intent back_to_home = new Intent(UploadTextActivity.this,DashboardActivity.class);
                                   startActivity(back_to_home);
                                   finish();

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error),UploadTextActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error),UploadTextActivity.this);
                            }
                        }

                        // Any failed request lands here; the user sees the generic internet error
                        // whatever the cause, and the details go only to the log.
                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                            Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UploadTextActivity.this);

                        }
                    });
        } else {
            Helper.showInternetError(UploadTextActivity.this);
        }
    }
    /**
     * Posts an AppRequest with empty params to fetch the server's tag list, then loads each tag
     * name into the hashtag suggestions. When offline it does nothing, so the field simply has no
     * suggestions.
     */
    private void getTags() throws JSONException {
        if (Helper.isInternetAvailable(UploadTextActivity.this)) {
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
                        // malformed tags array throws, and the exception is only logged, leaving
                        // the suggestions empty.
                        if (responsejson.getInt("success") == 1) {
                            JSONArray tagsArray = responsejson.getJSONArray("tags");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<Tags>>() {
                            }.getType();
                            ArrayList<Tags> tagsList = gson.fromJson(tagsArray.toString(), listType);
                            myTags.addAll(tagsList);
                            Log.d("myTags", myTags.size() + "");

                            // Each stored tag name becomes one Hashtag suggestion; with three tags
                            // returned, the adapter gets three entries.
                            for (int i = 0; i < myTags.size(); i++) {
                                defaultHashtagAdapter.addAll(new Hashtag(myTags.get(i).getTagName()));
                            }
                            defaultHashtagAdapter.notifyDataSetChanged();


                        } else {
                            Helper.showErrorAlertWithMessage(getString(R.string.error), UploadTextActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EER", e.toString());
                    }
                }

                @Override
                public void onError(ANError error) {
                    Helper.showInternetError(UploadTextActivity.this);
                    Log.e("ERROR", error.toString());
                }
            });
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home) behaves like the Back button; other items get the
     * default handling.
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
