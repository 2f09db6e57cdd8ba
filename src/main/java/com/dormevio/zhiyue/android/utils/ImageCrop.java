package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the system crop screen on a picture.
 */
public class ImageCrop {

    /** Crops to a square outX by outY; the Bitmap comes back in the result's "data" extra. */
    public static void cropImageUri(Activity activity, Uri uri, int outX, int outY, int requestCode) {
        // This is not a public platform action, so a device with no screen for it makes
        // startActivityForResult throw ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1:1 keeps the crop square, whatever outX and outY are.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
