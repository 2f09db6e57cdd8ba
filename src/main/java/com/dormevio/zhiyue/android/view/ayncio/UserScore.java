/*
 * Each public method goes through report, which starts one GenericAsyncTask that calls
 * zhiyueModel.shareScore with the id, target, text, image URL and type, then hands the answer to
 * the caller's callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Reports the user's shares to the server for score, in the background.
 */
public class UserScore {

    final ZhiyueModel zhiyueModel;

    public UserScore(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    /** A share of the app itself, reported as type -1. */
    public void shareApp(String shareText, String target, GenericAsyncTask.Callback<ActionMessage> callback) {
        // No item id or image goes up for an app share; shareText and target swap places between
        // this signature and report's.
        report(null, target, shareText, null, -1, callback);
    }

    /**
     * Coupon and article shares differ only in what their id names; the type comes from the caller
     * and is not fixed here.
     */
    public void shareCoupon(String couponId, String target, String shareText, String imageUrl, int type,
            GenericAsyncTask.Callback<ActionMessage> callback) {
        report(couponId, target, shareText, imageUrl, type, callback);
    }

    public void shareArticle(String articleId, String target, String shareText, String imageUrl, int type,
            GenericAsyncTask.Callback<ActionMessage> callback) {
        report(articleId, target, shareText, imageUrl, type, callback);
    }

    private void report(final String id, final String target, final String shareText, final String imageUrl,
            final int type, GenericAsyncTask.Callback<ActionMessage> callback) {
        new GenericAsyncTask<ActionMessage>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = zhiyueModel.shareScore(id, target, shareText, imageUrl, type);
            }
        }.setCallback(callback).execute();
    }
}
