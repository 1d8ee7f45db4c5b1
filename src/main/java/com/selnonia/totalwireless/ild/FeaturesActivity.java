/*
 * Builds a three-page intro pager by hand. Each inflated page is sized to the display width and
 * placed side by side in a horizontal LinearLayout inside a HorizontalScrollView. onTouch watches
 * move events to set a drag direction. On release it snaps the scroll position to a whole page and
 * highlights the matching dot through setDotToPos. The save button on the last page opens
 * MainMenuActivity in a new task, clearing the back stack so back does not return to the intro.
 */
package com.selnonia.totalwireless.ild;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private HorizontalScrollView scrollView;

    /**
     * One dot per page; setDotToPos turns the current page's dot red and the others plain.
     */
    private ImageView dot1, dot2, dot3;

    /**
     * needUseHist is set when a move event carried more than one history sample, meaning a real
     * drag. direction is -1 when the latest such move's x was below the previous one, and 1
     * otherwise.
     */
    private boolean needUseHist = false;
    private int direction = 0;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated without a parent; it becomes the content view only after the pages have been
        // added.
        View view = inflater.inflate(R.layout.activity_intro, null);

        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot2 = (ImageView) view.findViewById(R.id.dot2);
        dot3 = (ImageView) view.findViewById(R.id.dot3);

        scrollView = (HorizontalScrollView) view.findViewById (R.id.scroll);

        LinearLayout content = new LinearLayout(this);

        content.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.setVerticalFadingEdgeEnabled(true);

        List<RelativeLayout> lst = new ArrayList<>();

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.intro1_page, null);
        lst.add(layout);

        TextView welcome = (TextView)layout.findViewById(R.id.tv_welcome);
        TextView textThanks = (TextView)layout.findViewById(R.id.tv_thanks);
        TextView theApp = (TextView)layout.findViewById(R.id.tv_the_app);

        Typeface tf = TypefaceInstance.getRegular(this);

        Typeface tfBold = TypefaceInstance.getBold(this);

        FontHelper.setSizeToFitScreen(this, welcome, this.getResources().getString(R.string.welcome), tfBold, 40);
        textThanks.setTypeface(tfBold);
        theApp.setTypeface(tf);

        layout = (RelativeLayout) inflater.inflate(R.layout.intro2_page, null);
        lst.add(layout);

        TextView no = (TextView)layout.findViewById(R.id.tv_no);
        TextView tvYour = (TextView)layout.findViewById(R.id.tv_your);
        TextView tv011 = (TextView)layout.findViewById(R.id.tv_011);

        no.setTypeface(tf);
        tvYour.setTypeface(tfBold);
        tv011.setTypeface(tfBold);

        layout = (RelativeLayout) inflater.inflate(R.layout.intro3_page, null);
        lst.add(layout);

        Button button = (Button) layout.findViewById(R.id.save_button);
        button.setOnClickListener(this);
        button.setTypeface(tfBold);

        TextView tvFee = (TextView)layout.findViewById(R.id.tv_fee);
        TextView tvImpro = (TextView)layout.findViewById(R.id.tv_impro);
        TextView tvDisab = (TextView)layout.findViewById(R.id.tv_disab);

        tvFee.setTypeface(tfBold);
        tvImpro.setTypeface(tf);
        tvDisab.setTypeface(tfBold);


        scrollView.addView(content);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Each page is as wide as the display. The snapping in onTouch divides by the scroll
        // view's width instead, so it expects the scroll view to span the full display width.
        int scrollWidth = metrics.widthPixels;

        for (RelativeLayout l:lst){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scrollWidth,RelativeLayout.LayoutParams.MATCH_PARENT);
            l.setLayoutParams(lp);
            content.addView(l);
        }

        setContentView(view);

        // onTouch returns false except on release, so the scroll view still handles down and move
        // events itself.
        scrollView.setOnTouchListener(this);
    }

    /**
     * Reset to 0 on each down. The first qualifying move compares against 0, so it yields
     * direction 1 unless x is negative.
     */
    float lastPos;

    @Override
    public void onClick(View v) {
        // The fullscreen flag is cleared before leaving for the main menu.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent mainActivity = new Intent (this, MainMenuActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the intro from the back stack.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastPos = 0;
            needUseHist = false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getHistorySize() > 1) {
                needUseHist = true;

                float x = event.getX();

                if (lastPos > x) direction = -1;
                else direction = 1;

                lastPos = x;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {

            float currentX = scrollView.getScrollX();
            float screenWidth = scrollView.getWidth();

            if (needUseHist) {
                // Width 1080 and scrollX 1300 give position 1. With direction -1 the remainder 220
                // is above 0, so the position becomes 2 and the view scrolls to 2160. With
                // direction 1 it stays at 1 and scrolls to 1080.
                int position = (int) (currentX / screenWidth);

                // when swiping back, snap to the page that is partly scrolled into view
                if (direction == -1) {
                    if (currentX % screenWidth > 0) position += 1;
                }
                scrollView.smoothScrollTo((int) (screenWidth * position), 0);
                setDotToPos(position);
            } else {
                // Without a drag, the position rounds to the nearest page. Width 1080 and scrollX
                // 600 give remainder 600, which is above 540, so the view snaps to page 1.
                int position = (int) (currentX / screenWidth);
                if ((currentX % screenWidth) > screenWidth / 2) {
                    position += 1;
                }
                scrollView.smoothScrollTo((int) (screenWidth * position), 0);
                setDotToPos(position);
            }

            // Returning true consumes the release, so the scroll view's own handling of it, such
            // as a fling, does not run.
            return true;
        }
        return false;
    }

    /**
     * Any position other than 0 or 1 lights the third dot. The scroll range keeps the position
     * between 0 and 2.
     */
    private void setDotToPos(int pos) {
        dot1.setImageResource(R.drawable.circle);
        dot2.setImageResource(R.drawable.circle);
        dot3.setImageResource(R.drawable.circle);

        if (pos == 0) {
            dot1.setImageResource(R.drawable.circle_red);
        } else if (pos == 1) {
            dot2.setImageResource(R.drawable.circle_red);
        } else {
            dot3.setImageResource(R.drawable.circle_red);
        }
    }
}
