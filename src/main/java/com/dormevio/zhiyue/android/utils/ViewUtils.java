package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers.
 */
public class ViewUtils {

    /** Disables the view for a second, so repeated taps do nothing. */
    public static void setViewPause(final View view) {
        view.setEnabled(false);
        // Re-enables the view on its UI thread after 1000 ms, even if something else disabled it
        // in the meantime.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    /** Hides the soft keyboard from the view, or shows it for the view when hide is false. */
    public static void hideSoftInputMode(View view, Context context, boolean hide) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            // Hiding needs only the window token. Showing needs the view itself, which has to have
            // focus.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
