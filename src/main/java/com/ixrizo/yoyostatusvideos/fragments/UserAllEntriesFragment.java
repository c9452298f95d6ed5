/*
 * Shows a paged list of posts for the current user in a RecyclerView, with pull-to-refresh and
 * loading more pages on scroll. onCreate works out the user id and requests page 1 before any view
 * exists. onViewCreated wires up the list, the refresh gesture and the endless scroll listener,
 * and each of these calls back into getEntries with a page number. Each successful page is
 * appended both to the adapter's own list and to the static DataHolder.allEntries, which outlives
 * this fragment, feeds the restore in onResume and decides whether the empty view shows.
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

public class UserAllEntriesFragment extends Fragment {


    /**
     * Backing list handed to the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so it must stay the same object the adapter was built with.
     */
    List<Posts> entries = new ArrayList<>();
    UserHomeAdapter adapter;
    private ProgressBar loadingProgressBar;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Sent as the user_id request parameter. onCreate sets it to the logged-in user's id, or "0"
     * when Helper.getUser returns null.
     */
    String userid = "";
    /**
     * Empty-state view, looked up in onViewCreated. It may be absent from the layout, which is why
     * onViewCreated and the offline branch check it for null.
     */
    View noView;

    public UserAllEntriesFragment() {
    }


    public static UserAllEntriesFragment newInstance() {
        return new UserAllEntriesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Helper.getUser(getActivity()) != null) {
            userid = Helper.getUser(getActivity()).getUserId();
        } else {
            userid = "0";
        }
        // The adapter is built here, before the view exists, so the page-1 request below can
        // already notify it.
        adapter = new UserHomeAdapter(entries, getActivity(), UserHomeAdapter.ALL);

        setHasOptionsMenu(true);
        // Both lists are cleared before the first fetch so that page 1 is not appended onto posts
        // left in the static holder by an earlier instance.
        DataHolder.allEntries.clear();
        entries.clear();
        try {
            // Runs before onViewCreated, so the progress bar, refresh layout and empty view can
            // still be null if this call takes the offline branch.
            getEntries(1);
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
        return inflater.inflate(R.layout.fragment_user_home, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets this flag after a filter change, and updateList clears it again.
        // Otherwise, a non-negative selected position means the user is coming back from a post,
        // and the list is rebuilt from the shared holder.
        if (HomeFragment.filterAppliedAll) {
            updateList();
        } else if (DataHolder.ALL_ENTRIES_SELECTED_POS > -1) {
            // The list is emptied first, then refilled 200 ms later from DataHolder.allEntries,
            // and the view scrolls to the stored post.
            entries.clear();
            adapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For a selected post index of 7, the scroll below targets row 7 + 6 / 3 = 9.
                    // Index 0 stays at row 0.
                    entries.addAll(DataHolder.allEntries);
                    adapter.notifyDataSetChanged();
                    // The row of the selected post: UserHomeAdapter puts an ad row before every
                    // third post after the first.
                    recyclerView.scrollToPosition(DataHolder.ALL_ENTRIES_SELECTED_POS + Math.max(DataHolder.ALL_ENTRIES_SELECTED_POS - 1, 0) / 3);
                    // Reset so that a later resume does not restore and scroll again.
                    DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                }
            }, 200);
        }
    }


    /**
     * Full reload used by pull-to-refresh and by filter changes. It clears the filter flag, both
     * lists and the adapter, requests page 1, then resets the scroll listener so its page counting
     * starts over. It needs onViewCreated to have created that listener first.
     */
    public void updateList() {
        HomeFragment.filterAppliedAll = false;
        try {
            DataHolder.allEntries.clear();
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

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_all_entries);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The empty view reflects only the shared holder, so it starts hidden when posts survive
        // from an earlier load.
        noView = view.findViewById(R.id.no_view);
        if (noView != null) {
            if (DataHolder.allEntries.size() == 0) {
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


        // The listener supplies the page number to fetch as the user nears the end of the list,
        // and getEntries appends that page to what is already shown.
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
     * Requests one page of posts. Offline, it only clears the loading indicators, updates the
     * empty view and shows the connection error. Online, it posts the request and handles the
     * reply asynchronously in the listener below.
     */
    private void getEntries(int page) throws JSONException {

        if (Helper.isInternetAvailable(getActivity().getApplicationContext())) {

            ServiceRequest serviceRequest = new ServiceRequest();
            // The parameters are nested as params inside ServiceRequest inside AppRequest and
            // serialized by Gson. The result is then re-parsed into a JSONObject because the
            // request body takes one. The page goes as a string, for example "2".
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", userid);
            params.put("page", page + "");

            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            final Gson gson = new Gson();
            String body = gson.toJson(appRequest);
            final JSONObject jsonBody = new JSONObject(body);
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-server.example/yoyostatus/appapi/all_posts")
                    .addJSONObjectBody(jsonBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject json) {
                            // Indicators are hidden whatever the result. A reply whose success
                            // field is not 1 leaves the lists and the empty view unchanged.
                            loadingProgressBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                int success = json.getInt("success");
                                if (success == 1) {
                                    JSONArray jsonArray = json.getJSONArray("entries");
                                    // The TypeToken keeps the generic element type so that Gson
                                    // builds Posts objects for each array element.
                                    Type listType = new TypeToken<ArrayList<Posts>>() {
                                    }.getType();
                                    ArrayList<Posts> posts = gson.fromJson(jsonArray.toString(), listType);
                                    // The page goes into both lists so that the holder stays a
                                    // full copy of what is shown; onResume and the empty-view
                                    // checks depend on this.
                                    DataHolder.allEntries.addAll(posts);
                                    entries.addAll(posts);
                                    adapter.notifyDataSetChanged();

                                    if (DataHolder.allEntries.size() == 0) {
                                        noView.setVisibility(View.VISIBLE);
                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing or wrongly typed success or entries field lands here.
                                // Only the empty view is updated, and nothing is added to the
                                // lists.
                                e.printStackTrace();

                                if (DataHolder.allEntries.size() == 0) {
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
                            if (DataHolder.allEntries.size() == 0) {
                                noView.setVisibility(View.VISIBLE);
                            } else {
                                noView.setVisibility(View.GONE);
                            }
                            // The connection error is shown for any request failure. The error
                            // body, detail and code are then logged.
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
                if (DataHolder.allEntries.size() == 0) {
                    noView.setVisibility(View.VISIBLE);
                } else {
                    noView.setVisibility(View.GONE);
                }
            }

            Helper.showInternetError(getActivity());
        }


    }




}
