// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to the WeChat app.
 */
public abstract class BaseReq {

    public String transaction;
}
