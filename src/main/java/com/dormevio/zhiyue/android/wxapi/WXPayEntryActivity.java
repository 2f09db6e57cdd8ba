package com.dormevio.zhiyue.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Started by the WeChat app with its pay answer; hands it to OrderWxPayResultManager under the
 * request's extData (the order or grab id) and closes, so the pay screen takes it on resume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes the pay answer to onResp, which stores it before finish() runs.
        WXAPIFactory.createWXAPI(this, ((ZhiyueApplication) getApplication()).getBaseWxKey())
                .handleIntent(getIntent(), this);
        // No layout is set; the screen closes at once and shows nothing.
        finish();
    }

    /**
     * Only pay answers may arrive here: the cast to PayResp throws ClassCastException for any
     * other kind.
     */
    @Override
    public void onResp(BaseResp resp) {
        ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderWxPayResultManager()
                .setItem(((PayResp) resp).extData, new ActionMessage(resp.errCode, resp.errStr));
    }
}
