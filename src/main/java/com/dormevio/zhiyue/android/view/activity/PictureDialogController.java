package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a picture from the camera or the album, each started with its own request code, and turns
 * the answer into ImageDraftImpls: files in the app image directory.
 */
public class PictureDialogController {

    final Activity activity;
    final SystemManagers systemManagers;
    final int takeRequestCode;
    final int pickRequestCode;
    /**
     * Path of the photo last asked for, kept from takePhoto until its result. It is a plain field,
     * so it is not kept across an Activity restart.
     */
    String photoPath;

    public PictureDialogController(Activity activity, SystemManagers systemManagers, int takeRequestCode,
            int pickRequestCode) {
        this.activity = activity;
        this.systemManagers = systemManagers;
        this.takeRequestCode = takeRequestCode;
        this.pickRequestCode = pickRequestCode;
    }

    /** Starts the camera, which writes the photo to a new file in the app image directory. */
    public void takePhoto() {
        File photo = newImageFile();
        photoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera to write the full picture to this file rather than return a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, takeRequestCode);
    }

    /** Starts the album. */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, pickRequestCode);
    }

    /**
     * The pictures of a camera or album answer (a null entry for one that can't be had), or null
     * for another request or a cancel.
     */
    public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        // A cancel returns null before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        } else if (requestCode == takeRequestCode) {
            // A missing or empty file counts as no photo, as when the camera answers OK without
            // writing.
            path = photoPath != null && new File(photoPath).length() > 0 ? photoPath : null;
        } else if (requestCode == pickRequestCode) {
            // Album pictures are copied, so every path points into the app image directory.
            path = data == null || data.getData() == null ? null : copyToImageDir(data.getData());
        } else {
            return null;
        }
        List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
        // Always one entry. Null marks a failure, which the caller reports with a notice.
        images.add(path == null ? null : new ImageDraftImpl(path, false));
        return images;
    }

    private File newImageFile() {
        // nanoTime keeps file names distinct between calls.
        return new File(systemManagers.getAppImageDir(), "img" + System.nanoTime() + ".jpg");
    }

    private String copyToImageDir(Uri uri) {
        File file = newImageFile();
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time. An IOException gives null, and whatever was written to the
            // file stays.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
