package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.ZhiyueApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches images for the app: downloads them into the app image dir.
 */
public class ImageWorker {

    public interface Download2LocalCallback {
        void handle(boolean ok, String url, File file);
    }

    final ZhiyueApplication application;

    public ImageWorker(Context context) {
        // Holds the application rather than the passed context, so a task that outlives an
        // Activity does not keep it.
        application = (ZhiyueApplication) context.getApplicationContext();
    }

    /** The file in the app image dir an image URL is downloaded to. */
    public static File localFile(String url) {
        // The file name is everything after the last '/', and a URL with no '/' is used whole.
        // URLs with the same last part share one file, e.g. .../a/1.jpg and .../b/1.jpg.
        return new File(ZhiyueApplication.instance.getSystemManager().getAppImageDir(),
                url.substring(url.lastIndexOf('/') + 1));
    }

    /** Downloads url to its local file in the background, then calls back on the main thread. */
    public void loadImageToLocal(final String url, final Download2LocalCallback callback) {
        final File file = localFile(url);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs off the main thread. Any failure, in the download or the write, is
                    // reported as ok = false.
                    byte[] data = application.getZhiyueModel().getApi().download(url);
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // onPostExecute runs on the main thread, so the callback may touch views.
                callback.handle(ok, url, file);
            }
        }.execute();
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored. When recycle is true, the bitmap cannot
     * be used after this call.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
