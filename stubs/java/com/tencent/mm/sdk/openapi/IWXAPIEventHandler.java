// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): receives WeChat's requests and answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
