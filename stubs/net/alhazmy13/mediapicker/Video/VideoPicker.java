// Stand-in for alhazmy13's MediaPicker VideoPicker (net.alhazmy13.mediapicker.Video, not served
// by the registries): new VideoPicker.Builder(activity)...build() opens VideoPickerActivity (this
// package) for a result with request code VIDEO_PICKER_REQUEST_CODE (53213). That activity lets
// the user pick a video, copies it into a file and answers RESULT_OK with the file's path as the
// only entry of the string list extra EXTRA_VIDEO_PATH ("EXTRA_VIDEO_PATH").
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    static final String EXTRA_EXTENSION = "videopicker.extension";
    static final String EXTRA_DEBUG = "videopicker.debug";

    private VideoPicker() {
    }

    // Where the video is picked from.
    public enum Mode {
        GALLERY
    }

    // Where the copy is written: DEFAULT is the app's own movies folder (its files folder when
    // there is no external storage).
    public enum Directory {
        DEFAULT
    }

    // The file type, and so the ending, of the copy.
    public enum Extension {
        MP4(".mp4");

        private final String suffix;

        Extension(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    public static class Builder {
        private final Activity activity;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        // GALLERY is the only mode, so there is nothing to keep.
        public Builder mode(Mode mode) {
            return this;
        }

        // DEFAULT is the only directory, so there is nothing to keep.
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        // With debugging on, the picker logs what it picks and where it copies it (tag "VideoPicker").
        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, VideoPickerActivity.class);
            intent.putExtra(EXTRA_EXTENSION, extension);
            intent.putExtra(EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
