/*
 * Copies a server VoUserMe into a User at construction; afterwards only shop and score can be
 * replaced.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.io.Serializable;

/**
 * The signed-in user (or another user), built from the server's VoUserMe.
 */
public class User implements Serializable {
    String id;
    boolean anonymous;
    boolean blocked;
    String imToken;
    Vendors vendors;
    int shop;
    VoScore score;

    public User(VoUserMe vo) {
        id = vo.id;
        anonymous = vo.anonymous;
        blocked = vo.blocked;
        imToken = vo.imToken;
        // Vendors copies the bound-account map into its own map, and a null map leaves that map
        // empty, so vendors is never null.
        vendors = new Vendors(vo.vendors);
        shop = vo.shop;
        // The score object itself is kept, not copied.
        score = vo.score;
    }

    public String getId() {
        return id;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getImToken() {
        return imToken;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public void setShop(int shop) {
        this.shop = shop;
    }

    /**
     * Replaces only the score reference; nothing else in the user changes.
     */
    public void setScore(VoScore score) {
        this.score = score;
    }
}
