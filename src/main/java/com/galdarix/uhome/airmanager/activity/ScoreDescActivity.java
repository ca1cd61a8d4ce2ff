/*
 * Shows the score description screen: it reads the score, the level and a validity flag from the
 * launching intent, hands them to ScoreDescView, and closes on the back button.
 */
package com.galdarix.uhome.airmanager.activity;

import android.os.Bundle;
import android.view.View;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.view.ScoreDescView;

public class ScoreDescActivity extends BaseActivity implements View.OnClickListener{

	public static final String SORCE = "sorce";
	
	public static final String LEVEL = "level";
	
	public static final String INVAL = "invail";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoredesc);
		findViewById(R.id.score_back).setOnClickListener(this);
		int score = getIntent().getIntExtra(SORCE, 0);
		int level = getIntent().getIntExtra(LEVEL, 0);
		boolean isInval = getIntent().getBooleanExtra(INVAL, false);
		// Unless the INVAL extra is true, the score is forced to 0; for example, score 80 with no
		// flag is shown as 0 at the given level.
		if(!isInval){
			score = 0;
		}
		ScoreDescView scoreView = (ScoreDescView)findViewById(R.id.scoredescview);
		scoreView.setScore(score, level);
		
	}
	@Override
	protected void onDestroy() {
		recycleViewBGId(R.id.score_desc_img);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.score_back){
			finish();
		}
	}
}
