package com.ixrizo.yoyostatusvideos.editor.trimmer.features.select;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrizo.yoyostatusvideos.activities.UploadVideoActivity;

import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

/**
 * First step of posting a video from the dashboard: opens the video picker at once, then hands
 * the picked file's path to UploadVideoActivity in the "path" extra and closes. Cancelling the
 * picker closes this screen too.
 */
public class VideoSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the picker is already open, so it is not started a second time.
        if (savedInstanceState == null) {
            new VideoPicker.Builder(VideoSelectActivity.this)
                    .mode(VideoPicker.Mode.GALLERY)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build();
        }
    }

    //CODE FOR HANDLING VIDEO PICKER RESULTS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> mVideoPaths = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);
            Log.d("DEVTAGVIDEO", mVideoPaths.toString());

            // UploadVideoActivity reads "path" as a file path on the device.
            Intent intent = new Intent(VideoSelectActivity.this, UploadVideoActivity.class);
            intent.putExtra("path", mVideoPaths.get(0));
            startActivity(intent);
        }
        finish();
    }
}
