/*
 * Drives the launcher activity through its permission prompt. With Allow, it checks that the
 * line-1 number is stored and that the splash waits 700 ms before it starts the intro, or the main
 * menu once firstTime is false. With Deny, it checks that a dialog appears whose positive button
 * closes the splash and whose negative button opens the app's system details page.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash asks for the phone permissions, then opens the intro or the main menu. */
public class MainActivityTest extends Phone {

    @Test
    public void allowStoresTheNumberAndOpensTheIntroOnTheFirstRunThenTheMenu() throws Exception {
        Activity splash = launch();
        assertTrue(answerPrompt(splash, true));
        assertEquals(LINE_1, PrefUtils.getFromPrefs(app, "", null));
        // At 699 ms the splash is still open and one more millisecond starts the next screen, so
        // the delay is exactly 700 ms.
        idleFor(699);
        assertFalse(splash.isFinishing());
        idleFor(1);
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Marking firstTime as false sends the next launch past the intro.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTime", false).commit();
        Activity again = launch();
        // The grant from the first run stays with the app, so the second launch asks nothing and
        // answerPrompt returns false.
        assertFalse("granted already: no prompt", answerPrompt(again, true));
        idleFor(700);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denyShowsThePermissionsDialog() throws Exception {
        Activity splash = launch();
        answerPrompt(splash, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Permissions needed", shadowOf(dialog).getTitle().toString());
        // The positive button closes the splash without storing the number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertEquals(null, PrefUtils.getFromPrefs(app, "", null));

        Activity second = launch();
        answerPrompt(second, false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent details = shadowOf(second).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), details.getData());
        assertTrue(second.isFinishing());
    }
}
