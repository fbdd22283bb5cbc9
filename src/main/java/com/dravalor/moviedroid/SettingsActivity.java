/*
 * Shows the preference screen from the XML resource and passes changes of the usage-statistics
 * switch to the tracker at once, so they take effect without a restart. Like the other screens, it
 * reports its start and stop to the tracker.
 */
package com.dravalor.moviedroid;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dravalor.android.met.R;
import com.dravalor.android.tracking.MXTracker;

/**
 * The preferences a user sets: the opt-in to anonymous usage statistics, stored under
 * {@link PreferenceConstants#KEY_ANALYTICS_ENABLE} and handed to the tracker when changed.
 */
public class SettingsActivity extends PreferenceActivity
{

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null for a key missing from the XML, so preferences.xml must
        // declare this key.
        findPreference(PreferenceConstants.KEY_ANALYTICS_ENABLE).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The preference says "enabled", the tracker takes the opt-out.
                MXTracker.setOptOut(!(Boolean) newValue);
                // Returning true lets the preference store the new value.
                return true;
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MXTracker.trackActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MXTracker.trackActivityStop(this);
    }
}
