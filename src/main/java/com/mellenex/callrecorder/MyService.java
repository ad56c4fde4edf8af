/*
 * Registers a call-state listener with the telephony service on create and unregisters it on
 * destroy; start commands only store the "phoneNumber" extra. The recorder, number and incoming
 * flag are package-visible fields beside the listener built from this service.
 */
package com.mellenex.callrecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MyService extends Service
{
	static final String TAG = MyService.class.getSimpleName();
	
	String phoneNumber;

	private PhoneStateListener phoneListener = new CallStateListener(this);

	CallRecorder callRecorder = new CallRecorder();

	boolean incoming = false;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	public void onDestroy()
	{
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY lets the system restart the service with a null intent, which sets the
		// number to null here.
		phoneNumber = (intent == null) ? null : intent.getStringExtra("phoneNumber");

		return START_STICKY;
	}
}
