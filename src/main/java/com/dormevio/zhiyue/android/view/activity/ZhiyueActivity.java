package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Base of the app's screens: the screen itself as an Activity, and short notices.
 */
public class ZhiyueActivity extends Activity {

    /**
     * Returns the screen itself, for callers that need a plain Activity from inside listeners.
     */
    public Activity getActivity() {
        return this;
    }

    public void notice(String text) {
        Notice.notice(this, text);
    }

    public void notice(int resId) {
        Notice.notice(this, resId);
    }
}
