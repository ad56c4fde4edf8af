/*
 * Builds the recordings list for the main screen from the files in the recording folder and
 * renders each one as a row. reload clears the list, sorts the names newest first and reads the
 * delete-after days setting, setting it first when empty. It then parses each name into a
 * RecordingItem: the date from the first twelve digits, the direction from the next character, the
 * number up to the first dot, and the name through ContactNameCache. Unlocked files past the age
 * limit are deleted rather than listed. getView fills recycled rows through ViewHolder.
 */
package com.mellenex.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

class RecordingAdapter extends ArrayAdapter<RecordingItem> {

    private static final String TAG = RecordingAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * resetNameCache replaces this object rather than clearing it, so the next reload looks names
     * up again.
     */
    private ContactNameCache nameCache = new ContactNameCache();


    public RecordingAdapter(Context context) {
        super(context, R.layout.main_item);
        inflater = LayoutInflater.from(context);
    }

    public void resetNameCache() {
        nameCache = new ContactNameCache();
    }

    /**
     * A failure before the file loop, such as a folder that can't be created or a non-numeric days
     * setting, is logged and leaves the list empty.
     */
    public void reload(ProtectedFiles protectedFiles) {
        clear();
        try {
            File folder = RecordingUtils.getRecordingFolder(getContext());
            String[] fileNames_ = folder.list();
            // list() returns null when the folder can't be read as a directory.
            if (fileNames_ == null) {
                Log.w(TAG, "fileNames_ == null");
                return;
            }
            List<String> fileNames = Arrays.asList(fileNames_);
            // Names begin with a yyMMddHHmmss stamp, so reverse string order lists the newest
            // first.
            Collections.sort(fileNames, new ReverseNameComparator(this));

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String daysKey = getContext().getString(R.string.key_delete_after);
            String daysS = pref.getString(daysKey, "");
            // An empty setting is filled once and saved: "0" (keep all) when more than one file
            // already exists, otherwise the app's default value.
            if (daysS.length() == 0) {
                daysS = fileNames.size() > 1 ? "0" : getContext().getString(R.string.delete_after_default_value);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(daysKey, daysS);
                editor.commit();
            }
            final long days = Integer.parseInt(daysS);
            // records older than this moment are deleted; 0 means keep all
            final long deleteBefore;
            if (days != 0) {
                Time tDay = new Time();
                tDay.setToNow();
                // days is a long, so the product can't overflow int; e.g. days = 30 gives a cutoff
                // of now minus 2,592,000,000 ms.
                deleteBefore = tDay.toMillis(false) - days * DateUtils.DAY_IN_MILLIS;
            } else {
                deleteBefore = 0;
            }

            TreeSet<String> protectedFilesSet = protectedFiles.getLockedFiles();
            // Reused for every file: two-digit year, month, day, hour, minute and second fields.
            int[] numbers = new int[6];
            Time t = new Time();

            for (String fileName : fileNames) {
                // Each file is parsed in its own try, so a malformed name (too short, non-digit
                // fields) is logged and skipped without stopping the rest.
                try {
                    if (fileName.charAt(0) == '.') {
                        continue; // hidden files such as .nomedia
                    }
                    RecordingItem item = new RecordingItem();
                    item.fileName = fileName;
                    int p = 0;

                    // file name: yyMMddHHmmss, 'i' or 'o', number, extension
                    for (int idx = 0; idx < numbers.length; ++idx) {
                        // Reads the six two-digit fields at offsets 0, 2, 4, 6, 8 and 10; a
                        // non-digit field throws, and the file is skipped.
                        String s = fileName.substring(p, p + 2);
                        numbers[idx] = Integer.parseInt(s);
                        p += 2;
                    }
                    // Time.set takes second, minute, hour, day, month and year; a month field of 1
                    // becomes index 0, and a year field yy becomes 2000 + yy.
                    t.set(numbers[5], numbers[4], numbers[3], numbers[2], numbers[1] - 1, numbers[0] + 2000);
                    final long timeInMillis = t.toMillis(false);
                    item.date = DateUtils.formatDateTime(getContext(), timeInMillis,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    boolean locked = protectedFilesSet.contains(fileName);
                    // Age deletion needs a limit and an unlocked file; if delete() fails, the file
                    // is still listed.
                    if (deleteBefore != 0 && t.toMillis(false) < deleteBefore && !locked && new File(folder, fileName).delete()) {
                        continue;
                    }

                    // Offset 12 follows the twelve date digits; 'i' means incoming, and any other
                    // character means outgoing.
                    item.incoming = fileName.charAt(12) == 'i';

                    int dotIndex = fileName.indexOf('.');
                    // A name without a dot is not listed.
                    if (dotIndex < 0) {
                        continue;
                    }
                    // The number runs from offset 13 to the first dot, e.g. a name ending in
                    // i12345.amr yields 12345.
                    item.number = fileName.substring(13, dotIndex);
                    item.contactName = nameCache.getContactName(getContext(), item.number);
                    item.locked = locked;

                    add(item);
                } catch (Throwable t2) {
                    Log.e(TAG, "name", t2);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Reload", t);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and looks up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.main_item, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.text_name);
            holder.numberView = (TextView) view.findViewById(R.id.text_number);
            holder.dateView = (TextView) view.findViewById(R.id.text_dt);
            holder.callTypeIcon = (ImageView) view.findViewById(R.id.icon_calltype);
            holder.lockIcon = (ImageView) view.findViewById(R.id.icon_lock);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final RecordingItem item = getItem(position);
        holder.nameView.setText(item.contactName);
        holder.numberView.setText(item.number);
        holder.dateView.setText(item.date);
        holder.callTypeIcon.setImageResource(item.incoming ? android.R.drawable.sym_call_incoming : android.R.drawable.sym_call_outgoing);
        // INVISIBLE rather than GONE keeps the icon's space, so locked and unlocked rows share one
        // layout.
        holder.lockIcon.setVisibility(item.locked ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
