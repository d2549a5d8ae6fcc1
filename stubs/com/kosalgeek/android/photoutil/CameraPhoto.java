package com.kosalgeek.android.photoutil;

import android.content.Context;

/**
 * Stand-in for PhotoUtil's CameraPhoto (com.kosalgeek.android.photoutil, served by no registry
 * here). The app only constructs it; it takes its camera pictures with its own intent.
 */
public class CameraPhoto {
    private final Context context;

    public CameraPhoto(Context context) {
        this.context = context;
    }
}
