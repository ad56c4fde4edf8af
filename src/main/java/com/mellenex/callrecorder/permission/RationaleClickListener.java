/*
 * Snackbar action listener that makes the requester send its permission request when tapped, so
 * the request follows the rationale.
 */
package com.mellenex.callrecorder.permission;

import android.view.View;

class RationaleClickListener implements View.OnClickListener {
    final PermissionRequester requester;

    RationaleClickListener(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onClick(View view) {
        requester.requestPermissions();
    }
}
