/*
 * Drives the contextual action bar for multi-selection in the main recordings list. It inflates
 * the context menu when the mode starts and sends each menu item to the Main activity. Send and
 * lock act through the activity, and open-contact uses the first row still checked. Delete passes
 * the action mode on to the activity's delete dialog.
 */
package com.mellenex.callrecorder;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

class RecordingActionListener implements AbsListView.MultiChoiceModeListener {
    final Main activity;

    RecordingActionListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.context, menu);
        // The action mode is created only when this returns true.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed, so it needs no refresh.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean isHandled = false;
        RecordingAdapter adapter = activity.getRecordingAdapter();
        switch (item.getItemId()) {
            case R.id.menu_item_send_to: {
                activity.shareRecordings();
                isHandled = true;
                break;
            }
            case R.id.menu_item_open_contact: {
                final SparseBooleanArray checkedItems = activity.getListView().getCheckedItemPositions();
                // Opens only the first position still marked true; entries can be false for rows
                // that were unchecked.
                for (int i = 0; i < checkedItems.size(); ++i) {
                    if (checkedItems.valueAt(i)) {
                        activity.openContact(adapter.getItem(checkedItems.keyAt(i)));
                        break;
                    }
                }
                isHandled = true;
                break;
            }
            case R.id.menu_item_delete: {
                activity.showDeleteDialog(mode);
                isHandled = true;
                break;
            }
            case R.id.menu_item_lock: {
                activity.toggleLock();
                // Redraws the rows, whose lock icons come from each item's locked field.
                adapter.notifyDataSetChanged();
                isHandled = true;
                break;
            }
        }
        // False for an unknown item lets the system try other handlers.
        return isHandled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }
}
