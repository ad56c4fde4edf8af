/*
 * Tests MyService end to end. Each test starts the service, pushes call states through
 * Robolectric's shadowed TelephonyManager, and checks the recording it sets up: file name, output
 * path, audio source, wake lock and toasts. RecorderShadow replaces MediaRecorder so that
 * prepare() writes the output file and fails where a test asks. The recorder itself is reached
 * through a private field by reflection.
 */
package com.mellenex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderShadow.class)
public class CallRecordingTest {

    final Application app = RuntimeEnvironment.getApplication();
    final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
    final File folder = new File(Environment.getExternalStorageDirectory(), "CallRecordings");

    @Before
    public void setUp() {
        // The shadow's fields are static and outlive a single test, so a failure switch left set
        // by an earlier test would break this one.
        RecorderShadow.failingSources.clear();
        RecorderShadow.failStop = false;
    }

    static ServiceController<MyService> startService(Intent intent) {
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    void call(int state, String number) {
        shadowOf(telephony).setCallState(state, number);
        // Idling the main looper runs what the state change queued there, so the service has
        // reacted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowMediaRecorder recorder(MyService service) {
        // The field is looked up by name at run time, so renaming "recorder" fails here and not at
        // compile time.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service.callRecorder, "recorder"));
    }

    @Test
    public void incomingCallIsRecordedWhileOffHook() {
        ServiceController<MyService> controller = startService(new Intent(app, MyService.class));
        MyService service = controller.get();
        call(TelephonyManager.CALL_STATE_RINGING, "5551234");
        call(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");

        String name = service.callRecorder.getCurrentFileName();
        // Twelve digits of date and time, then i for incoming and the number. MainTest's OLD_IN,
        // 240102030405i5551234.3gp, has this shape.
        assertTrue(name, name.matches("\\d{12}i5551234\\.3gp"));
        assertEquals(new File(folder, name).getAbsolutePath(), recorder(service).getOutputPath());
        // MIC is the source while key_records_incoming is unset. VOICE_CALL is covered further
        // down.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder(service).getAudioSource());
        assertTrue(new File(folder, ".nomedia").exists());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        call(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(service.callRecorder.getCurrentFileName());

        // The next call inherits neither the number nor the direction.
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // An empty number leaves only the direction letter, o for an outgoing call, with nothing
        // after it.
        assertTrue(service.callRecorder.getCurrentFileName().matches("\\d{12}o\\.3gp"));
        call(TelephonyManager.CALL_STATE_IDLE, null);

        controller.destroy();
        // After destroy() the service no longer reacts to call states, so no file name is set.
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertNull(service.callRecorder.getCurrentFileName());
    }

    @Test
    public void outgoingCallRecordsDialledNumberWhileRecordingIsOn() {
        Intent dialled = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*86");
        // Robolectric records started services without running them, so the intent the broadcast
        // led to is read back and started by hand, carrying the dialled number.
        app.sendOrderedBroadcast(dialled, null);
        shadowOf(Looper.getMainLooper()).idle();
        MyService service = startService(shadowOf(app).getNextStartedService()).get();
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // The OFFHOOK number is empty, so the name comes from the dialled *86, with its star
        // written as an underscore: o_86.
        assertTrue(service.callRecorder.getCurrentFileName().matches("\\d{12}o_86\\.3gp"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_enabled", false).commit();
        app.sendOrderedBroadcast(dialled, null);
        shadowOf(Looper.getMainLooper()).idle();
        // With key_enabled false, the same broadcast starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void recordedCallAppearsInTheList() {
        startService(new Intent(app, MyService.class));
        call(TelephonyManager.CALL_STATE_RINGING, "5551234");
        call(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        call(TelephonyManager.CALL_STATE_IDLE, null);

        // The file shows in the list only because RecorderShadow.prepare() created it; the stock
        // shadow writes nothing to disk.
        Main main = MainTest.start();
        assertEquals(1, main.getListView().getCount());
        assertEquals("5551234", MainTest.text(main, 0, R.id.text_number));
        assertTrue(MainTest.item(main, 0).incoming);
    }

    @Test
    public void audioSourceFollowsSettingAndFailuresAreShown() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_records_incoming", true).commit();
        MyService service = startService(new Intent(app, MyService.class)).get();
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder(service).getAudioSource());
        call(TelephonyManager.CALL_STATE_IDLE, null);

        RecorderShadow.failingSources.add(MediaRecorder.AudioSource.VOICE_CALL);
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // With VOICE_CALL failing in prepare(), the service is seen recording from MIC instead.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder(service).getAudioSource());

        RecorderShadow.failStop = true;
        call(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("Can't stop recording", ShadowToast.getTextOfLatestToast());
        // A failing stop() still shows a toast and releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        RecorderShadow.failingSources.add(MediaRecorder.AudioSource.MIC);
        call(TelephonyManager.CALL_STATE_OFFHOOK, "");
        String name = service.callRecorder.getCurrentFileName();
        assertEquals("Can't start to record file " + name, ShadowToast.getTextOfLatestToast());
        // Both sources fail, yet RecorderShadow created the file before throwing, so its absence
        // shows the service removed it.
        assertFalse(new File(folder, name).exists());
    }
}
