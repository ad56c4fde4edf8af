/*
 * Requests a fixed set of runtime permissions for an activity. If the system says any of them
 * needs a rationale, it first shows an indefinite Snackbar. checkPermissions either requests at
 * once or shows that Snackbar, whose OK action requests later through RationaleClickListener.
 * getGrantedPermissions filters the results the activity receives and only recognises the request
 * code 1 that requestPermissions sends.
 */
package com.mellenex.callrecorder.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.mellenex.callrecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 *   Asks for given permissions. If a rationale should be shown for any of them,
 *   it is displayed to the user before the request is made.
 */
public class PermissionRequester {
    private final String[] permissions;
    private final View view;
    private final Activity activity;

    public PermissionRequester(Activity activity, View view, String[] permissions) {
        this.activity = activity;
        this.view = view;
        this.permissions = permissions;
    }

    private void showRationale(List<String> missingPermissions) {
        Snackbar.make(view, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new RationaleClickListener(this))
                .show();
    }

    final void requestPermissions() {
        // The code 1 must match the case in getGrantedPermissions, or every result would be
        // reported as not granted.
        int requestCode = 1;
        ActivityCompat.requestPermissions(this.activity, this.permissions, requestCode);
    }

    /**
     * Walks permissions and grantResults in step by index, so both arrays are expected to have the
     * same length; permissions {A, B} with results {GRANTED, DENIED} yield [A]. Any other request
     * code returns an empty list.
     */
    public List<String> getGrantedPermissions(int requestCode, String[] permissions, int[] grantResults) {
        List<String> grantedPermissions = new ArrayList<>();
        switch (requestCode) {
            case 1: {
                int grantResultIndex = 0;
                for (String permission : permissions) {
                    if (grantResults[grantResultIndex] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(permission);
                    }
                    grantResultIndex++;
                }
            }
        }

        return grantedPermissions;
    }

    public void checkPermissions() {
        List<String> rationalePermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationalePermissions.add(permission);
            }
        }
        if (!rationalePermissions.isEmpty()) {
            showRationale(rationalePermissions);
        } else {
            requestPermissions();
        }
    }
}
