/*
 * Serializable record for one comment under an article, holding author, text, quote, floor, image
 * ids and like counters. The full constructor normalizes two inputs: it turns a null text into an
 * empty string and splits the images string on ";". The no-arg constructor and the setters store
 * values as given.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.CommentQuoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;

public class ArticleComment implements Serializable {
    String id;
    String creater;
    String userName;
    String userImageId;
    String text;
    int source;
    /**
     * Explicitly zero, the same as the default, so a comment built with the no-arg constructor
     * reports a creation time of 0 until setCreateTime.
     */
    long createTime = 0;
    int type;
    long second;
    int pin;
    int blocked;
    /**
     * Not set by either constructor; stays null until setUser is called.
     */
    UserInfo user;
    CommentQuoteBvo quote;
    String floor;
    String[] images;
    int userLevel;
    int likes;
    int liked;
    int hot;

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    /**
     * Leaves text null, unlike the full constructor, and createTime at zero.
     */
    public ArticleComment() {

    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Note the parameter order: blocked comes before pin, and images arrives as one string rather
     * than an array. user is not among the parameters.
     */
    public ArticleComment(String id, String creater, String userName, String userImageId, String text, int source,
                          long createTime, int type, long second, int blocked, int pin, CommentQuoteBvo quote, String floor, String images
            , int userLevel, int likes, int liked, int hot) {
        super();
        this.id = id;
        this.creater = creater;
        this.userName = userName;
        this.userImageId = userImageId;
        this.text = text;
        // After this constructor text is never null, so callers can use it without a null check;
        // setText can still store null later.
        if (null == this.text) {
            this.text = "";
        }
        this.createTime = createTime;
        this.type = type;
        this.second = second;
        this.source = source;
        this.blocked = blocked;
        this.pin = pin;
        this.quote = quote;
        this.floor = floor;
        // Only the array form returned by StringUtils.split is kept; the joined string is not
        // stored.
        this.images = StringUtils.split(images, ";");
        this.userLevel = userLevel;
        this.likes = likes;
        this.liked = liked;
        this.hot = hot;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImageId(String userImageId) {
        this.userImageId = userImageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSecond(long second) {
        this.second = second;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {

        return userName;
    }

    public String getUserImageId() {
        return userImageId;
    }

    public String getText() {
        return text;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public long getSecond() {
        return second;
    }


    public String[] getImages() {
        return images;
    }

    /**
     * Stores the array as given; the ";" split happens only in the full constructor.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public CommentQuoteBvo getQuote() {
        return quote;
    }

    public void setQuote(CommentQuoteBvo quote) {
        this.quote = quote;
    }

}
