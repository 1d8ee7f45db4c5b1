/*
 * Picks text sizes for TextViews by measuring text. The two single-line helpers grow a Paint's
 * size in small steps until the text is wider than the target width. The multiline helper nudges
 * an existing TextView's size around its current value and keeps the size with the widest measured
 * result. Each helper divides pixel sizes by the display density before passing them to
 * setTextSize.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class FontHelper {

	
	public static void setSizeToFitScreen(Activity activity, TextView tv,String text,Typeface tf) {

		// Uses the view's current width, so the view must already be laid out. The text must be
		// able to exceed that width, or the loop never stops.
		float availableScreenSize = tv.getWidth();
		
		Paint p = new Paint();
		p.setTypeface(tf);

		float density = activity.getResources().getDisplayMetrics().density;
		float size = 1;

		for (;;) {

			p.setTextSize(size);

			// The loop stops at the first size, in 0.25 steps from 1, whose measured width exceeds
			// the view width, and that size is applied.
			if (p.measureText(text) > availableScreenSize) {
				break;
			} else {
				size += 0.25;
			}
		}
		tv.setTypeface(tf);
		tv.setTextSize(size / density);
	}
	
	public static void setSizeToFitScreen(Activity activity, TextView tv,String text,Typeface tf,int padding) {

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		
		float availableScreenSize = metrics.widthPixels;

		float density = activity.getResources().getDisplayMetrics().density;
		// Padding is in dp on each side. For example, 1080 px at density 3 with padding 40 leaves
		// 1080 - 240 = 840 px.
		availableScreenSize = availableScreenSize-(padding*2*density);
		Log.v("WidthScreen","= "+availableScreenSize);
		Paint p = new Paint();
		p.setTypeface(tf);
		float size = 1;
		p.setTextSize(size);
		double step = 0.2;
		// Text width grows roughly in proportion to size, so the target width divided by the width
		// at size 1 gives a close first guess. For example, 20 px at size 1 against 840 px starts
		// the search at 42.
		float availableSize = availableScreenSize / p.measureText(text);
		size = availableSize;

		for (;;) {

			p.setTextSize(size);

			if (availableScreenSize < p.measureText(text)) {
				// After overflowing, the size steps back 0.2, keeping the last size that fitted
				// during the upward search.
				size -=step;
				break;
			} else {
				size +=step;
			}
		}
		
		tv.setTypeface(tf);
		tv.setTextSize(size / density);
	}
	
	
	public static void setSizeToFitScreenMultiline(Activity activity,TextView tv,Typeface tf,int padding) {
		
		tv.setTypeface(tf);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int viewWidth = metrics.widthPixels;
		float density = activity.getResources().getDisplayMetrics().density;
		float widthScreen = viewWidth-(padding*2*density);
		
		Log.v("WidthScreen","= "+widthScreen);

		TextPaint textPaint = tv.getPaint();
		float desiredTextSize = tv.getTextSize();
		
		tv.setLineSpacing(0, 1);
		StaticLayout staticLayout = new StaticLayout(tv.getText(), textPaint,viewWidth,
		          Layout.Alignment.ALIGN_NORMAL,1.0f,0.0f,true);

		// Starts 0.4 px below the current size. setTextSize receives the value divided by density.
		desiredTextSize = (tv.getTextSize() - 0.4f) /  density ;
		tv.setTextSize(desiredTextSize);

		tv.measure(View.MeasureSpec.makeMeasureSpec((int)widthScreen, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		Log.d("fsd",  tv.getMeasuredWidth()+"  "+widthScreen);
		float maxTextSize = tv.getTextSize() / density;
		float maxMeasure = tv.getMeasuredWidth();
		
		// Try a few slightly larger sizes and keep the one with the widest measurement
		for (int i = 0; i < 5; i++) {
			// Each pass adds 0.2 px to the current size. For example, from 30 px the sizes tried
			// are 29.6, then 29.8 up to 30.6 px, assuming sp and dp are equal.
			desiredTextSize = (tv.getTextSize() + 0.2f) /  density;			
			tv.setTextSize(desiredTextSize);
			tv.measure(View.MeasureSpec.makeMeasureSpec((int)widthScreen, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			Log.d("fsd",tv.getMeasuredWidth()+"  "+widthScreen);
			
			float textSize = tv.getMeasuredWidth();
			// The comparison is strict, so on equal widths the earlier, smaller size is kept.
			if (textSize>maxMeasure) {
				maxTextSize = tv.getTextSize() / density;
				maxMeasure = textSize;
			}
			
		}
		tv.setTextSize(maxTextSize);
	}

}
