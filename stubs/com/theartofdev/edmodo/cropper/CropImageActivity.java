// Small replacement for the image cropper's screen (the library is not served here): it cuts the
// largest centred part of the image with the asked aspect ratio, scales it to the asked size,
// writes it to the cache folder and returns that file's Uri.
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

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No screen is shown; the user cannot move the frame as in the library.
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try (InputStream input = getContentResolver().openInputStream(in.getData())) {
            Bitmap source = BitmapFactory.decodeStream(input);
            int ax = in.getIntExtra("aspectX", 1), ay = in.getIntExtra("aspectY", 1);
            int w = Math.min(source.getWidth(), source.getHeight() * ax / ay);
            int h = w * ay / ax;
            Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            crop = Bitmap.createScaledBitmap(crop, in.getIntExtra("width", w), in.getIntExtra("height", h), true);
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Exception e) {
            // Any failure cancels; the library reports errors with its own result code.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
