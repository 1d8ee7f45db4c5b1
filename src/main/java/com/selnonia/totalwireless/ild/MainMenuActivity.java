/*
 * Drives the app's main menu screen: it shows the current balance or plan, opens the dialer,
 * features, ask and settings screens, and launches outside apps for sharing, feedback and the
 * privacy policy. onCreate sets fonts, fills the balance views and wires one click listener per
 * menu item. onResume starts a BalanceObject request, passing this activity as the
 * BalanceDelegate, and newBalanceReceived redraws the two balance views from BalanceObject. The
 * shareLayout panel is shared state: the email and SMS handlers hide it after launching, and
 * onBackPressed hides it before letting the activity close.
 */
package com.selnonia.totalwireless.ild;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends BaseActivity implements BalanceDelegate {

    private static String PRIVACY_POLICY_LINK = "https://www.carrier.example/privacypolicy";
    private LinearLayout shareLayout;
    /**
     * balanceTV shows either the full balance string or the plan name; balanceTVCount shows the
     * plan's balance or stays empty.
     */
    private TextView balanceTV, balanceTVCount;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Typeface regular = TypefaceInstance.getRegular(this);
        Typeface bold = TypefaceInstance.getBold(this);
        balanceTV = (TextView)findViewById(R.id.balanceTV);
        balanceTV.setTypeface(bold);
        balanceTVCount = (TextView)findViewById(R.id.balanceTV2);
        balanceTVCount.setTypeface(bold);

        TextView btn1_text = (TextView)findViewById(R.id.btn_tv1);
        btn1_text.setTypeface(regular);

        TextView btn2_text = (TextView)findViewById(R.id.btn_tv2);
        btn2_text.setTypeface(regular);

        TextView btn3_text = (TextView)findViewById(R.id.btn_tv3);
        btn3_text.setTypeface(regular);

        TextView btn4_text = (TextView)findViewById(R.id.btn_tv4);
        btn4_text.setTypeface(regular);

        TextView btn5_text = (TextView)findViewById(R.id.btn_tv5);
        btn5_text.setTypeface(regular);

        // Runs only after balanceTV and balanceTVCount are bound above, since newBalanceReceived
        // writes to both; it shows whatever BalanceObject already holds until the request started
        // in onResume comes back.
        newBalanceReceived();
        shareLayout = (LinearLayout)findViewById(R.id.share_cover);
        LinearLayout email = (LinearLayout)findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a send intent with an empty recipient list so the user enters the
                // address, and wraps it in a chooser so any installed app that accepts it can
                // handle it.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL,
                        new String[] {});
                i.putExtra(Intent.EXTRA_SUBJECT,
                        MainMenuActivity.this.getResources().getString(R.string.shareEmailSublect));
                i.putExtra(Intent.EXTRA_TEXT,
                        MainMenuActivity.this.getResources().getString(R.string.shareEmailBody));
                MainMenuActivity.this.startActivity(Intent.createChooser(i, "Send email..."));
                // Hides the share panel right after launching, so it is already closed when the
                // user returns.
                shareLayout.setVisibility(View.GONE);
            }
        });
        LinearLayout sms = (LinearLayout)findViewById(R.id.sms);
        sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "sms:" URI carries no number, so the messaging app opens a compose screen
                // with no recipient and the body prefilled from the "sms_body" extra.
                Uri uri = Uri.parse("sms:");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.putExtra("sms_body", MainMenuActivity.this.getResources().getString(R.string.shareSmsBody));
                MainMenuActivity.this.startActivity(it);
                shareLayout.setVisibility(View.GONE);
            }
        });
        RelativeLayout share = (RelativeLayout)findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each entry is an explicit intent aimed at one installed activity, with text
                // chosen for that app.
                List<Intent> targeted = new ArrayList<>();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Lists every activity that accepts a plain-text send; if there are none, the tap
                // does nothing.
                List<ResolveInfo> candidates = getPackageManager().queryIntentActivities(intent, 0);
                if (candidates.isEmpty())
                    return;
                for (ResolveInfo candidate : candidates)
                {
                    String packageName =candidate.activityInfo.packageName;
                    // Packages are matched by name substring. The email check runs first, so a
                    // package matching it never reaches the second branch, and packages matching
                    // neither branch are left out of the chooser.
                    if (packageName.contains("android.email"))
                    {
                        Intent target = new Intent();

                        target.setComponent(new ComponentName(packageName,  candidate.activityInfo.name));
                        target.setAction(Intent.ACTION_SEND);
                        target.setType("text/plain");
                        target.putExtra(Intent.EXTRA_TEXT,"Hi,\n\nI just downloaded the new Example Mobile International Dialer app so I can call my friends all over the world. It's the new, fastest way to make an international phone call.");
                        target.putExtra(Intent.EXTRA_SUBJECT, "Example Mobile");
                        target.putExtra(Intent.EXTRA_TITLE, "Example Mobile");
                        target.setPackage(packageName);
                        targeted.add(target);
                    }
                    else if (packageName.contains("twitter") || packageName.contains("facebook")
                            || packageName.contains("mms") || packageName.contains("android.gm"))
                    {
                        Intent target = new Intent();

                        target.setComponent(new ComponentName(packageName,  candidate.activityInfo.name));
                        target.setAction(Intent.ACTION_SEND);
                        target.setType("text/plain");
                        // Within this branch the first matching substring wins, so a name
                        // containing both "twitter" and "mms" gets the twitter text.
                        if(packageName.contains("twitter"))
                        {
                            target.putExtra(Intent.EXTRA_TEXT, "I just downloaded the new Example Mobile International Dialer app so I can call my friends all over the world. It's the new, fastest way to make an international phone call.");
                        }
                        else if(packageName.contains("facebook"))
                        {
                            target.putExtra(Intent.EXTRA_TEXT, "https://www.facebook.com/ExampleMobile");
                        }
                        else if(packageName.contains("mms")){
                            target.putExtra(Intent.EXTRA_TEXT, "I just downloaded the new Example Mobile International Dialer app so I can call my friends all over the world. It's the new, fastest way to make an international phone call.");
                        }
                        else if(packageName.contains("android.gm")){
                            target.putExtra(Intent.EXTRA_TEXT,"Hi,\n\nI just downloaded the new Example Mobile International Dialer app so I can call my friends all over the world. It's the new, fastest way to make an international phone call.");
                            target.putExtra(Intent.EXTRA_SUBJECT, "Example Mobile");
                            target.putExtra(Intent.EXTRA_TITLE, "Example Mobile");
                            target.setPackage(packageName);
                        }

                        targeted.add(target);
                    }
                }
                if (!targeted.isEmpty()) {
                    // The first target becomes the chooser's main intent and the rest are passed
                    // as initial intents; removing it first keeps it from appearing twice. For
                    // example, three matches give one main intent plus a two-element array. If no
                    // package matched, no chooser opens.
                    Intent chooser = Intent.createChooser(targeted.remove(0), "Choose app to share");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted.toArray(new Parcelable[] {}));
                    startActivity(chooser);
                }
            }
        });

        RelativeLayout callLayout = (RelativeLayout)findViewById(R.id.makeCall);
        callLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, DialerActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout howitworks = (RelativeLayout)findViewById(R.id.features);
        howitworks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, FeaturesActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout ask = (RelativeLayout)findViewById(R.id.ask);
        ask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, AskActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout feedback = (RelativeLayout)findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the support page in whichever app handles web links.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://support.carrier.example/?showBot=tru&1"));
                startActivity(i);
            }
        });
        RelativeLayout settings = (RelativeLayout)findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, MainMenuSettingsActivity.class);
                startActivity(intent);
            }
        });
        TextView privacyPolicyButton = (TextView)findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_LINK));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Starts a balance request each time the screen comes to the front, so the balance is
        // refreshed after returning from the dialer or other screens; this activity is passed as
        // the BalanceDelegate.
        BalanceObject.startRequest(this);
    }

    @Override
    public void onBackPressed(){
        // While the share panel is showing, back only hides it; a second back press then closes
        // the activity.
        if(shareLayout.getVisibility() != View.GONE){
            shareLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void newBalanceReceived() {
        // A non-empty balance string is shown alone in balanceTV; an empty one falls back to
        // showing the plan and the raw balance in separate views.
        String balance = BalanceObject.getInstance(this).getBalanceString(this);
        if(balance.length() == 0){
            String plan = BalanceObject.getInstance(this).getPlan();
            balance = BalanceObject.getInstance(this).getBalance();
            // Strips line breaks and outer spaces so the balance fits on one line. For example, "
            // 12.50\n" becomes "12.50" and the plan "Basic" is shown as "Basic:". An empty balance
            // leaves the plan without a colon.
            balance = balance.replace("\n", "").trim();
            if(balance.length() > 0){
                plan += ":";
            }
            balanceTV.setText(plan);
            balanceTV.setVisibility(View.VISIBLE);
            balanceTVCount.setText(balance);
            balanceTVCount.setVisibility(View.VISIBLE);
        }
        else{
            balanceTV.setText(balance);
            balanceTV.setVisibility(View.VISIBLE);
            // Clears the second view so a value left over from an earlier plan-and-balance display
            // does not linger.
            balanceTVCount.setText("");
            balanceTVCount.setVisibility(View.VISIBLE);
        }
    }
}
