/*
 * Shows one button per colour string, with each button's background set to that colour. Tapping a
 * button passes its colour string to changecolor on the Context. That Context must be an
 * UploadTextActivity, or the cast throws ClassCastException on the first tap.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.UploadTextActivity;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder>{

    Context ctx;
    List<String>colorslist;
    public ColorAdapter(Context ctx, List<String>colorslist) {
        this.ctx = ctx;
        this.colorslist = colorslist;
    }

    @Override
    public ColorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_color, parent, false);
        ColorAdapter.ViewHolder viewHolder = new ColorAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Color.parseColor accepts strings like "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException for anything it cannot parse, so every list entry must be in
        // such a form.
        holder.button_color.setBackgroundColor(Color.parseColor(colorslist.get(position)));
        holder.button_color.setOnClickListener(new View.OnClickListener() {
            // The position captured when the row is bound is used, so the tap reports the colour
            // this row was bound with.
            @Override
            public void onClick(View v) {
                ((UploadTextActivity)ctx).changecolor(colorslist.get(position));

            }
        });

    }

    @Override
    public int getItemCount() {
        return colorslist.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        Button button_color;
        public ViewHolder(View itemView) {
            super(itemView);
            button_color = itemView.findViewById(R.id.button_color);
        }
    }
}
