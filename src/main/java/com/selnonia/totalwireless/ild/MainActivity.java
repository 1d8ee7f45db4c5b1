/*
 * Acts as a splash screen that decides where the app starts. When checkPhonePermission returns
 * true, it requests phone permissions and waits for the result. On a grant it saves the device's
 * line number to preferences, then opens either the intro or the main menu after 700 ms. Otherwise
 * it routes after the same delay without asking.
 */
package com.selnonia.totalwireless.ild;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class MainActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult to recognise this activity's permission
     * request.
     */
    public static final int PERMISSIONS_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (checkPhonePermission()) {
            requestPhonePermission(PERMISSIONS_REQUEST);
        } else {
            new Handler().postDelayed(runnable, 700);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // Needs at least two results, with both of the first two granted. On any denial no
            // navigation is scheduled and only the dialog is shown.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getPhoneNumber();
                new Handler().postDelayed(runnable, 700);
            } else {
                displayPermissionsDialog();
            }
        }
    }

    // Opens the intro on first launch, otherwise the main menu
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Intent intent;
            if (preferences.getBoolean(getResources().getString(R.string.firstTime), true)) {
                intent = new Intent(MainActivity.this, IntroActivity.class);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                intent = new Intent(MainActivity.this, MainMenuActivity.class);
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    };

    private void getPhoneNumber() {
        Context context = getApplicationContext();
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both permissions are checked again here, so a missing grant shows the dialog instead of
        // reading the number.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // getLine1Number may return null or an empty string, depending on the SIM.
            String mPhoneNumber = tMgr.getLine1Number();
            // Saved under the same key that FeedbackActivity reads as the line number sent with
            // feedback.
            PrefUtils.saveToPrefs(context, "", mPhoneNumber);
        } else {
            displayPermissionsDialog();
        }
    }
}
