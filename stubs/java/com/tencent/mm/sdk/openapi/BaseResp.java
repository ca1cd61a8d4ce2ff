// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
