/*
 * Collects user feedback, checks its length and sends it with the contact field through
 * WeatherFeedBackApi while a progress dialog is shown. The screen closes once the server callback
 * arrives.
 */
package com.talderel.wonderweather.navigation.addcity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.api.WeatherFeedBackApi;
import com.talderel.wonderweather.model.api.WeatherFeedBackApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.navigation.base.UHAcitivity;

public class UHFeedBackActivity extends UHAcitivity {

	private TextView mTitleText ;
	private Button mBackButton;
	
	private EditText mContentText;
	private EditText mContactText;
	private Button mCommitButton;
	private ProgressDialog mDialog;
	
	/**
	 * 
	 *  意见反馈界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		mTitleText  = (TextView)findViewById(R.id.header_bar_text);
		mTitleText.setText(R.string.feedback_title);
		
		mBackButton = (Button)findViewById(R.id.header_bar_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mContentText = (EditText)findViewById(R.id.feedback_content);
		mContactText = (EditText)findViewById(R.id.feedback_contact);
		mCommitButton = (Button)findViewById(R.id.feedback_commit);
		mCommitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The content is trimmed before the checks, so text made only of spaces counts as
				// empty. The 200-character limit applies to the trimmed text.
				String content = mContentText.getText().toString().trim();
				Log.i("TAG",content);
				
				if(TextUtils.isEmpty(content))
				{
					Toast.makeText(UHFeedBackActivity.this, R.string.feedback_pleaseinput, Toast.LENGTH_SHORT).show();				
				}
				else if(content.length() > 200)
				{
					Toast.makeText(UHFeedBackActivity.this, R.string.feedback_inputextra, Toast.LENGTH_SHORT).show();			
				}
				else
				{
					// The contact field is sent as typed: it is not trimmed and may be empty.
					String tel = mContactText.getText().toString();
					Log.i("TAG",tel);
					final ProgressDialog dialog = ProgressDialog.show(UHFeedBackActivity.this, "提示", "正在发送反馈...");
					// Kept in a field so onDestroy can dismiss it if the screen goes away before
					// the callback arrives.
					mDialog = dialog;
					dialog.show();
					WeatherFeedBackApi.feedBack(content,tel,new WeatherFeedBackApiHandler(){
						@Override
						protected void onResult(UHResult result) {
							super.onResult(result);
							Log.d("TAG",String.valueOf(result.getRealCode()));
							dialog.dismiss();
							
							// The screen finishes on success and on failure alike; only the toast
							// differs, so after a failed send the user must reopen the screen and
							// type the feedback again.
							if(result.isSucceeded())
							{
								Toast.makeText(UHFeedBackActivity.this, R.string.feedback_thanks, Toast.LENGTH_SHORT).show();
								
								finish();
							}
							else
							{
								Toast.makeText(UHFeedBackActivity.this, R.string.feedback_error, Toast.LENGTH_SHORT).show();
								
								finish();
							}
						}
					});
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before destruction, so its window does not outlive
		// the activity.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
