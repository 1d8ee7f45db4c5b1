/*
 * Fetches an account balance in the background and parses it into plan, minutes and balance
 * fields, kept in one shared instance. getInstance refreshes the connectivity flag. When the
 * device is online, no request is running and no result is ready, it starts an AsyncTask that
 * calls HttpConn.balanceRequest; onPostExecute passes the reply to setBalance. Callers read a
 * status text through getBalanceString. While no result is ready, that call stores a
 * BalanceDelegate, which setBalance notifies once and then drops. startRequest(Context) clears
 * isReady so that a new fetch can start.
 */
package com.selnonia.totalwireless.ild;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnonia.totalwireless.ild.dialer.utils.InternetConnection;
import com.selnonia.totalwireless.ild.dialer.web.HttpConn;

import java.util.HashMap;

public class BalanceObject {

    /**
     * Created eagerly, so every caller shares the same flags and parsed fields.
     */
    private static final BalanceObject instance = new BalanceObject();

    /**
     * Recomputed on every getInstance call, so getBalanceString reflects the connectivity seen at
     * the latest getInstance.
     */
    private boolean isConnected;
    /**
     * isReady is true once a reply has been parsed. isMakingRequest is true from the start of a
     * fetch until its reply or null result arrives.
     */
    private boolean isReady;
    private boolean isMakingRequest;

    /**
     * Holds at most one listener, cleared after it is notified.
     */
    private BalanceDelegate delegate;

    private String plan = "";
    private String minutes = "";
    private String balance = "";


    public String getPlan() {
        return plan;
    }


    /**
     * Maps a raw plan name to its display text. An unknown or empty plan gets the fallback text.
     * For example, the "No account found" that setBalance writes on errors is not a key, so it
     * also returns the fallback.
     */
    public String generateCorrectPlan() {
        HashMap<String, String> plans = new HashMap<>();

        plans.put("$10 Global", "Tarjeta $10 Global");
        plans.put("Telcel $60 Plus ILD", "Plan Plus Ilimitado de $60");
        plans.put("Telcel $50 ILD", "Plan Ilimitado Internacional de $50");
        plans.put("Telcel $40 ILD", "Plan Ilimitado Internacional de $40");
        plans.put("Telcel $29 ILD", "Plan B\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdsico Internacional de $29");
        plans.put("No encontramos tu cuenta", "No encontramos tu cuenta");

        String res = plans.get(plan);
        if (res != null) return res;
        return "No encontramos tu cuenta";
    }
    public String getMinutes() {
        return minutes;
    }
    public String getBalance() {
        return balance;
    }

    /**
     * Reply text shown by getBalanceString once ready. It starts as the connecting text before any
     * reply arrives.
     */
    private String balanceString = "Connecting...";

    /**
     * Only sets the flag and does not start a fetch. getInstance calls it right after launching
     * the AsyncTask.
     */
    public void startRequest() {
        isMakingRequest = true;
    }

    /**
     * Handles three reply shapes: a text containing ERROR, a text containing "No Account", and
     * newline-separated key=value lines.
     */
    public void setBalance(String balance) {
        Log.d("position", "pos: " + balance.indexOf('\n'));
        balanceString = balance;
        if (balanceString.contains("ERROR")) {
            plan = "No account found";
            minutes = "";
            this.balance = "";
            // The ERROR case and a parsed reply clear balanceString, so getBalanceString then
            // returns an empty string and the screen shows the plan and balance.
            balanceString = "";
        } else if (balanceString.contains("No Account")) {
            // Unlike the ERROR branch, this branch and the short-reply branch leave the raw reply
            // in balanceString, so getBalanceString returns that text.
            plan = "No account found";
            minutes = "";
            this.balance = "";
            Log.d("324", "Not Found <<<<<<<");
        } else {
            String lines[] = balanceString.split("\n");
            // A reply with fewer than three lines is treated as no account found.
            if ( lines.length < 3) {
                plan = "No account found";

                minutes = "";
                this.balance = "";
            } else {
                // For example, "Plan=X\nRemaining_to_Mexico_Minutes=120\nG10Card_Balance=5" gives
                // plan "X", minutes "120" and balance "5 credits". Lines matching no key are
                // ignored, and a key that is absent leaves that field's earlier value.
                for (String s : lines) {
                    Log.d("324", s);

                    if (s.contains("Plan=")) {
                        plan = s.replaceAll("Plan=", "");
                    } else if (s.contains("Remaining_to_Mexico_Minutes=")) {
                        minutes = s.replaceAll("Remaining_to_Mexico_Minutes=", "");
                        Log.d("minutes", minutes + " ");
                    } else if (s.contains("G10Card_Balance=")) {
                        this.balance = s.replaceAll("G10Card_Balance=", "");
                        this.balance += " credits";
                        Log.d("balance", this.balance + " ");
                    }
                }
                balanceString = "";
            }
        }

        // The flags are set before the delegate is notified, so a callback that calls
        // getBalanceString gets the result rather than the connecting text.
        isMakingRequest = false;
        isReady = true;

        // The delegate is dropped after one call, so a caller must register again through
        // getBalanceString to hear about the next reply.
        if (delegate != null) {
            delegate.newBalanceReceived();
            delegate = null;
        }
    }

    /**
     * The first getInstance may itself start a fetch before isReady is cleared. The second call
     * then starts one if none is running and the device is connected.
     */
    public static void startRequest(Context context) {
        getInstance(context).isReady = false;
        getInstance(context);
    }


    public static BalanceObject getInstance(final Context context) {
        instance.isConnected = InternetConnection.haveNetworkConnection(context);
        // While a fetch is in flight, callers get the instance back without a second request.
        if (instance.isMakingRequest) return instance;
        if (instance.isConnected && (!instance.isMakingRequest) && (!instance.isReady)) {
            new AsyncTask<Void, Void, String>() {
                protected String doInBackground(Void... params) {
                    String url = "https://www.balance-service.example/app/service.php?method=checkbalance&ani=";
                    String uniqueIdentifier = PrefUtils.getFromPrefs(context.getApplicationContext(), "", "");

                    return HttpConn.balanceRequest(url, uniqueIdentifier);
                }

                protected void onPostExecute(String result) {
                    // A null result skips setBalance but ends the request, so the next getInstance
                    // fetches again.
                    if (result != null) {

                        instance.setBalance(result);
                    } else {
                        instance.isMakingRequest = false;
                    }
                }
            }.execute();
            // When getInstance runs on the main thread, this flag is set before onPostExecute can
            // run there and clear it.
            instance.startRequest();
        }



        return instance;
    }


    /**
     * Any earlier delegate is discarded first, so only the latest caller is kept, and only while
     * no result is ready. When offline, this returns the offline text even if an earlier result is
     * ready.
     */
    public String getBalanceString(BalanceDelegate delegate) {
        this.delegate = null;
        if (!isConnected) {
            return "Can't connect to internet";
        } else if (!isReady) {
            this.delegate = delegate;
            return "Connecting...";
        } else {
            return balanceString;
        }
    }
}
