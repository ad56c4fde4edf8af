/*
 * Confirms a delete-all dialog: it walks every recording in the main list's adapter, deletes each
 * file from the recording folder and removes its row. Locked recordings are skipped unless the
 * dialog's checkbox is ticked, and then their lock entries are cleared too. The first failed
 * deletion stops the pass with a toast; otherwise a count of deleted records is shown.
 */
package com.mellenex.callrecorder;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final Main activity;
    final CheckBox checkBox;

    DeleteConfirmListener(Main activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // Read once, so the checkbox decides for the whole pass.
            final boolean checkBoxValue = checkBox.isChecked();

            boolean isError = false;
            int deleteCounter = 0;
            final File folder = RecordingUtils.getRecordingFolder(activity);
            RecordingAdapter adapter = activity.getRecordingAdapter();
            for (int i = 0; i < adapter.getCount(); ++i) {
                RecordingItem item = adapter.getItem(i);
                if (item.locked && !checkBoxValue) {
                    continue;
                }
                File f = new File(folder, item.fileName);
                String fileName = f.getPath();
                if (!f.delete()) {
                    Toast.makeText(activity, "Can't delete file " + fileName, Toast.LENGTH_LONG).show();
                    isError = true;
                    // Stops at the first failure; items already deleted stay removed and later
                    // items are left alone.
                    break;
                }
                ++deleteCounter;
                if (item.locked) {
                    activity.lockDatabase.unlockFile(item.fileName);
                }
                adapter.remove(item);
                // Removal shifts later items down by one, so the index steps back to the item that
                // moved into slot i; e.g. removing item 2 of 5 puts the old item 3 at index 2.
                --i;
            }
            if (!isError) {
                Toast.makeText(activity, deleteCounter + " records deleted", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
