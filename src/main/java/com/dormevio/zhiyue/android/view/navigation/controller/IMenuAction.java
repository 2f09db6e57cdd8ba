package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * What the home screen does when a navigation menu item is tapped.
 */
public interface IMenuAction {
    /**
     * Called from the item's click listener on the UI thread, with the clip of the tapped item.
     */
    void action(ClipMeta clip);
}
