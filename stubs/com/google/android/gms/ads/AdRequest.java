// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads), without an ad server:
// a request with nothing in it, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
