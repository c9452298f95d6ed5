/*
 * Lists user rows, each with a profile picture, a name and an unfollow button, and holds two
 * helpers that send follow and unfollow requests. Binding puts the same literal name in every row,
 * and the row count is fixed at 12. followUser and unFollowUser build the same request body, a
 * ServiceRequest holding follower and following ids wrapped in an AppRequest. They differ only in
 * the endpoint they POST to.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Newsupdates;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.MyViewHolder> {
    private List<Newsupdates> mylist;

    Context ctx;

    /**
     * Holds the row views, looked up once for each inflated layout so binding does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView profile_pic;
        public TextView user_name;
        public Button btn_unfollow;

        public MyViewHolder(View view) {
            super(view);
            profile_pic = (ImageView) view.findViewById(R.id.item_img_user_profile);
            user_name = (TextView) view.findViewById(R.id.user_name);
            btn_unfollow = (Button) view.findViewById(R.id.btn_unfollow);
        }
    }


    public LikesAdapter(Context ctx, List<Newsupdates> mylist) {
        this.ctx = ctx;
        this.mylist = mylist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_view_likes, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Stays empty when no user is signed in; the null check avoids calling getUserId on a
        // missing user.
        String userid = "";
        if (Helper.getUser(ctx) != null) {
            userid = Helper.getUser(ctx).getUserId();
        }
        holder.user_name.setText("Sample User");


        holder.btn_unfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }


    /**
     * Requires a signed-in user. The follower id comes from Helper.getUser without a null check,
     * so with nobody signed in this throws NullPointerException before any request is sent.
     */
    private void followUser(String user_id) throws JSONException {

        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", Helper.getUser(ctx).getUserId());
            params.put("following", user_id);
            sr.setParams(params);
            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            // Gson serializes the model tree, then JSONObject parses it again because the
            // networking call takes a JSONObject body. A failure in that parse surfaces as the
            // declared JSONException.
            JSONObject json = new JSONObject(gson.toJson(ar));

            AndroidNetworking.enableLogging();
            // IMMEDIATE priority and no response cache, so each call goes to the server instead of
            // being answered from a cached reply.
            AndroidNetworking.post("https://api.sample.example/status/appapi/follow_user")
                    .addJSONObjectBody(json)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject json) {
                            // Response headers are logged. A reply without an integer success key
                            // only prints a stack trace, and a success value of 1 changes nothing
                            // on screen.
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (json.getInt("success") == 1) {

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Any network or HTTP error is logged and then shown to the user as an
                            // internet error.
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.showInternetError(ctx);
                        }
                    });
        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Sends the same body as followUser, but to unfollow_user, and needs the same signed-in user.
     */
    private void unFollowUser(String user_id) throws JSONException {

        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", Helper.getUser(ctx).getUserId());
            params.put("following", user_id);
            sr.setParams(params);
            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            JSONObject json = new JSONObject(gson.toJson(ar));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://api.sample.example/status/appapi/unfollow_user")
                    .addJSONObjectBody(json)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject json) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (json.getInt("success") == 1) {

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.showInternetError(ctx);
                        }
                    });
        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Reports twelve rows no matter what mylist holds, so onBindViewHolder is called for positions
     * 0 to 11.
     */
    @Override
    public int getItemCount() {
        return 12;
    }
}
