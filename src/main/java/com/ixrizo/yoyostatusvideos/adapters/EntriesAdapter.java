/*
 * Shows a feed of posts in a RecyclerView, using a grid thumbnail cell for video and photo posts
 * and a colored text cell for text posts. getItemViewType maps each post's type string to a view
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * cell and wires its listeners. A tap serializes the post with Gson and opens a detail screen. A
 * long press is offered only on posts owned by the current user; it asks for confirmation, sends a
 * delete request through Delete_Entry and removes the row from eventEntries. The constructor
 * stores the caller's list reference, so the adapter's rows and that list are the same data.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixrizo.yoyostatusvideos.activities.SingleEntryActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.views.DynamicHeightImageView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EntriesAdapter extends RecyclerView.Adapter{

    /**
     * Used for Glide loads, AlertDialog.Builder, toasts and startActivity; AlertDialog.Builder
     * needs a themed Activity context to show its dialog.
     */
    Context ctx;
    /**
     * Backing list that is changed in place when a post is deleted, so anyone holding the same
     * list sees the removal too.
     */
    List<Posts> eventEntries;
    int selected=0;




    public EntriesAdapter(List<Posts> eventEntries, Context ctx) {
        this.eventEntries = eventEntries;
        this.ctx= ctx;

    }


    /**
     * Maps postType to a view type: "video" gives 1, "photo" gives 2 and "text" gives 3. Any other
     * string falls back to 1 and gets the video cell. equals is called on getPostType, so a null
     * type throws here.
     */
    @Override
    public int getItemViewType(int position) {
        if(eventEntries.get(position).getPostType().equals("video")){
            return 1;
        } else if(eventEntries.get(position).getPostType().equals("photo")){
            return 2;
        } else if(eventEntries.get(position).getPostType().equals("text")){
            return 3;
        }else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view;

        // Types 1 and 2 share the grid layout and ViewHolder_video, so only the binding step tells
        // them apart. The last else branch is reached only for a type outside 1 to 3, which
        // getItemViewType does not produce.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_entries_grid, parent, false);
            return new ViewHolder_video(view);
        } else if (viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_entries_grid, parent, false);
            return new ViewHolder_video(view);

        } else if(viewType==3){
            // Text posts get their own layout and holder, with no image view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_entries_grid_text, parent, false);

            return new ViewHolder_text(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_entries_grid, parent, false);
            return new ViewHolder_video(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The current user's id decides whether long-press delete is offered. With nobody signed
        // in it becomes "0", so only posts whose userId is "0" would match.
        String userid="";
        if(Helper.getUser(ctx)!=null){
            userid = Helper.getUser(ctx).getUserId();
        }else{
            userid="0";
        }

        // Type 1 also covers posts with an unrecognized postType, which is why the tap handler
        // still checks for "video" before choosing a screen.
        if (getItemViewType(position) == 1) {
             final ViewHolder_video vh= (ViewHolder_video) holder;

            // The thumbnail URL is the uploads base plus getThumbFile. It is center-cropped to
            // 600x600, and DiskCacheStrategy.ALL keeps both the original and the resized image on
            // disk.
            Glide.with(ctx)
                    .load("https://api.sample.example/status/uploads/"+eventEntries.get(position).getThumbFile())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(600, 600)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(vh.imgView);

            vh.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, because rows may have shifted
                    // since binding, for example after a deletion above this one. The bound
                    // position parameter would then point at a different post.
                    int position = holder.getAdapterPosition();
                    // The whole Posts object travels as a JSON string in the "ENTRY" extra, so
                    // both detail screens must parse the same Gson shape.
                    String entryJson =  new Gson().toJson(eventEntries.get(position));
                    if(eventEntries.get(position).getPostType().equals("video")){
                        Intent intent = new Intent(ctx, SingleEntryVideo.class);
                        intent.putExtra("ENTRY",entryJson);
                        ctx.startActivity(intent);
                    }else {
                        Intent intent = new Intent(ctx, SingleEntryActivity.class);
                        intent.putExtra("ENTRY",entryJson);
                        ctx.startActivity(intent);
                    }

                }
            });

            vh.views.setText(eventEntries.get(position).getViews());
            // Delete is offered only when the post's userId equals the current id. equals is
            // called on getUserId, so that value must not be null.
            if(eventEntries.get(position).getUserId().equals(userid)) {
                vh.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Captured as final when the dialog opens, so the OK handler removes the
                        // same row the user long-pressed.
                        final int position = holder.getAdapterPosition();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Delete");
                        builder.setMessage("Are you sure you want to delete this post ?");

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Delete_Entry only queues the request and does not wait for the
                                // reply. The row is then removed locally whether the server
                                // succeeds, the device is offline, or building the request throws
                                // JSONException.
                                try {
                                    Delete_Entry(eventEntries.get(position).getPostId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The item is removed from the list before notifyItemRemoved, so
                                // RecyclerView sees a count that matches the data when it animates
                                // the removal.
                                eventEntries.remove(position);
                                notifyItemRemoved(position);
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // Returning true consumes the long press, so the tap listener does not
                        // also fire for the same touch.
                        return true;
                    }
                });
            }
        }
        // Photo posts reuse the video holder. RecyclerView pools holders by view type, so a holder
        // whose count row is hidden here is rebound only to photo posts and never to video posts.
        if (getItemViewType(position) == 2) {
            ViewHolder_video vh= (ViewHolder_video) holder;

            Glide.with(ctx)
                    .load("https://api.sample.example/status/uploads/"+eventEntries.get(position).getThumbFile())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(600, 600)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(vh.imgView);
            // Photo cells show no view count, so GONE also removes the count row from the layout.
            vh.views_layout.setVisibility(View.GONE);
            vh.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    String entryJson =  new Gson().toJson(eventEntries.get(position));
                    if(eventEntries.get(position).getPostType().equals("video")){
                        Intent intent = new Intent(ctx, SingleEntryVideo.class);
                        intent.putExtra("ENTRY",entryJson);
                        ctx.startActivity(intent);
                    }else {
                        Intent intent = new Intent(ctx, SingleEntryActivity.class);
                        intent.putExtra("ENTRY",entryJson);
                        ctx.startActivity(intent);
                    }
                }
            });

            if(eventEntries.get(position).getUserId().equals(userid)) {
                vh.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final int position = holder.getAdapterPosition();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Delete");
                        builder.setMessage("Are you sure you want to delete this post?");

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
                                    Delete_Entry(eventEntries.get(position).getPostId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                eventEntries.remove(position);
                                notifyItemRemoved(position);
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return true;
                    }
                });
            }
        } if (getItemViewType(position) == 3) {
            ViewHolder_text vh= (ViewHolder_text) holder;
            vh.textView.setText(eventEntries.get(position).getDescription());
            // The stored color uses a "0xff" prefix, which is replaced with "#" so
            // Color.parseColor accepts it; for example "0xff3366cc" becomes "#3366cc". A value in
            // any other form reaches parseColor unchanged and throws IllegalArgumentException if
            // that method cannot read it.
            vh.text_backgrond.setBackgroundColor(Color.parseColor(eventEntries.get(position).getBgColor().replace("0xff","#")));

            // Tap and long-press listeners are attached to textView, not to the colored container
            // around it.
            vh.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    String entryJson =  new Gson().toJson(eventEntries.get(position));
                    if(eventEntries.get(position).getPostType().equals("video")){
                        Intent intent = new Intent(ctx, SingleEntryVideo.class);
                        intent.putExtra("ENTRY",entryJson);
                        ctx.startActivity(intent);
                    }else {
                        Intent intent = new Intent(ctx, SingleEntryActivity.class);
                        intent.putExtra("ENTRY",entryJson);
                        ctx.startActivity(intent);
                    }
                }
            });

            if(eventEntries.get(position).getUserId().equals(userid)) {
                vh.textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final int position = holder.getAdapterPosition();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Delete");
                        builder.setMessage("Are you sure, You want to delete this post ?");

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
                                    Delete_Entry(eventEntries.get(position).getPostId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                eventEntries.remove(position);
                                notifyItemRemoved(position);
                                dialogInterface.dismiss();

                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        return true;
                    }
                });
            }

        }
    }
    @Override
    public int getItemCount() {
        // The row count follows the live list, which shrinks by one with each local deletion.
        return eventEntries.size();
    }

    /**
     * Holder shared by video and photo cells, both inflated from the same grid layout.
     */
    class ViewHolder_video extends RecyclerView.ViewHolder{

        public DynamicHeightImageView imgView;
        public TextView views;
        public LinearLayout views_layout;
        public View backColorView;
        public ViewHolder_video(View v) {
            super(v);
            imgView = (DynamicHeightImageView) v.findViewById(R.id.item_grid_img);
            views = (TextView) v.findViewById(R.id.views);
            views_layout= (LinearLayout) v.findViewById(R.id.views_layout);
            backColorView = v.findViewById(R.id.item_grid_back);
        }
    }

    class ViewHolder_text extends RecyclerView.ViewHolder{
        TextView textView;
        LinearLayout text_backgrond;

        public ViewHolder_text(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.entry_text);
            text_backgrond = v.findViewById(R.id.text_backgrond);
        }
    }

    /**
     * Wraps the post id in a ServiceRequest inside an AppRequest, turns that into JSON and POSTs
     * it to delete_post with high priority and no response cache. The reply arrives on a callback
     * after this method returns, so the caller never learns the outcome; the user sees a toast or
     * an error alert instead.
     */
    private void Delete_Entry(String post_id) throws JSONException {


        // When offline, no request is sent and only the internet error is shown.
        if(Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", post_id);
            sr.setParams(params);
            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            // Gson builds the body from the model objects, then JSONObject parses it again because
            // addJSONObjectBody takes a JSONObject. A failure in that parse is the declared
            // JSONException.
            JSONObject json = new JSONObject(gson.toJson(ar));

            Log.d("Dev", json.toString());


            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://api.sample.example/status/appapi/delete_post")
                    .addJSONObjectBody(json)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject json) {
                            try {
                                // Only success == 1 shows the toast. Any other value, or a missing
                                // key, shows the error alert.
                                if(json.getInt("success")==1) {
                                    Toast.makeText(ctx, "Post Deleted", Toast.LENGTH_SHORT).show();

                                } else {
                                    Helper.showErrorAlertWithMessage(ctx.getString(R.string.error), ctx);
                                }

                            }catch (JSONException e){
                                Helper.showErrorAlertWithMessage(ctx.getString(R.string.error), ctx);
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            Helper.showInternetError(ctx);
                            Log.e("ERROR" ,"" + anError.getErrorBody());
                            Log.e("ERROR" ,anError.getErrorDetail());
                            Log.e("ERROR" ,"" + anError.getErrorCode());
                        }
                    });
        }else{
            Helper.showInternetError(ctx);
        }
    }

}
