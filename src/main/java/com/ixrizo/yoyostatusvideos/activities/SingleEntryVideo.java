/*
 * Shows full-screen videos in a vertical pager that starts with the single post passed in the
 * intent and grows as more pages of posts arrive from the server. onCreate decodes the intent post
 * into the shared list myposts, hands that same list to ViewPagerAdapter, then requests page 1.
 * getEntries appends each successful response to the list and notifies the adapter, so new pages
 * appear after the first post. The page listener resumes the current fragment's player, offers an
 * interstitial ad on positions divisible by four, and requests the next page when the user nears
 * the end. adLoading is set before an ad load starts and cleared by the ad listener on success or
 * failure.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mohitdev.verticalviewpager.VerticalViewPager;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.fragments.SingleVideoFragment;
import com.ixrizo.yoyostatusvideos.helper.Helper;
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

public class SingleEntryVideo extends AppCompatActivity {

    VerticalViewPager mViewPager;
    ViewPagerAdapter adapter;
    Posts eventEntry;
    private InterstitialAd mInterstitialAd;
    /**
     * True from the start of an ad load until the listener reports loaded or failed;
     * showInterstitial checks it so a second load is not started meanwhile.
     */
    private boolean adLoading;
    /**
     * The adapter holds this same list, so appending here and then calling notifyDataSetChanged is
     * how pages are added; index 0 is the intent post, added before any server page.
     */
    List<Posts> myposts = new ArrayList<>();
    /**
     * Number of the last page requested; onCreate asks for page 1 directly, and onPageSelected
     * raises this before each later request.
     */
    int page=1;
    /**
     * Sent as user_id in every feed request, set to "0" when Helper has no stored user.
     */
    String userid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_entry_video);

        if (Helper.getUser(SingleEntryVideo.this)==null){
            userid="0";
        }else {
            userid=Helper.getUser(SingleEntryVideo.this).getUserId();
        }
        // The post arrives as a Gson JSON string under the ENTRY extra and becomes the first page.
        String data = getIntent().getStringExtra("ENTRY");
        Gson gson = new Gson();
        eventEntry = gson.fromJson(data, Posts.class);

        myposts.add(eventEntry);
        mViewPager = (VerticalViewPager) findViewById(R.id.viewPager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), myposts);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        // instantiateItem returns the fragment already held for the current page
                        // when there is one, so the player found here is the one on screen; this
                        // runs on every scroll callback, not once per page.
                        SingleVideoFragment fragment = (SingleVideoFragment)adapter.instantiateItem(mViewPager,  mViewPager.getCurrentItem());
                        SimpleExoPlayer player = fragment.getPlayer();
                        if (player != null)
                            player.setPlayWhenReady(true);
                        // position is the leftmost visible page during a scroll, so pages 0, 4, 8
                        // and so on call showInterstitial; the first such call only starts an ad
                        // load, and a later one can show it.
                        if (position % 4 == 0){
                            showInterstitial();
                        }

            }

            @Override
            public void onPageSelected(int position) {

                // Prefetch trigger: with 11 posts, selecting position 8 gives 11 - 8 = 3, so page
                // is raised and the next page is fetched before the user reaches the end. Any
                // other position fetches nothing.
                if (Math.abs(myposts.size() - position) == 3) {
                    ++page;
                    try {
                        getEntries(page);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first server page is requested after the adapter is attached, so its posts land
        // after the intent post.
        try {
            getEntries(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh ad object each time; its listener clears adLoading whether the load succeeds
     * or fails, which lets showInterstitial try again later.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.getinterstitialid));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoading = false;
                Log.d("onAd", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoading = false;
                Log.d("onAd", "onAdFailedToLoad");
            }

            @Override
            public void onAdClosed() {
                Log.d("onAd", "onAdClosed");

            }
        });
        return interstitialAd;
    }

    /**
     * If no ad is loaded yet, this call only starts loading a new one, so an ad can appear on a
     * later call at the earliest. While an ad is still loading it does nothing.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise start loading a new one unless one is loading.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (!adLoading) {
            loadNewInterstitial();
        }
    }

    /**
     * Requires mInterstitialAd to be non-null, which holds because its only caller assigns it just
     * before.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adLoading = true;
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Replaces any existing ad instance; showInterstitial calls it only when none is loading.
     */
    private void loadNewInterstitial() {

        // Create a fresh interstitial ad and start loading it.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    /**
     * Wraps user_id and page in ServiceRequest and AppRequest, serialises that through Gson into
     * the JSON body, and posts it. Without connectivity it only shows the error and sends nothing.
     */
    private void getEntries(int page) throws JSONException {
        if (Helper.isInternetAvailable(this)) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userid);
            params.put("page", page + "");
            serviceRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            final Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.status-api.example/yoyostatus/appapi/fullscreen_videos")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            try {
                                // Responses whose success is not 1 are ignored, leaving the pager
                                // unchanged.
                                if (response.getInt("success") == 1) {
                                    JSONArray entriesArray = response.getJSONArray("entries");
                                    Type type = new TypeToken<ArrayList<Posts>>() {
                                    }.getType();
                                    List<Posts> posts = gson.fromJson(entriesArray.toString(), type);
                                    // Appending to the shared list and then notifying the adapter
                                    // adds the new posts as pages after the existing ones.
                                    myposts.addAll(posts);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.showInternetError(SingleEntryVideo.this);
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail() + "");
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });

        } else {
            Helper.showInternetError(this);
        }

    }

    /**
     * Creates pages on demand from the shared post list; getCount follows the list's current size,
     * so the adapter must be notified after each append.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private List<Posts> mList;

        public ViewPagerAdapter(FragmentManager manager, List<Posts> posts) {
            super(manager);
            mList = posts;
        }

        @Override
        public Fragment getItem(int position) {
            return SingleVideoFragment.newInstance(mList.get(position));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList.get(position).getFirstname();
        }

    }
}
