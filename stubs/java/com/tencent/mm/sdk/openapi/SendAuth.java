// Stand-in for the Weixin (WeChat) open SDK (com.tencent.mm.sdk.openapi): the sign-in request.
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public String toString() {
            return "SendAuth.Req [scope=" + scope + ", state=" + state + "]";
        }
    }
}
