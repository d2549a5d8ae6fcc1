package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for PhotoUtil's GalleryPhoto (com.kosalgeek.android.photoutil, served by no registry
 * here): turns the Uri a gallery pick returned into the path of the image file.
 */
public class GalleryPhoto {
    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /** The file path behind the Uri: a file Uri's own path, or the media store's DATA column. */
    public String getPath() {
        if (photoUri == null) {
            return null;
        }
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(photoUri, columns, null, null, null);
        if (cursor == null) {
            return photoUri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(columns[0])) : null;
        } finally {
            cursor.close();
        }
    }
}
