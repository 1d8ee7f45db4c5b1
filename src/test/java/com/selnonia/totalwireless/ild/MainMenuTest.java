/*
 * Checks where each main-menu item leads: screens of the app, two web pages, a share chooser and
 * the share cover's Email and SMS senders. The share test first registers fake apps that accept
 * plain-text sends, then reads every target out of the chooser. Each check opens a fresh menu,
 * because the cover hides itself after one use.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The main menu's routes and its share cover. */
public class MainMenuTest extends Phone {

    @Test
    public void eachItemOpensItsScreenOrPage() throws Exception {
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        // Pairs of a row label and the activity class its tap must start.
        String[][] routes = {
                {"Make a call", DialerActivity.class.getName()},
                {"How it works", FeaturesActivity.class.getName()},
                {"Ask us", AskActivity.class.getName()},
                {"Settings", MainMenuSettingsActivity.class.getName()}};
        for (String[] route : routes) {
            // getNextStartedActivity takes the intent off the queue, so each assertion sees only
            // the intent from this loop's tap.
            tap(menu, route[0]);
            assertEquals(route[1], shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Feedback and the privacy policy open web addresses rather than screens, so only the
        // intent's data is compared.
        tap(menu, "Feedback");
        assertEquals(Uri.parse("http://support.carrier.example/?showBot=tru&1"), shadowOf(menu).getNextStartedActivity().getData());
        tap(menu, "Privacy policy");
        assertEquals(Uri.parse("https://www.carrier.example/privacypolicy"), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void shareOffersOnlyTheMatchingSendersWithTheirTexts() throws Exception {
        // Four apps that each take ACTION_SEND of text/plain. The notes app is the one the menu
        // must leave out, even though it could receive the share.
        for (String sender : new String[]{"com.android.email", "com.example.notes", "com.twitter.android", "com.facebook.katana"}) {
            ComponentName activity = new ComponentName(sender, sender + ".Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        tap(menu, "Share");
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Map<String, Intent> offered = new HashMap<>();
        // The chooser holds one target in EXTRA_INTENT and the rest in EXTRA_INITIAL_INTENTS, so
        // the two are merged before being keyed by package.
        List<Parcelable> all = new ArrayList<>(Arrays.asList(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)));
        all.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable target : all) {
            offered.put(((Intent) target).getComponent().getPackageName(), (Intent) target);
        }
        // Exactly three packages are offered. A package that is missing or extra fails here,
        // before any per-app text is checked.
        assertEquals(new HashSet<>(Arrays.asList("com.android.email", "com.twitter.android", "com.facebook.katana")), offered.keySet());
        assertEquals("Example Mobile", offered.get("com.android.email").getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(offered.get("com.twitter.android").getStringExtra(Intent.EXTRA_TEXT).startsWith("I just downloaded"));
        assertEquals("https://www.facebook.com/ExampleMobile", offered.get("com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theShareCoverSendsByEmailOrSmsAndBackClosesItFirst() throws Exception {
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        View cover = menu.findViewById(R.id.share_cover);
        // The cover is visible when the menu opens, which is why tap can find its Email label.
        tap(menu, "Email");
        // The email send is wrapped in a chooser, so its ACTION_SEND intent is read from
        // EXTRA_INTENT.
        Intent email = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(app.getString(R.string.shareEmailBody), email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, cover.getVisibility());

        Activity second = open(new Intent(app, MainMenuActivity.class));
        tap(second, "SMS");
        // SMS starts its intent directly, with no chooser around it.
        Intent sms = shadowOf(second).getNextStartedActivity();
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals(app.getString(R.string.shareSmsBody), sms.getStringExtra("sms_body"));
        assertEquals(View.GONE, second.findViewById(R.id.share_cover).getVisibility());

        Activity again = open(new Intent(app, MainMenuActivity.class));
        // The first back press only hides the cover; the second finishes the activity.
        again.onBackPressed();
        assertEquals(View.GONE, again.findViewById(R.id.share_cover).getVisibility());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
