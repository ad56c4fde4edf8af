/*
 * Delayed timeout: dismisses dialog 0 and shows the not-supported dialog in its place.
 */
package com.mellenex.callrecorder;

class DialogTimeout implements Runnable {

    final SettingsActivity activity;

    DialogTimeout(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissDialog(0);
        activity.showNotSupportedDialog();
    }
}
