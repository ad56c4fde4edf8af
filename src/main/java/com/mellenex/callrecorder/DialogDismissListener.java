/*
 * On dismissal of the settings test dialog, clears the activity's dialogShown flag and cancels the
 * pending timeout so it can't fire afterwards.
 */
package com.mellenex.callrecorder;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final SettingsActivity activity;

    DialogDismissListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialogShown = false;
        activity.handler.removeCallbacks(activity.timeoutRunnable);
    }
}
