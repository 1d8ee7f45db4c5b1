/*
 * Shows a spinning wait screen while it sends the pending outgoing number to the carrier's web
 * endpoint, then places the call through the carrier access number and closes. The number arrives
 * in the static outgoingNumber field, which is set before this screen opens. When the HTTP reply
 * comes back, the screen starts the CallerIDTelephonyListener service, registers a
 * CallLogContentObserver and then dials. The static svc and staticContext fields are shared with
 * stopMyService, which other classes call to stop that service; a non-null svc means a listener
 * started here is still running.
 */
package com.selnonia.totalwireless.ild.dialer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selnonia.totalwireless.ild.BaseActivity;
import com.selnonia.totalwireless.ild.PrefUtils;
import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.debug.FileLogger;
import com.selnonia.totalwireless.ild.dialer.constants.CarrierConstants;
import com.selnonia.totalwireless.ild.dialer.utils.InternetConnection;
import com.selnonia.totalwireless.ild.dialer.web.HttpConn;

public class AdditionActivity extends BaseActivity {

    /**
     * Number to dial. Other classes write it before this screen starts, and the listener and call
     * log observer read it after the call is placed.
     */
    public static String outgoingNumber = "";
    /**
     * Set true when the receiver opens this screen, and false once the call is placed or a
     * listener reaches the off-hook state.
     */
    public static boolean showUI = false;
    private static Context staticContext;
    private static Intent svc;
    private static String LOG_TAG = AdditionActivity.class.getName();


    protected void onResume() {

        super.onResume();
        Log.d("resume","onResume");

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("resume","onCreate");
        setContentView(R.layout.activity_addition);

        ImageView waitingImg = (ImageView)findViewById(R.id.waiting);
        Animation waitingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        waitingImg.startAnimation(waitingAnimation);

        staticContext = this;
        makeACallWithShutdownActivity();
    }

    private void makeACallWithShutdownActivity() {
        Log.d("resume","makeACallWithShutdownActivity");
        // A 10-digit number that does not begin with "+" or "011" gets a leading 1; for example
        // "2125550100" becomes "12125550100", while "+44..." or "011..." numbers stay as they are.
        if (outgoingNumber.length() == 10 && (outgoingNumber.indexOf("+") != 0) && (outgoingNumber.indexOf("011") != 0))
            outgoingNumber = "1" + outgoingNumber;

        String aniKey = this.getString(R.string.url_ani);
        String destinationKey = this.getString(R.string.url_dest);

        // Runs the request off the main thread. params[0] is the carrier URL passed to execute
        // below, and onPostExecute gets the reply back on the main thread.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                Log.d("resume","doInBackground start");
                // Wait for a previous listener service to finish, forcing it to stop near the end
                int count = 0;
                // Waits at most 20 passes of 100 ms (2 s) for svc to become null. On the 18th pass
                // (about 1.8 s) it calls stopMyService itself, which clears svc and ends the loop.
                while (svc != null && count < 20) {
                    if (++count == 18) {
                        stopMyService();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                FileLogger.appendLog(getApplicationContext(), "AsyncTask", "doInBackground");
                if (InternetConnection.haveNetworkConnection(staticContext)) {
                    String ani = PrefUtils.getFromPrefs(getApplicationContext(), "", "");
                    String stringResponse = HttpConn.httpSearch(params[0], aniKey, ani, destinationKey, outgoingNumber);
                    FileLogger.appendLog(getApplicationContext(), "AsyncTask", stringResponse);
                    return stringResponse;
                }
                // onPostExecute treats this like any other reply that is not "OK", so the number
                // is appended to the dial string.
                return "No internet";
            }

            protected void onPostExecute(String result) {
                // Without CALL_PHONE the call can't be placed, so only the permission dialog
                // appears; no service starts and the screen stays open.
                int hasCallPermission = ActivityCompat.checkSelfPermission(AdditionActivity.this, Manifest.permission.CALL_PHONE);
                if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                    displayPermissionsDialog();
                } else {
                    FileLogger.appendLog(getApplicationContext(), "onPostExecute", result);
                    // The service and the observer are started before dialing so that they catch
                    // the off-hook state and the new call log row.
                    svc = new Intent(AdditionActivity.this, CallerIDTelephonyListener.class);
                    staticContext.startService(svc);
                    getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogContentObserver(new Handler(), getApplicationContext()));
                    // On "OK" only the access number is dialed. Otherwise the access number is
                    // followed by four commas (dial pauses) and the number, e.g.
                    // "<access>,,,,12125550100".
                    if (result.equals("OK")) {
                        staticContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CarrierConstants.get(AdditionActivity.this).getNewCarrierAccessNumber(AdditionActivity.this))));
                    } else {
                        staticContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CarrierConstants.get(AdditionActivity.this).getNewCarrierAccessNumber(AdditionActivity.this) + ",,,," + outgoingNumber)));
                    }
                    shutdown();
                    showUI = false;
                }
            }
        };
        String carrier = CarrierConstants.get(this).carrierHttpURL();
        task.execute(carrier);
    }

    private void shutdown() {
        this.finish();
        // stopMyService still needs a context after this screen is gone; the application's
        // doesn't keep the finished screen in memory.
        staticContext = getApplicationContext();
    }


    /**
     * Stops the service once per start, because svc is cleared afterwards. It is called from the
     * background wait loop, the call log observer and the listener's thread, and uses
     * staticContext, which still works after the screen is finished.
     */
    public static void stopMyService() {
        if (svc != null) {
            staticContext.stopService(svc);
            svc = null;
        }
    }
}
