/*
 * Dialer screen that takes numbers either from the embedded DialpadFragment, through its ok
 * callback, or from a contact chosen in the system contact picker. Both routes go through
 * handlePhoneNumber. That method uses the device locale's country and the CarrierConstants rules
 * to either hand the number to AdditionActivity or show an international-calls-only alert. The
 * number reaches AdditionActivity through its static outgoingNumber field rather than an intent
 * extra.
 */
package com.selnonia.totalwireless.ild;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.selnonia.totalwireless.ild.dialer.AdditionActivity;
import com.selnonia.totalwireless.ild.dialer.constants.CarrierConstants;
import com.selnonia.totalwireless.ild.dialer.utils.ContactUtils;

import im.dlg.dialer.DialpadFragment;

public class DialerActivity extends BaseActivity implements DialpadFragment.Callback {

    /**
     * Loaded once in onCreate and used by every handlePhoneNumber call.
     */
    CarrierConstants constants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialer);

        constants = CarrierConstants.get(DialerActivity.this);

        ImageView action = (ImageView) findViewById(R.id.ivAction);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Request code 100 must match the check in onActivityResult. If no picker can
                    // be started, the exception is ignored.
                    Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(pickContact, 100);
                } catch (Exception ex) {

                }
            }
        });

        DialpadFragment dialpadFragment = new DialpadFragment();

        // The fragment reports entered numbers back through this activity's ok method.
        getSupportFragmentManager().beginTransaction().add(R.id.container, dialpadFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    final Intent intent) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Cursor cursor = null;
            try {
                Uri uri = intent.getData();

                // Any failure here, such as no rows or a null number, is swallowed by the catch
                // and nothing happens. The cursor is closed either way.
                cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                int phoneNumberInd = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phone = cursor.getString(phoneNumberInd);
                // Only spaces are removed. For example, "+52 55 1234 5678" becomes
                // "+525512345678"; dashes or parentheses would stay.
                String phoneNumber = phone.replaceAll(" ", "");
                handlePhoneNumber(phoneNumber);
            } catch (Exception ex) {

            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * An empty number does nothing. Length is counted without '+', so "+52551234" has 8 characters
     * and passes the length check, while "+5255123" has 7 and does not.
     */
    private void handlePhoneNumber(String number) {
        if (!number.isEmpty()) {
            int phoneLength = number.replace("+","").length();
            boolean isValidLength = phoneLength >= 8;
            // isMX picks which access-number and intercept rules apply below.
            boolean isMX = getResources().getConfiguration().locale.getISO3Country().equalsIgnoreCase(getString(R.string.mexico_country_code));


            // A number that already starts with the access number for its locale skips both rule
            // checks and always gets the alert.
            if (!isMX && !constants.startsWithAccessNumber(number)) {
                if ((ContactUtils.interceptOrNot(number, constants)) && (isValidLength)) {
                    startCallActivity(number);
                } else {
                    displayAlertDialog();
                }
            } else if (isMX && !constants.startsWithMexicoAccessNumber(number)) {
                if ((ContactUtils.interceptOrNotMX(number, constants)) && (isValidLength)) {
                    startCallActivity(number);
                } else {
                    displayAlertDialog();
                }
            } else {
                displayAlertDialog();
            }
        }
    }

    private void displayAlertDialog(){
        new AlertDialog.Builder(this)
                .setMessage(R.string.international_calls_only)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void startCallActivity(String number){
        // The static field is set before startActivity so that AdditionActivity can read it.
        AdditionActivity.outgoingNumber = number;
        Intent i = new Intent(DialerActivity.this, AdditionActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        AdditionActivity.showUI = true;
    }


    @Override
    public void ok(String checkName, String phoneNumber) {
        try {
            handlePhoneNumber(phoneNumber);
        } catch (Exception ex) {

        }
    }
}
