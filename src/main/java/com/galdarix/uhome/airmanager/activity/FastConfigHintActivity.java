package com.galdarix.uhome.airmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;

/**
 * Help page of the EasyLink step: how to put the box into configuration mode. Back or the header
 * button returns to the wizard.
 */
public class FastConfigHintActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastconfig_hint);
		((TextView) findViewById(R.id.headerTitle)).setText(R.string.fastconfig_hint_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
