package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * What the current user has done with an article; a field the server left out stays null.
 */
public class UserStat implements Serializable {
    /**
     * Boxed so meger can tell a field left out from a sent 0.
     */
    Integer liked;
    Integer commented;

    /**
     * Takes the fields the other stat carries and keeps the rest.
     */
    public void meger(UserStat other) {
        // other must not be null.
        if (other.liked != null)
            liked = other.liked;
        if (other.commented != null)
            commented = other.commented;
    }
}
