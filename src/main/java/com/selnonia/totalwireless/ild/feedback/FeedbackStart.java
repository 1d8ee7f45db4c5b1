/*
 * Shows five star buttons, records the chosen star as a zero-based index and passes it to
 * FeedbackStep2. The activity is itself the click listener for all five stars, so a single onClick
 * both repaints the row and updates rate. The Next button reads rate, starts the next step and
 * finishes this screen, so Back does not return to it.
 */
package com.selnonia.totalwireless.ild.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.TypefaceInstance;

public class FeedbackStart extends Activity implements View.OnClickListener{

	/**
	 * Starting at 4 means that pressing Next without touching a star sends the top rating, which
	 * becomes 5 once FeedbackFinal adds one.
	 */
	private int rate=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_start);

		((ImageButton) findViewById(R.id.bt_1)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.bt_2)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.bt_3)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.bt_4)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.bt_5)).setOnClickListener(this);

		Typeface tf1 = TypefaceInstance.getRegular(this);
		Typeface tf2 = TypefaceInstance.getBold(this);

		Button nextButton = (Button) findViewById(R.id.nextbutton);
		nextButton.setTypeface(tf2);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent feedbackStep2=new Intent(FeedbackStart.this,FeedbackStep2.class);
				feedbackStep2.putExtra(FeedbackStep2.RATE_NAME, rate);
				startActivity(feedbackStep2);
				// Finishing here keeps this screen out of the back stack once the rating has moved
				// on.
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_pleasel)).setTypeface(tf1);
		((TextView) findViewById(R.id.tv_rate)).setTypeface(tf2);
		((TextView) findViewById(R.id.cfTextView)).setTypeface(tf2);
        	
	}
	
	/**
	 * Lit and unlit stars use different pressable backgrounds, so the backgrounds are the only
	 * visible record of the choice besides rate.
	 */
	private void setColorForState(ImageButton v, boolean lit){
		if(lit){
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.rating_on_pressable));
		} else {
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.rating_off_pressable));
		}
	}
	
	// Stars up to and including the clicked one are lit, the rest are dimmed
	@Override
	public void onClick(View v) {
		// The buttons are looked up again on each click so that v can be compared with each one by
		// reference.
		ImageButton v1=(ImageButton)findViewById(R.id.bt_1);
		ImageButton v2=(ImageButton)findViewById(R.id.bt_2);
		ImageButton v3=(ImageButton)findViewById(R.id.bt_3);
		ImageButton v4=(ImageButton)findViewById(R.id.bt_4);
		ImageButton v5=(ImageButton)findViewById(R.id.bt_5);

		// lit stays true until the clicked star is reached. That star is lit before the flip, so only
		// the stars after it are dimmed. Clicking bt_3 lights 1 to 3, dims 4 and 5, and sets rate
		// to 2.
		boolean lit = true;
		setColorForState(v1, lit);
		if (v1 == v) {
			rate = 0;
			lit = false;
		}
		
		setColorForState(v2, lit);
		if (v2 == v) {
			rate = 1;
			lit = false;
		}

		setColorForState(v3, lit);
		if (v3 == v) {
			rate = 2;
			lit = false;
		}

		setColorForState(v4, lit);
		if (v4 == v) {
			rate = 3;
			lit = false;
		}
		
		setColorForState(v5, lit);
		// The last star needs no flip of lit because no star follows it.
		if (v5 == v) {
			rate = 4;
		}
	}
	
}
