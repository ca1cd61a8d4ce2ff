// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): makes the handle on WeChat.
// WeChat cannot be reached from this build, so the handle reports the WeChat app as absent:
// registering and sending are refused and no WeChat callback is ever delivered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, final boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp " + id + ": WeChat is not available");
                return false;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d(TAG, "sendReq " + req + " refused: WeChat is not available");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
