/*
 * Confirms deleting the rows checked in the list's multi-choice action mode. It first turns the
 * checked positions into recording items, dropping locked ones unless the dialog's checkbox is
 * ticked. It then deletes each item's file, clears the lock of locked items and removes each item
 * from the adapter. Collecting every item before removing any keeps the positions valid, because
 * removal shifts adapter positions. The action mode is then finished unless an exception reached
 * the catch.
 */
package com.mellenex.callrecorder;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DeleteSelectedListener implements DialogInterface.OnClickListener {

    final Main activity;
    final CheckBox checkBox;
    /**
     * Maps adapter positions to checked state; entries can be false for rows that were unchecked.
     */
    final SparseBooleanArray checkedItems;
    final RecordingAdapter adapter;
    final ActionMode mode;

    DeleteSelectedListener(Main activity, CheckBox checkBox, SparseBooleanArray checkedItems, RecordingAdapter adapter, ActionMode mode) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.checkedItems = checkedItems;
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            final boolean checkBoxValue = checkBox.isChecked();

            List<RecordingItem> itemsToDelete = new ArrayList<RecordingItem>(checkedItems.size());
            for (int i = 0; i < checkedItems.size(); ++i) {
                // keyAt gives the adapter position and valueAt whether that row is still checked.
                if (checkedItems.valueAt(i)) {
                    RecordingItem item = adapter.getItem(checkedItems.keyAt(i));
                    if (item.locked && !checkBoxValue) {
                        continue;
                    }
                    itemsToDelete.add(item);
                }
            }

            boolean isError = false;
            int deleteCounter = 0;
            final File folder = RecordingUtils.getRecordingFolder(activity);
            for (RecordingItem item : itemsToDelete) {
                File f = new File(folder, item.fileName);

                String fileName = f.getPath();
                if (!f.delete()) {
                    Toast.makeText(activity, "Can't delete file " + fileName, Toast.LENGTH_LONG).show();
                    isError = true;
                    // The first failed deletion ends the loop: earlier items stay deleted and the
                    // success toast is skipped.
                    break;
                }
                ++deleteCounter;
                if (item.locked) {
                    activity.lockDatabase.unlockFile(item.fileName);
                }
                adapter.remove(item);
            }
            if (!isError) {
                Toast.makeText(activity, deleteCounter + " records deleted", Toast.LENGTH_LONG).show();
            }
            // Ends the selection mode even after a failed deletion.
            mode.finish();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
