/*
 * Shows the help screen: it only sets the activity_help layout on create and adds no further
 * behavior.
 */
package com.galdarix.uhome.airmanager.activity;

import android.os.Bundle;

import com.galdarix.uhome.airmanager.R;

/**
 * 帮助中心: 使用说明
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
