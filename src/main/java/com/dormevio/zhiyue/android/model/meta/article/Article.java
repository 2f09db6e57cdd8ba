/*
 * Extends the list-level ArticleMeta fields with the detail parts of an article: content with its
 * image map, stats, note, comments, per-user stats, an ad, related lists and a users map. merger
 * folds a later load into an existing instance part by part. The image lookups resolve ids against
 * the content's image map.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.Ad;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Article extends ArticleMeta implements Serializable {

    UserStat userStat;

    List<ArticleComment> comment;

    ArticleContent content;

    ArticleStat stat;

    ArticleNote note;

    String creater;

    Map<String, User> users;

    Ad ad;

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    List<RelatedArticleList> related;

    public List<RelatedArticleList> getRelated() {
        return related;
    }

    public void setRelated(List<RelatedArticleList> related) {
        this.related = related;
    }

    /**
     * Leaves comment null, whereas the full constructor starts it as an empty list, so getComment
     * can return null for instances built this way.
     */
    public Article() {
        super();
    }

    public Article(String id, String itemId, String title, long articleTime, long updateTime, String url,
            String shareText, String sourceName, String imageId, int showType, String shareUrl, int type, int href,
            int share, int cmtAble, int likeAble, int action, int cat, String entity, int pin, SellItem sellItem,
            UserInfo creator, int direct, String orgUrl, String clipId, Ad ad, int closed, ArticleCreatorInfo contact,
            CommentBvos cmts, String prefix, String cmtWords, String desc, long startTime, long endTime,
            long remainSeconds, long endSeconds, int amount, int fee, int status, List<UserInfo> winners,
            int subscribed, List<String> imageIds, int read, int like, int commented, ArticleGrabRule rule,
            boolean win, long clientStartTime, long clientEndTime) {
        super(id, itemId, title, articleTime, updateTime, url, shareText, sourceName, imageId, showType, shareUrl,
                type, href, share, cmtAble, likeAble, action, cat, entity, pin, sellItem, creator, direct, orgUrl,
                clipId, closed, contact, cmts, prefix, cmtWords, desc, startTime, endTime, remainSeconds, endSeconds,
                amount, fee, status, winners, subscribed, imageIds, read, like, commented, rule, win,
                clientStartTime, clientEndTime);
        // Starts with an empty list, so getComment on a freshly built article is never null until
        // setComment or merger replaces it.
        comment = new ArrayList<ArticleComment>(0);
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }

    public UserStat getUserStat() {
        return userStat;
    }

    public List<ArticleComment> getComment() {
        return comment;
    }

    /**
     * Looks up the meta-level imageId; null when that id, the content or its image map is missing,
     * or when the map has no entry for it.
     */
    public ImageInfo getMainImageInfo() {
        return getImageInfo(getImageId());
    }

    public ImageInfo getImageInfo(String imageId) {
        if (imageId == null || content == null) {
            return null;
        }
        HashMap<String, ImageInfo> map = content.getImages();
        return (map != null) ? map.get(imageId) : null;
    }

    /**
     * Each part is replaced only when the other article has one, so a partial load does not wipe
     * parts already held. other must be non-null, since its id is logged first. Related lists,
     * users, creater and the ArticleMeta fields are not merged.
     */
    public void merger(Article other) {
        Log.d("Article", "merger article " + other.getId());
        if (other.getContent() != null)
            content = other.getContent();
        if (other.getStat() != null)
            stat = other.getStat();
        if (other.getNote() != null)
            note = other.getNote();
        if (other.getComment() != null)
            comment = other.getComment();
        // When both sides have user stats they are combined through meger instead of replaced;
        // otherwise the incoming one is adopted.
        if (other.getUserStat() != null) {
            if (userStat == null)
                setUserStat(other.getUserStat());
            else
                userStat.meger(other.getUserStat());
        }
        if(other.getAd() !=null)
            ad = other.getAd();

    }

    public void setComment(List<ArticleComment> comment) {
        this.comment = comment;
    }

    public void setContent(ArticleContent content) {
        this.content = content;
    }

    public void setStat(ArticleStat stat) {
        this.stat = stat;
    }

    public void setNote(ArticleNote note) {
        this.note = note;
    }

    /**
     * A missing stat reads as zero likes rather than failing.
     */
    public int getLikeCount() {
        return stat == null ? 0 : stat.getLikeCount();
    }

    public ArticleContent getContent() {
        return content;
    }

    public ArticleStat getStat() {
        return stat;
    }

    public ArticleNote getNote() {
        return note;
    }

    /**
     * True both when no content has been loaded and when the content itself reports empty.
     */
    public boolean isContentEmpty() {
        return getContent() == null || getContent().isEmpty();
    }

}
