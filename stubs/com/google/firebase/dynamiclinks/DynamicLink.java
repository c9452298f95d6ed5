// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links), without
// Google's servers. The Builder puts the long link together from the domain prefix, the deep link
// and the Android package; buildShortDynamicLink makes the short link locally as
// <prefix>/<first 10 characters of the long link's SHA-256, URL-safe Base64>, and its preview
// link is the short link with "?d=1".
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DynamicLink {

    private final Uri longLink;

    private DynamicLink(Uri longLink) {
        this.longLink = longLink;
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * Private here and only feeds the short code, whereas in Firebase buildDynamicLink is
         * public and the long link can be read back through DynamicLink.getUri().
         */
        private DynamicLink buildDynamicLink() {
            Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                longLink.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(longLink.build());
        }

        /**
         * The task is already complete when returned, unlike Firebase, where it completes later,
         * after a request to the Dynamic Links service.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain URI prefix are required."));
            }
            DynamicLink dynamicLink = buildDynamicLink();
            String prefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            final Uri shortLink = Uri.parse(prefix + "/" + shortCode(dynamicLink.longLink.toString()));
            final Uri previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
            return Tasks.forResult((ShortDynamicLink) new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }

        private static String shortCode(String longLink) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                String encoded = Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                return encoded.substring(0, 10);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class AndroidParameters {

        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {

            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
