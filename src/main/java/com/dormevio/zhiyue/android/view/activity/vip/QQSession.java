/*
 * Creates one Tencent instance for the app id when it is constructed and passes each share call
 * straight to it, with the caller's Activity, share bundle and listener unchanged.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * The app's session with the QQ open SDK, for its QQ app id.
 */
public class QQSession {

    final Tencent tencent;

    public QQSession(Context context, String appId) {
        tencent = Tencent.createInstance(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle bundle, IUiListener listener) {
        tencent.shareToQQ(activity, bundle, listener);
    }

    public void shareToQQZone(Activity activity, Bundle bundle, IUiListener listener) {
        tencent.shareToQzone(activity, bundle, listener);
    }
}
