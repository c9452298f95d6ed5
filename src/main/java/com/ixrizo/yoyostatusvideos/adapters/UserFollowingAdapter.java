/*
 * Lists follow relations in one of two modes chosen by `which`: FOLLOWERS rows show people who
 * follow someone, and FOLLOWING rows show people someone follows. Each row shows a name, a profile
 * image and a button whose label and colour come from the row's isFollowing flag of "0" or "1".
 * The button either sends a follow request at once or leads to an unfollow or remove request, in
 * some cases after showDialog asks for confirmation. Every request puts its params in a
 * ServiceRequest inside an AppRequest and posts them as JSON. When the reply has success 1, the
 * callback edits the shared myfollowers list and notifies that row so it rebinds. Tapping a row
 * opens UserProfileActivity with a partial User sent as JSON.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.FollowUsers;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingAdapter extends RecyclerView.Adapter<UserFollowingAdapter.ViewHolder> {

    /**
     * The list this adapter draws. The network callbacks change it in place, by removing a row or
     * flipping its flag, and getItemCount reads its size, so every change has to go through this
     * same list.
     */
    List<FollowUsers> myfollowers;
    Context ctx;
    /**
     * Holds FOLLOWERS or FOLLOWING. Any other value takes the FOLLOWING branch in onBindViewHolder
     * and the unfollow branch in showDialog, because both only test for FOLLOWERS.
     */
    int which;
    /**
     * The two constants only need to differ from each other, because they are compared by value to
     * pick the mode.
     */
    public static final int FOLLOWERS = 878;
    public static final int FOLLOWING = 8748;


    public UserFollowingAdapter(List<FollowUsers> myfollowers, Context ctx, int which) {
        this.myfollowers = myfollowers;
        this.ctx = ctx;
        this.which = which;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_followers_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // In followers mode, the button and long-press actions are attached only when the
        // logged-in user's id equals the row's followId, which means the list shows that user's
        // own followers. The row tap that opens a profile is attached in every case.
        if(which == FOLLOWERS) {

            // A flag other than "0" or "1" matches neither test, so the button keeps whatever text
            // and colour it last had.
            if(myfollowers.get(position).getIsFollowing().equals("0")){
                holder.btn_unfollow.setText("Follow");
                holder.btn_unfollow.setBackgroundColor(Color.parseColor("#f05f3e"));
            }
            if(myfollowers.get(position).getIsFollowing().equals("1")){
                holder.btn_unfollow.setText("Following");
                holder.btn_unfollow.setBackgroundColor(Color.parseColor("#bfbfbf"));

            }
            if(Helper.getUser(ctx).getUserId().equals(myfollowers.get(position).getFollowId())){
                holder.btn_unfollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when the click happens, not taken
                        // from bind time, so it still points at the right row after rows above it
                        // have been removed.
                        int position = holder.getAdapterPosition();
                        try {
                            // Follows back, or unfollows a follower already followed: the
                            // follower's id is sent as the "following" user.
                            if(myfollowers.get(position).getIsFollowing().equals("1")) {
                                UnfolloweUser(myfollowers.get(position).getFollower(), position);
                            }else {
                                followUser(myfollowers.get(position).getFollower(), position);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // Only the name, id and picture are known here, so the User sent on is partial
                    // and its cover photo is blank. In this mode the id is the row's follower,
                    // meaning the person who follows.
                    User user = new User();
                    user.setFirstname(myfollowers.get(position).getFirstname());
                    user.setLastname(myfollowers.get(position).getLastname());
                    user.setUserId(myfollowers.get(position).getFollower());
                    user.setProfilePic(myfollowers.get(position).getProfilePic());
                    user.setCoverPhoto("");
                    Intent i = new Intent(ctx, UserProfileActivity.class);
                    i.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(i);
                }
            });
            if(Helper.getUser(ctx).getUserId().equals(myfollowers.get(position).getFollowId())) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Opens the remove dialog for the row's position as it is at the moment of
                        // the long press.
                        showDialog(ctx, holder.getAdapterPosition(), which);

                        // Consumed, so the row's click does not open the profile over the dialog.
                        return true;
                    }
                });

            }
        }else{
            // In following mode, tapping the row opens the followed person's profile, whose id
            // comes from getFollowing, and the button is always wired.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    User user = new User();
                    user.setFirstname(myfollowers.get(position).getFirstname());
                    user.setLastname(myfollowers.get(position).getLastname());
                    user.setUserId(myfollowers.get(position).getFollowing());
                    user.setProfilePic(myfollowers.get(position).getProfilePic());
                    user.setCoverPhoto("");
                    Intent i = new Intent(ctx, UserProfileActivity.class);
                    i.putExtra("USER", new Gson().toJson(user));
                    ctx.startActivity(i);
                }
            });
            if(myfollowers.get(position).getIsFollowing().equals("0")){
                holder.btn_unfollow.setText("Follow");
                holder.btn_unfollow.setBackgroundColor(Color.parseColor("#f05f3e"));
            }
            if(myfollowers.get(position).getIsFollowing().equals("1")){
                holder.btn_unfollow.setText("Following");
                holder.btn_unfollow.setBackgroundColor(Color.parseColor("#bfbfbf"));

            }
            // An unfollow first goes through the confirmation dialog, but a follow is sent at
            // once, using the row's followId as the person to follow.
            holder.btn_unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = holder.getAdapterPosition();
                    if(myfollowers.get(position).getIsFollowing().equals("1")) {
                        showDialog(ctx, position, which);
                    }else{
                        try {
                            followUser(myfollowers.get(position).getFollowId(), position);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        }

        // The name and avatar are set in both modes, after the mode-specific wiring.
        holder.nameTextView.setText(myfollowers.get(position).getFirstname()+" "+myfollowers.get(position).getLastname());
        // LinkMovementMethod makes any link spans in the name text respond to taps.
        holder.nameTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // centerCrop together with override(300, 300) decodes the avatar at a fixed square size,
        // and the grey circle shows while it loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(300, 300)
                .placeholder(R.drawable.bg_circle_grey)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load("https://www.statusapp.example/yoyostatus/uploads/"+myfollowers.get(position).getProfilePic()).apply(options).into(holder.profileImageView);

    }

    @Override
    public int getItemCount() {
        return myfollowers.size();
    }

    /**
     * Looks up the avatar, name and button once per inflated row, and later binds reuse these
     * views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImageView;
        TextView nameTextView;
        Button btn_unfollow;
        public ViewHolder(View view) {
            super(view);
            profileImageView = (ImageView) view.findViewById(R.id.item_img_user_profile);
            nameTextView = (TextView) view.findViewById(R.id.user_name);
            btn_unfollow = (Button)view.findViewById(R.id.btn_unfollow);
        }
    }

    /**
     * Builds a confirmation dialog for the row at position, showing its picture and name. In
     * FOLLOWERS mode, confirming calls RemoveUser with the row's follower id; otherwise it calls
     * UnfolloweUser with the row's following id. The position is fixed when the dialog opens, so
     * both callbacks act on that index. The dialog closes as soon as the request has started,
     * without waiting for the reply.
     */
    public void showDialog(Context context, final int position, int which) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back closes the dialog and sends no request, the same as Cancel.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_remove_followers);
        ImageView img_user_profile = (ImageView) dialog.findViewById(R.id.img_user_profile);
        TextView username =(TextView) dialog.findViewById(R.id.username);
        TextView btn_remove =(TextView) dialog.findViewById(R.id.btn_remove);
        TextView btn_cancel =(TextView) dialog.findViewById(R.id.btn_cancel);
        TextView title =(TextView) dialog.findViewById(R.id.dialog_title);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .override(300, 300)
                .placeholder(R.drawable.bg_circle_grey)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load("https://www.statusapp.example/yoyostatus/uploads/"+this.myfollowers.get(position).getProfilePic()).apply(options).into(img_user_profile);
        username.setText(this.myfollowers.get(position).getFirstname()+" "+this.myfollowers.get(position).getLastname());
        if(which == FOLLOWERS) {
            title.setText("Remove User?");
            btn_remove.setText("Remove");
            btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        RemoveUser(myfollowers.get(position).getFollower(),position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
        }else{
            title.setText("Unfollow User?");
            btn_remove.setText("Unfollow");
            btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        UnfolloweUser(myfollowers.get(position).getFollowing(), position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Removes `id` from the logged-in user's followers. It posts to the unfollow endpoint with id
     * as the follower and the current user as the one being followed. On success 1, the row at pos
     * is removed from the list and notifyItemRemoved takes it off screen. Any other success value
     * leaves the list as it was. With no connection, or when the request fails, the internet error
     * message is shown instead.
     */
    private void RemoveUser(String id, final int pos) throws JSONException {
        if (Helper.isInternetAvailable(ctx.getApplicationContext())) {


            ServiceRequest mServiceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", id );
            params.put("following", Helper.getUser(ctx).getUserId() );

            mServiceRequest.setParams(params);
            AppRequest mAppRequest = new AppRequest();
            mAppRequest.setServiceRequest(mServiceRequest);
            final Gson gson = new Gson();


            // Gson turns the AppRequest into JSON text, and JSONObject parses it back so that
            // AndroidNetworking can send it as a JSON body. If parsing fails, the JSONException
            // goes to the caller's catch block.
            JSONObject jsonObject = new JSONObject(gson.toJson(mAppRequest));

            AndroidNetworking.enableLogging();
            // The reply is never cached and is always taken from the network, so repeating the
            // request always reaches the server.
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/unfollow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)

                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseJSON) {
                            try {
                                // success is read as an int and then turned into text, so a reply
                                // with success 1 gives "1". A missing or non-numeric field throws,
                                // and that exception is only printed.
                                String success = responseJSON.getInt("success")+"";
                                if(success.equals("1")){
                                    // The list is changed before notifyItemRemoved runs, so
                                    // getItemCount already matches the removal the RecyclerView is
                                    // told about.
                                    myfollowers.remove(pos);
                                    notifyItemRemoved(pos);

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError error) {

                            // Failed requests, whether from an HTTP error or a broken connection,
                            // show the internet message, and their body, detail and code are
                            // logged.
                            Helper.showInternetError(ctx);
                            Log.e("ERROR", error.getErrorBody() + "");
                            Log.e("ERROR", error.getErrorDetail() + "");
                            Log.e("ERROR", error.getErrorCode() + "");
                        }
                    });
        }else{
            Helper.showInternetError(ctx);
        }

    }

    /**
     * The logged-in user stops following `id`. This is the same endpoint as RemoveUser, with the
     * roles the other way round. If the reply has success 1, the row at pos shows Follow.
     */
    private void UnfolloweUser(String id, final int pos) throws JSONException {
        if (Helper.isInternetAvailable(ctx.getApplicationContext())) {
            ServiceRequest mServiceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", Helper.getUser(ctx).getUserId() );
            params.put("following", id );
            mServiceRequest.setParams(params);
            AppRequest mAppRequest = new AppRequest();
            mAppRequest.setServiceRequest(mServiceRequest);
            final Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(mAppRequest));
            // Logs the full request body at debug level before it is sent.
            Log.d("Sam",jsonObject.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/unfollow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)

                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseJSON) {
                            try {
                                if (responseJSON.getInt("success") == 1) {
                                    // Only the flag changes, so the row stays in the list and
                                    // rebinds with a Follow button.
                                    myfollowers.get(pos).setIsFollowing("0");
                                    notifyItemChanged(pos);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError error) {

                            Helper.showInternetError(ctx);
                            Log.e("ERROR", error.getErrorBody() + "");
                            Log.e("ERROR", error.getErrorDetail() + "");
                            Log.e("ERROR", error.getErrorCode() + "");
                        }
                    });
        }else{
            Helper.showInternetError(ctx);
        }

    }

    /**
     * The logged-in user follows `id`. A progress dialog is shown before the request goes out.
     * If the reply has success 1, the row at pos shows Following.
     */
    private void followUser(String id, final int pos) throws JSONException {

        // The progress dialog is shown only after the connectivity check passes. Both onResponse
        // and onError hide it, so it does not stay on screen after a reply or an error.
        if (Helper.isInternetAvailable(ctx)) {

            Helper.showProgressDialog(ctx);

            ServiceRequest mServiceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("follower", Helper.getUser(ctx).getUserId());
            params.put("following", id);

            mServiceRequest.setParams(params);
            AppRequest mAppRequest = new AppRequest();
            mAppRequest.setServiceRequest(mServiceRequest);
            final Gson gson = new Gson();

            JSONObject jsonObject = new JSONObject(gson.toJson(mAppRequest));

            AndroidNetworking.enableLogging();
            // Sent with IMMEDIATE priority, which is higher than the HIGH used by the two unfollow
            // requests.
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/follow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseJSON) {
                            // Logs the reply's headers at warning level before the body is
                            // checked.
                            Log.w("HEADERS", response.headers().toString());

                            Helper.hideProgressDialog();
                            try {
                                String success = responseJSON.getInt("success") + "";
                                if (success.equals("1")) {
                                    // Setting the flag to "1" and rebinding turns the button into
                                    // Following. Any other success value leaves the row showing
                                    // Follow.
                                    myfollowers.get(pos).setIsFollowing("1");
                                    notifyItemChanged(pos);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {

                            Helper.hideProgressDialog();
                            // Log.e rejects a null message, so null bodies/details are turned into text
                            Log.e("ERROR", error.getErrorBody() + "");
                            Log.e("ERROR", error.getErrorDetail() + "");
                            Log.e("ERROR", error.getErrorCode() + "");

                            // The error message appears only after the progress dialog has been
                            // hidden.
                            Helper.showInternetError(ctx);


                        }
                    });
        } else {
            // Without a connection, no request is sent and no progress dialog is shown; only the
            // error message appears.
            Helper.showInternetError(ctx);
        }
    }




}
