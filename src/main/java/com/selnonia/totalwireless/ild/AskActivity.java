/*
 * Shows a menu of three questions and a support link. Tapping a question row starts
 * AskDetailsActivity with that row's index (0, 1 or 2) in an int extra. The extra's key is read
 * from R.string.ask_extra, which AskDetailsActivity reads back to pick the answer. The support
 * text opens a web page through an ACTION_VIEW intent. The labels get regular or bold typefaces
 * from TypefaceInstance.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AskActivity extends Activity implements View.OnClickListener {

    /**
     * The three question rows all share this activity's onClick, which tells them apart by
     * comparing view references.
     */
    private RelativeLayout ask1, ask2, ask3;
    private TextView tvTotalWirelessSupport;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask);

        ask1 = (RelativeLayout) findViewById(R.id.ask1);
        ask1.setOnClickListener(this);

        ask2 = (RelativeLayout) findViewById(R.id.ask2);
        ask2.setOnClickListener(this);

        ask3 = (RelativeLayout) findViewById(R.id.ask3);
        ask3.setOnClickListener(this);

        tvTotalWirelessSupport = (TextView) findViewById(R.id.tvTotalWirelessSupport);
        tvTotalWirelessSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no installed app can handle the view intent, ActivityNotFoundException is
                // caught and the tap does nothing.
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.carrier.example/"));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        Typeface tf = TypefaceInstance.getRegular(this);
        Typeface tfBold = TypefaceInstance.getBold(this);

        TextView asktv1 = (TextView) findViewById(R.id.ask_tv1);
        asktv1.setTypeface(tf);

        TextView asktv2 = (TextView) findViewById(R.id.ask_tv2);
        asktv2.setTypeface(tf);

        TextView asktv3 = (TextView) findViewById(R.id.ask_tv3);
        asktv3.setTypeface(tf);

        TextView askUsTv = (TextView) findViewById(R.id.askUsTextView);
        askUsTv.setTypeface(tfBold);

    }

    @Override
    public void onClick(View v) {
        int pos = 0;
        // Any view that is not ask1 or ask2 maps to index 2. The support text has its own
        // listener, so only ask3 reaches this last case.
        if (v == ask1) pos = 0;
        else if (v == ask2) pos = 1;
        else pos = 2;

        Intent intent = new Intent(this, AskDetailsActivity.class);
        // The key comes from a string resource so that this sender and AskDetailsActivity agree on
        // it.
        intent.putExtra(getResources().getString(R.string.ask_extra), pos);
        startActivity(intent);
    }
}
