/*
 * Hosts the preference screen and wires the enabled toggle and the incoming-recording toggle to
 * their listeners. It also runs a recording test behind a progress dialog, trying the VOICE_CALL
 * source on a throwaway file. Package-visible members such as the handler, dialogShown and the
 * test helpers sit alongside helper classes that are given this activity.
 */
package com.mellenex.callrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.text.format.Time;

import java.io.File;

public class SettingsActivity extends PreferenceActivity
{
	final Handler handler = new Handler();

	boolean dialogShown = false;

	final Runnable timeoutRunnable = new DialogTimeout(this);

	/**
	 * Id 0 is the progress dialog built in onCreateDialog. dialogShown is set before the background
	 * task starts.
	 */
	final void startRecordingTest()
	{
		showDialog(0);
		this.dialogShown = true;
		new SettingsAsyncTask(this).execute();
	}
	
	final void testRecording() throws Exception
	{
		File dir = Environment.getExternalStorageDirectory();

		Time now = new Time();
		now.setToNow();

		// Named only by the time to the second, in the external storage root; the finally block
		// deletes it whether the test passes or fails.
		String fileName = now.format("%y%m%d%H%M%S") + ".3gp";
		File test = new File(dir, fileName);

		MediaRecorder recorder = null;

		try
		{
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(test.getAbsolutePath());

			recorder.prepare();
			recorder.start();
			// Stopped right after starting, so success shows only that VOICE_CALL can be prepared
			// and started on this device.
			recorder.stop();
			recorder.reset();
			recorder.release();
		}
		catch (Throwable e)
		{
			if (recorder != null)
			{
				try
				{
					recorder.reset();
					recorder.release();
				}
				catch (Throwable e2)
				{
				}
			}

			// Wrapping gives callers a single checked exception type whatever was thrown.
			throw new Exception(e);
		}
		finally
		{
			try
			{
				test.delete();
			}
			catch (Throwable t)
			{
			}
		}
	}
	
	final void markIncomingChecked()
	{
		String key = getString(R.string.key_records_incoming);
		CheckBoxPreference pref = (CheckBoxPreference)getPreferenceScreen().findPreference(key);
		// The checkbox preference writes its value to shared preferences under the key
		// CallRecorder.start reads to decide whether to try VOICE_CALL first.
		pref.setChecked(true);
	}
	
	final void showNotSupportedDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(getString(R.string.dont_support));
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		findPreference(getString(R.string.key_enabled)).setOnPreferenceChangeListener(new ServiceToggleListener(this));
		findPreference(getString(R.string.key_records_incoming)).setOnPreferenceChangeListener(new ConfirmToggleListener(this));
	}

	/**
	 * Cuando se crea un progress dialog el id debe ser 0
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.wait_testing));
				progressDialog.setIndeterminate(true);
				// Cancelable, so the user can close it early; the dismiss listener then runs as it
				// does for any other dismissal.
				progressDialog.setCancelable(true);
				progressDialog.setOnDismissListener(new DialogDismissListener(this));
				dialog = progressDialog;
				break;
		}

		// Any id other than 0 returns null.
		return dialog;
	}
}
