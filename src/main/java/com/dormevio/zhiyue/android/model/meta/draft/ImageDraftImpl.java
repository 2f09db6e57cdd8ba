package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * One picture of a draft: a local file, or, once uploaded, the picture's id on the server.
 */
public class ImageDraftImpl implements Serializable {

    /**
     * The local path; DraftImageUploadHelper uploads the file it names.
     */
    final String path;

    public ImageDraftImpl(String path, boolean uploaded) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
