/*
 * Carries an article's list-level data as package-private fields, set by the full positional
 * constructor or left at defaults by the empty one. Nothing in the class changes a value after
 * construction, since there are no setters. The getters expose the few fields that
 * ArticleBuilder.make copies into a fresh Article.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * An article's list-level fields as the server sends them; Article adds the parts loaded later.
 */
public class ArticleMeta implements Serializable {
    String id;
    String itemId;
    String title;
    long articleTime;
    long updateTime;
    String url;
    String shareText;
    String sourceName;
    String imageId;
    int showType;
    String shareUrl;
    int type;
    int href;
    int share;
    int cmtAble;
    int likeAble;
    int action;
    int cat;
    String entity;
    int pin;
    SellItem sellItem;
    UserInfo creator;
    int direct;
    String orgUrl;
    String clipId;
    int closed;
    ArticleCreatorInfo contact;
    CommentBvos cmts;
    String prefix;
    String cmtWords;
    String desc;
    long startTime;
    long endTime;
    long remainSeconds;
    long endSeconds;
    int amount;
    int fee;
    int status;
    List<UserInfo> winners;
    int subscribed;
    List<String> imageIds;
    int read;
    int like;
    int commented;
    ArticleGrabRule rule;
    boolean win;
    long clientStartTime;
    long clientEndTime;

    /**
     * Leaves every field at its Java default: null references, zero numbers and false for win.
     */
    public ArticleMeta() {
    }

    /**
     * Stores each of the 48 arguments in the field of the same name, in declaration order. Lists
     * and objects are kept by reference, so a caller that later changes winners or imageIds
     * changes this meta too. Many neighbouring parameters share a type, as in the runs of int,
     * long and String, so two swapped arguments still compile and land in the wrong fields.
     */
    public ArticleMeta(String id, String itemId, String title, long articleTime, long updateTime, String url,
            String shareText, String sourceName, String imageId, int showType, String shareUrl, int type,
            int href, int share, int cmtAble, int likeAble, int action, int cat, String entity, int pin,
            SellItem sellItem, UserInfo creator, int direct, String orgUrl, String clipId, int closed,
            ArticleCreatorInfo contact, CommentBvos cmts, String prefix, String cmtWords, String desc,
            long startTime, long endTime, long remainSeconds, long endSeconds, int amount, int fee, int status,
            List<UserInfo> winners, int subscribed, List<String> imageIds, int read, int like, int commented,
            ArticleGrabRule rule, boolean win, long clientStartTime, long clientEndTime) {
        this.id = id;
        this.itemId = itemId;
        this.title = title;
        this.articleTime = articleTime;
        this.updateTime = updateTime;
        this.url = url;
        this.shareText = shareText;
        this.sourceName = sourceName;
        this.imageId = imageId;
        this.showType = showType;
        this.shareUrl = shareUrl;
        this.type = type;
        this.href = href;
        this.share = share;
        this.cmtAble = cmtAble;
        this.likeAble = likeAble;
        this.action = action;
        this.cat = cat;
        this.entity = entity;
        this.pin = pin;
        this.sellItem = sellItem;
        this.creator = creator;
        this.direct = direct;
        this.orgUrl = orgUrl;
        this.clipId = clipId;
        this.closed = closed;
        this.contact = contact;
        this.cmts = cmts;
        this.prefix = prefix;
        this.cmtWords = cmtWords;
        this.desc = desc;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remainSeconds = remainSeconds;
        this.endSeconds = endSeconds;
        this.amount = amount;
        this.fee = fee;
        this.status = status;
        this.winners = winners;
        this.subscribed = subscribed;
        this.imageIds = imageIds;
        this.read = read;
        this.like = like;
        this.commented = commented;
        this.rule = rule;
        this.win = win;
        this.clientStartTime = clientStartTime;
        this.clientEndTime = clientEndTime;
    }

    /**
     * Code outside this package, such as ArticleBuilder.make, can read only through these seven
     * getters, because the fields are package-private.
     */
    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returned as stored, with no unit conversion; ArticleBuilder.make copies it, together with
     * amount, onto the Article it builds.
     */
    public int getFee() {
        return fee;
    }

    public int getAmount() {
        return amount;
    }
}
