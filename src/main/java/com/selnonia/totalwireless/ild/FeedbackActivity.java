/*
 * Builds the feedback screen, where the user enters an email address and a comment and sends them
 * to a web endpoint. The activity also shows an intro text whose trailing phone number is a
 * tappable link. Tapping the link places a call if CALL_PHONE is granted; otherwise it shows the
 * shared permissions dialog. Send checks that both fields are filled, posts them off the main
 * thread through HttpConn.feedbackRequest together with the stored line number, and reveals an
 * alert cover. OK closes the screen, and Back hides the cover before it leaves.
 */
package com.selnonia.totalwireless.ild;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.totalwireless.ild.dialer.web.HttpConn;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        final LinearLayout alertCover = (LinearLayout) findViewById(R.id.alert_cover);
        Typeface typefaceRegular = TypefaceInstance.getRegular(this);
        Typeface typefaceBold = TypefaceInstance.getBold(this);

        TextView tv = (TextView) findViewById(R.id.feedTextView);
        tv.setTypeface(typefaceBold);

        tv = (TextView) findViewById(R.id.textView2);
        tv.setTypeface(typefaceRegular);

        tv = (TextView) findViewById(R.id.textView1);
        tv.setTypeface(typefaceBold);

        final TextView mainText = (TextView) findViewById(R.id.mainText);
        Resources res = getResources();
        final String feedbackNumber = res.getString(R.string.feedbackNumber);
        SpannableString ss = new SpannableString(res.getString(R.string.feedbackText));

        // The feedback number sits at the end of the text, followed by one character
        final int start = ss.length() - feedbackNumber.length() - 1;
        // For example, with a text of 30 characters and a number of 10, start is 19 and end is 29
        // (exclusive), so the span covers indexes 19 to 28. The text must be longer than the
        // number plus one, or start goes negative and setSpan throws.
        final int end = ss.length() - 1;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The intent is built before the permission check but is only started when
                // CALL_PHONE is already granted.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + feedbackNumber));
                if (ActivityCompat.checkSelfPermission(FeedbackActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    displayPermissionsDialog();
                } else {
                    startActivity(intent);
                }
            }
        };

        // Tapping the text outside the link only dismisses the keyboard. Any view's window token
        // in this activity identifies the same window, so using emailET's token hides the keyboard
        // whichever field has focus.
        mainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText emailET = (EditText) findViewById(R.id.emailET);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailET.getWindowToken(), 0);
            }
        });


        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        ss.setSpan(clickableSpan, start, end, 0);

        mainText.setTypeface(typefaceRegular);
        mainText.setText(ss);
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        mainText.setMovementMethod(LinkMovementMethod.getInstance());

        final EditText emailET = (EditText) findViewById(R.id.emailET);
        emailET.setTypeface(typefaceRegular);
        final EditText feedET = (EditText) findViewById(R.id.feedET);
        feedET.setTypeface(typefaceRegular);

        Button send = (Button) findViewById(R.id.send);
        send.setTypeface(typefaceBold);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailET.getText().toString();
                final String feedback = feedET.getText().toString();
                // Email is checked before the comment, so at most one alert shows per tap. Only
                // emptiness is tested, so whitespace-only input passes.
                if (email.length() == 0) {
                    emailET.requestFocus();
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.feedback_email_alert), Toast.LENGTH_LONG).show();
                    return;
                }
                if (feedback.length() == 0) {
                    feedET.requestFocus();
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.feedback_comment_alert), Toast.LENGTH_LONG).show();
                    return;
                }

                // Send the feedback in the background.

                new AsyncTask<Void, Void, Void>() {
                    // The request's outcome is not reported back; the cover below is shown right
                    // away, whether or not the send succeeds.
                    protected Void doInBackground(Void... params) {
                        String url = "https://www.feedback-service.example/tracapp/index.php?method=feedback&email=";
                        // Reads the value that MainActivity.getPhoneNumber saves under this same
                        // key, falling back to the given default when nothing was saved.
                        String ani = PrefUtils.getFromPrefs(getApplicationContext(), "", "");
                        HttpConn.feedbackRequest(url, "&comments=", email, feedback, ani);
                        return null;
                    }
                }.execute();

                // Once visible, the cover stays until OK finishes the activity or Back hides it.
                alertCover.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(alertCover.getWindowToken(), 0);

            }
        });


        Button ok = (Button) findViewById(R.id.ok_button);
        ok.setTypeface(typefaceBold);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout rootRL = (RelativeLayout) findViewById(R.id.root_rl);
        rootRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText emailET = (EditText) findViewById(R.id.emailET);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailET.getWindowToken(), 0);
            }
        });

        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_feedback_text);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText emailET = (EditText) findViewById(R.id.emailET);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailET.getWindowToken(), 0);
            }
        });

    }

    @Override
    public void onBackPressed() {
        LinearLayout alertCover = (LinearLayout) findViewById(R.id.alert_cover);
        // INVISIBLE also counts as showing, so the first Back only hides the cover and a second
        // Back leaves the screen.
        if (alertCover.getVisibility() != View.GONE) {
            alertCover.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
