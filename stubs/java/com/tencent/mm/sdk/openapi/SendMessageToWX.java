// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): the share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to the friends' timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToWX.Req [transaction=" + transaction + ", scene=" + scene + "]";
        }
    }
}
