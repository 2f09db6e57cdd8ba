// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, and for the WeChat app
// itself: it is not installed unless a test says so (setWXAppInstalled). When installed, a PayReq
// is answered as the app does, by starting <package>.wxapi.WXPayEntryActivity with the payer's
// answer: a cancel, errCode -2.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the IWXAPI for an app id.
 */
public class WXAPIFactory {

    static final String ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXT_DATA = "_wxapi_payresp_extdata";

    private static volatile boolean installed;
    /** The last request the WeChat app received, for a test to look at. */
    public static volatile BaseReq lastReq;

    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature and appId are ignored in this stub; with checkSignature true, the WeChat SDK
     * checks the WeChat app's signature first.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                lastReq = req;
                if (req instanceof PayReq) {
                    Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(ERR_CODE, -2);
                    intent.putExtra(EXT_DATA, ((PayReq) req).extData);
                    context.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                resp.extData = intent.getStringExtra(EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
