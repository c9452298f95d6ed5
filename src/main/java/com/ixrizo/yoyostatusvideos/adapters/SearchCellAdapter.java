/*
 * Fills a horizontal row with post thumbnails. Each thumbnail is the post's thumb file name added
 * to a fixed uploads address and loaded through Glide. Tapping a thumbnail opens SingleEntryVideo
 * with the whole post serialized to JSON. SearchAdapter passes in the list of posts for one tag,
 * and getItemCount reads that same list.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.models.Posts;

import java.util.List;

public class SearchCellAdapter extends RecyclerView.Adapter{


    List<Posts> posts;
    Context ctx;


    public SearchCellAdapter(Context ctx, List<Posts> posts){

        this.ctx = ctx;
        this.posts = posts;


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        view = inflater.inflate(R.layout.item_recycler_search_cell, parent, false);
        viewHolder = new SearchCellAdapter.Myholder(view);


        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        SearchCellAdapter.Myholder myholder = (SearchCellAdapter.Myholder) holder;

        // fitCenter keeps the whole thumbnail visible, and the grey circle shows until the image
        // arrives. DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
        // scrolling back does not download the image again.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.bg_circle_grey)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(ctx).load("https://www.statusapp.example/yoyostatus/uploads/"+posts.get(position).getThumbFile()).apply(options).into(myholder.image_view);

        myholder.image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activity receives the post as a JSON string under "ENTRY" along with action
                // "view", so it has to read back the same Posts shape with Gson.
                String json = new Gson().toJson(posts.get(position));
                Intent in = new Intent(ctx, SingleEntryVideo.class);
                in.putExtra("ENTRY", json);
                in.putExtra("action","view");
                ctx.startActivity(in);

            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

   public class Myholder extends RecyclerView.ViewHolder{

        ImageView image_view;
         public Myholder(View itemView) {
            super(itemView);

           image_view = itemView.findViewById(R.id.image_view);



        }
    }

}
