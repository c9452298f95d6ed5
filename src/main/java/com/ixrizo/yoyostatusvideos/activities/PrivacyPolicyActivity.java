/*
 * Sets up a titled toolbar with an up arrow and loads a local HTML page into a WebView; up and
 * Back both close the screen.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrizo.yoyostatusvideos.R;

/**
 * Shows the privacy policy page shipped in the app's assets, opened from the drawer.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        toolbar = findViewById(R.id.privacy_toolbar);
        toolbar.setTitle(R.string.privacy_policy_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.privacy_webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back, returning to whichever screen opened this one.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
