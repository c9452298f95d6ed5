/*
 * Binds a list of Comment objects into rows, each showing the author's name followed by the
 * comment text, a relative time and an avatar. The name is bold and clickable, and it and the
 * avatar open MyProfileActivity for the signed-in user's own comments and UserProfileActivity
 * otherwise. In both cases a User built from the comment is passed as JSON in the "USER" extra. A
 * long press on one of the user's own comments asks for confirmation. It then calls delComment to
 * post a delete request and removes the row from the list at once, without waiting for the
 * server's reply.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Comment;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.ViewHolder> {

    Context ctx;
    List<Comment> comments;
    /**
     * Resolved once in the constructor ("0" when no user is signed in) and compared with each
     * comment's author to decide whether a long press may delete it.
     */
    String userid = "";
    User myUser;
    PrettyTime prettyTime;
    SimpleDateFormat sdf;

    public CommentsListAdapter(Context ctx, List<Comment> comments) {
        this.ctx = ctx;
        this.comments = comments;
        myUser = Helper.getUser(ctx);
        if (myUser == null) {
            userid = "0";
        } else {
            userid = myUser.getUserId();
        }
        prettyTime = new PrettyTime();
        // Comment timestamps are parsed as "yyyy-MM-dd HH:mm:ss" in UTC, and PrettyTime turns the
        // resulting Date into relative text measured from now.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The length of this name string bounds the bold and clickable spans, so only the name,
        // not the comment text, reacts to taps.
        String name = comments.get(position).getFirstname() +" "+ comments.get(position).getLastname();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.d("Help","Please");
                // The holder's current adapter position is read at tap time, so the tap maps to
                // the row's present item even after other rows were removed.
                Comment comment=comments.get(holder.getAdapterPosition());
                User user = new User();
                user.setFirstname(comment.getFirstname());
                user.setLastname(comment.getLastname());
                user.setUserId(comment.getUserId());
                user.setProfilePic(comment.getProfilePic());
                // Only the name, id and picture are copied from the comment; the cover photo is
                // set to an empty string.
                user.setCoverPhoto("");
                Intent intent = null;

                User me = Helper.getUser(ctx);
                // With no signed-in user the comparison is skipped and the other user's profile
                // screen always opens.
                if (me != null && user.getUserId().equals(me.getUserId())) {
                    intent = new Intent(ctx, MyProfileActivity.class);
                } else {
                    intent = new Intent(ctx, UserProfileActivity.class);
                }
                intent.putExtra("USER", new Gson().toJson(user));
                ctx.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ctx.getResources().getColor(R.color.textColor));
            }
        };

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        CalligraphyTypefaceSpan calligraphyTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),"fonts/Lato-Bold.ttf"));
        // For example, "Ann" + " " + "Lee" gives a 7-character name, and the text becomes "Ann Lee
        // nice!" with both spans covering characters 0 to 7.
        ssBuilder.append(name).append(" "+comments.get(position).getCommentText());

        ssBuilder.setSpan(
                calligraphyTypefaceSpan,
                0,
                name.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );

        ssBuilder.setSpan(
                clickableSpan,
                0,
                name.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );

        holder.nameTextView.setText(
                ssBuilder,
                TextView.BufferType.SPANNABLE
        );

        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the name would
        // not respond.
        holder.nameTextView.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            // If the timestamp cannot be parsed, the exception is printed and the time view is
            // left unchanged for this row.
            Date past = sdf.parse(comments.get(position).getAddedOn());
            holder.timeTextView.setText(prettyTime.format(past));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The avatar URL is the uploads base plus the comment's picture filename, loaded
        // center-cropped at 300x300 with a grey circle shown until it arrives.
        Glide.with(ctx).load("https://www.api-host.example/yoyostatus/uploads/"+comments.get(position).getProfilePic())
                .apply(new RequestOptions().centerCrop().override(300,300).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.bg_circle_grey))
                .into(holder.profileImageView);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final int pos = holder.getAdapterPosition();
                final Comment comment = comments.get(pos);

                // Only the signed-in user's own comments react to a long press; returning false
                // leaves other long presses unconsumed.
                if (comment.getUserId().equals(userid)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Delete");
                    builder.setMessage("Are you sure you want to delete this comment ?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // The delete request runs asynchronously, while the row is removed
                                // right away at the position read when the long press began.
                                delComment(comment.getCommentId(), comment.getUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            comments.remove(pos);
                            // notifyItemRemoved, rather than a full refresh, lets the RecyclerView
                            // animate just this row out.
                            notifyItemRemoved(pos);
                            dialogInterface.dismiss();

                        }
                    });
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });

        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local userid is read on every tap and hides the field of the same name, so
                // a sign-in after the adapter was built is taken into account here.
                String userid = Helper.getUser(ctx) == null ? "0" : Helper.getUser(ctx).getUserId();
                Comment comment=comments.get(holder.getAdapterPosition());
                User user = new User();
                user.setFirstname(comment.getFirstname());
                user.setLastname(comment.getLastname());
                user.setUserId(comment.getUserId());
                user.setProfilePic(comment.getProfilePic());
                user.setCoverPhoto("");
                Intent intent = null;

                if (user.getUserId().equals(userid)) {
                    intent = new Intent(ctx, MyProfileActivity.class);
                } else {
                    intent = new Intent(ctx, UserProfileActivity.class);
                }
                intent.putExtra("USER", new Gson().toJson(user));
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView, timeTextView;
        ImageView profileImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            profileImageView = itemView.findViewById(R.id.item_img_user_profile);
            nameTextView = itemView.findViewById(R.id.item_comment);
            timeTextView = itemView.findViewById(R.id.comment_time);
        }
    }

    /**
     * Posts the comment and user ids to delete_comment; a success reply is only logged, since the
     * caller has already removed the row locally.
     */
    private void delComment(String commentid, String userid) throws JSONException {
        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("comment_id", commentid);
            params.put("user_id", userid);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            final JSONObject object = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.api-host.example/yoyostatus/appapi/delete_comment")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // A "success" value other than 1 shows the generic error alert,
                                // but the row the caller removed is not put back.
                                if (response.getInt("success") == 1) {
                                    Log.d("Delete Comment", "Done");
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(ctx.getString(R.string.error), ctx);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On a network or HTTP failure a generic internet error is shown and
                            // the error body, detail and code are logged.
                            Helper.showInternetError(ctx);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        } else {
            // When offline no request is sent, yet the caller still removes the comment from the
            // list after this returns.
            Helper.showInternetError(ctx);
        }
    }


}
