/*
 * Receives the outgoing-call broadcast and passes its EXTRA_PHONE_NUMBER to
 * RecordingUtils.startRecordingIfEnabled, which starts nothing while recording is switched off.
 */
package com.mellenex.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the dialled number of an outgoing call to the service, which records it on off-hook.
 */
public class OutgoingCallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		RecordingUtils.startRecordingIfEnabled(context, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
	}
}
