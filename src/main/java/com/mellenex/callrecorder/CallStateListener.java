/*
 * Turns call-state changes into recorder actions on the shared service. Ringing stores the
 * caller's number and marks the call incoming. Off-hook starts recording with whatever number and
 * direction the service holds, and idle stops the recording. All state sits in the service's
 * phoneNumber and incoming fields, so a call is recorded as incoming only if a ringing callback
 * came before its off-hook.
 */
package com.mellenex.callrecorder;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

class CallStateListener extends PhoneStateListener {
    final MyService service;

    CallStateListener(MyService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Ringing only notes the caller; recording begins at off-hook.
                service.phoneNumber = incomingNumber;
                service.incoming = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                try {
                    service.callRecorder.start(service, service.phoneNumber, service.incoming);
                } catch (Throwable t) {
                    // A start failure is logged, and a toast appears only when the recorder
                    // already reports a file name, so the listener keeps working.
                    Log.e(MyService.TAG, "CALL_STATE_OFFHOOK", t);
                    final String recordingFile = service.callRecorder.getCurrentFileName();
                    if (recordingFile != null) {
                        Toast.makeText(service, "Can't start to record file " + recordingFile, Toast.LENGTH_LONG).show();
                    }
                }
                // Cleared after every start attempt, success or failure, so the next call cannot
                // reuse this number or direction.
                service.phoneNumber = null;
                service.incoming = false;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                try {
                    service.callRecorder.stop();
                } catch (Throwable t) {
                    Log.e(MyService.TAG, "CALL_STATE_IDLE", t);
                    Toast.makeText(service, "Can't stop recording", Toast.LENGTH_LONG).show();
                }
                service.incoming = false;
                break;
        }
    }
}
