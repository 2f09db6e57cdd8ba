package com.dormevio.zhiyue.android.utils.emoticon.meta;

import java.io.Serializable;

/**
 * One emoticon: the text it puts in a comment.
 */
public class Emoticon implements Serializable {

    final String text;

    /**
     * Only the text is kept. Serializable lets it travel in an Intent or a Bundle.
     */
    public Emoticon(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
