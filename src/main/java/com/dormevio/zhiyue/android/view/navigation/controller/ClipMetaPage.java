/*
 * Maps a page number and an index inside it onto a flat ClipMetaList. The page size is fixed at
 * construction, while the list can be replaced at any time.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Splits a clip list into pages of pageSize clips; the last page holds the rest.
 */
public class ClipMetaPage {
    private final int pageSize;
    private ClipMetaList appClips;

    public ClipMetaPage(ClipMetaList appClips, int pageSize) {
        this.appClips = appClips;
        this.pageSize = pageSize;
    }

    public void setAppClips(ClipMetaList appClips) {
        this.appClips = appClips;
    }

    public int getPageCount() {
        // This is ceiling division: 17 clips with pageSize 8 gives (17 + 7) / 8 = 3 pages. A null
        // list gives 0.
        return appClips == null ? 0 : (appClips.size() + pageSize - 1) / pageSize;
    }

    public int getCount(int page) {
        // With 17 clips and pageSize 8, page 2 gives min(8, 17 - 16) = 1, and any later page
        // clamps to 0.
        return Math.max(0, Math.min(pageSize, appClips.size() - page * pageSize));
    }

    public ClipMeta get(int page, int index) {
        // Only the list's own get checks the bounds.
        return appClips.get(page * pageSize + index);
    }

    public int getPageSize() {
        return pageSize;
    }
}
