/*
 * Collects the optional email and comment that close the feedback flow and posts the whole
 * feedback in the background. The star index and three answer strings arrive as intent extras from
 * FeedbackStep2. Either button builds a subject line from them and hands it to
 * HttpConn.feedbackRequestAfterCall on an AsyncTask, along with the typed email and comment or
 * with placeholders. The enableUI flag is shared by both buttons, so only one submission starts
 * per screen. The confirmation overlay shown afterwards is closed by the OK button, which ends the
 * activity.
 */
package com.selnonia.totalwireless.ild.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnonia.totalwireless.ild.PrefUtils;
import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.TypefaceInstance;
import com.selnonia.totalwireless.ild.dialer.web.HttpConn;

public class FeedbackFinal extends Activity {
	/**
	 * Zero-based star index, replaced in onCreate; the rating that is sent is this value plus one.
	 */
	private int rate = 5;
	private String select1 = "";
	private String select2 = "";
	private String select3 = "";
	/**
	 * Cleared by whichever submit button runs first, and nothing in this class sets it back, so
	 * later taps on either button return at once.
	 */
	private boolean enableUI=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_final);

		Intent intent = getIntent();
		// The extras are written by FeedbackStep2 under its shared keys; a missing rate defaults
		// to 1, which is sent as rating 2.
		rate = intent.getIntExtra(FeedbackStep2.RATE_NAME, 1);
		select1 = intent.getStringExtra(FeedbackStep2.SELECT_1);
		select2 = intent.getStringExtra(FeedbackStep2.SELECT_2);
		select3 = intent.getStringExtra(FeedbackStep2.SELECT_3);

		final Typeface tf1 = TypefaceInstance.getRegular(this);
		final Typeface tf2 = TypefaceInstance.getBold(this);

		final EditText emailEditText=(EditText)findViewById(R.id.emailET);
		emailEditText.setTypeface(tf1);
		final EditText feedbackEditText=(EditText)findViewById(R.id.feedET);
		feedbackEditText.setTypeface(tf1);
		final LinearLayout alertCover=(LinearLayout)findViewById(R.id.alert_cover);
		
		Button nextButton1 = (Button) findViewById(R.id.nextbutton);
		nextButton1.setTypeface(tf2);
		nextButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!enableUI){
					return;
				}
				
				final String devicePhoneNumber = PrefUtils.getFromPrefs(getApplicationContext(),
						"",
						"");

				final String email=emailEditText.getText().toString();
				final String feedback=feedbackEditText.getText().toString();
				// Both fields are required on this path. The empty one gets focus, and the method
				// returns before enableUI is cleared, so the user can fill it in and tap again.
				if(email.length()==0){
					emailEditText.requestFocus();
					return;
				}
				else if(feedback.length()==0){
					feedbackEditText.requestFocus();
					return;
				}

				// Rate is shifted from 0-4 to 1-5, so a third-star click arrives as 2 and is sent
				// as "3". Indexes 4 and 5 carry the typed email and comment into doInBackground.
				final String[] params={""+(rate + 1), select1, select2,select3,email,feedback};


				enableUI=false;
				new AsyncTask<String,Void,Void>(){
					@Override
					protected Void doInBackground(String... params) {
						// The subject packs the shifted rating and the three answers in fixed
						// order, so for a third-star rating it begins with "Rating: 3".
						String feedBackSubject = "Rating: " + params[0] + ", Quality: " + params[1] + ", Dropped: " + params[2] + ", Completed:" + params[3];
						String url="https://feedback.example/app/index.php?method=feedback&email=";
						// Runs on the worker thread, passing the URL, the comments and ratings
						// parameter prefixes, the email, the comment, the subject and the stored
						// phone value in this order.
						HttpConn.feedbackRequestAfterCall(
								url,
								"&comments=",
								"&ratings=",
								params[4],  /* email */
								params[5],  /* feedback */
								feedBackSubject,
								true,
								devicePhoneNumber);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
					}
				}.execute(params);
				
				// The overlay is shown right after the task is started, without waiting for the
				// request to finish, since onPostExecute adds nothing.
				LinearLayout topAlertMess=(LinearLayout)findViewById(R.id.topAlertMess);
				topAlertMess.setVisibility(View.VISIBLE);
				alertCover.setVisibility(View.VISIBLE);
			}
		});

		Button nextButton2 = (Button) findViewById(R.id.nextbutton2);
		nextButton2.setTypeface(tf2);
		nextButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!enableUI){
					return;
				}
				
				final String devicePhoneNumber = PrefUtils.getFromPrefs(getApplicationContext(),
						"",
						"");

					// Only the rating and answers are needed here, because the request below
					// passes fixed placeholders for email and comments.
					final String []params={""+(rate + 1), select1, select2,select3};

					enableUI=false;
					new AsyncTask<String,Void,Void>(){
						@Override
						protected Void doInBackground(String... params) {
							String feedBackSubject = "Rating: " + params[0] + ", Quality: " + params[1] + ", Dropped: " + params[2] + ", Completed:" + params[3];
							String url="https://feedback.example/app/index.php?method=feedback&email=";
							// Skipped feedback: email and comments are sent as single spaces
							HttpConn.feedbackRequestAfterCall(
									url,
									"&comments=",
									"&ratings=",
									" ",  /* email */
									" ",  /* feedback */
									feedBackSubject,
									true,
									devicePhoneNumber);

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
						}
					}.execute(params);

				// The skip path hides the message block that the other button shows and swaps
				// textView2 to the skip text before showing the same overlay.
				LinearLayout topAlertMess=(LinearLayout)findViewById(R.id.topAlertMess);
				topAlertMess.setVisibility(View.GONE);
				
				TextView skipText=(TextView)findViewById(R.id.textView2);
				skipText.setText(getResources().getText(R.string.feed_mes_2_skip));
				
				alertCover.setVisibility(View.VISIBLE);
			}
		});
		
		((TextView) findViewById(R.id.mainText)).setTypeface(tf1);
		((TextView) findViewById(R.id.cfTextView)).setTypeface(tf2);
		
		Button okButton = (Button)findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the overlay is the only way this screen ends itself once feedback is
				// submitted.
				finish();
			}
		});
		okButton.setTypeface(tf2);
		((TextView) findViewById(R.id.textView1)).setTypeface(tf2);
		((TextView) findViewById(R.id.textView2)).setTypeface(tf1);
		
	}

}
