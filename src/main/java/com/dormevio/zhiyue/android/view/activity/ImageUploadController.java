package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

/**
 * The pictures of a comment: its camera and album buttons and their answers. Thumbnails are made
 * from the local files, so the image fetcher is not used; none is removable (every caller passes
 * false).
 */
public class ImageUploadController extends ImageUploadControllerBase {

    final PictureDialogController pictureDialogController;

    public ImageUploadController(ZhiyueActivity activity, SystemManagers systemManagers, ImageWorker imageFetcher,
            View takeImageButton, View peekImageButton, LinearLayout imageHolder, int thumbWidth, int max,
            boolean removable, int takePictureRequestCode, int peekPictureRequestCode, ImageChangeCallback callback) {
        super(activity, imageHolder, thumbWidth, max, callback);
        pictureDialogController = new PictureDialogController(activity, systemManagers, takePictureRequestCode,
                peekPictureRequestCode);
        takeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for room before the camera starts, so a full list shows the notice
                // instead. An album picture is checked when addImages adds it.
                if (!isFull()) {
                    pictureDialogController.takePhoto();
                }
            }
        });
        peekImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureDialogController.selectPhoto();
            }
        });
    }

    /**
     * A cancel or another request code gives null, which addImages ignores. The activity has to
     * pass its results here for pictures to arrive.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        addImages(pictureDialogController.onActivityResult(requestCode, resultCode, data));
    }
}
