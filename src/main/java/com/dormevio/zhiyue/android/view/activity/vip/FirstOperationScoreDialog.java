package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.R;

/**
 * Tells the user of the score earned the first time an operation is done; shown once per
 * operation type.
 */
public class FirstOperationScoreDialog {

    public enum OperationType {
        SHARE_ARTICLE, SHARE_APP, SHARE_COUPON, SHARE_SHOP
    }

    final Activity activity;
    final OperationType operationType;
    final DialogInterface.OnDismissListener onDismissListener;

    public FirstOperationScoreDialog(Activity activity, OperationType operationType,
            DialogInterface.OnDismissListener onDismissListener) {
        this.activity = activity;
        this.operationType = operationType;
        this.onDismissListener = onDismissListener;
    }

    /** Shows the dialog unless this type was shown before; null title or message shows the default. */
    public void show(String title, String message) {
        // The "first_operation" file keeps one boolean per OperationType name, so renaming a
        // constant shows its dialog again.
        SharedPreferences shown = activity.getSharedPreferences("first_operation", Context.MODE_PRIVATE);
        if (shown.getBoolean(operationType.name(), false)) {
            return;
        }
        // Marked as shown before the dialog appears, so a dialog closed at once still counts.
        // apply writes in the background.
        shown.edit().putBoolean(operationType.name(), true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : activity.getString(R.string.first_operation_title))
                .setMessage(message != null ? message : activity.getString(R.string.first_operation_message))
                .setPositiveButton(R.string.first_operation_ok, null)
                .setOnDismissListener(onDismissListener)
                .show();
    }
}
