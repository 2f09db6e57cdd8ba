package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

/**
 * Share steps that leave the share dialog.
 */
public class ShareAction {

    /** Opens the sign-in screen for result, the request code being the flag of the vendor to bind. */
    public static void gotoBindSns(Activity activity, String venderId, int sinaFlag, int qqWeiboFlag,
            int renrenFlag) {
        // Any vendor id other than the Sina Weibo tag gets qqWeiboFlag as the request code.
        VipLoginActivity.startForResult(activity, Vender.SINA_WEIBO_TAG.equals(venderId) ? sinaFlag : qqWeiboFlag);
    }
}
