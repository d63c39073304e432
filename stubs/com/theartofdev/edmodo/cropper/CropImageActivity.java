/* Stand-in for Android-Image-Cropper's crop screen: crops without a window and returns the file. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the source (the intent's data) centred to a fixed aspect ratio when one was given,
 * shrinks it to fit the requested size and answers RESULT_OK with the written JPEG's file Uri,
 * or RESULT_CANCELED when the source cannot be read or written.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Bitmap bmp;
            try (InputStream stream = getContentResolver().openInputStream(in.getData())) {
                bmp = BitmapFactory.decodeStream(stream);
            }
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            int ax = in.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
            int ay = in.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false) && ax > 0 && ay > 0) {
                if ((long) w * ay > (long) h * ax) w = h * ax / ay;
                else h = w * ay / ax;
                bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
            }
            int rw = in.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
            int rh = in.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
            if (rw > 0 && rh > 0 && (w > rw || h > rh)) {
                float scale = Math.min((float) rw / w, (float) rh / h);
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)),
                        Math.max(1, Math.round(h * scale)), true);
            }
            File file = File.createTempFile("cropped_", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
