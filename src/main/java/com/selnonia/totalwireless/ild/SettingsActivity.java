/*
 * Shows a settings screen with one checkbox for the default-dialer preference and a save button
 * that returns to the main menu. The checkbox starts from the stored value, and onToggleClicked
 * writes each change straight to default shared preferences, so the save button itself stores
 * nothing.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class SettingsActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated by hand, so lookups go through content until setContentView runs
        // at the end.
        View content = inflater.inflate(R.layout.activity_settings, null);
        Typeface regular = TypefaceInstance.getRegular(this);
        Typeface bold = TypefaceInstance.getBold(this);

        TextView text1 = (TextView) content.findViewById(R.id.text1);
        text1.setTypeface(bold);

        TextView text2 = (TextView) content.findViewById(R.id.text2);
        text2.setTypeface(regular);

        SharedPreferences prePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Unchecked when the key has never been set.
        boolean toggleState = prePref.getBoolean(getResources().getString(R.string.defaultDialer), false);
        CheckBox toggle = (CheckBox) content.findViewById(R.id.togglebutton);
        toggle.setChecked(toggleState);
        Button button = (Button) content.findViewById(R.id.savebutton);
        button.setOnClickListener(this);
        setContentView(content);
    }

    /**
     * Each tap commits the new state at once, under the same defaultDialer key that onCreate
     * reads.
     */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((CheckBox) view).isChecked();
        SharedPreferences prePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor preEdit = prePref.edit();
        preEdit.putBoolean(getResources().getString(R.string.defaultDialer), on);
        preEdit.commit();

    }

    @Override
    public void onClick(View arg0) {
        // Opens the main menu and finishes this screen, so pressing back from the menu does not
        // return here.
        Intent i = new Intent(SettingsActivity.this, MainMenuActivity.class);
        startActivity(i);
        finish();

    }
}
