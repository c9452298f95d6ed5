/*
 * Shows a list of trending tags, one row for each TrendingTags entry. Each row has the tag name
 * with a "#" in front and its own horizontal RecyclerView of that tag's posts. onCreateViewHolder
 * inflates a row and wraps it in Myholder, which looks up the name view and the inner list once
 * per inflated row. onBindViewHolder then fills both views and builds a new SearchCellAdapter over
 * the tag's posts.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.models.TrendingTags;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter{


    List<TrendingTags> myTrendingTags;
    /**
     * Holds only the inner adapter built by the most recent bind; every bind replaces it, so it is
     * not tied to any one row.
     */
    SearchCellAdapter adapter;
    Context ctx;
    public SearchAdapter(Context ctx, List<TrendingTags> myTrendingTags){

        this.ctx = ctx;
        this.myTrendingTags = myTrendingTags;

      }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


            view = inflater.inflate(R.layout.item_recycler_main_search, parent, false);
            viewHolder = new SearchAdapter.Myholder(view);


        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        SearchAdapter.Myholder myholder = (SearchAdapter.Myholder) holder;

        myholder.categoryName.setText("#"+ myTrendingTags.get(position).getTagname());

        // Each bind sets a new adapter and layout manager on the inner list, so a recycled row
        // drops the posts of its earlier tag and shows only those of the tag at position.
        adapter = new SearchCellAdapter(ctx,myTrendingTags.get(position).getPosts());

        myholder.recyclerView_main.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        myholder.recyclerView_main.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return myTrendingTags.size();
    }

   public class Myholder extends RecyclerView.ViewHolder{

        TextView categoryName;
        RecyclerView recyclerView_main;
        public Myholder(View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.categoryName);
            recyclerView_main = itemView.findViewById(R.id.recyclerView_main);



        }
    }

}
