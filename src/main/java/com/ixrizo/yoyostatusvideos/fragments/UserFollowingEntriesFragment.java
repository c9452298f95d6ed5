/*
 * Shows the following feed for the current user as a vertical list of posts that refreshes on
 * swipe and loads more pages on scroll. onCreate works out the user id, empties the static
 * DataHolder.followingEntries cache and the local entries list, and asks for page 1. onViewCreated
 * then wires the RecyclerView, refresh gesture and scroll listener. Every page that loads is
 * appended to both the cache and entries, and noView is shown whenever the cache is empty.
 * onResume either reloads from page 1 when HomeFragment.filterAppliedFollowing is set, or refills
 * from the cache and scrolls back to a stored selection.
 */
package com.ixrizo.yoyostatusvideos.fragments;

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
import com.ixrizo.yoyostatusvideos.adapters.UserHomeAdapter;
import com.ixrizo.yoyostatusvideos.helper.DataHolder;
import com.ixrizo.yoyostatusvideos.helper.EndlessRecyclerViewScrollListener;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.helper.WrapContentLinearLayoutManager;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingEntriesFragment extends Fragment {


    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar loadingProgressBar;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    View noView;

    UserHomeAdapter adapter;
    /**
     * Backing list for the adapter, changed in place and always followed by notifyDataSetChanged;
     * it is kept equal to DataHolder.followingEntries by clearing and appending both together.
     */
    List<Posts> entries = new ArrayList<>();

    /**
     * Sent as the user_id request parameter; onCreate sets it to "0" when Helper.getUser returns
     * null.
     */
    String userid = "";

    public static UserFollowingEntriesFragment newInstance() {
        return new UserFollowingEntriesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (Helper.getUser(getActivity())!=null){
            userid = Helper.getUser(getActivity()).getUserId();
        } else {
            userid = "0";
        }
        // Built in onCreate rather than onViewCreated because the page-1 request below can answer
        // at any time, and its callback calls notifyDataSetChanged on this adapter.
        adapter = new UserHomeAdapter(entries, getActivity(), UserHomeAdapter.FOLLOWING);
        setHasOptionsMenu(true);

        // The cache is static, so it is cleared before page 1 is requested; otherwise page 1 would
        // be appended after rows left by an earlier instance.
        DataHolder.followingEntries.clear();
        entries.clear();

        try {
            getEntries(1);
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
        return inflater.inflate(R.layout.fragment_user_home, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked in this order, a pending filter reload wins over restoring a scroll position,
        // and the stored position is then left for a later resume.
        if (HomeFragment.filterAppliedFollowing) {
            updateList();
        } else if (DataHolder.FOLLOWING_ENTRIES_SELECTED_POS > -1) {

            // Refill from the cached list and scroll back to the previously selected item
            entries.clear();
            adapter.notifyDataSetChanged();
            // The bare Handler posts to the thread running onResume, so the refill runs 200 ms
            // after the adapter has been told the list is empty.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    entries.addAll(DataHolder.followingEntries);
                    // Example of the scroll target below: stored position 7 gives 7 + 6/3 = 9,
                    // position 4 gives 4 + 3/3 = 5, and position 0 stays 0 because Math.max turns
                    // the -1 into 0.
                    adapter.notifyDataSetChanged();
                    // The row of the selected post: UserHomeAdapter puts an ad row before every
                    // third post after the first.
                    recyclerView.scrollToPosition(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS + Math.max(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS - 1, 0) / 3);
                    // Reset so that a later onResume does nothing here until a new position is
                    // stored.
                    DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                }
            }, 200);

        }
    }

    /**
     * Clears the filter flag first so the next onResume does not reload again, then empties both
     * lists and notifies the adapter before page 1 is requested. It uses
     * endlessRecyclerViewScrollListener, which only exists after onViewCreated, so it must not run
     * before the view is built.
     */
    public void updateList() {
        HomeFragment.filterAppliedFollowing = false;

        try {
            DataHolder.followingEntries.clear();
            entries.clear();
            adapter.notifyDataSetChanged();
            getEntries(1);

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

        // noView is looked up from the layout and may be missing, so its visibility is only set
        // when it was found; the empty state follows the cache size.
        if (noView != null) {
            if (DataHolder.followingEntries.size() == 0) {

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


        // Each time the listener asks for more, its page number goes straight into getEntries,
        // which appends the result to the current list.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getEntries(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

    }

    /**
     * Wraps user_id and page in a ServiceRequest inside an AppRequest, turns it into JSON with
     * Gson, and posts it with caching off so that only a network answer counts. The page is
     * appended only when success is 1. Any other value changes nothing and leaves noView as it
     * was. A missing key or bad array goes to the JSONException branch, which only updates noView.
     */
    private void getEntries(int page) throws JSONException {
        if (Helper.isInternetAvailable(getActivity().getApplicationContext())) {

            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userid);
            // The page is sent as a decimal string, so page 2 goes out as "2".
            params.put("page", "" + page);
            request.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);


            // final so the anonymous listener can use the same Gson instance to parse the answer.
            final Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-server.example/yoyostatus/appapi/following_posts")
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


                                    JSONArray jsonArray = responseObject.getJSONArray("entries");
                                    // The anonymous TypeToken subclass keeps the ArrayList<Posts>
                                    // element type, which erasure would otherwise drop before
                                    // fromJson.
                                    Type type = new TypeToken<ArrayList<Posts>>() {
                                    }.getType();
                                    ArrayList<Posts> temp = gson.fromJson(jsonArray.toString(), type);

                                    // Nothing is cleared here even for page 1; onCreate and
                                    // updateList empty both lists before asking for page 1, which
                                    // keeps the two lists equal.
                                    DataHolder.followingEntries.addAll(temp);
                                    entries.addAll(temp);


                                    adapter.notifyDataSetChanged();

                                    if (DataHolder.followingEntries.size() == 0) {

                                        noView.setVisibility(View.VISIBLE);

                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (DataHolder.followingEntries.size() == 0) {

                                    noView.setVisibility(View.VISIBLE);

                                } else {
                                    noView.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // On a failed request the spinner and refresh indicator stop, the
                            // empty state follows the cache, and the user sees Helper's internet
                            // error before the error body, detail and code are logged.
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);

                            if (DataHolder.followingEntries.size() == 0) {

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
            // getEntries can run from onCreate before onViewCreated has assigned the views, so
            // this offline branch checks them for null before touching them.
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            if (noView != null) {

                if (DataHolder.followingEntries.size() == 0) {

                    noView.setVisibility(View.VISIBLE);

                } else {
                    noView.setVisibility(View.GONE);
                }
            }
            Helper.showInternetError(getActivity());
        }
    }
}
