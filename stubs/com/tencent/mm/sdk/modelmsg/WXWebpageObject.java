// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page link.
 */
public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;
}
