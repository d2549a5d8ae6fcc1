/*
 * Wraps the runtime permission flow for subclasses. requestAppPermissions records a rationale for
 * the request code and checks each permission, then either calls back at once, shows the rationale
 * dialog first or asks the system directly. onRequestPermissionsResult later chooses between the
 * callback and a toast. A subclass only implements onPermissionsGranted and calls
 * requestAppPermissions.
 */
package com.torvonex.app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.widget.Toast;

/**
 * Base of the screens that need a runtime permission: requestAppPermissions asks for the given
 * permissions (explaining why first, when the system says so) and calls onPermissionsGranted once
 * all of them are held, at once if they already are. A refusal shows the explanation as a toast.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * Maps each request code to its rationale string resource. It is filled before any check, so
     * the result handler can find the rationale for every request made here.
     */
    private final SparseIntArray rationales = new SparseIntArray();

    /** Runs once every permission asked for with this request code is granted. */
    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] permissions, int rationaleRes, final int requestCode) {
        rationales.put(requestCode, rationaleRes);
        boolean granted = true;
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // One permission that needs an explanation is enough to show the dialog for the
                // whole set.
                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            // This runs synchronously, before requestAppPermissions returns.
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleRes)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, permissions, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (rationales.get(requestCode) != 0) {
            // SparseIntArray returns 0 for an unknown code, so only a code registered by
            // requestAppPermissions reaches this toast.
            Toast.makeText(this, rationales.get(requestCode), Toast.LENGTH_LONG).show();
        }
    }
}
