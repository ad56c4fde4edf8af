/*
 * Runs the activity's test recording off the UI thread while a dialog waits, with a ten-second
 * timeout posted before the work starts. When it finishes, it cancels the timeout. Only if the
 * dialog is still shown does it dismiss it, then mark the setting checked on success or show the
 * not-supported dialog.
 */
package com.mellenex.callrecorder;

import android.os.AsyncTask;

class SettingsAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    final SettingsActivity activity;

    SettingsAsyncTask(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the background thread. Any Exception from testRecording counts as failure.
     */
    protected Boolean runTask(Void... voids) {

        boolean isError;
        try {
            activity.testRecording();
            isError = false;
        } catch (Exception e) {
            isError = true;
        }
        return !isError;
    }

    protected void finishTask(Boolean isSuccess) {

        activity.handler.removeCallbacks(activity.timeoutRunnable);
        // If the timeout or a dismissal already closed the dialog, the result is dropped.
        if (!activity.dialogShown) {
            return;
        }
        activity.dismissDialog(0);

        if (isSuccess) {
            activity.markIncomingChecked();
        } else {
            activity.showNotSupportedDialog();
        }
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        return runTask(voids);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        finishTask(isSuccess);
    }

    @Override
    protected void onPreExecute() {
        activity.handler.postDelayed(activity.timeoutRunnable, 10 * 1000);
    }
}
