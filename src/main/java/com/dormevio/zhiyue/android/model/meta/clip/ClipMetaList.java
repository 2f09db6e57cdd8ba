package com.dormevio.zhiyue.android.model.meta.clip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's clips from the user's navi answer, with the app's navigation settings they came with.
 */
public class ClipMetaList implements Serializable {
    final List<ClipMeta> clips;
    final boolean navi;
    final boolean fixNav;

    public ClipMetaList(List<ClipMeta> clips, boolean navi, boolean fixNav) {
        this.clips = clips == null ? new ArrayList<ClipMeta>(0) : clips;
        this.navi = navi;
        this.fixNav = fixNav;
    }

    public int size() {
        return clips.size();
    }

    public ClipMeta get(int index) {
        return clips.get(index);
    }
}
