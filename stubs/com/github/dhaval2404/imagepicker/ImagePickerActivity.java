// Stand-in for dhaval2404's ImagePicker screen (com.github.dhaval2404.imagepicker, not served by
// the registries). It has no views of its own: it opens the system's picker (the gallery, or
// with ImagePicker's galleryOnly not set a chooser that also offers the camera), then decodes
// the picked image, cuts it around its centre to the asked ratio, scales it to fit the asked
// size and writes it as a JPEG no larger than the asked number of kilobytes (lowering the
// quality, then the size) into the app's pictures folder (its cache folder when there is no
// external storage). The work runs off the main thread; the result is RESULT_OK with
// Uri.fromFile(file) as the data, or RESULT_CANCELED.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    private static final String TAG = "ImagePicker";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the system picker is open: its answer still comes here.
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent pick;
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_GALLERY_ONLY, false)) {
            pick = gallery;
        } else {
            pick = Intent.createChooser(gallery, null);
            pick.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = prepare(data);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "The picked image could not be prepared", e);
                }
                final File result = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
                        } else {
                            Toast.makeText(ImagePickerActivity.this, "The image could not be read", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }, "ImagePicker").start();
    }

    private File prepare(Intent data) throws IOException {
        Intent request = getIntent();
        float cropX = request.getFloatExtra(ImagePicker.EXTRA_CROP_X, 0f);
        float cropY = request.getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0f);
        long maxSizeKb = request.getLongExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0L);
        int maxWidth = request.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = request.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);

        Bitmap bitmap;
        Uri uri = data.getData();
        if (uri != null) {
            bitmap = decode(uri, maxWidth, maxHeight);
        } else {
            // The camera, asked without an output file, answers with a small bitmap.
            Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
            if (!(thumbnail instanceof Bitmap)) {
                throw new IOException("The answer holds no image");
            }
            bitmap = (Bitmap) thumbnail;
        }
        bitmap = crop(bitmap, cropX, cropY);
        bitmap = fitWithin(bitmap, maxWidth, maxHeight);
        byte[] jpeg = compress(bitmap, maxSizeKb * 1024);

        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make the folder " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(jpeg);
        } finally {
            out.close();
        }
        return file;
    }

    // Decodes the image, skipping pixels (by powers of two) it has to spare for the size asked.
    private Bitmap decode(Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
            int need = Math.max(maxWidth, maxHeight);
            while (bounds.outWidth / (sample * 2) >= need && bounds.outHeight / (sample * 2) >= need) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    // Cuts the widest centred part of ratio x : y.
    private static Bitmap crop(Bitmap bitmap, float x, float y) {
        if (x <= 0 || y <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = x / y;
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > ratio) {
            cropWidth = Math.max(1, Math.round(height * ratio));
        } else {
            cropHeight = Math.max(1, Math.round(width / ratio));
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private static Bitmap fitWithin(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0
                || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return scaled(bitmap, scale);
    }

    private static Bitmap scaled(Bitmap bitmap, float scale) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // JPEG of at most maxBytes (no limit when 0): the quality goes down in steps, and when even
    // the lowest is too large the picture is made smaller and tried again.
    private static byte[] compress(Bitmap bitmap, long maxBytes) {
        int quality = 100;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (maxBytes <= 0 || out.size() <= maxBytes) {
                return out.toByteArray();
            }
            if (quality > 10) {
                quality -= 10;
            } else if (bitmap.getWidth() > 1 || bitmap.getHeight() > 1) {
                // At least one pixel less each way, so this ends.
                int width = Math.max(1, Math.min(bitmap.getWidth() - 1, Math.round(bitmap.getWidth() * 0.8f)));
                int height = Math.max(1, Math.min(bitmap.getHeight() - 1, Math.round(bitmap.getHeight() * 0.8f)));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                quality = 90;
            } else {
                return out.toByteArray();
            }
        }
    }
}
