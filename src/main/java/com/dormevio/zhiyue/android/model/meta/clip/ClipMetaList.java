/*
 * Wraps a clip list for indexed reading; the constructor keeps only the list and ignores both
 * boolean flags.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.io.Serializable;
import java.util.List;

/**
 * The app's clips from the user's navi answer.
 */
public class ClipMetaList implements Serializable {
    final List<ClipMeta> clips;

    public ClipMetaList(List<ClipMeta> clips, boolean navi, boolean fixNav) {
        this.clips = clips;
    }

    public int size() {
        return clips.size();
    }

    public ClipMeta get(int index) {
        // The index must run from 0 to size() - 1; the list's own bounds check applies.
        return clips.get(index);
    }
}
