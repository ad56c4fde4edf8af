/*
 * Tests SettingsActivity by tapping its preference rows and reading the default SharedPreferences.
 * AsyncTask work goes to a paused executor, so the probe that tries the VOICE_CALL source waits
 * until finishProbe() runs it. Tests can thus see the progress dialog, a timeout or a cancel
 * before any result arrives. RecorderShadow makes the probe fail when VOICE_CALL is in
 * failingSources.
 */
package com.mellenex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderShadow.class)
public class SettingsActivityTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final PausedExecutorService probeThread = new PausedExecutorService();
    SettingsActivity settings;

    @Before
    public void setUp() {
        RecorderShadow.failingSources.clear();
        // Routed before the activity is built, so every AsyncTask it runs lands on probeThread.
        ShadowPausedAsyncTask.overrideExecutor(probeThread);
        // Set before the activity is built, so the preference shows 7 when its dialog opens.
        prefs.edit().putString("key_delete_after", "7").commit();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the preference's row, as a user does. */
    Preference click(String key) {
        ListView list = settings.getListView();
        Preference pref = settings.findPreference(key);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity, and getChildAt(i) equals position i only while the
            // list is not scrolled.
            if (list.getItemAtPosition(i) == pref) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pref;
    }

    void finishProbe() {
        // runAll() does the background part, and idling then delivers the result on the main
        // looper.
        probeThread.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean incomingStored() {
        return prefs.getBoolean("key_records_incoming", false);
    }

    @Test
    public void recordingSwitchStopsAndStartsService() {
        click("key_enabled");
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("key_enabled", true));
        RecordingUtils.startRecordingIfEnabled(app, "5551234");
        // With recording switched off, the helper used by the outgoing-call receiver starts
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());

        click("key_enabled");
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("key_enabled", false));
    }

    @Test
    public void voiceSourceIsStoredOnlyAfterProbeSucceeds() {
        click("key_records_incoming");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // While the probe is pending, the switch is not stored.
        assertFalse(incomingStored());

        finishProbe();
        assertFalse(progress.isShowing());
        assertTrue(incomingStored());

        // Turning it off is stored at once, with no probe.
        click("key_records_incoming");
        assertFalse(incomingStored());
        // The latest dialog is still the hidden progress dialog, so turning the switch off opened
        // none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedProbeShowsNotSupported() {
        RecorderShadow.failingSources.add(MediaRecorder.AudioSource.VOICE_CALL);
        click("key_records_incoming");
        finishProbe();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dont_support), shadowOf(dialog).getMessage().toString());
        assertFalse(incomingStored());
    }

    @Test
    public void lateOrCancelledProbeResultIsDropped() {
        click("key_records_incoming");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Ten seconds with the probe still paused is enough for the activity to give up: the
        // progress dialog closes and the not-supported message shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.dont_support), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        finishProbe();
        // The late result is ignored.
        assertFalse(incomingStored());

        click("key_records_incoming");
        progress.cancel();
        finishProbe();
        assertFalse(incomingStored());
        // After a cancel no not-supported dialog follows, because the latest alert dialog is still
        // the progress one.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deleteAfterDaysShowsAndStoresValue() {
        EditTextPreference pref = (EditTextPreference) click("key_delete_after");
        assertEquals("7", pref.getEditText().getText().toString());
        pref.getEditText().setText("3");
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value is stored as the string typed.
        assertEquals("3", prefs.getString("key_delete_after", null));
    }
}
