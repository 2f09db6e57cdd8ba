// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.IMediaObject.
package com.tencent.mm.sdk.modelmsg;

/**
 * What a WXMediaMessage carries.
 */
public interface IMediaObject {
}
