/*
 * Holds two groups of dialogs. The first is alert dialogs, which share builder() for the title,
 * message and cancelable flag and listener() for button taps. The second is a share sheet anchored
 * at the bottom of the screen, built from the share_dialog layout, where each size comes in as dp
 * and is turned into pixels with DensityUtil. Each method shows its dialog before returning it.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareToSNSAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;

import java.util.List;

/**
 * The app's dialogs.
 */
public class CuttDialog {

    // ---- confirm and alert dialogs ----

    /** A tap on a dialog button. */
    public interface ConfirmCallback {
        /**
         * v is the button view of the dialog that was tapped.
         */
        void onClick(View v);
    }

    /** Two buttons: ok and cancel; a null callback only closes the dialog. */
    public static AlertDialog createConfirmDialog(Activity activity, LayoutInflater inflater, String title,
            String message, String okText, String cancelText, boolean cancelable, ConfirmCallback ok,
            ConfirmCallback cancel) {
        // show() both creates and shows the dialog. After any button's listener runs, AlertDialog
        // closes itself.
        return builder(activity, title, message, cancelable).setPositiveButton(okText, listener(ok))
                .setNegativeButton(cancelText, listener(cancel)).show();
    }

    /** One button. */
    public static AlertDialog createAlertDialog(Activity activity, LayoutInflater inflater, String title,
            String message, String btnText, boolean cancelable, boolean canceledOnTouchOutside,
            ConfirmCallback callback) {
        AlertDialog dialog = builder(activity, title, message, cancelable)
                .setPositiveButton(btnText, listener(callback)).show();
        // This is set on the dialog after it is shown, because AlertDialog.Builder has no such
        // setter.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    private static AlertDialog.Builder builder(Activity activity, String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable);
        // A blank message is left out, so the dialog shows only its title and buttons.
        if (!StringUtils.isBlank(message)) {
            builder.setMessage(message);
        }
        return builder;
    }

    private static DialogInterface.OnClickListener listener(final ConfirmCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // which is the dialog's button constant, and getButton turns it into the
                    // Button view. The cast holds because this listener is given only to
                    // AlertDialog builders here.
                    callback.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    // ---- share dialog ----

    /**
     * Shows the share targets in a GridView at the bottom of the screen; a tap on one starts that
     * share and closes the dialog. Sizes are in dp.
     */
    public static Dialog createShareToSNSDialog(ZhiyueApplication application, Activity activity,
            LayoutInflater inflater, String title, int heightDp, int paddingLeftDp, int paddingTopDp,
            int paddingRightDp, int paddingBottomDp, int offsetYDp, List<ShareButton> buttons, int numColumns,
            int horizontalSpacingDp, int verticalSpacingDp, int cancelHeightDp, int cancelMarginTopDp,
            int cancelMarginSideDp, int cancelMarginBottomDp, ShareInfo shareInfo) {
        // The dialog is final so that the share completion callback and the cancel button can
        // dismiss it.
        final SafeDialog dialog = new SafeDialog(activity, R.style.signin_dialog);
        View root = inflater.inflate(R.layout.share_dialog, null);
        TextView titleView = (TextView) root.findViewById(R.id.share_dialog_title);
        titleView.setText(title);
        // A blank title hides the title view entirely rather than leaving an empty row.
        titleView.setVisibility(StringUtils.isBlank(title) ? View.GONE : View.VISIBLE);
        GridView grid = (GridView) root.findViewById(R.id.share_grid);
        grid.setPadding(DensityUtil.dp2px(activity, paddingLeftDp), DensityUtil.dp2px(activity, paddingTopDp),
                DensityUtil.dp2px(activity, paddingRightDp), DensityUtil.dp2px(activity, paddingBottomDp));
        grid.setNumColumns(numColumns);
        grid.setHorizontalSpacing(DensityUtil.dp2px(activity, horizontalSpacingDp));
        grid.setVerticalSpacing(DensityUtil.dp2px(activity, verticalSpacingDp));
        // ShareToSNSAction fills the grid with the given buttons. Its completion callback
        // dismisses the dialog once a share has started.
        new ShareToSNSAction(activity, application, shareInfo).initButton(grid, buttons,
                new ShareToSNSAction.ShareActionComplete() {
                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }
                });
        View cancel = root.findViewById(R.id.share_cancel);
        // The cancel view fills the width and gets a fixed pixel height. The single side margin is
        // used for both its left and right.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, cancelHeightDp));
        cancelParams.setMargins(DensityUtil.dp2px(activity, cancelMarginSideDp),
                DensityUtil.dp2px(activity, cancelMarginTopDp), DensityUtil.dp2px(activity, cancelMarginSideDp),
                DensityUtil.dp2px(activity, cancelMarginBottomDp));
        // These LinearLayout parameters assume the cancel view sits directly in a LinearLayout in
        // share_dialog.
        cancel.setLayoutParams(cancelParams);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window is changed after the content is set. The window's gravity, attributes and
        // layout only apply to the dialog being shown.
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // With bottom gravity, y is the distance up from the screen's bottom edge.
        window.getAttributes().y = DensityUtil.dp2px(activity, offsetYDp);
        // The window spans the full width at a fixed height, whatever the content measures.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(activity, heightDp));
        dialog.show();
        return dialog;
    }
}
