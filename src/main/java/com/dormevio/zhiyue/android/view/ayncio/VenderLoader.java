package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;

/**
 * Checks on the user's third-party accounts and state.
 */
public class VenderLoader {

    // ---- blocked check ----

    /** True, with a notice, when the user is blocked. */
    public static boolean checkBlocked(User user, Context context) {
        // A null user counts as not blocked.
        if (user != null && user.isBlocked()) {
            Notice.notice(context, R.string.comment_user_blocked);
            return true;
        }
        return false;
    }

    // ---- bound check ----

    public interface CheckCallbak {
        void onBinded(Object context);

        void onNotBinded(Object context);
    }

    /**
     * Queries the user (the type given) in the background, then calls onBinded or onNotBinded,
     * with shareInfo, by whether the vendor tag is bound.
     */
    public static void check(final ZhiyueModel zhiyueModel, final String venderTag,
            final ContentProviderTemplateMethod.ExcuteType type, int bindFlag, final CheckCallbak callback,
            final ShareInfo shareInfo, final boolean navi, final boolean fixNav) {
        new GenericAsyncTask<User>() {
            @Override
            protected void query(Result result) throws Exception {
                result.result = zhiyueModel.getUserManager().queryUser(type, navi, fixNav);
            }
        }.setCallback(new GenericAsyncTask.Callback<User>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void handle(Exception e, User user, int count) {
                // An exception or a null user counts as not bound, so onNotBinded also covers
                // failed queries.
                if (user != null && user.getVendors().isBound(venderTag)) {
                    // shareInfo is handed back as the callback's context object, in both branches.
                    callback.onBinded(shareInfo);
                } else {
                    callback.onNotBinded(shareInfo);
                }
            }
        }).execute();
    }
}
