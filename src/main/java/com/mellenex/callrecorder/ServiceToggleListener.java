package com.mellenex.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

class ServiceToggleListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    ServiceToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        Context context = activity;
        Intent recordServiceIntent = new Intent(activity, MyService.class);
        // Starts or stops the service right away. Returning true lets the preference store the new
        // value.
        if (Boolean.parseBoolean(newValue.toString())) { // enable?
            context.startService(recordServiceIntent);
        } else {
            context.stopService(recordServiceIntent);
        }
        return true;
    }
}
