/*
 * Shows news messages in a RecyclerView, one row for each Newsupdates item, each with its text and
 * the date it was added. Binding parses the stored timestamp with the pattern yyyy-MM-dd HH:mm:ss,
 * drops the time, and shows the date as dd-MM-yyyy after the localized "posted on" label.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.models.Newsupdates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {
    private List<Newsupdates> newsList;

    Context ctx;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView newstext, regdate;

        public MyViewHolder(View view) {
            super(view);
            newstext = (TextView) view.findViewById(R.id.newstext);
            regdate = (TextView) view.findViewById(R.id.regdate);
        }
    }


    public NewsAdapter(Context ctx, List<Newsupdates> newsList) {
        this.ctx = ctx;
        this.newsList = newsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_news, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Newsupdates news = newsList.get(position);
        holder.newstext.setText(news.getMessage());
        // Both formats use the device's default time zone, so parsing and then reformatting keeps
        // the same calendar day that was stored.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // On a ParseException the stack trace is printed and date stays null.
            date = dt.parse(news.getAddedOn());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dt1 = new SimpleDateFormat("dd-MM-yyyy");
        holder.regdate.setText(ctx.getString(R.string.posted_on) + ": " + dt1.format(date));

    }

    @Override
    public int getItemCount() {
        // The row count follows newsList, with one row for each update.
        return newsList.size();
    }
}
