/*
 * Shows a list titled "Likes", filled from the server's newsupdates endpoint. onCreate binds a
 * LikesAdapter to announcelist before calling getNews, because the network callback appends to
 * that same list and notifies the adapter. getNews posts an empty parameter set wrapped in
 * AppRequest and ServiceRequest. On success it decodes the reply's "news" array into Newsupdates
 * objects and adds them to the list. The up arrow in the toolbar acts as Back.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.LikesAdapter;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Newsupdates;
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

public class ViewAllLikesActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
   LikesAdapter myadapter;
    User user;
    /**
     * The adapter holds this same list instance, so adding to it and then notifying the adapter
     * updates the screen; entries are only appended, never cleared.
     */
    private List<Newsupdates> announcelist = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_likes);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Likes");
        // The null check guards against a theme or layout where no action bar is available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_likes);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter is created before getNews runs so the response callback always has an
        // adapter to notify.
        myadapter = new LikesAdapter(this, announcelist);
        recyclerView.setAdapter(myadapter);
        try {
            // A JSONException while building the request is only printed, leaving the list empty.
            getNews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getNews() throws JSONException {
        // When offline the method does nothing and shows no message, so the list stays empty.
        if (Helper.isInternetAvailable(ViewAllLikesActivity.this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            // An empty params map is still set so the request body has the same AppRequest and
            // ServiceRequest shape as other calls.
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            // Gson builds the JSON string, which is re-parsed into the org.json object that
            // addJSONObjectBody expects.
            JSONObject object = new JSONObject(gson.toJson(appRequest));
            Log.w("POST_NEWS", object.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-host.example/yoyostatus/appapi/newsupdates")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(final Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            Log.w("RESPONSE_CHATUSER", response.toString());
                            try {

                                if (response.getInt("success") == 1) {
                                    JSONArray newsArray = response.getJSONArray("news");
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // ArrayList<Newsupdates>, which would otherwise be lost to
                                    // erasure when Gson decodes the array.
                                    final Type listType = new TypeToken<ArrayList<Newsupdates>>() {
                                    }.getType();
                                    final ArrayList<Newsupdates> arrayList = gson.fromJson(newsArray.toString(), listType);
                                    // The decoded items are appended after any existing entries,
                                    // and notifyDataSetChanged redraws every row.
                                    announcelist.addAll(arrayList);
                                    myadapter.notifyDataSetChanged();

                                } else {
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), ViewAllLikesActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("EER", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.showInternetError(ViewAllLikesActivity.this);
                            Log.e("ERROR", anError.toString());
                        }
                    });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // After going back the method still falls through to the superclass and returns its
            // result.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
