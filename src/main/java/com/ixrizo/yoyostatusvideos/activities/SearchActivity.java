/*
 * Shows a vertical list of trending tags fetched from the server, with a MaterialSearchView bound
 * to the toolbar's search menu item. onCreate starts the request first and then creates the
 * adapter over the same myTrendingTags list. When the response arrives, its callback appends the
 * parsed tags to that list and calls notifyDataSetChanged, so the adapter shows them without being
 * replaced. The search view's listeners are empty, so typing in it does not change the list.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.SearchAdapter;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.WrapContentLinearLayoutManager;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.TrendingTags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    Toolbar toolbar;
    MaterialSearchView searchView;
    RecyclerView recyclerView;
    /**
     * Shared by reference with SearchAdapter; it only grows through addAll and is never cleared.
     */
    private List<TrendingTags> myTrendingTags = new ArrayList<>();
    SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.toolbar_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Search");

        searchView = findViewById(R.id.search_view);
        // Both query callbacks return false and do no filtering, so the shown tags never depend on
        // the query.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });


        // A JSONException while building the request body is only printed, and the list stays
        // empty.
        try {
            geTrendingTags();
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The adapter receives the list object itself, not a copy of it, which is why the response
        // callback can fill it in place.
        adapter = new SearchAdapter(SearchActivity.this, myTrendingTags);
        recyclerView = findViewById(R.id.recycler_search);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Sends user_id "0" when no user is stored and always asks for page "1". When offline, nothing
     * is sent and no message is shown, because there is no else branch.
     */
    private void geTrendingTags() throws JSONException {
        if (Helper.isInternetAvailable(SearchActivity.this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Helper.getUser(SearchActivity.this) == null ? "0" : Helper.getUser(SearchActivity.this).getUserId());
            hashMap.put("page", "1");
            serviceRequest.setParams(hashMap);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            String json = gson.toJson(appRequest);
            JSONObject obj = new JSONObject(json);
            Log.w("POST_NEWS", obj.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.backend.example/yoyostatus/appapi/trending_tags")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            Log.w("RESPONSE_CHATUSER", object.toString());
                            try {

                                // On success the "entries" array is mapped by Gson into
                                // TrendingTags objects, and TypeToken carries the generic list
                                // type.
                                if (object.getInt("success") == 1) {


                                    JSONArray array = object.getJSONArray("entries");
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<TrendingTags>>() {
                                    }.getType();
                                    // The parsed tags are appended to the list, and the adapter is
                                    // notified so the RecyclerView redraws.
                                    List<TrendingTags> tagsList = gson.fromJson(array.toString(), listType);

                                    myTrendingTags.addAll(tagsList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Any reply other than success 1 shows the generic error
                                    // string, not a message from the server.
                                    Helper.showErrorAlertWithMessage(getString(R.string.error),SearchActivity.this);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("EER",e.toString());
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Any network or HTTP failure shows the generic internet error and
                            // logs the error.
                            Helper.showInternetError(SearchActivity.this);
                            Log.e("ERROR",anError.toString());
                        }
                    });


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up acts as Back and returns true, so the superclass does not also handle it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Binds the search view to the action_search item so that tapping that item opens the
        // search bar.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        return true;
    }
}
