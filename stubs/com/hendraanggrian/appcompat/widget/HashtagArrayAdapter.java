// Stand-in for com.hendraanggrian.appcompat.widget.HashtagArrayAdapter (socialview library): the
// suggestion list of a SocialAutoCompleteTextView. Rows are built in code and read "#tag"; the
// filtering of ArrayAdapter keeps the tags that start with the text typed after '#'.
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HashtagArrayAdapter<T extends Hashtag> extends ArrayAdapter<T> {

    public HashtagArrayAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(0xFF212121);
        row.setText("#" + getItem(position).getId());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
