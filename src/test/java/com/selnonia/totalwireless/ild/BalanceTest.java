/*
 * Checks what the main menu's two balance labels show for the stored number, then drives
 * BalanceObject's reply parsing and HttpConn's request helpers directly. The menu() helper builds
 * MainMenuActivity one step at a time, so it can read the plan label after create and again once
 * the reply has landed. Request counts taken before a call also serve as the index of the request
 * that call sends.
 */
package com.selnonia.totalwireless.ild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.selnonia.totalwireless.ild.dialer.web.HttpConn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import standin.StandInServer;

/** The balance on the main menu, and the parsing and request rules it rests on. */
public class BalanceTest extends Phone {

    private static final String BALANCE_URL = "https://www.balance-service.example/app/service.php?method=checkbalance&ani=";

    @Test
    public void theMenuShowsConnectingThenThePlanAndBalanceOfTheStoredNumber() throws Exception {
        // The number saved under this key is the one the menu asks about, as the 13055550999 case
        // below shows.
        PrefUtils.saveToPrefs(app, "", LINE_1);
        String[] shown = menu();
        assertEquals("Connecting...", shown[0]);
        assertEquals("Telcel $40 ILD:", shown[1]);
        assertEquals("12.50 credits", shown[2]);
    }

    @Test
    public void anUnknownNumberAnErrorReplyAndNoInternetShowAsTheCodeSays() throws Exception {
        // A number with no account is named in the plan label.
        PrefUtils.saveToPrefs(app, "", "13055550999");
        assertEquals("No Account for 13055550999", menu()[1]);

        newPhone();
        // An empty number gets an error reply, shown as No account found with an empty balance
        // label.
        PrefUtils.saveToPrefs(app, "", "");
        String[] error = menu();
        assertEquals("No account found", error[1]);
        assertEquals("", error[2]);

        newPhone();
        // With the internet off, the first label already shows the offline message, so menu()
        // stops waiting at once.
        wifi(false);
        assertEquals("Can't connect to internet", menu()[0]);
    }

    @Test
    public void setBalanceParsesKeyValueLinesAndTellsErrorsApart() {
        // Replies are fed straight to setBalance here instead of coming from a request.
        wifi(false);
        BalanceObject balance = BalanceObject.getInstance(app);
        // Each line is key=value: Plan sets the plan, Remaining_to_Mexico_Minutes the minutes, and
        // G10Card_Balance the balance with " credits" appended, so 5.00 becomes "5.00 credits".
        balance.setBalance("Plan=Gold\nRemaining_to_Mexico_Minutes=90\nG10Card_Balance=5.00");
        assertEquals("Gold", balance.getPlan());
        assertEquals("90", balance.getMinutes());
        assertEquals("5.00 credits", balance.getBalance());

        // Unknown keys are ignored, and a key missing from a reply leaves its earlier value, so
        // minutes stays 90.
        balance.setBalance("Plan=Silver\nNote=x\nOther=y");
        assertEquals("absent keys keep their values", "90", balance.getMinutes());
        assertEquals("Silver", balance.getPlan());

        // Even two well-formed lines count as no account: the plan becomes No account found and
        // the balance is blanked.
        balance.setBalance("Plan=Gold\nG10Card_Balance=5.00");
        assertEquals("fewer than three lines", "No account found", balance.getPlan());
        assertEquals("", balance.getBalance());

        balance.setBalance("No Account");
        assertEquals("No account found", balance.getPlan());
        // After a No Account reply, getBalanceString(null) gives that text as it is; after an
        // ERROR: reply, it gives an empty string.
        wifi(true);
        assertEquals("No Account", BalanceObject.getInstance(app).getBalanceString(null));
        balance.setBalance("ERROR: no ani given");
        assertEquals("", balance.getBalanceString(null));
    }

    @Test
    public void requestsEncodeTheirValuesAndAnswerWithoutThrowing() throws Exception {
        String lookup = app.getString(R.string.url);
        int before = StandInServer.received(StandInServer.LOOKUP).size();
        // A null ani returns an empty string without sending anything, as the unchanged request
        // count shows.
        assertEquals("", HttpConn.httpSearch(lookup, "ani", null, "dest", "011 44"));
        assertEquals(before, StandInServer.received(StandInServer.LOOKUP).size());

        // The server receives "+", the space and "&" exactly as given, so the values were encoded
        // into the query; its reply here is OK.
        assertEquals("OK", HttpConn.httpSearch(lookup, "ani", "+1 305&x", "dest", "011 44"));
        Map<String, String> sent = StandInServer.received(StandInServer.LOOKUP).get(before);
        assertEquals("+1 305&x", sent.get("ani"));
        assertEquals("011 44", sent.get("dest"));

        // A null number is answered with a settings prompt and no request.
        assertEquals("Please set your phone number in settings", HttpConn.balanceRequest(BALANCE_URL, null));
        assertEquals("Plan=$10 Global\nRemaining_to_Mexico_Minutes=0\nG10Card_Balance=10.00",
                HttpConn.balanceRequest(BALANCE_URL, "13055550124"));
        // An unreachable host gives an empty string instead of an exception.
        assertEquals("unreachable", "", HttpConn.balanceRequest("https://unreachable.invalid/?ani=", LINE_1));
        // With null arguments this request helper returns null rather than throwing.
        assertNull(HttpConn.feedbackRequestAfterCall(BALANCE_URL, "&c=", "&a=", "x", null, null, true, LINE_1));
    }

    /** The menu's two balance labels: the first before the reply, then both after it. */
    private String[] menu() throws InterruptedException {
        // After create() alone, the plan label already holds its first text: Connecting..., or the
        // offline message.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, new Intent(app, MainMenuActivity.class)).create();
        TextView plan = controller.get().findViewById(R.id.balanceTV);
        TextView balance = controller.get().findViewById(R.id.balanceTV2);
        String before = plan.getText().toString();
        // Start, resume and visible let the balance request run; the wait ends once the label has
        // left Connecting...
        controller.start().resume().visible();
        waitFor(() -> !plan.getText().toString().equals("Connecting..."));
        return new String[]{before, plan.getText().toString(), balance.getText().toString()};
    }
}
