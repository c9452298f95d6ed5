/*
 * Shows a paged list of the users who follow another user, with pull-to-refresh and loading more
 * pages on scroll. That user is picked by an id stored in shared preferences. onCreate reads the
 * id and requests page 1 before the view exists. onViewCreated wires up the RecyclerView, the
 * refresh gesture and the endless scroll listener, and each of them calls getFollowers with a page
 * number. Each successful page is appended to the adapter's list and to the static
 * DataHolder.allFollowers, which drives the empty view and the restore in onResume.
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

public class UserFollowersFragment extends Fragment {


    /**
     * Backing list handed to the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so the same object must be kept.
     */
    List<FollowUsers> entries = new ArrayList<>();
    UserFollowingAdapter adapter;
    private ProgressBar loadingProgressBar;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    SharedPreferences sharedPref;
    /**
     * Read in onCreate from the "user_id" preferences file. When the key is absent, an empty
     * string is sent instead.
     */
    String other_user_id;
    View noView;

    public UserFollowersFragment() {
    }


    public static UserFollowersFragment newInstance() {
        return new UserFollowersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the view so that the page-1 request below has something to
        // notify.
        adapter = new UserFollowingAdapter(entries, getActivity(), UserFollowingAdapter.FOLLOWERS);

        setHasOptionsMenu(true);
        // Both lists are cleared before the first fetch so that followers kept in the static
        // holder by an earlier instance are not shown twice.
        DataHolder.allFollowers.clear();
        entries.clear();
        sharedPref = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE);
        other_user_id = sharedPref.getString("other_user_id", "");
        try {
            // Runs before onViewCreated, so the offline branch can find the progress bar and empty
            // view still null.
            getFollowers(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_followers, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These static flags are the same ones UserAllEntriesFragment reads and resets, so
        // whichever fragment resumes first acts on them. A set filter flag triggers a full reload;
        // a non-negative position triggers a rebuild from the holder.
        if (HomeFragment.filterAppliedAll) {
            updateList();
        } else if (DataHolder.ALL_ENTRIES_SELECTED_POS > -1) {
            // The list is emptied now and refilled 200 ms later from DataHolder.allFollowers
            // before scrolling.
            entries.clear();
            adapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    entries.addAll(DataHolder.allFollowers);
                    adapter.notifyDataSetChanged();
                    // The stored position is used as the row directly, with no ad-row offset: a
                    // position of 7 scrolls to row 7.
                    recyclerView.scrollToPosition(DataHolder.ALL_ENTRIES_SELECTED_POS);
                    // Reset so that a later resume does not restore and scroll again.
                    DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                }
            }, 200);
        }
    }


    /**
     * Full reload used by pull-to-refresh and by filter changes. It clears the flag, both lists
     * and the adapter, requests page 1, then resets the scroll listener so its page count starts
     * over. The listener must already exist from onViewCreated.
     */
    public void updateList() {
        HomeFragment.filterAppliedAll = false;
        try {
            DataHolder.allFollowers.clear();
            entries.clear();
            adapter.notifyDataSetChanged();
            getFollowers(1);
            endlessRecyclerViewScrollListener.resetState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_all_entries);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The empty view follows the shared holder, so it starts hidden if followers remain from
        // an earlier load.
        noView = view.findViewById(R.id.no_view);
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


        // The listener hands over the next page number as the user nears the end of the list.
        // getFollowers appends that page's results.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getFollowers(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);


    }


    /**
     * Requests one page of followers. Offline, it only clears the indicators, updates the empty
     * view and shows the connection error. Online, it posts the request and handles the reply
     * asynchronously in the listener below.
     */
    private void getFollowers(int page) throws JSONException {

        if (Helper.isInternetAvailable(getActivity().getApplicationContext())) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            // The viewed user's id comes from preferences, while my_user_id comes from the
            // logged-in user.
            params.put("other_user_id", other_user_id);
            params.put("my_user_id", Helper.getUser(getActivity()).getUserId());
            params.put("page", page + "");

            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            final Gson gson = new Gson();
            String body = gson.toJson(appRequest);
            // The nested AppRequest is serialized by Gson and re-parsed into a JSONObject because
            // the request body takes one. The page goes as a string, for example "3".
            final JSONObject jsonBody = new JSONObject(body);
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-server.example/yoyostatus/appapi/get_followers_new")
                    .addJSONObjectBody(jsonBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject json) {
                            // Indicators are hidden for any reply. A success value other than 1
                            // leaves the lists and the empty view as they were.
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                int success = json.getInt("success");
                                if (success == 1) {
                                    // Page 1 starts the list over; later pages are appended.
                                    if (page == 1) {
                                        entries.clear();
                                    }
                                    JSONArray jsonArray = json.getJSONArray("followers");
                                    // The TypeToken keeps the generic element type so that Gson
                                    // builds FollowUsers objects from the array.
                                    Type listType = new TypeToken<ArrayList<FollowUsers>>() {
                                    }.getType();
                                    ArrayList<FollowUsers> follow = gson.fromJson(jsonArray.toString(), listType);
                                    // Each page is added to the holder as well as to the shown
                                    // list; the empty-view checks and the onResume restore read
                                    // the holder.
                                    DataHolder.allFollowers.addAll(follow);
                                    entries.addAll(follow);
                                    adapter.notifyDataSetChanged();

                                    if (DataHolder.allFollowers.size() == 0) {
                                        noView.setVisibility(View.VISIBLE);
                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing or wrongly typed success or followers field lands
                                // here. Nothing is added, and only the empty view is updated.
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
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            if (DataHolder.allFollowers.size() == 0) {
                                noView.setVisibility(View.VISIBLE);
                            } else {
                                noView.setVisibility(View.GONE);
                            }
                            // Every request failure shows the connection error, then logs the
                            // error body, detail and code.
                            Helper.showInternetError(getActivity());
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail() + "");
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });

        } else {
            // Null when this runs from onCreate, before the view exists.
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
