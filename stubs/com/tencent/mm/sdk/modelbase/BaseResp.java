// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp.
package com.tencent.mm.sdk.modelbase;

/**
 * The WeChat app's answer to a request: errCode 0 is success, -1 an error, -2 a cancel.
 */
public abstract class BaseResp {

    public int errCode;
    public String errStr;
}
