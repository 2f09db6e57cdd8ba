/*
 * Holds the current clip list in a volatile field that one call replaces whole.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Keeps the app's navigation clips.
 */
public class AppClipManager {
    volatile ClipMetaList appClips;

    public void setAppClips(ClipMetaList appClips) {
        this.appClips = appClips;
    }

    /**
     * Null until setAppClips is first called.
     */
    public ClipMetaList getAppClips() {
        return appClips;
    }
}
