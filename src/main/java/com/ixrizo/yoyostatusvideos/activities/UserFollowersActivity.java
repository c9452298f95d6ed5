/*
 * Shows a toolbar titled with the name passed in the launching intent, above a tab strip bound to
 * a pager whose pages come from UserFollowersTabsAdapter.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.booking.rtlviewpager.RtlViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.UserFollowersTabsAdapter;

public class UserFollowersActivity extends AppCompatActivity {

    Toolbar toolbar;
    String user_name = "";
    UserFollowersTabsAdapter adapter;

    RtlViewPager tabsViewPager;
    SmartTabLayout tabsTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_followers);
        toolbar = findViewById(R.id.toolbar);
        // getStringExtra returns null when no name extra is sent, and that null replaces the empty
        // default.
        user_name = getIntent().getStringExtra("name");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(user_name);
        tabsViewPager = findViewById(R.id.homePager);
        // Keeps up to three pages on each side of the current one alive, so they are not recreated
        // on every swipe.
        tabsViewPager.setOffscreenPageLimit(3);
        tabsTabLayout = findViewById(R.id.viewpagertabs);
        tabsTabLayout.setCustomTabView(R.layout.custom_tab_text, R.id.custom_text);
        adapter = new UserFollowersTabsAdapter(this, getSupportFragmentManager());
        tabsViewPager.setAdapter(adapter);
        // Binds the tab strip to the pager after its adapter is set, so the tabs are built from
        // the adapter's pages.
        tabsTabLayout.setViewPager(tabsViewPager);
    }

    /**
     * The toolbar's up arrow reports android.R.id.home, which is turned into a normal back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
