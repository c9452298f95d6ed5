// Stand-in for alhazmy13's MediaPicker video screen (net.alhazmy13.mediapicker.Video, not served
// by the registries). It has no views of its own: it opens the system's picker for a video,
// copies the picked video off the main thread into a file of the asked folder and type, and
// answers RESULT_OK with the file's path in the string list extra VideoPicker.EXTRA_VIDEO_PATH,
// or RESULT_CANCELED.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VideoPickerActivity extends Activity {

    private static final String TAG = "VideoPicker";
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the system picker is open: its answer still comes here.
            return;
        }
        // VideoPicker.Mode.GALLERY is the only mode: the videos already on the device.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("video/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(pick, PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO) {
            return;
        }
        final Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = copy(uri);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "The picked video could not be copied", e);
                }
                final File result = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(result.getAbsolutePath());
                            setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
                        } else {
                            Toast.makeText(VideoPickerActivity.this, "The video could not be read", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }, "VideoPicker").start();
    }

    private File copy(Uri uri) throws IOException {
        Intent request = getIntent();
        boolean debug = request.getBooleanExtra(VideoPicker.EXTRA_DEBUG, false);
        VideoPicker.Extension extension = (VideoPicker.Extension) request.getSerializableExtra(VideoPicker.EXTRA_EXTENSION);
        if (extension == null) {
            extension = VideoPicker.Extension.MP4;
        }
        // VideoPicker.Directory.DEFAULT is the only directory.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make the folder " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "VID_" + stamp + extension.getSuffix());
        if (debug) {
            Log.d(TAG, "Copying " + uri + " to " + file);
        }
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        long copied = 0;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    copied += read;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            in.close();
        }
        if (debug) {
            Log.d(TAG, copied + " bytes written to " + file);
        }
        return file;
    }
}
