// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): the ad callbacks the
// app overrides; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
