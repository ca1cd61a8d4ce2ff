/*
 * Shows the bundled agreement HTML in a WebView with JavaScript enabled and reports the user's
 * answer back to the caller. Only when launched with protocolCode equal to PROTOCOL (100) does
 * confirm return protocol=true and back return protocol=false, both under result code PROTOCOL.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galdarix.uhome.airmanager.R;

public class UserProtocolActivity extends BaseActivity {

	private View confirm;
	private WebView webView; 
	public static final int PROTOCOL=100;  //请求码
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		confirm= findViewById(R.id.refresh_tv);
		webView = (WebView) findViewById(R.id.webViewUserProtocol);  
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.loadUrl("file:///android_asset/agreement.html");
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A missing extra defaults to 1, which never equals PROTOCOL, so the confirm
				// button then does nothing. setResult uses only this intent's extras; its target
				// class plays no part.
				int code=getIntent().getIntExtra("protocolCode", 1);
				if(code==PROTOCOL){
				Intent mIntent=new Intent(UserProtocolActivity.this,RegisterActivity.class);
				mIntent.putExtra("protocol", true);
				UserProtocolActivity.this.setResult(PROTOCOL, mIntent);
				finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		int code=getIntent().getIntExtra("protocolCode", 1);
		// Without PROTOCOL, back falls through to the default behaviour.
		if(code==PROTOCOL){
		Intent mintent=new Intent();
		mintent.putExtra("protocol", false);
		UserProtocolActivity.this.setResult(PROTOCOL, mintent);
		finish();
		}else{
		super.onBackPressed();
		}
	}

}
