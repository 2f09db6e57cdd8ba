package com.dormevio.zhiyue.android.model.meta.grab;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;

/**
 * The server's answer to a grab payment result, with the paid grab.
 */
public class GrabActionMessage extends ActionMessage {

    /**
     * No setter here, and it starts null.
     */
    ArticleMeta data;

    public ArticleMeta getData() {
        return data;
    }
}
