/*
 * Records one call at a time to a 3GP file with AMR-NB audio in the recording folder, holding a
 * partial wake lock while recording. start always stops any earlier recording, then tries audio
 * sources in turn until one prepares and starts. stop releases the recorder and the wake lock and
 * clears the current file name.
 */
package com.mellenex.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;

public class CallRecorder
{
	private static final String TAG = CallRecorder.class.getSimpleName();

	private MediaRecorder recorder;
	private PowerManager.WakeLock wakeLock;
	
	private String currentFileName;

	public void stop()
	{
		if (recorder != null)
		{
			// Cleared before stop() so a throwing stop still leaves the field null, and a repeated
			// stop() does nothing.
			MediaRecorder r = recorder;
			recorder = null;

			try
			{
				r.stop();
			}
			finally
			{
				// Runs even when stop() throws, so the recorder and the wake lock are still freed.
				r.reset();
				r.release();

				// The wake lock is acquired exactly when recorder is set, so it is non-null here.
				wakeLock.release();
				wakeLock = null;
			}
		}

		currentFileName = null;
	}
	
	public void start(Context context, String number, boolean recordingIncoming) throws Exception
	{
		stop();
		currentFileName = null;

		File folder = RecordingUtils.getRecordingFolder(context);
		folder.mkdir();

		Time now = new Time();
		now.setToNow();

		String prefix = recordingIncoming ? "i" : "o";
		String n = number == null ? "" : number.replace('*', '_');

		// The name is two-digit year, month, day, 24-hour hour, minute and second, then "i" for
		// incoming or "o" for outgoing, then the number with '*' turned into '_'; for example
		// "*21#" becomes "_21#".
		currentFileName = now.format("%y%m%d%H%M%S") + prefix + n + ".3gp";
		File file = new File(folder, currentFileName);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean commSourcePref = prefs.getBoolean(context.getString(R.string.key_records_incoming), false);

		int[] audioSources = new int[] {MediaRecorder.AudioSource.VOICE_CALL, MediaRecorder.AudioSource.MIC};
		recorder = null;

		// With the key_records_incoming preference on, VOICE_CALL is tried first and MIC is the
		// fallback; with it off, only MIC at index 1 is tried.
		for (int i = commSourcePref ? 0 : 1; i < audioSources.length && recorder == null; i++)
		{
			int audioSource = audioSources[i];
			MediaRecorder attempt = null;

			try
			{
				attempt = new MediaRecorder();
				attempt.setAudioSource(audioSource);
				attempt.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				attempt.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				attempt.setOutputFile(file.getAbsolutePath());

				attempt.prepare();
				attempt.start();

				recorder = attempt;
			}
			catch (Throwable t)
			{
				Log.e(TAG, "Start", t);

				if (attempt != null)
				{
					try
					{
						attempt.reset();
						attempt.release();
					}
					catch (Throwable t2)
					{
						Log.e(TAG, "reset release", t2);
					}
				}

				try
				{
					// Removes any partial output, so a failed source leaves no file behind.
					file.delete();
				}
				catch (Throwable t3)
				{
					Log.e(TAG, "delete", t3);
				}

				// Only the last source's failure is raised; with the preference off, that is the
				// first and only attempt.
				if (i == audioSources.length - 1)
				{
					throw new Exception(t);
				}
			}
		}

		if (recorder != null)
		{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AllCall");
			wakeLock.acquire();
		}
	}
	
	public String getCurrentFileName()
	{
		return currentFileName;
	}
}
