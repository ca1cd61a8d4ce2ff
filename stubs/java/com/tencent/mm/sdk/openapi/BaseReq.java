// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** Identifies the request in WeChat's answer. */
    public String transaction;
}
