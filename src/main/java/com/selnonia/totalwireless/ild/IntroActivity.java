/*
 * Shows a three-page swipeable intro. Page layouts are inflated into a horizontal LinearLayout
 * inside a HorizontalScrollView, and each page is sized to the full screen width. A touch listener
 * tracks drag direction across events in three fields and, on lift, snaps the scroll to a page
 * boundary and lights the matching dot. The save button on the last page records that the intro
 * was seen and opens the main menu.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private HorizontalScrollView scrollView;

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;

	/**
	 * Gesture state shared across onTouch calls: lastPos holds the previous move's x, needUseHist
	 * marks that a real drag happened, and direction is -1 when the finger moved left.
	 */
	private float lastPos;
	private boolean needUseHist = false;
	private int direction = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The returned instance is not kept.
		BalanceObject.getInstance(this);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View contentView = layoutInflater.inflate(
				R.layout.activity_intro, null);

		dot1 = (ImageView) contentView.findViewById(R.id.dot1);
		dot2 = (ImageView) contentView.findViewById(R.id.dot2);
		dot3 = (ImageView) contentView.findViewById(R.id.dot3);

		scrollView = (HorizontalScrollView) contentView
				.findViewById(R.id.scroll);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		scrollView.setVerticalFadingEdgeEnabled(true);

		List<RelativeLayout> pages = new ArrayList<RelativeLayout>();
		RelativeLayout view = (RelativeLayout) layoutInflater.inflate(
				R.layout.intro1_page, null);

		
		
		
		pages.add(view);
		
		TextView tvWelcome = (TextView) view.findViewById(R.id.tv_welcome);
		TextView tvThanks = (TextView) view.findViewById(R.id.tv_thanks);
		TextView tvTheApp = (TextView) view.findViewById(R.id.tv_the_app);
		
		Resources res = getResources();
		String welcomeStr = res.getString(R.string.welcome);
		Typeface typefaceRegular = TypefaceInstance.getRegular(this);
		Typeface typefaceBold = TypefaceInstance.getBold(this);
		
		// Sizes the welcome text to the screen width minus 40 dp on each side.
		FontHelper.setSizeToFitScreen(this,tvWelcome,welcomeStr,typefaceBold,40);
		tvThanks.setTypeface(typefaceBold);
		tvTheApp.setTypeface(typefaceRegular);
		
		RelativeLayout view1 = (RelativeLayout) layoutInflater.inflate(
				R.layout.intro2_page, null);
		pages.add(view1);
		
		TextView tvNo = (TextView) view1.findViewById(R.id.tv_no);
		TextView tvYour = (TextView) view1.findViewById(R.id.tv_your);
		TextView tv011 = (TextView) view1.findViewById(R.id.tv_011);
		
		tvNo.setTypeface(typefaceRegular);
		tvYour.setTypeface(typefaceBold);
		tv011.setTypeface(typefaceBold);
		
		RelativeLayout view2 = (RelativeLayout) layoutInflater.inflate(
				R.layout.intro3_page, null);
		pages.add(view2);
		
		Button saveButton = (Button) view2.findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		saveButton.setTypeface(typefaceBold);
		
		TextView tvFee = (TextView) view2.findViewById(R.id.tv_fee);
		TextView tvImpro = (TextView) view2.findViewById(R.id.tv_impro);
		TextView tvDisab = (TextView) view2.findViewById(R.id.tv_disab);

		tvFee.setTypeface(typefaceBold);
		tvImpro.setTypeface(typefaceRegular);
		tvDisab.setTypeface(typefaceBold);
		
		scrollView.addView(linearLayout);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;

		// Each page takes the full screen width
		for (RelativeLayout layout : pages) {
			layout.setLayoutParams(new RelativeLayout.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Because every page is exactly width pixels wide, page i begins at scroll offset i *
			// width, which onTouch relies on.
			linearLayout.addView(layout);
		}
		setContentView(contentView);
		scrollView.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		// Setting firstTime to false makes MainActivity skip this intro on later launches. commit
		// writes synchronously, before the next activity starts.
		preferenceEditor.putBoolean(getResources().getString(R.string.firstTime),false);
		preferenceEditor.commit();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with cleared drag state.
			lastPos = 0;
			needUseHist = false;
		}

		// Only moves that carry more than one historical sample count as a drag. On the first such
		// move lastPos is 0, so direction becomes 1 for any non-negative x.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getHistorySize() > 1) {
			needUseHist = true;
			if (lastPos > event.getX())
				direction = -1;
			else
				direction = 1;
			lastPos = event.getX();
		}

		// Snap to a page when the finger is lifted
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float currentX = scrollView.getScrollX();
			float screenWidth = scrollView.getWidth();
			if (needUseHist) {
				// For a drag the position rounds down, and a leftward finger move with any partial
				// offset rounds up. For example, with width 1000 and scrollX 1300, a leftward drag
				// goes to page 2 and a rightward one to page 1.
				int position = (int) (currentX / screenWidth);
				if (direction == -1) {
					float dif = currentX % screenWidth;
					if (dif > 0) {
						position++;
					}
				}

				scrollView.smoothScrollTo((int) (position * screenWidth), 0);
				setDotToPos(position);
			} else {
				// Without a drag the position rounds to the nearest page: 1300 stays on page 1
				// (300 ≤ 500), while 1600 goes to page 2.
				int position = (int) (currentX / screenWidth);
				float dif = currentX % screenWidth;
				if (dif > screenWidth / 2) {
					position++;
				}
				scrollView.smoothScrollTo((int) (position * screenWidth), 0);
				setDotToPos(position);
			}
			// Returning true consumes ACTION_UP so the scroll view does not run its own handling
			// of the lift; all other events fall through to it.
			return true;
		}
		return false;
	}

	/**
	 * Clears all three dots and then lights one; any position of 2 or more lights the third.
	 */
	private void setDotToPos(int position) {
		dot1.setImageResource(R.drawable.circle);
		dot2.setImageResource(R.drawable.circle);
		dot3.setImageResource(R.drawable.circle);
		if (position == 0)
			dot1.setImageResource(R.drawable.circle_red);
		else if (position == 1)
			dot2.setImageResource(R.drawable.circle_red);
		else
			dot3.setImageResource(R.drawable.circle_red);
	}

}
