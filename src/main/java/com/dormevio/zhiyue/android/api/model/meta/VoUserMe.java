package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;
import java.util.Map;

/**
 * A user as the server sends it: bound vendors (tag to open id), shop, score, IM token, and the
 * navigation clips when the answer carries them.
 */
public class VoUserMe {
    public String id;
    public boolean anonymous;
    public boolean blocked;
    public String imToken;
    public Map<String, String> vendors;
    public int shop;
    public VoScore score;
    /**
     * Null when the answer has no navi. signedIn then leaves the current clips unchanged.
     */
    List<ClipMeta> navi;

    public List<ClipMeta> getNavi() {
        return navi;
    }
}
