package com.ixrizo.yoyostatusvideos.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.fragments.ProfileFragment;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;

/**
 * The signed-in user's own profile on a screen of its own. Callers pass the profile as JSON in the
 * "USER" extra, but ProfileFragment shows the stored user, which is the same account (callers open
 * this screen only for the signed-in user's own id). The fragment hands over its toolbar through
 * OnProfileFragmentInteractionListener, as it does on the dashboard.
 */
public class MyProfileActivity extends ActivityManagePermission implements ProfileFragment.OnProfileFragmentInteractionListener {

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        user = Helper.getUser(MyProfileActivity.this);

        // On recreation the fragment manager restores the (retained) fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.my_profile_container, new ProfileFragment()).commit();
        }
    }

    @Override
    public void onInitialised(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(user.getFirstname() + " " + user.getLastname());
    }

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
