/*
 * Wraps the WeChat SDK client to start an authorization request and receive its callbacks. The
 * constructor creates and registers the client and hands an Activity's launching intent to the
 * SDK, which dispatches any request or response it carries to onReq or onResp; both only log it.
 */
package com.login.weixin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinHandler implements IWXAPIEventHandler{
	private IWXAPI api;
	
	public WeixinHandler(Context context){
		api=WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
		// Registration uses the same app id the client was created with, so the two strings must
		// be kept identical.
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Deliver any pending WeChat callback carried by the launching intent
		if(context instanceof Activity)
			api.handleIntent(((Activity)context).getIntent(), this);
	}
	
	public void login(){
		SendAuth.Req req=new SendAuth.Req();
		req.scope="post_timeline";
		req.state="none";
		// The SDK passes WeChat's reply back through an intent, so the result arrives in onResp
		// only after a handler's handleIntent processes it.
		api.sendReq(req);
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.v("weixin", req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("weixin", resp.toString());
	}

}
