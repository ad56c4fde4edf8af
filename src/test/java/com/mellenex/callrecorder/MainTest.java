/*
 * Tests the Main activity over empty files written into the CallRecordings folder. The file names
 * alone carry each call's date, direction and number. setUp writes two such recordings before each
 * test, and start() builds Main fully so that it scans the folder and fills its list, newest
 * first. The static helpers are shared with CallRecordingTest: text() and item() read a row's view
 * or adapter item, press() drives the contextual menu as a long-press does, and confirm() answers
 * the latest dialog. Locks are written with ProtectedFiles and read back through
 * main.lockDatabase.
 */
package com.mellenex.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Read as yyMMddHHmmss, a direction letter and the number. OLD_IN is 2 Jan 2024 03:04:05,
     * incoming from 5551234. NEW_OUT is 1 Mar 2024 10:11:12, outgoing to 5559876, so NEW_OUT is
     * row 0.
     */
    static final String OLD_IN = "240102030405i5551234.3gp";
    static final String NEW_OUT = "240301101112o5559876.3gp";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final File folder = new File(Environment.getExternalStorageDirectory(), "CallRecordings");

    @Before
    public void setUp() throws IOException {
        folder.mkdirs();
        record(OLD_IN);
        record(NEW_OUT);
    }

    void record(String name) throws IOException {
        // An empty file is enough, since every row's data comes from the name.
        new File(folder, name).createNewFile();
    }

    static Main start() {
        // setup() runs create, start and resume and makes the window visible, so the rows exist as
        // child views.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    static String text(Main main, int row, int id) {
        // getChildAt() indexes on-screen rows, which match adapter positions here because the few
        // rows fit without scrolling.
        return ((TextView) main.getListView().getChildAt(row).findViewById(id)).getText().toString();
    }

    static RecordingItem item(Main main, int row) {
        return main.getRecordingAdapter().getItem(row);
    }

    /** Checks the rows as a long-press does, then presses the contextual menu's item. */
    static ActionMode press(Main main, int menuId, int... rows) {
        ListView list = main.getListView();
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        // The list's private field holds the contextual mode started when a row was first checked.
        // Pass at least one row, or there is no mode to read.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(menuId, 0);
        return mode;
    }

    static void confirm(boolean tick) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getView() gives the dialog's custom view, which is the delete dialog's tick box, and
        // null when the dialog has none.
        CheckBox box = (CheckBox) shadowOf(dialog).getView();
        if (box != null) {
            box.setChecked(tick);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void setInstallAge(long days) throws IOException {
        File apk = File.createTempFile("app", ".apk");
        // The temp file is dated the given number of days back and made the app's source file, so
        // any install age read from that file comes out as that many days.
        apk.setLastModified(System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void opensWithRecordingsNewestFirstSkippingHiddenAndMalformed() throws IOException {
        record(".nomedia");
        record("bad.3gp");
        // The hidden .nomedia and bad.3gp, which lacks a date and direction, are left out, so only
        // two rows remain.
        Main main = start();

        assertEquals(2, main.getListView().getCount());
        assertEquals("5559876", text(main, 0, R.id.text_number));
        assertEquals("Fri, Mar 1, 2024, 10:11\u202fAM", text(main, 0, R.id.text_dt));
        assertFalse(item(main, 0).incoming);
        assertEquals("5551234", text(main, 1, R.id.text_number));
        assertEquals("Tue, Jan 2, 2024, 3:04\u202fAM", text(main, 1, R.id.text_dt));
        assertTrue(item(main, 1).incoming);
        // A first reload over recordings already there keeps them all.
        assertEquals("0", prefs.getString("key_delete_after", null));
        // With no rationale pending, four permissions are asked for at once;
        // permissionsAskedAfterRationaleOk sees three after its bar is accepted.
        assertEquals(4, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void tappingRowPlaysItsFile() {
        Main main = start();
        ListView list = main.getListView();
        // Row 1 is the older OLD_IN, since the newest comes first.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(folder, OLD_IN)), intent.getData());
        assertEquals("audio/*", intent.getType());
    }

    @Test
    public void shareSendsCheckedFilesWithALineEach() {
        Main main = start();
        press(main, R.id.menu_item_send_to, 0, 1);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        // Streams follow the checked rows in list order: row 0's NEW_OUT, then row 1's OLD_IN.
        assertEquals(Arrays.asList(Uri.fromFile(new File(folder, NEW_OUT)), Uri.fromFile(new File(folder, OLD_IN))),
                intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        String[] lines = intent.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertTrue(lines[0].contains("5559876") && lines[1].contains("5551234"));
    }

    @Test
    public void openContactShowsFirstCheckedNumber() {
        Main main = start();
        press(main, R.id.menu_item_open_contact, 1);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", intent.getAction());
        assertEquals(Uri.parse("tel:5551234"), intent.getData());
    }

    @Test
    public void lockFollowsFirstCheckedRowAndLastsAcrossReload() {
        Main main = start();
        // finish() closes the action mode. The new Main built by start() shows that the lock was
        // stored, not just held by the first activity.
        press(main, R.id.menu_item_lock, 1).finish();
        Main reloaded = start();
        assertFalse(item(reloaded, 0).locked);
        assertTrue(item(reloaded, 1).locked);

        // The first checked row is unlocked, so both become locked.
        press(reloaded, R.id.menu_item_lock, 0, 1).finish();
        reloaded = start();
        assertTrue(item(reloaded, 0).locked && item(reloaded, 1).locked);

        // Now the first is locked, so both become unlocked.
        press(reloaded, R.id.menu_item_lock, 0, 1);
        // This reads through the first activity's lockDatabase, so changes made from another Main
        // are visible through it.
        assertEquals(0, main.lockDatabase.getLockedFiles().size());
    }

    @Test
    public void deleteSelectedWithBoxDeletesLockedToo() {
        new ProtectedFiles(app).lockFile(OLD_IN);
        Main main = start();
        press(main, R.id.menu_item_delete, 0, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Ticking the box extends the delete to the locked OLD_IN.
        confirm(true);

        assertEquals(0, main.getRecordingAdapter().getCount());
        assertFalse(new File(folder, OLD_IN).exists() || new File(folder, NEW_OUT).exists());
        assertEquals(0, main.lockDatabase.getLockedFiles().size());
        assertEquals("2 records deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(main.getListView().isItemChecked(0));
    }

    @Test
    public void deleteDialogCountsCheckedRowsAndSkipsLockedWithoutBox() throws IOException {
        // A third call from 1 Jan 2024 00:00:00 is the oldest, so it becomes row 2.
        record("240101000000o5550000.3gp");
        new ProtectedFiles(app).lockFile(OLD_IN);
        Main main = start();
        ListView list = main.getListView();
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // A row checked and then unchecked must not count toward the delete.
        list.setItemChecked(2, false);
        press(main, R.id.menu_item_delete, 1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rows 0 and 1 are checked. The message counts only the unlocked NEW_OUT, and the box
        // counts the locked OLD_IN.
        assertEquals("1 recordings will be deleted", shadowOf(dialog).getMessage().toString());
        assertEquals("Also delete 1 locked recordings", ((CheckBox) shadowOf(dialog).getView()).getText().toString());
        confirm(false);

        assertFalse(new File(folder, NEW_OUT).exists());
        assertTrue(new File(folder, OLD_IN).exists());
        assertEquals(2, main.getRecordingAdapter().getCount());
        assertTrue(main.lockDatabase.getLockedFiles().contains(OLD_IN));
    }

    @Test
    public void deleteAllIsOfferedOnlyWithRecordingsAndKeepsLockedWithoutBox() {
        new ProtectedFiles(app).lockFile(OLD_IN);
        Main main = start();
        // Options item 3 is delete-all, shown while the folder holds recordings.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(3).isVisible());
        shadowOf(main).clickMenuItem(3);
        confirm(false);

        assertFalse(new File(folder, NEW_OUT).exists());
        assertTrue(new File(folder, OLD_IN).exists());
        assertEquals(1, main.getRecordingAdapter().getCount());
        // Without the box only NEW_OUT goes, and the toast counts just that one.
        assertEquals("1 records deleted", ShadowToast.getTextOfLatestToast());

        new File(folder, OLD_IN).delete();
        // With the folder empty, the item is absent from the menu altogether, not merely hidden.
        assertNull(shadowOf(start()).getOptionsMenu().findItem(3));
    }

    @Test
    public void failedDeleteStopsWithToast() throws IOException {
        // A folder that holds a file can't be deleted like a recording.
        File stuck = new File(folder, "240401000000o5551111.3gp");
        stuck.mkdir();
        // Named as the newest recording, the folder sorts into row 0, and the file inside makes
        // deleting it fail.
        new File(stuck, "x").createNewFile();
        Main main = start();
        shadowOf(main).clickMenuItem(3);
        confirm(false);
        assertEquals("Can't delete file " + stuck.getPath(), ShadowToast.getTextOfLatestToast());
        // None of the three rows is removed when one delete fails.
        assertEquals(3, main.getRecordingAdapter().getCount());

        // Rows 0 and 1 are the folder and NEW_OUT. NEW_OUT still exists afterwards, so the failure
        // leaves the other checked file in place too.
        press(main, R.id.menu_item_delete, 0, 1);
        confirm(false);
        assertEquals("Can't delete file " + stuck.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, NEW_OUT).exists());
        // The checks are cleared even though the delete failed.
        assertFalse(main.getListView().isItemChecked(0));
    }

    @Test
    public void optionsMenuOpensSettingsAndStore() {
        Main main = start();
        // Options item 1 opens SettingsActivity, and item 2 opens a store search.
        shadowOf(main).clickMenuItem(1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(2);
        assertEquals(Uri.parse("market://search?q=pub:\"ExampleDev\""), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void reloadDeletesOldUnlockedRecordings() throws IOException {
        // The platform clock starts at 1970 in Robolectric; the age rule wants today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // On start, recordings older than two days are deleted unless locked. The one stamped now
        // stays, the locked OLD_IN stays, and NEW_OUT goes.
        prefs.edit().putString("key_delete_after", "2").commit();
        // The same yyMMddHHmmss form as OLD_IN and NEW_OUT, taken from the current time.
        String now = new java.text.SimpleDateFormat("yyMMddHHmmss").format(new java.util.Date());
        record(now + "i5552222.3gp");
        new ProtectedFiles(app).lockFile(OLD_IN);
        Main main = start();

        assertEquals(2, main.getRecordingAdapter().getCount());
        assertFalse(new File(folder, NEW_OUT).exists());
        assertTrue(new File(folder, OLD_IN).exists());
    }

    @Test
    public void permissionsAskedAfterRationaleOk() {
        for (File file : folder.listFiles()) {
            file.delete();
        }
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        // With a rationale due for RECORD_AUDIO, Main shows a bar instead of asking, so nothing is
        // requested yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Main main = controller.setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission());

        ViewGroup content = main.findViewById(android.R.id.content);
        // The bar is the content view's last child, with the message first and the action button
        // second, as the Snackbar stub adds it.
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(app.getString(R.string.permission_rationale), ((TextView) bar.getChildAt(0)).getText().toString());
        // Tapping the action removes the bar and asks for the three permissions.
        bar.getChildAt(1).performClick();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void rowsShowContactNamesAfterContactsGrant() {
        Main main = start();
        // Without a contacts grant, names show as the platform's unknown name.
        assertEquals(app.getString(android.R.string.unknownName), text(main, 1, R.id.text_name));

        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.PhoneLookup.DISPLAY_NAME));
        cursor.setResults(new Object[][] {{"Ana"}});
        // The lookup for 5551234 answers Ana; no cursor is set for 5559876.
        shadowOf(app.getContentResolver()).setCursor(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "5551234"), cursor);
        // Request code 1 with READ_CONTACTS granted; idling then runs what the result queued on
        // the main looper.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ana", text(main, 1, R.id.text_name));
        assertEquals(app.getString(android.R.string.unknownName), text(main, 0, R.id.text_name));
    }

    @Test
    public void rateDialogOpensStorePageOnce() throws IOException {
        // An install four days old brings up the rate dialog on start, and its positive button
        // opens the app's store page.
        setInstallAge(4);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.market), shadowOf(dialog).getTitle().toString());
        confirm(false);
        assertEquals(Uri.parse("market://details?id=com.mellenex.callrecorder"), shadowOf(app).getNextStartedActivity().getData());

        ShadowAlertDialog.reset();
        start();
        // A second start shows no dialog, so the ask is remembered across activities.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void interstitialShowsFromSettingsAtMostOnceADay() throws IOException {
        setInstallAge(7);
        // Marked as already asked, so the rate dialog stays out of the way.
        prefs.edit().putBoolean("rateAlreadyAsked", true).commit();
        long before = System.currentTimeMillis();
        shadowOf(start()).clickMenuItem(1);
        // Opening settings stores the time of the show under lda.
        long shown = prefs.getLong("lda", 0);
        assertTrue(shown >= before);

        prefs.edit().putLong("lda", shown - 1000).commit();
        shadowOf(start()).clickMenuItem(1);
        // Moved back 1000 ms, lda is well within a day of now, so the second visit shows nothing
        // and leaves lda untouched.
        assertEquals(shown - 1000, prefs.getLong("lda", 0));
    }
}
