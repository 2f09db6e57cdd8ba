package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * A Dialog that is not shown once its Activity is finishing.
 */
public class SafeDialog extends Dialog {

    final Activity activity;

    public SafeDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    /**
     * Showing a dialog over a finishing Activity can throw WindowManager.BadTokenException, so the
     * dialog is skipped then.
     */
    @Override
    public void show() {
        if (!activity.isFinishing()) {
            super.show();
        }
    }
}
