// Stand-in for the Android-Image-Cropper library's crop screen: crops the given (or picked) image to its
// centred square and returns the cropped file's uri.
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

public class CropImageActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) crop(source);
        else startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) crop(data.getData());
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Crops with no user input to the largest centred square, e.g. a 400x300 image to the 300x300
     * square from x 50, unlike the library's activity, which shows a crop window the user adjusts.
     */
    private void crop(Uri source) {
        Intent result = new Intent();
        try {
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            if (b == null) throw new IllegalArgumentException("Not an image: " + source);
            int side = Math.min(b.getWidth(), b.getHeight());
            Bitmap square = Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side, side);
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream os = new FileOutputStream(out);
            square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_URI, Uri.fromFile(out)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
