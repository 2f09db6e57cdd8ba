// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener.
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * How the QQ app answers a share.
 */
public interface IUiListener {

    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
