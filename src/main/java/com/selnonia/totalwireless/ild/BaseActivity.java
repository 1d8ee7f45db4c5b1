/*
 * Base class for activities that need phone permissions. checkPhonePermission reports whether
 * READ_PHONE_STATE or CALL_PHONE is missing. requestPhonePermission asks for both under the
 * caller's request code. displayPermissionsDialog offers either to close or to open this app's
 * settings page, and both choices finish the activity.
 */
package com.selnonia.totalwireless.ild;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    protected void displayPermissionsDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permissions_dialog_title);
        builder.setMessage(R.string.permissions_dialog_description);
        // The positive button closes the screen; the permissions stay denied.
        builder.setPositiveButton(R.string.permissions_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.permissions_goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The package: URI built from this app's package name selects its page in the
                // system application-details settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",
                        getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
                BaseActivity.this.finish();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss the dialog without one of the
        // two choices.
        builder.setCancelable(false);
        builder.create().show();

    }

    /**
     * Returns true when at least one of the two permissions is not granted, so a true result means
     * the permissions still need requesting.
     */
    public boolean checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Both permissions are requested together. The outcome arrives in onRequestPermissionsResult
     * with the same requestCode.
     */
    public void requestPhonePermission(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE},
                requestCode);
    }
}
