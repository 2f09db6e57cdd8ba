package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Told when the app's clip list changes.
 */
public interface IDataSetChanger {
    /**
     * Implementations get the clip list as it stands after the change.
     */
    void onDataSetChanged(ClipMetaList appClips);
}
