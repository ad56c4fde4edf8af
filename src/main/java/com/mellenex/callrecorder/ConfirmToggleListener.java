/*
 * Guards turning a preference on: switching it off is accepted at once, while switching it on is
 * refused here and starts the activity's recording test instead.
 */
package com.mellenex.callrecorder;

import android.preference.Preference;

class ConfirmToggleListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    ConfirmToggleListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!Boolean.parseBoolean(newValue.toString())) {
            return true;
        }
        activity.startRecordingTest();
        // Returning false leaves the stored value unchanged for now.
        return false;
    }
}
