package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pictures picked for a post, at most max, with a thumbnail each in the holder, and
 * reports their count.
 */
public class ImageUploadControllerBase {

    public interface ImageChangeCallback {
        void onNewCount(int max, int count);
    }

    final Activity activity;
    final LinearLayout imageHolder;
    final int thumbWidth;
    final int max;
    final ImageChangeCallback callback;
    final List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();

    public ImageUploadControllerBase(Activity activity, LinearLayout imageHolder, int thumbWidth, int max,
            ImageChangeCallback callback) {
        this.activity = activity;
        this.imageHolder = imageHolder;
        this.thumbWidth = thumbWidth;
        this.max = max;
        this.callback = callback;
    }

    /**
     * Returns a copy, so callers cannot change the list held here.
     */
    public List<ImageDraftImpl> getImageInfos() {
        return new ArrayList<ImageDraftImpl>(images);
    }

    /**
     * Replaces the pictures rather than appending. The callback sees a count of 0, then the new
     * count.
     */
    public void setImageInfos(List<ImageDraftImpl> list) {
        clearImages(false);
        addImages(list);
    }

    /** Takes every picture off the list; their files stay (every caller passes false). */
    public void clearImages(boolean deleteFiles) {
        images.clear();
        imageHolder.removeAllViews();
        // Reports the count of 0 even when nothing was held.
        callback.onNewCount(max, 0);
    }

    /** True, with a notice, when no more pictures fit. */
    protected boolean isFull() {
        // Shows a notice every time it returns true, so each picture that addImages drops shows
        // one.
        if (images.size() < max) {
            return false;
        }
        Notice.notice(activity, "最多只能添加" + max + "张图片");
        return true;
    }

    /** Adds the pictures that fit; a null entry is one that could not be had. */
    protected void addImages(List<ImageDraftImpl> list) {
        if (list == null) {
            return;
        }
        for (ImageDraftImpl image : list) {
            if (image == null) {
                Notice.notice(activity, "获取图片失败");
            } else if (!isFull()) {
                images.add(image);
                imageHolder.addView(thumbnail(image.getPath()));
            }
        }
        // Called once after the whole list, even if every entry was null or dropped.
        callback.onNewCount(max, images.size());
    }

    private ImageView thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The sample size is the shorter side over thumbWidth, at least 1: 3000x2000 with
        // thumbWidth 200 gives 10. An unreadable file has outWidth -1, which gives 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / thumbWidth);
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth, thumbWidth));
        // CENTER_CROP fills the square cell and crops the longer side.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
        return view;
    }
}
