/*
 * Adds a device through a series of numbered steps. onCreate inflates all four stubbed panels up
 * front and looks up the widgets inside them. setViewByStep then shows one panel for each step
 * from 1 to 5 and sets the title image, the title text and the state of the finish panel.
 * Subclasses drive the flow by calling setViewByStep and reading getCurrentStep, and they attach
 * their own list and button handlers to the protected fields. The show-password checkbox switches
 * the password field between masked and visible input.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.view.LoadingBar;

public class DeviceConfigActivity extends BaseActivity
{
	protected ViewStub mDeviceSearchView;
	protected ViewStub mWifiDisplayView;
	protected ViewStub mWifiPasswordEditView;
	protected ViewStub mConfigFinishView;
	
	protected ListView mWifiListView;
	protected ListView mNewDeviceListView;
	
	protected ImageView mTitleImageView;
	protected TextView mTitleTextView;
	protected EditText mPasswordEdit;
	protected CheckBox mCheckBox;
	
	protected ImageView mFinishImage;
	protected LoadingBar mLoadingBar;
	protected TextView mFinishText;
	
	protected Button mButtonRefresh;
	protected Button mButtonPrevious;
	protected Button mButtonNext;
	protected Button mButtonLink;
	protected Button mButtonFinish;
	
	/**
	 * Current step, matching the panels setViewByStep shows: 1 device search, 2 Wi-Fi list, 3
	 * password entry, 4 configuring, 5 finished.
	 */
	private int mCurrentStep = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_device_add);
		
		// Each stub is inflated at once so the widgets in every panel exist before the
		// findViewById calls below; setVisibility on a stub after inflation is passed on to its
		// inflated panel, which is how setViewByStep switches panels.
		mDeviceSearchView = (ViewStub) findViewById(R.id.deviceSearch);
		mDeviceSearchView.inflate();
		mWifiDisplayView = (ViewStub) findViewById(R.id.wifiList);
		mWifiDisplayView.inflate();
		mWifiPasswordEditView = (ViewStub) findViewById(R.id.wifiPasword);
		mWifiPasswordEditView.inflate();
		mConfigFinishView = (ViewStub) findViewById(R.id.configFinish);
		mConfigFinishView.inflate();
		
		mWifiListView = (ListView) findViewById(R.id.wifiListView);
		mNewDeviceListView = (ListView) findViewById(R.id.newDeviceListView);
		
		mTitleImageView = (ImageView) findViewById(R.id.titleImage);
		mTitleTextView = (TextView) findViewById(R.id.titleText);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mCheckBox = (CheckBox) findViewById(R.id.showPassword);
		
		mFinishImage = (ImageView) findViewById(R.id.image);
		mLoadingBar = (LoadingBar) findViewById(R.id.loadingBar);
		mFinishText = (TextView) findViewById(R.id.text);
		
		mButtonRefresh = (Button) findViewById(R.id.buttonRefresh);
		mButtonPrevious = (Button) findViewById(R.id.buttonPrev);
		mButtonNext = (Button) findViewById(R.id.buttonNext);
		mButtonLink = (Button) findViewById(R.id.buttonLink);
		mButtonFinish = (Button) findViewById(R.id.buttonFinish);
		// Called only after every lookup above, because setViewByStep writes to these fields.
		setViewByStep(1);
		
		//根据checkbox状态设置密码是否可见
		configPasswordEdit(mCheckBox.isChecked());
		
		// Keeps the field's masking in line with every later toggle, not just the initial state.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				configPasswordEdit(isChecked);
			}
		});
	}
	
	/**
	 * Both input types include TYPE_CLASS_TEXT, because a variation only takes effect together
	 * with a class.
	 */
	private void configPasswordEdit(boolean isChecked)
	{
		if (isChecked)
		{
			mPasswordEdit.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);  //使文本可见
		}
		else
		{
			mPasswordEdit.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);  //还原成不可见
		}
	}

	public int getCurrentStep()
	{
		return mCurrentStep;
	}
	
	/**
	 * Records the step first, then shows its panel; steps 2 and 3 share the network title. A value
	 * outside 1 to 5 only changes mCurrentStep and leaves every view as it was.
	 */
	protected void setViewByStep(int step)
	{
		mCurrentStep = step;
		
		if (mCurrentStep == 1)
		{
			mWifiDisplayView.setVisibility(View.GONE);
			mDeviceSearchView.setVisibility(View.VISIBLE);
			mConfigFinishView.setVisibility(View.GONE);
			mWifiPasswordEditView.setVisibility(View.GONE);
			
			mTitleImageView.setImageResource(R.drawable.device_add_title1);
			mTitleTextView.setText(R.string.device);
		}
		else if (mCurrentStep == 2)
		{
			mWifiDisplayView.setVisibility(View.VISIBLE);
			mDeviceSearchView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mWifiPasswordEditView.setVisibility(View.GONE);
			
			mTitleImageView.setImageResource(R.drawable.device_add_title2);
			mTitleTextView.setText(R.string.network);
		}
		else if (mCurrentStep == 3)
		{
			mWifiDisplayView.setVisibility(View.GONE);
			mDeviceSearchView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.GONE);
			mWifiPasswordEditView.setVisibility(View.VISIBLE);
			
			mTitleImageView.setImageResource(R.drawable.device_add_title2);
			mTitleTextView.setText(R.string.network);
		}
		else if (mCurrentStep == 4)
		{
			mWifiDisplayView.setVisibility(View.GONE);
			mDeviceSearchView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.VISIBLE);
			mWifiPasswordEditView.setVisibility(View.GONE);
			
			mTitleImageView.setImageResource(R.drawable.device_add_title3);
			mTitleTextView.setText(R.string.config);
			
			// Step 4 shows the spinner with the in-progress text and disables Finish; step 5 swaps
			// in the image and enables Finish again.
			mFinishImage.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.VISIBLE);
			mFinishText.setText(R.string.configing);
			
			mButtonFinish.setEnabled(false);
		}
		else if (mCurrentStep == 5) 
		{
			mWifiDisplayView.setVisibility(View.GONE);
			mDeviceSearchView.setVisibility(View.GONE);
			mConfigFinishView.setVisibility(View.VISIBLE);
			mWifiPasswordEditView.setVisibility(View.GONE);
			
			mTitleImageView.setImageResource(R.drawable.device_add_title3);
			mTitleTextView.setText(R.string.config);
			
			mFinishImage.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
			mFinishText.setText(R.string.config_finish);
			
			mButtonFinish.setEnabled(true);
		}
	}
	
	protected void hideSoftInput()
	{
		// getCurrentFocus() returns null when nothing has focus; the exception this causes is
		// caught and logged, so the method never throws.
		try
		{
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
