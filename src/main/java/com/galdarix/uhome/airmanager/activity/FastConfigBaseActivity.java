/*
 * Drives a step-by-step device link-up screen whose one layout holds every panel, with one panel
 * shown at a time. onCreate looks up all views into protected fields and then calls
 * setViewByStep(1). Subclasses move the flow forward by calling setViewByStep with a step from 1
 * to 8, and read the current step back through getCurrentStep. For step 6 the panel text depends
 * on mFailFlag, which must hold the id of the chosen indicator-light status button before the
 * call. hideSoftInput closes the keyboard for whichever view has focus.
 */
package com.galdarix.uhome.airmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.view.LoadingBar;

/**
 * @ClassName: FastConfigBaseActivity
 * @Description:快联配置界面基类
 */
public class FastConfigBaseActivity extends BaseActivity {
	/** 视图控件 */
	protected ImageView mButtonPrevious1;
	protected Button mButtonNext;
	protected Button mButtonLink, mButtonFinish;
	protected Button mButtonRetry, mButtonFeedBack, mButtonConfirm;
	protected Button mFlickBtn, mSlakeBtn;
	protected Button mLightBtn, mConfigFailNextBtn;
	/** 失败记数(失败几次) */
	protected int mCurFailCount = 0;
	/** 配置失败时所选指示灯状态按钮的id */
	protected int mFailFlag = 0;

	/** 视图刷新 */
	protected View mInitView, mPasswordView, mConfigingView, mConfigFinishView;
	private TextView mTitle;
	protected TextView mWifiName, mConfigTextView, mConfigFailTextView;
	protected TextView mConfigFailTextTip;
	protected ImageView mConfigFailImgTip;
	protected ImageView mTitleImageView;

	/** 密码输入框 */
	protected EditText mPasswordEdit;
	/** 加载进度 */
	protected LoadingBar mLoadingBar;
	/** 配置步骤记录 */
	private int mCurrentStep = 1;

	/** 提示 */
	protected View mHintView;
	/** 配置成功界面 */
	protected EditText mEtName;
	protected TextView mTvDeviceCnt;
	protected TextView mTvPosition;
	/**
	 * Four failure panels, shown by steps 5, 6, 7 and 8 in that order; step 7 uses the panel with
	 * id view5, and step 8 uses the Wi-Fi failure layout.
	 */
	protected View mConfigFailView1;
	protected View mConfigFailView2;
	protected View mConfigFailView3;
	protected View mConfigFailView4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All step panels live in this single layout and are switched only by visibility, so each
		// view lookup below finds its control whichever step is showing.
		setContentView(R.layout.activity_fastconfig_new);
		mInitView = findViewById(R.id.view1);
		mPasswordView = findViewById(R.id.view2);
		mConfigingView = findViewById(R.id.view3);
		mConfigFinishView = findViewById(R.id.view4);
		mConfigFailView1 = findViewById(R.id.view_smartconfig_fail1);
		mConfigFailView2 = findViewById(R.id.view_smartconfig_fail2);
		mConfigFailView3 = findViewById(R.id.view5);
		mConfigFailView4 = findViewById(R.id.scf_wifi_fail_layout);
		// These three are looked up inside the finish panel instead of the whole window, so they
		// come from the step 4 success panel.
		mEtName = (EditText) mConfigFinishView.findViewById(R.id.name);
		mTvDeviceCnt = (TextView) mConfigFinishView
				.findViewById(R.id.tv_device_index);
		mTvPosition = (TextView) mConfigFinishView
				.findViewById(R.id.tv_position);
		mTitleImageView = (ImageView) findViewById(R.id.titleImage);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mLoadingBar = (LoadingBar) findViewById(R.id.loadingBar);
		mButtonPrevious1 = (ImageView) findViewById(R.id.btn_back);
		mButtonNext = (Button) findViewById(R.id.buttonNext);
		mButtonLink = (Button) findViewById(R.id.buttonLink);
		mButtonFinish = (Button) findViewById(R.id.buttonFinish);
		mButtonRetry = (Button) findViewById(R.id.buttonRetry);
		mButtonFeedBack = (Button) findViewById(R.id.buttonFeedBack);
		mButtonConfirm = (Button) findViewById(R.id.scf_confirm);
		mWifiName = (TextView) findViewById(R.id.wifiName);
		mConfigTextView = (TextView) findViewById(R.id.configText);
		mConfigFailTextView = (TextView) findViewById(R.id.config_fail_tv);
		mHintView = findViewById(R.id.hint_view);
		mSlakeBtn = (Button) findViewById(R.id.status_slake);
		mFlickBtn = (Button) findViewById(R.id.status_flick);
		mLightBtn = (Button) findViewById(R.id.status_light);
		mConfigFailTextTip = (TextView) findViewById(R.id.config_fail_text_tip);
		mConfigFailImgTip = (ImageView) findViewById(R.id.config_fail_img_tip);
		mConfigFailNextBtn = (Button) findViewById(R.id.config_fail_next); 
		mTitle = (TextView) findViewById(R.id.headerTitle);
		// setViewByStep dereferences the panel fields, so it has to run after every lookup above;
		// calling it earlier would throw a NullPointerException.
		mTitle.setText(R.string.config_link_airbox);
		setViewByStep(1);
	}

	/**
	 * Returns the step last passed to setViewByStep, which is 1 right after onCreate, including
	 * values outside 1 to 8 that changed no view.
	 */
	public int getCurrentStep() {
		return mCurrentStep;
	}

	/**
	 * Stores the step first, then makes exactly one panel VISIBLE and sets every other panel to
	 * GONE, and picks the header image. Steps 1 and 8 use title image 1, step 2 uses image 2,
	 * steps 3, 5, 6 and 7 use image 3, and step 4 uses image 4. A step outside 1 to 8 is still
	 * stored, but no view changes, so the previous panel stays on screen.
	 */
	protected void setViewByStep(int step) {
		this.mCurrentStep = step;
		if (mCurrentStep == 1) {
			mInitView.setVisibility(View.VISIBLE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title1);
		} else if (mCurrentStep == 2) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.VISIBLE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title2);
		} else if (mCurrentStep == 3) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.VISIBLE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title3);
		} else if (mCurrentStep == 4) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.VISIBLE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title4);
		} else if (mCurrentStep == 5) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.VISIBLE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title3);
		} else if (mCurrentStep == 6) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.VISIBLE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title3);
			// mFailFlag is compared with status button ids. If it still holds its initial 0 or any
			// other value, none of the branches match, and the tip text, button text and image
			// keep whatever they showed before.
			if (mFailFlag == R.id.status_slake) {
				// The unlit-light case gives the button its own label and the hint image; the
				// flashing and steady cases both use the generic next label and the init image.
				mConfigFailNextBtn.setText(R.string.config_status1_btn_text);
				mConfigFailTextTip.setText(R.string.config_status1_text);
				mConfigFailImgTip.setImageResource(R.drawable.fastconfig_hint);

			} else if (mFailFlag == R.id.status_flick) {
				mConfigFailNextBtn.setText(R.string.device_next);
				mConfigFailTextTip.setText(R.string.config_status2_text);
				mConfigFailImgTip.setImageResource(R.drawable.fastconfig_init);
			} else if (mFailFlag == R.id.status_light) {
				mConfigFailNextBtn.setText(R.string.device_next);
				mConfigFailTextTip.setText(R.string.config_status3_text);
				mConfigFailImgTip.setImageResource(R.drawable.fastconfig_init);
			}
		} else if (mCurrentStep == 7) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.VISIBLE);
			mConfigFailView4.setVisibility(View.GONE);
			mTitleImageView.setImageResource(R.drawable.device_add_title3);
		} else if (mCurrentStep == 8) {
			mInitView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfigingView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mConfigFailView1.setVisibility(View.GONE);
			mConfigFailView2.setVisibility(View.GONE);
			mConfigFailView3.setVisibility(View.GONE);
			mConfigFailView4.setVisibility(View.VISIBLE);
			// The Wi-Fi failure panel reuses the first title image, the same as step 1.
			mTitleImageView.setImageResource(R.drawable.device_add_title1);
		}
	}

	/**
	 * @Title: hideSoftInput
	 * @Description: 隐藏键盘
	 */
	protected void hideSoftInput() {
		// getCurrentFocus returns null when no view has focus. The NullPointerException that
		// follows is caught here and only printed, so the call never throws.
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
