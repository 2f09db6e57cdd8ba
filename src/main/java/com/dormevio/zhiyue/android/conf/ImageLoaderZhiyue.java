package com.dormevio.zhiyue.android.conf;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's image loader: Universal Image Loader, set up for the app, loading images by id.
 */
public class ImageLoaderZhiyue extends ImageLoader {

    private static ImageLoaderZhiyue instance;

    /**
     * Synchronized so that two threads can't both create and init the loader. It needs
     * ZhiyueApplication.onCreate to have run, since it reads the application instance.
     */
    public static synchronized ImageLoaderZhiyue getInstance() {
        if (instance == null) {
            instance = new ImageLoaderZhiyue();
            instance.init(ImageLoaderConfiguration.createDefault(ZhiyueApplication.instance));
        }
        return instance;
    }

    /** Loads the image with this id, at the given size, into the view. */
    public void displayImageSize(ImageView imageView, String imageId, int width, int height,
            ImageLoadingListener listener) {
        // The id is resolved to a URL on every call through the application's
        // ArticleContentTransform, so the application must already be created.
        String url = ZhiyueApplication.instance.getArticleContentTransform().getImageUrl(imageId, null);
        // The ImageSize is the target size for decoding. Options are null, so the loader's
        // configured defaults apply.
        displayImage(url, new ImageViewAware(imageView), null, new ImageSize(width, height), listener, null);
    }
}
