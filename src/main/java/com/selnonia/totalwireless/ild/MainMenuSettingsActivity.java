/*
 * Shows the main-menu settings screen, where a checkbox mirrors a stored preference and two info
 * buttons open explanatory popups. onCreate reads the feedbackEveryTime flag from default shared
 * preferences into check2, and onToggleClicked writes a checkbox's state back under one of two
 * keys, chosen by which view was tapped. Both popups use the same info_window layout with
 * different strings, and the latest one is kept in the window field.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MainMenuSettingsActivity extends Activity{

    /**
     * Holds the most recently opened popup; each info tap replaces it with a new one.
     */
    private PopupWindow window = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);
        Typeface regular = TypefaceInstance.getRegular(this);
        Typeface bold = TypefaceInstance.getBold(this);

        TextView text1 = (TextView) findViewById(R.id.settingsTextView);
        text1.setTypeface(bold);

        TextView text2 = (TextView) findViewById(R.id.text2);
        text2.setTypeface(regular);

        SharedPreferences prePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to unchecked when the key has never been written.
        boolean toggleState2 = prePref.getBoolean(getResources().getString(R.string.feedbackEveryTime), false);
        CheckBox toggle2 = (CheckBox) findViewById(R.id.check2);
        toggle2.setChecked(toggleState2);

        ImageButton infoBtn = (ImageButton)findViewById(R.id.infoBtn);

        infoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Measures the screen so the popup can be sized relative to it.
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                int width = size.x;

                LinearLayout popupView = (LinearLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window, null, false);

                TextView infoText1 = (TextView) popupView.findViewById(R.id.infoText1);
                infoText1.setText(getResources().getString(R.string.infoTextDefaultDialer));
                infoText1.setTypeface(regular);

                TextView infoText2 = (TextView) popupView.findViewById(R.id.infoText2);
                infoText2.setText(getResources().getString(R.string.infoTextBySetting));
                infoText2.setTypeface(regular);

                // Width is two thirds of the screen using integer math: 1080 pixels gives 1080/3 =
                // 360, times 2 = 720. Passing true as the last argument makes the popup focusable,
                // so it takes touches and back presses.
                window = new PopupWindow(popupView, width/3*2, LayoutParams.WRAP_CONTENT, true);
                window.setAnimationStyle(R.style.Animation);
                window.setOutsideTouchable(true);
                // Setting a background along with outside-touchable lets a tap outside the popup
                // dismiss it.
                window.setBackgroundDrawable(new BitmapDrawable());
                window.setFocusable(true);
                // Centred on screen and shifted 40 pixels down.
                window.showAtLocation(popupView, Gravity.CENTER, 0, 40);
            }
        });

        ImageButton infoBtnFeedback = (ImageButton)findViewById(R.id.infoBtnFeedback);

        infoBtnFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                int width = size.x;

                LinearLayout popupView = (LinearLayout) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window, null, false);

                TextView infoText1 = (TextView) popupView.findViewById(R.id.infoText1);
                infoText1.setText(getResources().getString(R.string.infoTextProvider));
                infoText1.setTypeface(regular);

                TextView infoText2 = (TextView) popupView.findViewById(R.id.infoText2);
                infoText2.setText(getResources().getString(R.string.infoTextToImprove));
                infoText2.setTypeface(regular);

                // Same sizing and placement as the other info popup, here with the provider and
                // improvement text.
                window = new PopupWindow(popupView, width/3*2, LayoutParams.WRAP_CONTENT, true);
                window.setAnimationStyle(R.style.Animation);
                window.setOutsideTouchable(true);
                window.setBackgroundDrawable(new ColorDrawable());
                window.setFocusable(true);
                window.showAtLocation(popupView, Gravity.CENTER, 0, 40);
            }
        });
    }

    public void onToggleClicked(View view) {
        // Is the toggle on?


        SharedPreferences prePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor preEdit = prePref.edit();
        // The view is matched by identity against the view with id check; any other view, such as
        // check2, writes the feedbackEveryTime key instead.
        if (view == findViewById(R.id.check)) {
            boolean on = ((CheckBox) view).isChecked();
            preEdit.putBoolean(getResources().getString(R.string.defaultDialer), on);
        }
        else {
            boolean on = ((CheckBox) view).isChecked();
            preEdit.putBoolean(getResources().getString(R.string.feedbackEveryTime), on);
        }
        // commit writes synchronously, so the value is stored before the method returns and
        // onCreate reads it the next time the screen opens.
        preEdit.commit();
    }
}
