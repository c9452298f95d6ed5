/*
 * Shows a paged list of users that another user follows, with swipe refresh and load-more on
 * scroll. onCreate reads the other user's id from the "user_id" preferences file, empties the
 * static DataHolder.allFollowers cache and the local entries list, and asks for page 1.
 * onViewCreated connects the RecyclerView, refresh gesture and scroll listener. Every loaded page
 * is appended to the cache and to entries. onResume reloads from page 1 when
 * HomeFragment.filterAppliedAll is set, or refills from the cache and scrolls to
 * DataHolder.ALL_ENTRIES_SELECTED_POS when that is not negative.
 */
package com.ixrizo.yoyostatusvideos.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.UserFollowingAdapter;
import com.ixrizo.yoyostatusvideos.helper.DataHolder;
import com.ixrizo.yoyostatusvideos.helper.EndlessRecyclerViewScrollListener;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.WrapContentLinearLayoutManager;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.FollowUsers;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingFragment extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar loadingProgressBar;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    View noView;


    UserFollowingAdapter adapter;
    SharedPreferences sharedPref;

    /**
     * Backing list handed to the adapter; it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    List<FollowUsers> entries = new ArrayList<>();

    /**
     * Read once in onCreate and sent as other_user_id on every page; it is an empty string when
     * the preference key is missing.
     */
    String other_user_id;

    public static UserFollowingFragment newInstance() {
        return new UserFollowingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the first request goes out so that the response callback always has an
        // adapter to notify.
        adapter = new UserFollowingAdapter(entries, getActivity(), UserFollowingAdapter.FOLLOWING);
        setHasOptionsMenu(true);

        // The cache is static and is emptied before page 1 so that rows from a previous instance
        // are not kept in front of the new list.
        DataHolder.allFollowers.clear();

        // The preferences file is named "user_id" and the key read from it is "other_user_id",
        // with "" as the default.
        sharedPref = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE);
        other_user_id = sharedPref.getString("other_user_id", "");

        entries.clear();

        try {
            getFollowings(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_followers, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending filter reload wins; only without it is a stored position restored, using the
        // same flag and position fields that other screens may set.
        if (HomeFragment.filterAppliedAll) {
            updateList();
        } else if (DataHolder.ALL_ENTRIES_SELECTED_POS > -1) {

            // Refill from the cached list and scroll back to the previously selected item
            entries.clear();
            adapter.notifyDataSetChanged();
            // The refill waits 200 ms on the handler of the calling thread, after the adapter has
            // seen the empty list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    entries.addAll(DataHolder.allFollowers);
                    adapter.notifyDataSetChanged();
                    // The stored position is used as the row index unchanged, so a stored 5
                    // scrolls to row 5; this list inserts no extra rows to account for.
                    recyclerView.scrollToPosition(DataHolder.ALL_ENTRIES_SELECTED_POS);
                    // Cleared so that later resumes do not scroll again without a new selection.
                    DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                }
            }, 200);

        }
    }

    /**
     * Resets the filter flag, empties the cache and entries, notifies the adapter, requests page
     * 1, then calls resetState on the scroll listener. It depends on
     * endlessRecyclerViewScrollListener from onViewCreated, so it must only run once the view
     * exists; swipe refresh and onResume both meet that.
     */
    public void updateList() {
        HomeFragment.filterAppliedAll = false;

        try {
            DataHolder.allFollowers.clear();
            entries.clear();
            adapter.notifyDataSetChanged();
            getFollowings(1);

            endlessRecyclerViewScrollListener.resetState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        recyclerView = view.findViewById(R.id.recycler_all_entries);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager
                (getActivity(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingProgressBar = view.findViewById(R.id.loading);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        noView = view.findViewById(R.id.no_view);

        // The empty-state view may not be in the inflated layout, so it is null-checked; whether
        // it shows depends on the cache, not on entries.
        if (noView != null) {
            if (DataHolder.allFollowers.size() == 0) {

                noView.setVisibility(View.VISIBLE);

            } else {
                noView.setVisibility(View.GONE);
            }
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });


        // Passes the listener's page number to getFollowings; the results are appended after the
        // rows already shown.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getFollowings(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

    }

    /**
     * Sends other_user_id, the viewer's id from Helper.getUser and the page as strings inside an
     * AppRequest serialised by Gson, posted with caching off. The list changes only when success
     * is 1. Other values change nothing, and a JSONException only updates noView from the cache
     * size.
     */
    private void getFollowings(int page) throws JSONException {
        if (Helper.isInternetAvailable(getActivity().getApplicationContext())) {

            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("other_user_id", other_user_id);
            // The viewer's id is looked up again on each request, while other_user_id is the value
            // read once in onCreate.
            params.put("my_user_id", Helper.getUser(getActivity()).getUserId());
            // The page number becomes a string, for example 3 becomes "3".
            params.put("page", "" + page);
            request.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);


            final Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-server.example/yoyostatus/appapi/get_following_new")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH).build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseObject) {

                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                int success = responseObject.getInt("success");
                                if (success == 1) {
                                    // Page 1 starts entries over; later pages are appended, as
                                    // they are to allFollowers.
                                    if (page == 1) {
                                        entries.clear();
                                    }

                                    // Users for this page come from the "followers" array; they
                                    // are parsed into FollowUsers through a TypeToken so that the
                                    // generic element type reaches fromJson.
                                    JSONArray jsonArray = responseObject.getJSONArray("followers");
                                    Type type = new TypeToken<ArrayList<FollowUsers>>() {
                                    }.getType();
                                    ArrayList<FollowUsers> temp = gson.fromJson(jsonArray.toString(), type);

                                    // allFollowers is not reset on page 1 here; onCreate and
                                    // updateList empty it before requesting page 1, so appending
                                    // matches what is shown.
                                    DataHolder.allFollowers.addAll(temp);
                                    entries.addAll(temp);

                                    adapter.notifyDataSetChanged();

                                    if (DataHolder.allFollowers.size() == 0) {

                                        noView.setVisibility(View.VISIBLE);

                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (DataHolder.allFollowers.size() == 0) {

                                    noView.setVisibility(View.VISIBLE);

                                } else {
                                    noView.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // On a failed request the spinner and refresh indicator stop, noView
                            // follows the cache size, an internet error is shown, and the error
                            // body, detail and code are logged.
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);

                            if (DataHolder.allFollowers.size() == 0) {

                                noView.setVisibility(View.VISIBLE);

                            } else {
                                noView.setVisibility(View.GONE);
                            }

                            Helper.showInternetError(getActivity());
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());

                        }
                    });

        } else {
            // getFollowings is first called from onCreate, before onViewCreated sets the views, so
            // this offline path only touches them when they are not null.
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
            if (noView != null) {

                if (DataHolder.allFollowers.size() == 0) {

                    noView.setVisibility(View.VISIBLE);

                } else {
                    noView.setVisibility(View.GONE);
                }
            }
            Helper.showInternetError(getActivity());
        }
    }
}
