// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    /** The SDK level of the installed WeChat app, 0 when there is none. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
