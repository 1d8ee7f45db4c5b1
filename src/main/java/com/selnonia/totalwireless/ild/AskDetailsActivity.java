/*
 * Shows the answer to one of three questions, chosen by the int extra that AskActivity sends. A
 * missing extra falls back to index 0. Each branch loads its own title and answer strings. Index 0
 * also fills a second description view. The last branch makes the tail of the answer text a
 * tappable link, which the description view can only act on because it is given
 * LinkMovementMethod.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class AskDetailsActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_details);

        // When the extra is absent, getIntExtra returns the default 0, so the first answer is
        // shown.
        int pos = getIntent().getIntExtra(getResources().getString(R.string.ask_extra), 0);

        SpannableString answer;
        String title;

        Typeface tf = TypefaceInstance.getRegular(this);

        // Any index other than 0 or 1, including out-of-range values, falls through to the third
        // answer.
        if (pos == 0) {
            answer = new SpannableString(getResources().getString(R.string.answer1));
            title = getResources().getString(R.string.ask1);

            // Only the first answer fills description2; for the other answers it keeps whatever
            // the layout gives it.
            TextView tv = (TextView) findViewById(R.id.description2);
            tv.setText(getResources().getString(R.string.answer11));
            tv.setTypeface(tf);
        } else if (pos == 1) {
            answer = new SpannableString(getResources().getString(R.string.answer2));
            title = getResources().getString(R.string.ask2);
        } else {
            answer = new SpannableString(getResources().getString(R.string.answer3));
            title = getResources().getString(R.string.ask3);

            Resources resources = getResources();
            final String url = resources.getString(R.string.answer3url);
            final String realurl = resources.getString(R.string.answer3realurl);
            // The span covers the last url.length() characters, so answer3 is expected to end with
            // the answer3url text. For example, an answer of length 50 with a url of length 12
            // gives a span from 38 to 50.
            int start = answer.length() - url.length();
            int end = answer.length();
            // A tap on the span opens answer3realurl, a separate string from the visible link
            // text.
            answer.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(realurl));
                    startActivity(myIntent);
                }
            }, start, end, 0);
        }

        TextView titleTV = (TextView) findViewById(R.id.descriptionTitle);
        titleTV.setTypeface(tf);
        titleTV.setText(title);

        TextView description = (TextView) findViewById(R.id.description);
        description.setText(answer);
        description.setTypeface(tf);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        description.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
