/*
 * Finds the recording folder on external storage, creating it with a .nomedia marker on first use.
 * Also starts the recording service when the enabled preference allows it.
 */
package com.mellenex.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public final class RecordingUtils {

    private static final String tag = RecordingUtils.class.getSimpleName();

    /**
     * Throws, after a toast, only when the folder is missing and can't be created; a failed
     * .nomedia creation is reported, but the folder is still returned.
     */
    public static File getRecordingFolder(Context context) throws Exception {

        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.folder_name));
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                String message = "Can't create folder " + folder.toString();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                throw new Exception(message);
            }

            // .nomedia keeps media scanners from indexing the recordings; it is made only when the
            // folder itself was just created.
            File nomedia = new File(folder, ".nomedia");
            // Stays true if the file exists or an error is thrown, so only a false result from
            // createNewFile triggers the toast.
            boolean ok = true;
            try {
                if (!nomedia.exists()) {
                    ok = nomedia.createNewFile();
                }
            } catch (Throwable t) {
                Log.e(tag, "folder", t);
            }
            if (!ok) {
                Toast.makeText(context, "Can't create file " + nomedia.toString(), Toast.LENGTH_LONG).show();
            }
        }
        return folder;
    }

    public static void startRecordingIfEnabled(Context context, String phoneNumber) {

        // The setting counts as enabled when it was never saved.
        final boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean(context.getString(R.string.key_enabled), true);
        if (enabled) {
            Intent serviceIntent = new Intent(context, MyService.class);
            // A null number leaves the extra out, and the service is still started.
            if (phoneNumber != null) {
                serviceIntent.putExtra("phoneNumber", phoneNumber);
            }
            context.startService(serviceIntent);
        }
    }
}
