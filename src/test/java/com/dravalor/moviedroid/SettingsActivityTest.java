/*
 * Opens settings through the drawer's menu item, toggles the statistics checkbox, and checks that
 * both the stored preference and MXTracker's opt-out follow.
 */
package com.dravalor.moviedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.dravalor.android.met.R;
import com.dravalor.android.tracking.MXTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, opened from the drawer's menu: the statistics choice it shows is stored and handed to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void statisticsChoiceIsStored() {
		AppDrawerActivity drawer = Robolectric.setupActivity(AppDrawerActivity.class);
		shadowOf(drawer).clickMenuItem(R.id.menu_action_settings);
		Intent intent = shadowOf(drawer).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		CheckBoxPreference statistics = (CheckBoxPreference) settings.findPreference(PreferenceConstants.KEY_ANALYTICS_ENABLE);
		// Out of the box, statistics are on and the tracker is not opted out.
		assertTrue(statistics.isChecked());
		assertFalse(MXTracker.isOptOut());

		// Position 0 of the preference list is the statistics checkbox; clicking it unchecks it.
		settings.getListView().performItemClick(null, 0, 0);

		assertFalse(statistics.isChecked());
		// The default of true means a false read here can only come from a stored value.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(PreferenceConstants.KEY_ANALYTICS_ENABLE, true));
		assertTrue(MXTracker.isOptOut());
	}
}
