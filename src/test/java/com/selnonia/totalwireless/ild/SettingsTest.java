/*
 * Checks that the menu's settings screen loads each checkbox from its own preference key and
 * writes back only that key when tapped, and that its two info buttons show popups with the
 * expected texts. It also checks that the separate default-dialer screen loads and stores its box
 * and that Save returns to the main menu.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.Arrays;

/** The two settings screens and the preferences they keep. */
public class SettingsTest extends Phone {

    @Test
    public void settingsLoadsAndStoresEachBoxUnderItsOwnKeyAndShowsTheInfoPopups() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The preset value must appear in check2 when the screen loads.
        preferences.edit().putBoolean("feedbackEveryTime", true).commit();
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        tap(menu, "Settings");
        Activity settings = next(menu);
        assertTrue(((CheckBox) settings.findViewById(R.id.check2)).isChecked());

        tap(settings, "Feedback every time");
        assertFalse(preferences.getBoolean("feedbackEveryTime", true));
        // defaultDialer stays unwritten until its own box is tapped, so tapping the feedback box
        // has not written the other key.
        assertFalse(preferences.contains("defaultDialer"));
        tap(settings, "Use as default dialer");
        assertTrue(preferences.getBoolean("defaultDialer", false));
        // Toggling the dialer box leaves the feedback value at false.
        assertFalse(preferences.getBoolean("feedbackEveryTime", true));

        // Each info button shows a popup whose text views are read in layout order.
        tap(settings, R.id.infoBtn);
        assertEquals(Arrays.asList(app.getString(R.string.infoTextDefaultDialer), app.getString(R.string.infoTextBySetting)),
                texts(shadowOf(app).getLatestPopupWindow().getContentView()));
        tap(settings, R.id.infoBtnFeedback);
        assertEquals(Arrays.asList(app.getString(R.string.infoTextProvider), app.getString(R.string.infoTextToImprove)),
                texts(shadowOf(app).getLatestPopupWindow().getContentView()));
    }

    @Test
    public void theDefaultDialerSettingStoresItsBoxAndSaveOpensTheMenu() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putBoolean("defaultDialer", true).commit();
        // This screen is opened directly, without going through the menu.
        Activity settings = open(new Intent(app, SettingsActivity.class));
        assertTrue(((CheckBox) settings.findViewById(R.id.togglebutton)).isChecked());
        tap(settings, "Use as default dialer");
        assertFalse(preferences.getBoolean("defaultDialer", true));

        // Save starts the main menu and finishes the settings screen.
        tap(settings, "Save");
        assertEquals(MainMenuActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
