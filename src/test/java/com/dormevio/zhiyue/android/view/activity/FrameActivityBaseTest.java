package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityBaseTest {

    private static void swipe(FrameActivityBase a, float fromX, float toX) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void leftEdgeSwipeActsAsBackButtonOnlyWhenSet() {
        FrameActivityBase a = Robolectric.buildActivity(FrameActivityBase.class).setup().get();
        swipe(a, 5, 300);
        assertFalse(a.isFinishing());
        a.initSlidingMenu(true);
        swipe(a, 100, 300);
        swipe(a, 5, 40);
        assertFalse(a.isFinishing());
        swipe(a, 5, 300);
        assertTrue(a.isFinishing());
    }
}
