/*
 * Shows short messages to the user as toasts. The resource and exception variants turn their input
 * into text and hand it to notice. notice and noticeCustom use the short duration, and longNotice
 * uses the long one.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user, as toasts.
 */
public class Notice {

    public static void notice(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void notice(Context context, int resId) {
        notice(context, context.getString(resId));
    }

    public static void longNotice(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void noticeException(Context context, Exception e) {
        // An exception without a message is shown by its toString, which is then only the class
        // name.
        notice(context, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public static void noticeCustom(Context context, String text, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
