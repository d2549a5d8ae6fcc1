package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for PhotoUtil's ImageLoader (com.kosalgeek.android.photoutil, served by no registry
 * here): loads an image file as a Bitmap scaled down to about 512x512 pixels.
 */
public class ImageLoader {
    private static final int REQUEST_SIZE = 512;
    private String path;

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String path) {
        this.path = path;
        return this;
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException("No image at " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= REQUEST_SIZE && bounds.outHeight / (sampleSize * 2) >= REQUEST_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + path);
        }
        return bitmap;
    }
}
