package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.File;

/**
 * Uploads a cropped avatar in the background: writes it to a file in the image directory, uploads
 * that file and hands the photo and its image id on the server to the callback; or a status
 * (blank on success) or the exception when it did not go up.
 */
public class UploadAvatarTask extends AsyncTask<Void, Void, String> {

    public interface UploadAvatarCallback {
        void handle(Bitmap photo, String imagePath, String status, Exception e);
    }

    final ZhiyueModel zhiyueModel;
    final Bitmap photo;
    final File imageDir;
    UploadAvatarCallback callback;
    String status;
    Exception exception;

    public UploadAvatarTask(ZhiyueModel zhiyueModel, Bitmap photo, File imageDir) {
        this.zhiyueModel = zhiyueModel;
        this.photo = photo;
        this.imageDir = imageDir;
    }

    public UploadAvatarTask setCallback(UploadAvatarCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // nanoTime gives each upload its own file, e.g. avatar123456789.jpg. Earlier files are
            // not removed here.
            File file = new File(imageDir, "avatar" + System.nanoTime() + ".jpg");
            FileUtils.writeBitmapToFile(photo, file);
            String imageId = zhiyueModel.uploadAvatar(file).getImageId();
            // A blank id is still returned, with status set, so the callback can tell it apart
            // from an exception.
            if (StringUtils.isBlank(imageId)) {
                status = "服务器没有返回图片编号";
            }
            return imageId;
        } catch (Exception e) {
            exception = e;
            // On failure imageId is null and status is whatever was set before the failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String imageId) {
        // The callback receives the image id in its imagePath parameter.
        if (callback != null) {
            callback.handle(photo, imageId, status, exception);
        }
    }
}
