// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): app data in a shared message.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
