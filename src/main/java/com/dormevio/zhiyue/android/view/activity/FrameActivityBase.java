package com.dormevio.zhiyue.android.view.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Screen frame with a header: its back button (android:onClick="btnActionHeaderLeft") closes the
 * screen; after initSlidingMenu(true) a swipe from the left edge does what that button does.
 */
public class FrameActivityBase extends ZhiyueActivity {

    /**
     * A swipe must start within 30 dp of the left edge and travel more than 80 dp. dp times
     * density gives px, e.g. 80 dp at density 2 is 160 px.
     */
    static final int EDGE_DP = 30;
    static final int SWIPE_DP = 80;

    private boolean slideBack;
    /**
     * -1 means no edge swipe is being tracked.
     */
    private float downX = -1;
    private float downY;

    public void btnActionHeaderLeft(View v) {
        finish();
    }

    /** When slide is true, a swipe from the left edge acts as the header's back button. */
    public void initSlidingMenu(boolean slide) {
        slideBack = slide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (slideBack) {
            float density = getResources().getDisplayMetrics().density;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX() < EDGE_DP * density ? event.getX() : -1;
                downY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0) {
                float dx = event.getX() - downX;
                downX = -1;
                // The swipe must also be more horizontal than vertical.
                if (dx > SWIPE_DP * density && dx > Math.abs(event.getY() - downY)) {
                    // Views get a cancel instead of the up, so nothing under the finger is clicked
                    // by the swipe.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                    btnActionHeaderLeft(getWindow().getDecorView());
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
