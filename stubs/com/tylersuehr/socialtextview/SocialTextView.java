// Stand-in for com.tylersuehr.socialtextview.SocialTextView (SocialTextView library): the app only
// sets its text, so it is a plain AppCompatTextView.
package com.tylersuehr.socialtextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SocialTextView extends AppCompatTextView {

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
