package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/**
 * The two-choice picture dialog: take a photo or choose one from the album.
 */
public class PictureDialogBuilder {

    final Activity activity;
    final PictureDialogController controller;

    public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * Shows the dialog. The camera and the album give one picture each, so the multiple-choice
     * flag, the count and the pictures already chosen don't change it.
     */
    public void show(boolean multiple, int max, List<ImageDraftImpl> chosen) {
        // Builds a new dialog on each call. Item 0 opens the camera and any other index opens the
        // album, so R.array.picture_choices must list them in that order.
        new AlertDialog.Builder(activity).setItems(R.array.picture_choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    controller.takePhoto();
                } else {
                    controller.selectPhoto();
                }
            }
        }).show();
    }
}
