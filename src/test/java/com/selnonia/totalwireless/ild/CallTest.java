/*
 * Drives a call from start to finish: the dial pad and contact picker hand a number to the call
 * screen (AdditionActivity), which asks the carrier lookup and dials an access number. An
 * outgoing-call broadcast is cancelled and rerouted to the call screen unless the number is one
 * the rules let through. The CallerIDTelephonyListener service follows the call state, opens
 * feedback at the end and rewrites the next outgoing call-log entry before stopping. The call
 * screen reads its number from the static AdditionActivity.outgoingNumber, so every path sets that
 * field before the screen opens.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.widget.ImageView;

import com.selnonia.totalwireless.ild.dialer.AdditionActivity;
import com.selnonia.totalwireless.ild.dialer.CallerIDTelephonyListener;
import com.selnonia.totalwireless.ild.dialer.NuleefIntentReceiver;
import com.selnonia.totalwireless.ild.dialer.constants.CarrierConstants;
import com.selnonia.totalwireless.ild.dialer.utils.ContactUtils;
import com.selnonia.totalwireless.ild.feedback.FeedbackStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.DeviceTablesProvider;
import standin.StandInServer;

/** Dial, place the call, intercept outgoing calls, follow the call, rewrite the call log. */
public class CallTest extends Phone {

    private static final String LONDON = "011442079460018";
    /**
     * Regular expression matched against the tel: scheme-specific part; the bracket allows either
     * access number, ending in 0 or 1.
     */
    private static final String ACCESS = "1888555010[01]";

    @Test
    public void theDialPadAndTheContactPickerHandTheNumberToTheCallScreen() throws Exception {
        Activity menu = open(new Intent(app, MainMenuActivity.class));
        tap(menu, "Make a call");
        Activity dialer = next(menu);
        // OK on the dial pad opens the call screen and leaves the typed digits in the static
        // outgoingNumber.
        dial(dialer, LONDON);
        assertEquals(AdditionActivity.class.getName(), shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LONDON, AdditionActivity.outgoingNumber);

        // A contacts table is registered so the picker's result can point at a real row.
        Robolectric.setupContentProvider(DeviceTablesProvider.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+44 20 7946 0019");
        Uri picked = app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        tap(dialer, R.id.ivAction);
        ShadowActivity.IntentForResult picker = shadowOf(dialer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picked row is returned as the picker's result; the dialer takes its number without
        // spaces, so "+44 20 7946 0019" becomes "+442079460019".
        shadowOf(dialer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(AdditionActivity.class.getName(), shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());
        assertEquals("+442079460019", AdditionActivity.outgoingNumber);
    }

    @Test
    public void theDialerSendsOnOnlyLongInternationalNumbers() throws Exception {
        Activity dialer = open(new Intent(app, DialerActivity.class));
        // An empty entry shows no alert and opens no screen.
        dial(dialer, "");
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(dialer).getNextStartedActivity());
        // "+44" followed by five digits is too short, and a ten-digit domestic number is not
        // international; "+44" followed by six digits, below, is accepted.
        String[] refused = {"+4412345", "3055551234"};
        for (String number : refused) {
            // Comparing with the dialog seen before shows that each refusal raised a new alert,
            // not that an earlier one was read again.
            Dialog before = ShadowAlertDialog.getLatestDialog();
            dial(open(new Intent(app, DialerActivity.class)), number);
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(number, alert != before);
            assertEquals(app.getString(R.string.international_calls_only), shadowOf(alert).getMessage().toString());
        }
        Activity accepted = open(new Intent(app, DialerActivity.class));
        dial(accepted, "+44123456");
        assertEquals(AdditionActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());

        // Under the Mexican locale a Mexican number is refused with the same alert instead of
        // going through the call screen.
        RuntimeEnvironment.setQualifiers("es-rMX");
        Activity inMexico = open(new Intent(app, DialerActivity.class));
        dial(inMexico, "+525512345678");
        assertNull("a Mexican phone calls Mexico directly", shadowOf(inMexico).getNextStartedActivity());
        assertEquals(app.getString(R.string.international_calls_only), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void theCallScreenTellsTheCarrierAndDialsAnAccessNumber() throws Exception {
        // The stored number becomes the lookup's ani, and CALL_PHONE lets the call screen dial.
        PrefUtils.saveToPrefs(app, "", LINE_1);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        int before = StandInServer.received(StandInServer.LOOKUP).size();
        placeCall(LONDON);
        // The count taken before the call is the index of the lookup this call sent: the stored
        // number as ani, the dialed number as dest.
        Map<String, String> lookup = StandInServer.received(StandInServer.LOOKUP).get(before);
        assertEquals(LINE_1, lookup.get("ani"));
        assertEquals(LONDON, lookup.get("dest"));
        assertEquals(CallerIDTelephonyListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With the lookup accepted, only the access number is dialed, with nothing after it.
        assertTrue(call.getData().toString(), call.getData().getSchemeSpecificPart().matches(ACCESS));
    }

    @Test
    public void withoutACarrierOkTheNumberFollowsTheAccessNumberAndWithoutPermissionNothingIsDialed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Without a carrier OK, four commas (dialing pauses) and the destination follow the access
        // number, and the ten-digit 4165551234 is sent as 14165551234.
        placeCall("4165551234");
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart().matches(ACCESS + ",,,,14165551234"));

        // Offline, no lookup is sent, yet the same pause-and-destination form is dialed.
        wifi(false);
        int before = StandInServer.received(StandInServer.LOOKUP).size();
        placeCall(LONDON);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart().matches(ACCESS + ",,,," + LONDON));
        assertEquals("offline: no lookup", before, StandInServer.received(StandInServer.LOOKUP).size());

        // Started services are cleared first, so an older listener start cannot satisfy the check
        // that none was started without CALL_PHONE.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app).clearStartedServices();
        AdditionActivity.outgoingNumber = LONDON;
        Activity call = open(new Intent(app, AdditionActivity.class));
        // Without the permission, the call screen asks for it, stays open and starts no listener.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("Permissions needed", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertFalse(call.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anOutgoingInternationalDialIsCancelledAndOpensTheCallScreen() throws Exception {
        // A null result means a receiver aborted the broadcast, cancelling the call; the number is
        // reopened in the call screen.
        assertNull(outgoingCall(LONDON, null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AdditionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LONDON, AdditionActivity.outgoingNumber);
    }

    @Test
    public void accessFeedbackGoogleVoiceShortAndOnceAllowedNumbersGoThrough() throws Exception {
        String[] through = {"18885550100,,,," + LONDON, "18885550199", "+4412345"};
        for (String number : through) {
            assertEquals(number, outgoingCall(number, null));
        }
        // A call sent with the Google Voice gateway extra also passes; none of these calls opens
        // the call screen.
        assertEquals(LONDON, outgoingCall(LONDON, CarrierConstants.GATEWAY_PROVIDER_GVOICE));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A previous number with an expiry a minute ahead is let through once; the same dial
        // straight after is cancelled again.
        NuleefIntentReceiver.prevCallNumber = LONDON;
        NuleefIntentReceiver.prevExpirationDate = new Time();
        NuleefIntentReceiver.prevExpirationDate.set(System.currentTimeMillis() + 60_000);
        assertEquals(LONDON, outgoingCall(LONDON, null));
        assertNull("only once", outgoingCall(LONDON, null));

        // Under the Mexican locale a Mexican number is not intercepted.
        RuntimeEnvironment.setQualifiers("es-rMX");
        assertEquals("a Mexican phone calls Mexico directly", "+525512345678", outgoingCall("+525512345678", null));
    }

    @Test
    public void theListenerShowsTheLogoOnOffHookAndAfterTheCallOpensFeedbackAndStops() throws Exception {
        // feedbackEveryTime is set so that this call's end is expected to open FeedbackStart.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("feedbackEveryTime", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        placeCall(LONDON);
        // The ACTION_CALL intent is taken off the queue, so the next started activity checked
        // below is the feedback screen.
        shadowOf(app).getNextStartedActivity();
        Intent service = shadowOf(app).getNextStartedService();
        // The service is created from the very intent the call screen started, so it is following
        // the call state when the state changes below.
        Robolectric.buildService(CallerIDTelephonyListener.class, service).create();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);

        // Off hook, the listener shows a toast whose view is the features_logo image.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ImageView logo = (ImageView) ShadowToast.getLatestToast().getView();
        assertEquals(R.drawable.features_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Back to idle, the listener opens FeedbackStart and stops its own service; both are
        // awaited rather than checked at once.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(FeedbackStart.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A one-element array lets the lambda pass the stopped intent out.
        Intent[] stopped = {null};
        waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(service, stopped[0]);
    }

    @Test
    public void theNextOutgoingCallLogEntryGetsTheDialedNumber() throws Exception {
        // A call-log table is registered so that entries can be inserted and read back.
        Robolectric.setupContentProvider(DeviceTablesProvider.class, CallLog.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        placeCall(LONDON);
        Intent service = shadowOf(app).getNextStartedService();

        // Incoming and missed entries keep their numbers, and the service keeps running after
        // them.
        Uri incoming = logCall("13055550111", CallLog.Calls.INCOMING_TYPE);
        Uri missed = logCall("13055550112", CallLog.Calls.MISSED_TYPE);
        assertEquals("13055550111", loggedNumber(incoming));
        assertEquals("13055550112", loggedNumber(missed));
        assertNull(shadowOf(app).getNextStoppedService());

        // The first outgoing entry, logged with the access number, is rewritten to the dialed
        // number with no cached name, and the service then stops.
        Uri outgoing = logCall("18885550100", CallLog.Calls.OUTGOING_TYPE);
        assertEquals(LONDON, loggedNumber(outgoing));
        assertNull("no placeholder name", logged(outgoing, CallLog.Calls.CACHED_NAME));
        assertEquals(service, shadowOf(app).getNextStoppedService());
        // Once the service has stopped, a later outgoing entry keeps the number it was logged
        // with.
        Uri later = logCall("18885550101", CallLog.Calls.OUTGOING_TYPE);
        assertEquals("unregistered", "18885550101", loggedNumber(later));
    }

    @Test
    public void interceptAndAccessNumberRules() {
        CarrierConstants carrier = CarrierConstants.get(app);
        // Intercepted: 011 and + international forms, +1 or plain ten-digit numbers with area code
        // 416, and even "12".
        String[] intercepted = {LONDON, "+442079460018", "+14165551234", "4165551234", "12"};
        for (String number : intercepted) {
            assertTrue(number, ContactUtils.interceptOrNotSelnonia(number, carrier));
        }
        // Left alone: area codes 305 and 787 in plain, +1 and dashed forms.
        String[] left = {"3055551234", "+13055551234", "+17875551234", "305-555-1234"};
        for (String number : left) {
            assertFalse(number, ContactUtils.interceptOrNotSelnonia(number, carrier));
        }
        // interceptOrNotMX takes London but leaves "12" and Mexican numbers, whether in + form or
        // 01152 form with spaces.
        assertTrue(ContactUtils.interceptOrNotMX(LONDON, carrier));
        for (String number : new String[]{"12", "+525512345678", "01152 55 1234 5678"}) {
            assertFalse(number, ContactUtils.interceptOrNotMX(number, carrier));
        }

        // The access number counts as a prefix, even with pauses and digits after it.
        assertTrue(carrier.startsWithAccessNumber("18885550101,,,,1"));
        assertFalse(carrier.startsWithAccessNumber("13055550123"));
        assertTrue(carrier.startsWithMexicoAccessNumber("018005550100"));
        // The default access number is either of the pair; under the Mexican locale it is
        // 018005550100.
        assertTrue(carrier.getNewCarrierAccessNumber(app).matches(ACCESS));
        RuntimeEnvironment.setQualifiers("es-rMX");
        assertEquals("018005550100", carrier.getNewCarrierAccessNumber(app));
    }

    /** Types the number on the dial pad and presses its OK. */
    private static void dial(Activity dialer, String number) {
        // One tap per character, so each character must be a key label on the pad, "+" included.
        for (char key : number.toCharArray()) {
            tap(dialer, String.valueOf(key));
        }
        tap(dialer, "OK");
    }

    /** Opens the call screen for the number, as the dialer does, and waits for it to place the call. */
    private static void placeCall(String number) throws Exception {
        // Set before opening, because the call screen reads this static field.
        AdditionActivity.outgoingNumber = number;
        Activity call = open(new Intent(RuntimeEnvironment.getApplication(), AdditionActivity.class));
        // The screen finishes once it has placed the call or given up, so the wait ends when it is
        // finishing.
        waitFor(call::isFinishing);
        assertTrue(call.isFinishing());
    }

    /**
     * Sends the phone's ordered outgoing-call broadcast; returns the number the call goes on with,
     * or null when a receiver aborted it (Robolectric then skips the final receiver).
     */
    private String outgoingCall(String number, String gateway) {
        Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        if (gateway != null) {
            dial.putExtra(CarrierConstants.GATEWAY_PROVIDER_PKG, gateway);
        }
        // A one-element array lets the anonymous final receiver pass its result out.
        String[] result = {null};
        // The result data starts as the dialed number and may be rewritten by the receivers; the
        // final receiver reads whatever is left.
        app.sendOrderedBroadcast(dial, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // The broadcast is delivered only while queued work runs, so result[0] is read after that.
        idle();
        return result[0];
    }

    private Uri logCall(String number, int type) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        Uri row = app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // Queued work is run so that an observer of the call log can rewrite the row before it is
        // read back.
        idle();
        return row;
    }

    private String loggedNumber(Uri row) {
        return logged(row, CallLog.Calls.NUMBER);
    }

    private String logged(Uri row, String column) {
        try (Cursor cursor = app.getContentResolver().query(row, new String[]{column}, null, null, null)) {
            // The row URI selects a single row, so the first row is the entry.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
