/*
 * Runs Main under Robolectric over copies of real recordings. It prints each visible row as name,
 * number, date, direction and lock, then the options menu titles.
 */
package com.mellenex.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Not a test: the start command of the README. Launches Main over the recordings in the folder
 * named by -Drecordings and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    @Test
    public void start() throws Exception {
        // All four permissions are granted up front, so no rationale bar or request gets in the
        // way of the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        File folder = new File(Environment.getExternalStorageDirectory(), "CallRecordings");
        folder.mkdirs();
        // Needs -Drecordings naming a readable folder: with the property unset, new File(null)
        // throws, and listFiles() gives null for anything that is not a folder.
        for (File file : new File(System.getProperty("recordings")).listFiles()) {
            // Files.copy refuses to overwrite an existing target.
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();
        // getChildCount() counts only rows on screen, so a long folder prints just those that fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.text_name) + " | " + text(row, R.id.text_number) + " | " + text(row, R.id.text_dt)
                    + " | " + (((RecordingItem) list.getItemAtPosition(i)).incoming ? "incoming" : "outgoing")
                    + (row.findViewById(R.id.icon_lock).getVisibility() == View.VISIBLE ? " | locked" : ""));
        }
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
    }
}
