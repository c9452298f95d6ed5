// Stand-in for dhaval2404's ImagePicker (com.github.dhaval2404.imagepicker, not served by the
// registries): ImagePicker.Companion.with(activity or fragment) collects how the picked image
// is to be cut, sized and compressed, and start() opens ImagePickerActivity (this package) for
// a result. That activity lets the user pick an image, writes the prepared JPEG to a file and
// returns RESULT_OK with Uri.fromFile(file) as the data, which reaches the caller's
// onActivityResult (the fragment's own, when started from a fragment).
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {

    // Request code of the picker's result (callers do not check it).
    static final int REQUEST_CODE = 2404;

    static final String EXTRA_GALLERY_ONLY = "imagepicker.gallery_only";
    static final String EXTRA_CROP_X = "imagepicker.crop_x";
    static final String EXTRA_CROP_Y = "imagepicker.crop_y";
    static final String EXTRA_MAX_SIZE_KB = "imagepicker.max_size_kb";
    static final String EXTRA_MAX_WIDTH = "imagepicker.max_width";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.max_height";

    private ImagePicker() {
    }

    public static final class Companion {

        private Companion() {
        }

        public static Builder with(Activity activity) {
            return new Builder(activity, null);
        }

        public static Builder with(Fragment fragment) {
            return new Builder(null, fragment);
        }
    }

    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private boolean galleryOnly;
        private float cropX;
        private float cropY;
        private long maxSizeKb;
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        // Only the gallery is offered, not the camera.
        public Builder galleryOnly() {
            this.galleryOnly = true;
            return this;
        }

        // The image is cut around its centre to the ratio x : y.
        public Builder crop(float x, float y) {
            this.cropX = x;
            this.cropY = y;
            return this;
        }

        // The JPEG written is at most this many kilobytes.
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        // The image is scaled down to fit within width x height pixels.
        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start() {
            Context context = activity != null ? activity : fragment.requireContext();
            Intent intent = new Intent(context, ImagePickerActivity.class);
            intent.putExtra(EXTRA_GALLERY_ONLY, galleryOnly);
            intent.putExtra(EXTRA_CROP_X, cropX);
            intent.putExtra(EXTRA_CROP_Y, cropY);
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
}
