/*
 * Asks three multiple-choice questions after the star rating and forwards the answers as text to
 * FeedbackFinal. Each group of check boxes is made to behave like a radio group by its own
 * listener, which stores a numeric choice in select1, select2 or select3. The Next button refuses
 * to continue until all three are set. It then maps the numbers to localized strings and passes
 * them, with the unchanged rate, under the public key constants that FeedbackFinal also reads.
 */
package com.selnonia.totalwireless.ild.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.TypefaceInstance;

public class FeedbackStep2 extends Activity{
	/**
	 * Extra keys shared with FeedbackStart and FeedbackFinal; sender and receiver must use the
	 * same constant for each value to arrive.
	 */
	public static String RATE_NAME="com.selnonia.telcel.RateName";
	public static String SELECT_1="com.selnonia.telcel.Select1";
	public static String SELECT_2="com.selnonia.telcel.Select2";
	public static String SELECT_3="com.selnonia.telcel.Select3";

	private int rate=5;
	/**
	 * -1 marks an unanswered question; the listeners below set 1 to 3 for the first question and 1
	 * or 2 for the other two.
	 */
	private int select1=-1;
	private int select2=-1;
	private int select3=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_step2);

		Intent intent=getIntent();
		// Rate is forwarded exactly as received; the shift by one happens only in FeedbackFinal.
		rate=intent.getIntExtra(RATE_NAME, 1);

		Typeface tf1 = TypefaceInstance.getRegular(this);
		Typeface tf2 = TypefaceInstance.getBold(this);

		Button nextButton = (Button) findViewById(R.id.nextbutton);
		nextButton.setTypeface(tf2);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any unanswered group blocks navigation and shows a toast, leaving the screen
				// open for another try.
				if(select1==-1 || select2==-1 || select3==-1){
					Toast.makeText(FeedbackStep2.this, "Please complete feedback.",Toast.LENGTH_SHORT).show();
				} else {

					String answer1="",answer2="",answer3="";
					// Codes map to resource strings: 1, 2 and 3 give good, fair and poor for the
					// first question, and 1 and 2 give yes and no for the other two.
					switch(select1){
					case 1: answer1=getResources().getString(R.string.good); break;
					case 2: answer1=getResources().getString(R.string.fair); break;
					case 3: answer1=getResources().getString(R.string.poor); break;
					}
					switch(select2){
					case 1: answer2=getResources().getString(R.string.yes); break;
					case 2: answer2=getResources().getString(R.string.no); break;
					}
					switch(select3){
					case 1: answer3=getResources().getString(R.string.yes); break;
					case 2: answer3=getResources().getString(R.string.no); break;
					}

					Intent feedbackFinal=new Intent(FeedbackStep2.this,FeedbackFinal.class);
					feedbackFinal.putExtra(RATE_NAME, rate);
					feedbackFinal.putExtra(SELECT_1, answer1);
					feedbackFinal.putExtra(SELECT_2, answer2);
					feedbackFinal.putExtra(SELECT_3, answer3);

					startActivity(feedbackFinal);
					// Finishing means Back from the final screen skips this step.
					finish();
				}
			}
		});

		((TextView) findViewById(R.id.tv_rate1)).setTypeface(tf1);
		((TextView) findViewById(R.id.tv_rate2)).setTypeface(tf1);
		((TextView) findViewById(R.id.tv_rate3)).setTypeface(tf1);

		final CheckBox ch11=(CheckBox)findViewById(R.id.ch_1_1);
		final CheckBox ch12=(CheckBox)findViewById(R.id.ch_1_2);
		final CheckBox ch13=(CheckBox)findViewById(R.id.ch_1_3);

		final CheckBox ch21=(CheckBox)findViewById(R.id.ch_2_1);
		final CheckBox ch22=(CheckBox)findViewById(R.id.ch_2_2);
		final CheckBox ch31=(CheckBox)findViewById(R.id.ch_3_1);
		final CheckBox ch32=(CheckBox)findViewById(R.id.ch_3_2);

		ch11.setTypeface(tf1);
		ch12.setTypeface(tf1);
		ch13.setTypeface(tf1);
		ch21.setTypeface(tf1);
		ch22.setTypeface(tf1);
		ch31.setTypeface(tf1);
		ch32.setTypeface(tf1);


		View.OnClickListener l1=new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing all three and then re-checking the clicked box keeps exactly one
				// checked, even when a click on an already checked box has just toggled it off.
				ch11.setChecked(false);
				ch12.setChecked(false);
				ch13.setChecked(false);
				if(arg0==ch11){
					ch11.setChecked(true);
					select1=1;	
				} else
					if(arg0==ch12){
						ch12.setChecked(true);
						select1=2;
					} else
						if(arg0==ch13){
							ch13.setChecked(true);
							select1=3;
						}
			}
		};
		ch11.setOnClickListener(l1);
		ch12.setOnClickListener(l1);
		ch13.setOnClickListener(l1);

		View.OnClickListener l2=new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Two-box groups check the clicked box and clear its partner directly instead of
				// clearing both first.
				if(arg0==ch21){
					ch21.setChecked(true);
					ch22.setChecked(false);
					select2=1;
				} else 
					if (arg0==ch22){
						ch22.setChecked(true);
						ch21.setChecked(false);
						select2=2;
					}
			}
		};
		ch21.setOnClickListener(l2);
		ch22.setOnClickListener(l2);

		View.OnClickListener l3=new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(arg0==ch31){
					ch31.setChecked(true);
					ch32.setChecked(false);
					select3=1;
				} else 
					if (arg0==ch32){
						ch32.setChecked(true);
						ch31.setChecked(false);
						select3=2;
					}
			}
		};
		ch31.setOnClickListener(l3);
		ch32.setOnClickListener(l3);

		((TextView) findViewById(R.id.cfTextView)).setTypeface(tf2);

	}

}
