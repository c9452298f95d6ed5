// Stand-in for com.luseen.spacenavigation.SpaceNavigationView (Space Navigation View library):
// a bottom bar built in code. Each item is an icon over its name; a round centre button sits in
// the middle of the items. Taps reach the SpaceOnClickListener, and the selected item's index is
// kept across onSaveInstanceState / initWithSaveInstanceState.
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {

    private static final String CURRENT_ITEM_KEY = "SpaceNavigationView.currentItem";

    private static final int ACTIVE_ITEM_COLOR = 0xFF212121;
    private static final int INACTIVE_ITEM_COLOR = 0xFF8A8A8A;

    private final List<SpaceItem> spaceItems = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private SpaceOnClickListener spaceOnClickListener;
    private int currentSelectedItem = 0;

    private int centreButtonIcon = 0;
    private int centreButtonColor = 0xFF3F51B5;
    private int inActiveCentreButtonIconColor = Color.WHITE;
    private ImageView centreButton;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        buildItems();
    }

    /** Restores the selected index stored by onSaveInstanceState; a null bundle keeps item 0. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelectedItem = savedInstanceState.getInt(CURRENT_ITEM_KEY, 0);
            updateItems();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_ITEM_KEY, currentSelectedItem);
    }

    public void addSpaceItem(SpaceItem spaceItem) {
        spaceItems.add(spaceItem);
        buildItems();
    }

    public void setCentreButtonIcon(int centreButtonIcon) {
        this.centreButtonIcon = centreButtonIcon;
        updateCentreButton();
    }

    public void setCentreButtonColor(int centreButtonColor) {
        this.centreButtonColor = centreButtonColor;
        updateCentreButton();
    }

    public void setInActiveCentreButtonIconColor(int color) {
        this.inActiveCentreButtonIconColor = color;
        updateCentreButton();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener spaceOnClickListener) {
        this.spaceOnClickListener = spaceOnClickListener;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Rebuilds the children: the first half of the items, the centre button, the rest. */
    private void buildItems() {
        removeAllViews();
        itemViews.clear();
        int centrePosition = spaceItems.size() / 2;
        for (int i = 0; i < spaceItems.size(); i++) {
            if (i == centrePosition) {
                addView(makeCentreButton());
            }
            View itemView = makeItemView(i, spaceItems.get(i));
            itemViews.add(itemView);
            addView(itemView);
        }
        if (spaceItems.size() == centrePosition) {
            addView(makeCentreButton());
        }
        updateItems();
        updateCentreButton();
    }

    private View makeItemView(final int index, final SpaceItem spaceItem) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setPadding(0, dp(6), 0, dp(6));
        itemView.setClickable(true);
        itemView.setContentDescription(spaceItem.getItemName());
        itemView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageView icon = new ImageView(getContext());
        if (spaceItem.getItemIcon() != 0) {
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), spaceItem.getItemIcon()));
        }
        itemView.addView(icon, new LayoutParams(dp(24), dp(24)));

        TextView name = new TextView(getContext());
        name.setText(spaceItem.getItemName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        itemView.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemTapped(index);
            }
        });
        return itemView;
    }

    private View makeCentreButton() {
        FrameLayout holder = new FrameLayout(getContext());
        holder.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        centreButton = new ImageView(getContext());
        centreButton.setScaleType(ImageView.ScaleType.CENTER);
        centreButton.setClickable(true);
        centreButton.setContentDescription("centre");
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spaceOnClickListener != null) {
                    spaceOnClickListener.onCentreButtonClick();
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(52), dp(52), Gravity.CENTER);
        params.topMargin = dp(2);
        params.bottomMargin = dp(2);
        holder.addView(centreButton, params);
        return holder;
    }

    private void updateCentreButton() {
        if (centreButton == null) {
            return;
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(centreButtonColor);
        centreButton.setBackground(circle);
        if (centreButtonIcon != 0) {
            centreButton.setImageDrawable(ContextCompat.getDrawable(getContext(), centreButtonIcon));
        }
        centreButton.setColorFilter(inActiveCentreButtonIconColor);
    }

    private void onItemTapped(int index) {
        String name = spaceItems.get(index).getItemName();
        if (index == currentSelectedItem) {
            if (spaceOnClickListener != null) {
                spaceOnClickListener.onItemReselected(index, name);
            }
            return;
        }
        currentSelectedItem = index;
        updateItems();
        if (spaceOnClickListener != null) {
            spaceOnClickListener.onItemClick(index, name);
        }
    }

    /** Colours the selected item dark and the others grey. */
    private void updateItems() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout itemView = (LinearLayout) itemViews.get(i);
            int color = i == currentSelectedItem ? ACTIVE_ITEM_COLOR : INACTIVE_ITEM_COLOR;
            ((ImageView) itemView.getChildAt(0)).setColorFilter(color);
            ((TextView) itemView.getChildAt(1)).setTextColor(color);
            itemView.setSelected(i == currentSelectedItem);
        }
    }
}
