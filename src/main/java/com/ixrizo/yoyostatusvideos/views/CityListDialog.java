/*
 * Shows a dialog whose only content is a list view built in onCreate from the rows given to the
 * constructor; tapping a row passes that row's full string to the listener and then dismisses the
 * dialog.
 */
package com.ixrizo.yoyostatusvideos.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.ixrizo.yoyostatusvideos.interfaces.OnCountryCodeSelectedListener;

/**
 * Lists the given rows (e.g. "India (+91)"). A tap hands the row to the listener and closes the
 * dialog.
 */
public class CityListDialog extends AppCompatDialog {

    /**
     * Both the adapter and the click handler read this same array, so a tapped position always
     * indexes the row the list displays; the constructor keeps the array reference as passed.
     */
    String[] items;
    /**
     * Receives the whole row text, such as a country name with its code, not only the code part.
     */
    OnCountryCodeSelectedListener listener;

    public CityListDialog(Context context, String[] items, OnCountryCodeSelectedListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select country code");
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the ArrayAdapter built over these same items, so it
                // stays within the array's bounds.
                listener.onCountryCodeSelected(items[position]);
                dismiss();
            }
        });
        setContentView(listView);
    }
}
