/*
 * Holds one integer score, mapped to and from JSON through its field.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * A user's score.
 */
public class VoScore implements Serializable {
    int score;
}
