/*
 * Serializable holder for a grab rule's floors string and description, which Article's full
 * constructor passes on to ArticleMeta.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * 文章抢楼规则
 */

public class ArticleGrabRule implements Serializable {
    String floors;
    String desc;

    public String getFloors() {
        return floors;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
