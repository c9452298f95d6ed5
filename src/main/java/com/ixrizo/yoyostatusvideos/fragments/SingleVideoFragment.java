/*
 * Shows one video post full screen. The post arrives as JSON in the fragment arguments and is
 * parsed in onCreate; onCreateView then builds an ExoPlayer that loops the video, fills in the
 * author, counts and description, and wires up the buttons. The parsed Posts copy is shared state:
 * the like handler edits its liked flag and count before sending a like or unlike request, and the
 * comment and profile buttons pass it on as JSON. Playback follows the pager and the lifecycle:
 * setUserVisibleHint starts or pauses the player once the view is visible, onPause remembers
 * whether it was playing, onResume keeps it paused behind a play overlay, and view teardown
 * releases the player. The share button runs the inner DownloadFile task, which saves the video
 * and then opens a share chooser.
 */
package com.ixrizo.yoyostatusvideos.fragments;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.EntryCommentsActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.tylersuehr.socialtextview.SocialTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own player listener in startPlayingVideo, so onPlayerStateChanged drives the
 * loading indicator.
 */
public class SingleVideoFragment extends Fragment implements Player.EventListener {
    PlayerView videoView;
    LinearLayout loading;
    ImageView img_user, img_comment, img_sendBubble, likebtn, img_share, img_downlaod, playVideo;
    TextView tv_comment_count, tv_likeCount, user_name;
    SocialTextView tv_descreption;
    TextView tv_sound_name;
    /**
     * Parsed copy of the post from the arguments. The like handler changes its liked flag and
     * count in place, so later comment or profile intents carry the updated values.
     */
    Posts mypost;
    /**
     * Raw JSON read from the arguments in onCreate and kept as read.
     */
    String getpostdata = "";
    /**
     * Created in onCreateView, so it is null until the view has been created once.
     */
    SimpleExoPlayer simpleExoPlayer;
    /**
     * Id of the stored user, or "0" when none is stored. The profile handlers compare it with the
     * post owner's id to pick which profile screen to open.
     */
    String userid = "";
    /**
     * Play-when-ready flag captured in onPause and read in onResume to decide whether the play
     * overlay is shown.
     */
    boolean wasPlaying;

    /**
     * Serializes the post with Gson into the arguments under "sendpost", the key onCreate reads
     * back. Fragment arguments survive recreation, so the post is restored along with the
     * fragment.
     */
    public static SingleVideoFragment newInstance(Posts mypost) {

        SingleVideoFragment fr = new SingleVideoFragment();

        String datapass = new Gson().toJson(mypost);
        Bundle args = new Bundle();
        args.putString("sendpost", datapass);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires that the fragment was built through newInstance; otherwise there are no
        // arguments to read.
        getpostdata = getArguments().getString("sendpost");
        mypost = new Gson().fromJson(getpostdata, Posts.class);
        // Without a stored user the id falls back to "0", so the ownership check in the profile
        // handlers only matches a post whose owner id is also "0".
        if (Helper.getUser(getContext()) == null) {
            userid = "0";
        } else {
            userid = Helper.getUser(getContext()).getUserId();
        }
        Log.d("POSTDEBUG", mypost.getFirstname());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_video, container, false);
        videoView = view.findViewById(R.id.video_view);
        loading = view.findViewById(R.id.loading);
        img_user = view.findViewById(R.id.img_user);
        img_comment = view.findViewById(R.id.img_comment);
        tv_comment_count = view.findViewById(R.id.tv_comment_count);
        tv_likeCount = view.findViewById(R.id.tv_likeCount);
        img_sendBubble = view.findViewById(R.id.img_sendBubble);
        user_name = view.findViewById(R.id.user_name);
        tv_descreption = view.findViewById(R.id.tv_descreption);
        img_downlaod = view.findViewById(R.id.img_downlaod);
        img_share = view.findViewById(R.id.img_share);
        likebtn = view.findViewById(R.id.like_btn);
        tv_sound_name = view.findViewById(R.id.tv_sound_name);
        playVideo = view.findViewById(R.id.playVideo);

        // The video URL joins the uploads base with the post's file name. The share and download
        // buttons build the same URL.
        String URL = "https://media.example/app/uploads/" + mypost.getFilename();

        // Must follow the findViewById calls, because it attaches the player to videoView. The
        // player is prepared but not started; playback begins from setUserVisibleHint or from a
        // tap on the play overlay.
        startPlayingVideo(getContext(), URL);


        // The same profile picture loads into two views. With DiskCacheStrategy.ALL, Glide keeps
        // both the source and the circle-cropped result on disk, so the second request can be
        // served from cache.
        Glide.with(getContext())
                .load("https://media.example/app/uploads/" + mypost.getProfilePic())
                .circleCrop()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(img_user);

        Glide.with(getContext())
                .load("https://media.example/app/uploads/" + mypost.getProfilePic())
                .circleCrop()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(img_sendBubble);

        try {
            // Sends one view-count request each time the view is created. A JSONException here can
            // only come from building the request body, and it is only printed.
            add_view(mypost.getPostId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://media.example/app/uploads/" + mypost.getFilename();
                // Saves a timestamped copy and then opens a share chooser; see DownloadFile.
                new DownloadFile().execute(url);
            }
        });

        img_downlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves to the root of external storage under the post's own file name, unlike the
                // share path, which adds a timestamp and a subfolder. Repeated downloads of one
                // post therefore target the same file.
                AndroidNetworking.download("https://media.example/app/uploads/" + mypost.getFilename(), Environment.getExternalStorageDirectory().toString(), mypost.getFilename())
                        .setTag("YoYo Status")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // This is called on every progress tick, not once. A single hide
                                // follows on completion. A closed pager has no screen to show it on.
                                if (getContext() != null) {
                                    Helper.showProgressDialog(getContext());
                                }
                            }
                        })
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                Helper.hideProgressDialog();
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "Download Complete!", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Errors are only logged here, after the progress dialog is hidden.
                                Helper.hideProgressDialog();
                                Log.d("Error", error.toString());
                            }
                        });
            }
        });

        img_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The comments screen receives the whole post, including any like change made
                // here, as JSON under "ENTRY".
                String s = new Gson().toJson(mypost);
                Intent in1 = new Intent(getContext(), EntryCommentsActivity.class);
                in1.putExtra("ENTRY", s);
                startActivity(in1);

            }
        });

        img_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = null;
                // The post owner's id matches the stored id only for the viewer's own posts. Both
                // branches pass the post as JSON under "USER".
                if (mypost.getUserId().equals(userid)) {
                    in1 = new Intent(getContext(), MyProfileActivity.class);
                } else {
                    in1 = new Intent(getContext(), UserProfileActivity.class);
                }
                Gson gson = new Gson();
                String s = gson.toJson(mypost);
                in1.putExtra("USER", s);
                startActivity(in1);
            }
        });

        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = null;
                // Same routing and extra as the avatar tap.
                if (mypost.getUserId().equals(userid)) {
                    in1 = new Intent(getContext(), MyProfileActivity.class);
                } else {
                    in1 = new Intent(getContext(), UserProfileActivity.class);
                }
                Gson gson = new Gson();
                String s = gson.toJson(mypost);
                in1.putExtra("USER", s);
                startActivity(in1);
            }
        });

        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the prepared player and hides the overlay that onPause or onResume made
                // visible.
                simpleExoPlayer.setPlayWhenReady(true);
                playVideo.setVisibility(View.GONE);
            }
        });

        img_sendBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = null;
                // Same routing and extra as the avatar and name taps.
                if (mypost.getUserId().equals(userid)) {
                    in1 = new Intent(getContext(), MyProfileActivity.class);
                } else {
                    in1 = new Intent(getContext(), UserProfileActivity.class);
                }
                Gson gson = new Gson();
                String s = gson.toJson(mypost);
                in1.putExtra("USER", s);
                startActivity(in1);
            }
        });

        // Counts and names come from the post as it was passed in at construction. Later like
        // changes reach the count because the handler updates both the model and this text.
        tv_comment_count.setText(mypost.getCommentcount());
        tv_likeCount.setText(mypost.getLikecount());
        user_name.setText(mypost.getFirstname() + " " + mypost.getLastname());
        tv_descreption.setText(mypost.getDescription());

        // The liked flag is a string. Only "1", in any case, shows the filled icon; any other
        // value shows the empty one.
        if (mypost.getIsLiked().equalsIgnoreCase("1")) {
            likebtn.setImageResource(R.drawable.ic_likes);
        } else {
            likebtn.setImageResource(R.drawable.ic_like);
        }
        likebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A signed-out user is sent to MainActivity, and neither the model nor the icon
                // changes.
                if (Helper.getUser(getContext()) == null) {
                    Intent in1 = new Intent(getContext(), MainActivity.class);
                    startActivity(in1);
                } else if (mypost.getIsLiked().equalsIgnoreCase("0")) {
                    // The model is updated first and the server call comes last, so the icon and
                    // count change at once, whatever the outcome of the request.
                    mypost.setIsLiked("1");
                    // Example: a count of "12" becomes "13", and the animator steps the text from
                    // 12 to 13 over 100 ms. A non-numeric count throws NumberFormatException here,
                    // after the liked flag has already been set.
                    int num = Integer.parseInt(mypost.getLikecount());
                    mypost.setLikecount("" + (num + 1));
                    ValueAnimator va = new ValueAnimator();
                    va.setObjectValues(num, (num + 1));
                    va.setDuration(100);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            tv_likeCount.setText("" + valueAnimator.getAnimatedValue());
                        }
                    });
                    va.start();
                    // Both animations start one after the other on the same view, so the in
                    // animation replaces the out one as the icon switches to the filled drawable.
                    Animation anim_out = AnimationUtils.loadAnimation(getContext(), R.anim.like_out);
                    likebtn.startAnimation(anim_out);
                    likebtn.setImageResource(R.drawable.ic_likes);
                    Animation anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.like_in);
                    likebtn.startAnimation(anim_in);
                    try {
                        // Passes the post owner's id as the other user. The liking user's id is
                        // read inside likeEntry.
                        likeEntry(mypost.getPostId(), mypost.getUserId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Unlike path: the flag goes to "0" and the count drops by one, for example
                    // from "13" to "12". The request is built and sent before the animation
                    // starts, so a JSONException from building it skips the animation and the icon
                    // change while the model already holds the new values.
                    try {
                        mypost.setIsLiked("0");
                        int num = Integer.parseInt(mypost.getLikecount());
                        mypost.setLikecount("" + (num - 1));
                        unLikeEntry(mypost.getPostId());
                        ValueAnimator va = new ValueAnimator();
                        va.setObjectValues(num, (num - 1));
                        va.setDuration(100);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                                tv_likeCount.setText("" + valueAnimator.getAnimatedValue());
                            }
                        });
                        va.start();
                        likebtn.setImageResource(R.drawable.ic_like);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        return view;
    }

    /**
     * Wraps post_id in a ServiceRequest inside an AppRequest, converts it to JSON through Gson and
     * JSONObject, and posts it. Only a success of 1 is logged. A network failure and the offline
     * case both show the internet error.
     */
    private void add_view(String postId) throws JSONException {
        if (Helper.isInternetAvailable(getActivity())) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("post_id", postId);
            serviceRequest.setParams(params);
            final AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://media.example/app/appapi/add_view")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                        @Override
                        public void onResponse(Response response, JSONObject jsonObject) {
                            try {
                                // getInt throws when success is missing or not numeric; that
                                // exception is caught and printed.
                                if (jsonObject.getInt("success") == 1) {
                                    Log.d("view", "view_added");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.showInternetError(getActivity());
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());

                        }
                    });

        } else {
            Helper.showInternetError(getActivity());
        }
    }

    /**
     * Requires a stored user, since user_id comes from Helper.getUser; the click handler calls
     * this only after that check. Sends the liking user, the post owner as other_user_id, and the
     * post.
     */
    private void likeEntry(String postid, String otherUserId) throws JSONException {

        if (Helper.isInternetAvailable(getContext())) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Helper.getUser(getContext()).getUserId());
            params.put("other_user_id", otherUserId);
            params.put("post_id", postid);
            serviceRequest.setParams(params);
            final AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://media.example/app/appapi/like_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                        @Override
                        public void onResponse(Response response, JSONObject jsonObject) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // The success value is read, but nothing depends on it. An error
                                // response only logs and shows the internet error, and the count
                                // and icon changed by the click handler stay as they are.
                                jsonObject.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());

                            Helper.showInternetError(getContext());
                        }
                    });
        } else {
            Helper.showInternetError(getContext());
        }
    }

    /**
     * Same request shape as likeEntry without other_user_id, posted to the unlike endpoint. It
     * also needs a stored user.
     */
    private void unLikeEntry(String post_id) throws JSONException {
        if (Helper.isInternetAvailable(getContext())) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", Helper.getUser(getContext()).getUserId());
            params.put("post_id", post_id);
            serviceRequest.setParams(params);
            final AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://media.example/app/appapi/unlike_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                        @Override
                        public void onResponse(Response response, JSONObject jsonObject) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                jsonObject.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", "" + anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());

                            Helper.showInternetError(getContext());
                        }
                    });
        } else {
            Helper.showInternetError(getContext());
        }
    }

    /**
     * isVisible is false until the fragment is added and its view is shown. A hint that arrives
     * before onCreateView, while the player is still null, therefore only reaches super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            if (!isVisibleToUser) {
                simpleExoPlayer.setPlayWhenReady(false);
            } else {
                simpleExoPlayer.setPlayWhenReady(true);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns null until onCreateView has built the player.
     */
    public SimpleExoPlayer getPlayer() {
        return this.simpleExoPlayer;
    }


    /**
     * The player is prepared, but playWhenReady keeps ExoPlayer's default of false, so nothing
     * plays until another call sets it.
     */
    private void startPlayingVideo(Context context, String URL) {
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());

        String userAgent = Util.getUserAgent(context, "YoYo Status");

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);

        Uri videoUri = Uri.parse(URL);

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(videoUri);

        simpleExoPlayer.prepare(videoSource);

        // REPEAT_MODE_ALL loops the single clip, so reaching its end does not stop playback.
        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        // State changes reach this fragment's onPlayerStateChanged.
        simpleExoPlayer.addListener(this);

        videoView.setPlayer(simpleExoPlayer);
    }

    /**
     * The view is detached first, so the PlayerView does not hold on to a released player.
     */
    private void stopPlayer(PlayerView playerView, SimpleExoPlayer player) {
        playerView.setPlayer(null);
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Other states, such as idle or ended, leave the indicator as it was.
        if (playbackState == Player.STATE_BUFFERING) {
            loading.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            loading.setVisibility(View.GONE);
        }
    }


    /**
     * Resuming always leaves the video paused. If it was set to play when onPause ran, the play
     * overlay is shown so the user can restart it with a tap.
     */
    @Override
    public void onResume() {
        if (simpleExoPlayer != null) {
            Log.d("player1", simpleExoPlayer.getPlayWhenReady() + " onResume");
            if (wasPlaying) {
                playVideo.setVisibility(View.VISIBLE);
            } else {
                playVideo.setVisibility(View.GONE);
            }
            // The video stays paused until the overlay or the pager starts it.
            simpleExoPlayer.setPlayWhenReady(false);
        }
        super.onResume();
    }

    /**
     * Pauses without touching wasPlaying, so onResume reads the value that onPause stored.
     */
    @Override
    public void onStop() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            Log.d("player1", "onStop");
        }
        super.onStop();
    }

    /**
     * The flag is read before pausing; reading it afterwards would always record false.
     */
    @Override
    public void onPause() {

        if (simpleExoPlayer != null) {
            wasPlaying = simpleExoPlayer.getPlayWhenReady();
            simpleExoPlayer.setPlayWhenReady(false);
            Log.d("player1", "onPause");
            // The overlay is always shown here; onResume hides it again if nothing was playing.
            playVideo.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    /**
     * The null check covers a fragment whose view was never created, since the player exists only
     * after onCreateView.
     */
    @Override
    public void onDestroy() {

        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Detaches the player from the view and releases it when the view is torn down.
        stopPlayer(videoView, simpleExoPlayer);
        super.onDestroyView();
    }

    /**
     * Downloads the URL into YoYoVideos under a timestamped name, shows percentage progress, then
     * opens a share chooser, or shows the message if the download failed.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        /**
         * Built in onPreExecute and updated from onProgressUpdate and onPostExecute, which run on
         * the main thread.
         */
        private ProgressDialog progressDialog;
        /**
         * Set in doInBackground. folder ends with a separator, so folder + fileName is the full
         * path returned on success.
         */
        private String fileName;
        private String folder;
        private boolean isDownloaded;
        // Outlives the fragment, which may be detached before the task finishes.
        private final Context context = getActivity().getApplicationContext();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built with the activity, so the task must start while the fragment is attached. The
            // dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // The first connection is used only to read the content length. The data itself
                // comes from a second stream opened by url.openStream.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                Date now = new Date();
                // The name is the last path segment with a "yyyy.MM.dd.HH.mm.ss" time prefix, so
                // clip.mp4 becomes that timestamp, an underscore, then clip.mp4. Shares made in
                // different seconds therefore get separate files.
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
                fileName = dateFormatter.format(now) + "_" + fileName;
                folder = Environment.getExternalStorageDirectory() + File.separator + "YoYoVideos/";
                File directory = new File(folder);

                // The result of mkdirs is not checked. If the folder cannot be made, the failure
                // shows up when the FileOutputStream opens and lands in the catch.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                output = new FileOutputStream(folder + fileName);
                byte data[] = new byte[1024];

                long total = 0;

                // Reads up to 1024 bytes at a time. Progress is a whole percentage of the reported
                // length; for example, 4096 of 16384 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d("YOYOVIDEO", "Progress: " + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The saved path is the result. onPostExecute tells it apart from the failure
                // message by checking that it names an existing file.
                return folder + fileName;
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // The success path closes its own streams; here those opened before the failure.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
            }

            return "Something went wrong";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Each value comes from publishProgress as a whole-number string, so parseInt receives
            // a plain integer.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            // A failed download returns its message instead of a saved path.
            if (!new File(message).isFile()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return;
            }

            Uri imageUri = null;
            // Before Android N a file Uri is shared directly. From N on, handing a file Uri to
            // another app fails, so a FileProvider content Uri under the app's provider authority
            // is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(new File(message));
            } else {
                imageUri = FileProvider.getUriForFile(context, "com.ixrizo.yoyostatusvideos.fileprovider", new File(message));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            // Lets the receiving app read the content Uri without holding storage permission of
            // its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.putExtra(Intent.EXTRA_SUBJECT, "test");
            share.putExtra(Intent.EXTRA_TEXT, "** \n" +
                    "... \n" +
                    "\n" +
                    "*Download YoYo Status Video: https://links.example/app");
            // The application context is no activity, so the chooser needs a task of its own.
            context.startActivity(Intent.createChooser(share, "Share video using").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


}
