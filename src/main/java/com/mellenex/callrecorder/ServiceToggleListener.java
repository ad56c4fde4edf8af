/*
 * Starts or stops the recording service when the enable preference is switched, then accepts the
 * change.
 */
package com.mellenex.callrecorder;

import android.content.Intent;
import android.preference.Preference;

class ServiceToggleListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    ServiceToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        Intent recordServiceIntent = new Intent(activity, MyService.class);
        // newValue goes through toString, so anything but the string "true" (in any letter case)
        // counts as off.
        if (Boolean.parseBoolean(newValue.toString())) { // enable?
            activity.startService(recordServiceIntent);
        } else {
            activity.stopService(recordServiceIntent);
        }
        return true;
    }
}
