// Stand-in for com.goodiebag.pinview.Pinview (Pinview library): entry of a numeric code, built in
// code as one digit field of PIN_LENGTH places, with getValue / setValue.
package com.goodiebag.pinview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {

    private static final int PIN_LENGTH = 6;

    private final EditText pinText;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        pinText = new EditText(context);
        pinText.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        pinText.setSingleLine(true);
        pinText.setGravity(Gravity.CENTER);
        pinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        pinText.setTextColor(0xFF212121);
        pinText.setHint("\u2022\u2022\u2022\u2022\u2022\u2022");
        pinText.setHintTextColor(0xFF9E9E9E);
        pinText.setLetterSpacing(0.5f);
        pinText.setEms(PIN_LENGTH + 2);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()), 0xFF757575);
        box.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
        pinText.setBackground(box);
        addView(pinText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The digits entered so far ("" when empty). */
    public String getValue() {
        return pinText.getText().toString();
    }

    /** Puts the given code into the field (at most PIN_LENGTH characters are kept). */
    public void setValue(String value) {
        pinText.setText(value);
        pinText.setSelection(pinText.getText().length());
    }
}
