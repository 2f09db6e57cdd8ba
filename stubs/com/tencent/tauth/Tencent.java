// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent, and for the QQ app itself: it is not
// installed, so a share ends in onError, unless a test sets an answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.function.BiConsumer;

/**
 * The app's entry to QQ.
 */
public class Tencent {

    /** Set by a test to answer as the QQ app would: it gets the share's bundle and listener. */
    public static volatile BiConsumer<Bundle, IUiListener> answer;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, IUiListener listener) {
        if (answer == null) {
            listener.onError(new UiError("未安装QQ"));
        } else {
            answer.accept(params, listener);
        }
    }
}
