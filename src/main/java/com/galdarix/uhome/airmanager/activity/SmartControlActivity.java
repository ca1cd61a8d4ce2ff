/*
 * Edits a device's smart air mode on one screen with two tabs: personal mode (air conditioner
 * temperature, AC mode and wind speed, plus a purifier PM2.5 target) and sleep mode (an AC mode
 * and one of four sleep profiles). The activity's own flag and mode fields hold the last confirmed
 * state, and the SmartModeData in data holds a pending copy that button clicks and item listeners
 * edit. setAMMode sends the pending copy with SetAMMode; on success updateData copies it into the
 * confirmed fields, and on failure resetData rolls the item values back and copies the confirmed
 * fields into data. onResume snapshots the confirmed state into data, and off the local network it
 * also fetches the mode via refreshAMMode, which setModeInfo applies. refreshUI redraws whichever
 * tab is selected.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.device.AcMode;
import com.galdarix.uhome.airmanager.device.AcModeSmart;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.device.PM25Value;
import com.galdarix.uhome.airmanager.device.Temperature;
import com.galdarix.uhome.airmanager.device.Value;
import com.galdarix.uhome.airmanager.device.WindSpeed;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetAMMode;
import com.galdarix.uhome.airmanager.server.SetAMMode;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.view.ControlItemView;
import com.galdarix.uhome.airmanager.view.SleepCurveView;
import com.galdarix.uhome.airmanager.view.SwitchTabButton;

/**
 * Serves as the click listener for the back button, tab switch, the three power buttons and the
 * four sleep profile tiles, and registers itself with DeviceManager as a device state listener in
 * onResume.
 */
public class SmartControlActivity extends BaseActivity implements View.OnClickListener, Device.OnStateChangeListener{
	/** 打印log */
	private static final boolean DEBUG = true;
	/** 标志 */
	private static final String TAG = "SmartControlActivity";
	/** 点击间隔 */
	public static final long CONTROL_TIME_INTERVEL = 800;

	/**睡眠模式类型*/
	private static final int SLEEP_MODE_CNT = 4;
	/**
	 * Profile indices 0 to 3 double as slots in mSleepModeViews; the server-side sleepModeId is
	 * the index plus one, as setModeInfo and setAMMode convert.
	 */
	private static final int SLEEP_MODE_OLDMAN = 0;
	private static final int SLEEP_MODE_CHILD = 1;
	private static final int SLEEP_MODE_MAN = 2;
	private static final int SLEEP_MODE_WOMAN = 3;
	
	/**
	 * Confirmed mode code; getMode yields 5 when sleep control is on and 4 when temperature or
	 * purifier control is on. Util.getDialogMsg compares this value with the pending mode.
	 */
	private int mMode = 4;//当前模式
	private int mSleepMode = 0;			//睡眠模式
	/**
	 * These three flags are the confirmed state; click handlers change only the copies in data,
	 * and updateData writes them back here after the server accepts a change.
	 */
	private boolean isTempCtrlOn = true;    //人加开空调的启关
	private boolean isPurifierCtrlOn = true;//人加开空调净化的启关
	private boolean isSleepCtrlOn = false;	//睡眠模式的启关
	/**
	 * Static, so the click debounce in checkToClick is shared by every instance of this screen.
	 */
	private static long mClickTime = 0L;
	
	/**项目左右边距*/
	private int mItemPaddingLeftDefault;
	/**
	 * Pixel sizes and colours filled in by init and used by initView to lay out the item rows.
	 */
	private int mItemPaddingRightDefault;
	private int mItemPaddingLeftPm25;
	private int mItemLeftArrowMarginLeftDefault;
	private int mItemLeftArrowMarginLeftPm25;
	private int mItemBgColor1;
	private int mItemBgColor2;
	
	private Resources mResources;
	private Device mDevice;

	/*智能模式主界面UI*/
	private ImageView mBackBtn;
	private SwitchTabButton mSwitchModeBtn;
	private ImageView mTempCtrlBtn;
	private ImageView mPurifierCtrlBtn;
	private ImageView mSleepCtrlBtn;
	/**人加开空调控制*/
	private ControlItemView mTempItemView;
	private ControlItemView mACModeItemView;
	private ControlItemView mWindItemView;	    //模式设定的风速控件
	/**人加开空调和净化控制*/
	private ControlItemView mPm25ItemView; 			//智能模式的净化值控件
	/**开启睡眠模式*/
	private ControlItemView mSleepACModeItemView;
	/**
	 * Indexed by the SLEEP_MODE_* constants; initView fills every slot, which setCheck relies on
	 * when it loops over the whole array.
	 */
	private SleepModeView[] mSleepModeViews = new SleepModeView[SLEEP_MODE_CNT];
	
	/**睡眠模式界面*/
	private View mSleepDialogView;
	private SleepCurveView mSleepCurveView;
	
	/** 同步失败提示 */
	static Toast sToast = null;
	//handler
    private Handler mHandler = new Handler();
    /**
     * Pending state edited by the UI and sent by setAMMode; created in init.
     */
    private SmartModeData data;//所有的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initView: it creates data and loads the sizes and colours that
		// initView uses, and refreshUI at the end of initView reads data.sleepMode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_mode_layout);
		String mac = getIntent().getStringExtra(DeviceManager.KEY_AIR_MAC);
		// May be null when no device matches the MAC; refreshAMMode and setAMMode then send
		// nothing.
		mDevice = DeviceManager.getInstance().getDevice(mac);
		init();
		initView();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the inline sleep profile panel if it is showing, and leaves the screen
		// only when the panel is already hidden.
		if (mSleepDialogView != null && mSleepDialogView.getVisibility() == View.VISIBLE) {
			mSleepDialogView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DeviceManager.getInstance().registerDeviceStateChangeListener(this);
		// Copies the confirmed state into data so that pending edits start from it; setData also
		// posts a refreshUI.
		data.setData(this);
		// Posted so the check runs after onResume returns; the server fetch is made only when
		// DeviceManager reports no local network.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean localNet = DeviceManager.getInstance().isLocalNet();
				if (!localNet) {
					// 获取模式信息
					refreshAMMode();
				}
			}
		});
	}

	/**
	 * 请求 获取设备模式信息
	 */
	private void refreshAMMode() {
		// Without a device nothing is requested and no progress dialog appears.
		if(mDevice != null){
			// 显示 进度对话框
			showProgressDialog(null, R.string.hint_sync);
			// 网络请求 获取模式
			GetAMMode operate = new GetAMMode(mDevice.mac);
			// Every outcome hides the progress dialog first; view changes from the result are
			// moved to the UI thread with runOnUiThread.
			operate.operate(new BasicOperate.OnOperateExcuteEndListener() {

				@Override
				public void onHttpErr(int errCode) {
					// 隐藏 进度对话框
					hideProgressDialog();
					showToast();
				}

				@Override
				public void onExcuteFinished(BasicResult result) {
					// 隐藏 进度对话框
					hideProgressDialog();
					if (result == null) {
						showToast();
						return;
					}
					final GetAMMode.AMModeResult amResult = (GetAMMode.AMModeResult) result;
					// Any retCode other than 0 is treated as failure: a toast is shown and the
					// confirmed state stays as it was.
					if (amResult == null || amResult.retCode != 0) {
						showToast();
						return;
					}
					// 更新UI显示
					if (!SmartControlActivity.this.isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								setModeInfo(amResult.mode);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onStateChange(final Device device) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases whatever the sleep curve view holds once the screen is destroyed.
		mSleepCurveView.recycle();
	}
	
	@Override
	public void onClick(View v) {
        // Switching tabs skips the debounce and sends nothing; it only redraws the selected group.
        if(v.getId() == R.id.smart_ctrl_switch_mode){
        	refreshUI();//切换了模式
        } else if (checkToClick()) {
			switch (v.getId()) {
				case R.id.smart_ctrl_back:
					finish();
					break;
				// The same handler serves the personal AC switch (true) and the sleep switch
				// (false).
				case R.id.smart_ctrl_btn_temperature_ctrl://person
					ctrlTemperature(true);
					break;
				case R.id.smart_ctrl_btn_purifier_ctrl:
					ctrlPurifier();
					break;
				case R.id.smart_ctrl_btn_sleep_mode:
					ctrlTemperature(false);
					break;
				// The four profile tiles register this activity as their click listener in the
				// SleepModeView constructor; each tile opens the detail panel for its profile.
				case R.id.smart_ctrl_sleep_mode_oldman:
					showSleepDialog(SLEEP_MODE_OLDMAN);
					break;
				case R.id.smart_ctrl_sleep_mode_child:
					showSleepDialog(SLEEP_MODE_CHILD);
					break;
				case R.id.smart_ctrl_sleep_mode_woman:
					showSleepDialog(SLEEP_MODE_WOMAN);
					break;
				case R.id.smart_ctrl_sleep_mode_man:
					showSleepDialog(SLEEP_MODE_MAN);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * person temperature控制时开关
	 * @param personOrsleep
	 */
	private void ctrlTemperature(boolean personOrsleep) {
		// modeFlag is the confirmed state of the switch being toggled. If no AC is bound and that
		// switch is off, the user is sent to the binding page (type 0 for AC) instead of switching
		// it on; switching off is allowed without a binding.
		boolean modeFlag = (personOrsleep)?isTempCtrlOn:isSleepCtrlOn;
		if ( !DBHelper.isBindingAC(mDevice.mac) && !modeFlag) {
			//不能产生模式冲突时，如果没有配置的话跳转到配置界面 
			AirBoxIRDeviceHelper.jump2IrBindPage(SmartControlActivity.this, mDevice.mac, 0, false);
		} else {
			if(personOrsleep){
				//人加开空调的开启和关闭
				data.isTempCtrlOn = !isTempCtrlOn;
				data.isSleepCtrlOn = false;
				switchChange(data.isTempCtrlOn);
			} else {
				//睡眠模式的启动和关闭
				data.isSleepCtrlOn = !isSleepCtrlOn;
				data.isTempCtrlOn = false;
				data.isPurifierCtrlOn = false;
				switchChange(data.isSleepCtrlOn);
			}
		}
	}
	/**
	 * 净化控制时是否要求配置
	 */
	private void ctrlPurifier() {
		// Same rule as ctrlTemperature for the purifier: no purifier binding plus switch currently
		// off opens the binding page with type 1.
		if (!DBHelper.isBindingAP(mDevice.mac) && !isPurifierCtrlOn) {
			AirBoxIRDeviceHelper.jump2IrBindPage(SmartControlActivity.this, mDevice.mac, 1, false);
		}
		else {
			data.isPurifierCtrlOn = !isPurifierCtrlOn;
			data.isSleepCtrlOn = false;
			switchChange(data.isPurifierCtrlOn);
		}
	}
	/**
	 * 启动
	 * @param toFlg
	 */
	private void switchChange(boolean toFlg){
		// Only a switch-on change is checked for a conflict. chgs is true only when this change
		// turns the purifier on, and getDialogMsg compares the confirmed mMode with the pending
		// mode. A non-empty message opens a confirm dialog whose Yes sends data and whose No
		// resets it, and the return skips the immediate redraw.
		if(toFlg){
			boolean chgs = false;
			String msg = "";
			if (isPurifierCtrlOn != data.isPurifierCtrlOn) {
				chgs = data.isPurifierCtrlOn;
			}
			msg = Util.getDialogMsg(mMode, data.getMode(), chgs);// 获取修改会跟 原来mode不一致给出提示的消息内容  默认不提示
			Log.e(TAG, msg);
			if (!msg.isEmpty()) {
				NewDialogHelper.getPopupDialog(SmartControlActivity.this, msg, 0, false, mDialogYesListener, mDialogNoListener, true).show();
				return;
			}
		}
		// With no dialog needed, the three panels are drawn from the pending flags right away and
		// the change is sent. If the request fails, resetData restores the confirmed flags and
		// refreshUI redraws from them.
		refreshTempCtrlView(data.isTempCtrlOn);
		refreshPurifierCtrlView(data.isPurifierCtrlOn);
		refreshSleepCtrlView(data.isSleepCtrlOn);
		setAMMode(data);
	}
	/**
	 * 初始化 
	 */
	private void init() {
		// Loads sizes and colours once and creates the pending data object, which must exist
		// before initView's refreshUI.
		mResources = getResources();
		data = new SmartModeData();
		// 设置项目左右边距
		mItemPaddingLeftDefault = mResources.getDimensionPixelSize(R.dimen.smart_ctrl_item_padding_left);
		mItemPaddingRightDefault = mResources.getDimensionPixelSize(R.dimen.smart_ctrl_item_padding_right);
		mItemPaddingLeftPm25 = mResources.getDimensionPixelSize(R.dimen.smart_ctrl_item_padding_left_pm25);
		// 设置项目信息间边距
		mItemLeftArrowMarginLeftDefault = mResources.getDimensionPixelSize(R.dimen.smart_ctrl_item_arrow_margin_left);
		mItemLeftArrowMarginLeftPm25 = mResources.getDimensionPixelSize(R.dimen.smart_ctrl_item_arrow_margin_left_pm25);
		// 设置项目背景色
		mItemBgColor1 = mResources.getColor(R.color.smart_ctrl_bg_item_1);
		mItemBgColor2 = mResources.getColor(R.color.smart_ctrl_bg_item_2);
	}
	/**
	 * 初始化 view
	 */
	private void initView() {
		// 初始化 View
		mBackBtn = (ImageView) findViewById(R.id.smart_ctrl_back);
		mSwitchModeBtn = (SwitchTabButton) findViewById(R.id.smart_ctrl_switch_mode);
		mTempCtrlBtn = (ImageView) findViewById(R.id.smart_ctrl_btn_temperature_ctrl);
		mPurifierCtrlBtn = (ImageView) findViewById(R.id.smart_ctrl_btn_purifier_ctrl);
		mSleepCtrlBtn = (ImageView) findViewById(R.id.smart_ctrl_btn_sleep_mode);
		// 设置 点击事件
		mBackBtn.setOnClickListener(this);
		mSwitchModeBtn.setOnClickListener(this);
		mTempCtrlBtn.setOnClickListener(this);
		mPurifierCtrlBtn.setOnClickListener(this);
		mSleepCtrlBtn.setOnClickListener(this);

		// 初始化 控制项目
		mTempItemView = new ControlItemView(findViewById(R.id.smart_ctrl_item_temp), true);
		mACModeItemView = new ControlItemView(findViewById(R.id.smart_ctrl_item_mode));
		mWindItemView = new ControlItemView(findViewById(R.id.smart_ctrl_item_wind_speed));
		mPm25ItemView = new ControlItemView(findViewById(R.id.smart_ctrl_item_pm25), true);
		mSleepACModeItemView = new ControlItemView(findViewById(R.id.smart_ctrl_item_sleep_acmode));
		mTempItemView.setOnStatusChanged(mStatusListener);
		mACModeItemView.setOnStatusChanged(mStatusListener);
		mWindItemView.setOnStatusChanged(mStatusListener);
		mPm25ItemView.setOnStatusChanged(mStatusListener);
		mSleepACModeItemView.setOnStatusChanged(mStatusListener);

		/**温度*/
		mTempItemView.setIcon(R.drawable.nc_home);
		mTempItemView.setWidthBetweenIcon2Arrow(mItemLeftArrowMarginLeftDefault);
		mTempItemView.setLayoutPadding(mItemPaddingLeftDefault, 0, mItemPaddingRightDefault, 0);
		mTempItemView.setBackground(mItemBgColor1);
		mTempItemView.setValue(new Temperature(mResources));
		// The row text is the nc_item_temp format string filled with the Temperature value's
		// string form.
		mTempItemView.setTextValue(String.format(mResources.getString(R.string.nc_item_temp), mTempItemView.getValue().valueString()));
		/**模式*/
		mACModeItemView.setWidthBetweenIcon2Arrow(mItemLeftArrowMarginLeftDefault);
		mACModeItemView.setLayoutPadding(mItemPaddingLeftDefault, 0, mItemPaddingRightDefault, 0);
		mACModeItemView.setBackground(mItemBgColor2);
		mACModeItemView.setValue(new AcModeSmart(mResources));
		// The AC mode icon comes from the current AcMode value and is set again on each redraw,
		// because the value can change.
		mACModeItemView.setIcon(((AcMode) mACModeItemView.getValue()).valueDrawble());
		/**风速*/
		mWindItemView.setIcon(R.drawable.nc_wind);
		mWindItemView.setWidthBetweenIcon2Arrow(mItemLeftArrowMarginLeftDefault);
		mWindItemView.setLayoutPadding(mItemPaddingLeftDefault, 0, mItemPaddingRightDefault, 0);
		mWindItemView.setBackground(mItemBgColor1);
		mWindItemView.setValue(new WindSpeed(mResources));
		/**PM2.5*/
		mPm25ItemView.setIcon(R.drawable.pm_25);
		mPm25ItemView.setIconSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPm25ItemView.setWidthBetweenIcon2Arrow(mItemLeftArrowMarginLeftPm25);
		mPm25ItemView.setLayoutPadding(mItemPaddingLeftPm25, 0, mItemPaddingRightDefault, 0);
		mPm25ItemView.setBackground(mItemBgColor1);
		mPm25ItemView.setValue(new PM25Value());
		
		/**设置那里的模式*/
		mSleepACModeItemView.setWidthBetweenIcon2Arrow(mItemLeftArrowMarginLeftDefault);
		mSleepACModeItemView.setLayoutPadding(mItemPaddingLeftDefault, 0, mItemPaddingRightDefault, 0);
		mSleepACModeItemView.setBackground(mItemBgColor1);
		mSleepACModeItemView.setValue(new AcModeSmart(mResources));
		mSleepACModeItemView.setIcon(((AcMode) mSleepACModeItemView.getValue()).valueDrawble());		
		
		// Slots are filled by constant, not in source order, so WOMAN (3) and MAN (2) land in the
		// right places.
		mSleepModeViews[SLEEP_MODE_OLDMAN ] = new SleepModeView(R.id.smart_ctrl_sleep_mode_oldman);
		mSleepModeViews[SLEEP_MODE_CHILD] = new SleepModeView(R.id.smart_ctrl_sleep_mode_child);
		mSleepModeViews[SLEEP_MODE_WOMAN] = new SleepModeView(R.id.smart_ctrl_sleep_mode_woman);
		mSleepModeViews[SLEEP_MODE_MAN] = new SleepModeView(R.id.smart_ctrl_sleep_mode_man);
		
		mSleepModeViews[SLEEP_MODE_OLDMAN].setDrawable(getResources().getDrawable(R.drawable.oldman));
		mSleepModeViews[SLEEP_MODE_OLDMAN].setText(getString(R.string.smart_ctrl_sleep_mode_oldman));
		mSleepModeViews[SLEEP_MODE_CHILD].setDrawable(getResources().getDrawable(R.drawable.child));
		mSleepModeViews[SLEEP_MODE_CHILD].setText(getString(R.string.smart_ctrl_sleep_mode_child));
		mSleepModeViews[SLEEP_MODE_WOMAN].setDrawable(getResources().getDrawable(R.drawable.woman));
		mSleepModeViews[SLEEP_MODE_WOMAN].setText(getString(R.string.smart_ctrl_sleep_mode_woman));
		mSleepModeViews[SLEEP_MODE_MAN].setDrawable(getResources().getDrawable(R.drawable.man));
		mSleepModeViews[SLEEP_MODE_MAN].setText(getString(R.string.smart_ctrl_sleep_mode_man));
		
		//睡眠模式
		mSleepDialogView = findViewById(R.id.dialog_sleep_mode);
		mSleepCurveView = (SleepCurveView)mSleepDialogView.findViewById(R.id.smart_ctrl_dialog_image);
		// Draws the initial tab from the default flags until onResume or setModeInfo supplies real
		// state.
		refreshUI();
	}
	/**
	 * 防止快速点击
	 * @return
	 */
	public static boolean checkToClick() {
		// The 800 ms window equals CONTROL_TIME_INTERVEL. A rejected click does not move
		// mClickTime: with an accepted click at 1000, a click at 1500 is refused and one at 1800
		// is accepted.
		if (System.currentTimeMillis() - mClickTime < 800) {
			return false;
		}
		mClickTime = System.currentTimeMillis();
		return true;
	}
	/**
	 * 切换显示和隐藏
	 */
	private void refreshUI(){
		// The left tab is personal mode and the right tab is sleep mode; each branch shows its own
		// two groups and hides the other two.
		if(mSwitchModeBtn.isLeftChecked()){//人加开空调
			findViewById(R.id.smart_ctrl_temperature_ctrl).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_items_temperature_ctrl).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_purifier_ctrl).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_items_purifier_ctrl).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_sleep_mode).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_items_sleep_mode).setVisibility(View.GONE);
			
			refreshPersonalModeUI();
		} else {
			findViewById(R.id.smart_ctrl_temperature_ctrl).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_items_temperature_ctrl).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_purifier_ctrl).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_items_purifier_ctrl).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_sleep_mode).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_items_sleep_mode).setVisibility(View.VISIBLE);
			
			refreshSleepModeUI();
		}
	}
	/**
	 * 刷新人加开空调模式UI
	 */
	private void refreshPersonalModeUI(){
		TextView tempTipText = (TextView) findViewById(R.id.smart_ctrl_temperature_tip);
		// An AC mode value of 1 selects the heating tip; every other value selects the cooling
		// tip.
		if (mACModeItemView.getValue().value() == 1) {
			tempTipText.setText(R.string.smart_ctrl_tip_temperature_heat);
		} else {
			tempTipText.setText(R.string.smart_ctrl_tip_temperature_cool);
		}
		//温度
		mTempItemView.updateView(String.format(mResources.getString(R.string.nc_item_temp), mTempItemView.getValue().valueString()));
		//模式
		mACModeItemView.setIcon(((AcMode) mACModeItemView.getValue()).valueDrawble());
		mACModeItemView.updateView();
		//风速
		mWindItemView.updateView();
		//PM2.5
		mPm25ItemView.updateView();
				
		// Uses the confirmed flags, so every refreshUI shows the confirmed state of the switches,
		// not pending edits.
		refreshTempCtrlView(isTempCtrlOn);
		refreshPurifierCtrlView(isPurifierCtrlOn);
	}
	/**
	 * 刷新开净化的显示或隐藏
	 * @param isCheckOn
	 */
	private void refreshPurifierCtrlView(boolean isCheckOn) {
		// On: the PM2.5 row forwards changes again and its overlay is hidden. Off: the listener is
		// removed so the row no longer triggers requests, and the overlay is shown over the row.
		if (isCheckOn) {
			//模式文本 显示  拉杆 显示  
			mPm25ItemView.setOnStatusChanged(mStatusListener);
			//模式主题背景 显示  图片 开
			findViewById(R.id.smart_ctrl_purifier_menban).setVisibility(View.GONE);
			((View) findViewById(R.id.smart_ctrl_purifier_ctrl)).setBackgroundColor(getResources().getColor(R.color.smart_ctrl_bg_sub_title_on));
			((ImageView) findViewById(R.id.smart_ctrl_btn_purifier_ctrl)).setImageResource(R.drawable.nc_poweron);
		} else {
			//模式文本 隐藏  拉杆 隐藏 
			mPm25ItemView.setOnStatusChanged(null);
			//模式主题背景 隐藏 图片 关
			findViewById(R.id.smart_ctrl_purifier_menban).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_purifier_ctrl).setBackgroundColor(getResources().getColor(R.color.smart_ctrl_bg_sub_title_off));
			((ImageView) findViewById(R.id.smart_ctrl_btn_purifier_ctrl)).setImageResource(R.drawable.nc_poweroff);
		}

	}
	/**
	 * 刷新开空调的显示
	 * @param isCheckOn
	 */
	private void refreshTempCtrlView(boolean isCheckOn) {
		// Same pattern as the purifier panel, applied to the temperature, AC mode and wind rows
		// together.
		if (isCheckOn) {
			//模式文本 显示  拉杆 显示 
			mTempItemView.setOnStatusChanged(mStatusListener);
			mACModeItemView.setOnStatusChanged(mStatusListener);
			mWindItemView.setOnStatusChanged(mStatusListener);
			//模式主题背景 显示  图片 开
			findViewById(R.id.smart_ctrl_temperature_menban).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_temperature_ctrl).setBackgroundColor(getResources().getColor(R.color.smart_ctrl_bg_sub_title_on));
			((ImageView) findViewById(R.id.smart_ctrl_btn_temperature_ctrl)).setImageResource(R.drawable.nc_poweron);
		} else {
			//模式文本 隐藏  拉杆 隐藏 
			mTempItemView.setOnStatusChanged(null);
			mACModeItemView.setOnStatusChanged(null);
			mWindItemView.setOnStatusChanged(null);
			//模式主题背景 隐藏 图片 关
			findViewById(R.id.smart_ctrl_temperature_menban).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_temperature_ctrl).setBackgroundColor(getResources().getColor(R.color.smart_ctrl_bg_sub_title_off));
			((ImageView) findViewById(R.id.smart_ctrl_btn_temperature_ctrl)).setImageResource(R.drawable.nc_poweroff);
		}
	}
	
	
	//刷新睡眠模式UI
	private void refreshSleepModeUI(){
		// Marks the pending profile's tile; setCheck clears the other tiles first. data.sleepMode
		// stays within 0 to 3 because setModeInfo clamps mSleepMode and the tiles pass only
		// constants.
		mSleepModeViews[data.sleepMode].setCheck(true);
		
		mSleepACModeItemView.setIcon(((AcMode) mSleepACModeItemView.getValue()).valueDrawble());
		mSleepACModeItemView.updateView();
		refreshSleepCtrlView(isSleepCtrlOn);
	}
	/**
	 * 刷新开睡眠模式的显示
	 * @param isCheckOn
	 */
	private void refreshSleepCtrlView(boolean isCheckOn) {
		// On: the sleep AC mode row forwards changes and its overlay is hidden. showSleepModeView
		// checks this overlay's visibility to decide whether Run is enabled.
		if (isCheckOn) {
			//模式文本 显示  拉杆 显示 
			mSleepACModeItemView.setOnStatusChanged(mStatusListener);
			//模式主题背景 显示  图片 开
			findViewById(R.id.smart_ctrl_sleep_menban).setVisibility(View.GONE);
			findViewById(R.id.smart_ctrl_sleep_mode).setBackgroundColor(getResources().getColor(R.color.smart_ctrl_bg_sub_title_on));
			((ImageView) findViewById(R.id.smart_ctrl_btn_sleep_mode)).setImageResource(R.drawable.nc_poweron);
		} else {
			//模式文本 隐藏  拉杆 隐藏 
			mSleepACModeItemView.setOnStatusChanged(null);
			//模式主题背景 隐藏 图片 关
			findViewById(R.id.smart_ctrl_sleep_menban).setVisibility(View.VISIBLE);
			findViewById(R.id.smart_ctrl_sleep_mode).setBackgroundColor(getResources().getColor(R.color.smart_ctrl_bg_sub_title_off));
			((ImageView) findViewById(R.id.smart_ctrl_btn_sleep_mode)).setImageResource(R.drawable.nc_poweroff);
		}
	}
    
	/**
	 * Wraps one sleep profile tile with its label, picture and check mark icon.
	 */
	class SleepModeView {
		private View parent;
		private TextView text;
		private ImageView image;
		private ImageView checkIcon;
		private boolean isChecked;
		
		SleepModeView(int resid){
			parent = SmartControlActivity.this.findViewById(resid);
			parent.setOnClickListener(SmartControlActivity.this);
			text = (TextView)parent.findViewById(R.id.smart_ctrl_sleep_mode_text);
			image = (ImageView)parent.findViewById(R.id.smart_ctrl_sleep_mode_img);
			checkIcon = (ImageView)parent.findViewById(R.id.smart_ctrl_sleep_choose_icon);
			checkIcon.setVisibility(View.GONE);
			// isShown also depends on every ancestor being visible, so this starts false once the
			// icon is GONE.
			isChecked = checkIcon.isShown();
		}
		
		public void setText(String content){
			text.setText(content);
		}
		
		public void setDrawable(Drawable drawable){
			image.setImageDrawable(drawable);
		}
		
		public boolean isCheck(){
			return isChecked;
		}
		
		/**
		 * Works like a radio group: it hides the check icon on every tile, then shows this tile's
		 * icon only when isChecked is true. A null slot in mSleepModeViews would throw here.
		 */
		public void setCheck(boolean isChecked){
			for(SleepModeView sleepModeView: mSleepModeViews){
				sleepModeView.checkIcon.setVisibility(View.GONE);
			}
			if(isChecked){
				this.checkIcon.setVisibility(View.VISIBLE);
			}else{
				this.checkIcon.setVisibility(View.GONE);
			}
			// Taken from isShown, so it reads false whenever the tile itself is off screen, such
			// as when the sleep group is GONE.
			this.isChecked = checkIcon.isShown();
		}
	}
	/**
	 * 对话框关闭事件
	 */
	/** 确定更改 */
	private View.OnClickListener mDialogYesListener = new View.OnClickListener() {
		// Confirms the conflicting change and sends the pending data as it is.
		@Override
		public void onClick(View v) {
			setAMMode(data);
		}
	};

	/** 取消更改 */
	private View.OnClickListener mDialogNoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rejects the change: data takes the confirmed values back, the items roll back, and
			// the UI is redrawn.
			data.resetData(SmartControlActivity.this);
		}
	};
	/**
	 * 设备模式状态改变 回调
	 */
	private ControlItemView.OnStatusListener mStatusListener = new ControlItemView.OnStatusListener() {
		@Override
		public void OnStatusChanged(View v, Value value) {
			// Maps the reporting row to its pending field. Both AC mode rows write the same acMode
			// field, and the change is drawn and sent at once, without any conflict dialog.
			switch (v.getId()) {
				case R.id.smart_ctrl_item_temp:
					data.temperature = value.value();
					break;
				case R.id.smart_ctrl_item_mode:
					data.acMode = ((AcMode) value).valueCode();
					break;
				case R.id.smart_ctrl_item_wind_speed:
					data.windSpeed = ((WindSpeed) value).valueCode();
					break;
				case R.id.smart_ctrl_item_pm25:
					data.pm25 = value.value();
					break;
				case R.id.smart_ctrl_item_sleep_acmode:
					data.acMode = ((AcMode) value).valueCode();
					break;
			}
			
			refreshUI();
			setAMMode(data);
		}
	};

	/**
	 * 设置 设备模式信息
	 */
	public void setModeInfo(UserAirMode mode) {
		// A null mode leaves every field unchanged.
		if (mode != null) {
			mMode = mode.mode;
			// The AC and purifier flags are honoured only in mode 4 and the sleep flag only in
			// mode 5; any other mode turns all three off.
			isTempCtrlOn = (mode.mode == 4)?mode.acflag:false;
			isPurifierCtrlOn = (mode.mode == 4)?mode.apflag:false;
			isSleepCtrlOn = (mode.mode == 5)?true:false;
			
			// Passes false only for mode 5, so sleep mode selects the other tab.
			mSwitchModeBtn.initModeToView(mode.mode == 5?false:true);

			mTempItemView.getValue().setValue(mode.temperature);
			mPm25ItemView.getValue().setValue(mode.pm25);
			((AcMode) mACModeItemView.getValue()).setValue(mode.acmode);
			((WindSpeed) mWindItemView.getValue()).setValue(mode.windspeed);
			((AcMode) mSleepACModeItemView.getValue()).setValue(mode.acmode);

			// Server ids 1 to 4 map to indices 0 to 3; for example id 3 becomes 2
			// (SLEEP_MODE_MAN). Any other id, including 0, falls back to SLEEP_MODE_CHILD.
			if (mode.sleepModeId >= SLEEP_MODE_OLDMAN + 1 && mode.sleepModeId <= SLEEP_MODE_WOMAN + 1) {
				mSleepMode = mode.sleepModeId - 1;
			} else {
				mSleepMode = SLEEP_MODE_CHILD;
			}
			// Makes the new confirmed state the starting point for pending edits and redraws.
			data.setData(this);
		}
	}

	/**
	 * 发送 设置更改模式请求
	 */
	public void setAMMode(final SmartModeData data) {
		if (mDevice != null) {
			// 设定或更新 模式信息
			final UserAirMode mode = new UserAirMode(mDevice.getUserAirMode());
			mode.mode = data.getMode();
			// The AC and purifier flags are sent as true only when the pending mode is 4.
			mode.acflag = (data.getMode() == 4)?data.isTempCtrlOn:false;
			mode.apflag = (data.getMode() == 4)?data.isPurifierCtrlOn:false;
			mode.temperature = data.temperature;
			// healthy is sent as "off" when the bound AC supports the option and as "none" when it
			// does not.
			mode.healthy = AirBoxIRDeviceHelper.hasHealthy(this, mDevice.getAcDevice()) ? "off" : "none";
			mode.acmode = data.acMode;
			mode.windspeed = data.windSpeed;
			mode.pm25 = data.pm25;
			// Converts the profile index back to the server id, for example index 0 to id 1.
			mode.sleepModeId = data.sleepMode + 1;
			
			SetAMMode operate = new SetAMMode(mDevice.mac, mode);
			operate.operate(new BasicOperate.OnOperateExcuteEndListener() {
				@Override
				public void onHttpErr(int errCode) {
					// 显示操作失败 Toast
					showToast();
					data.resetData(SmartControlActivity.this);
				}
				@Override
				public void onExcuteFinished(BasicResult result) {
					if (result == null) {
						// 显示操作失败 Toast
						showToast();
						data.resetData(SmartControlActivity.this);
						return;
					}
					int ret = result.retCode;
					// Only retCode 0 commits: the device keeps the sent mode and updateData
					// promotes pending into confirmed. Errors, a null result and other codes all
					// call resetData.
					if (ret == 0) {
						// 更新设备状态
						mDevice.setUserAirMode(mode);
						data.updateData(SmartControlActivity.this);
					} else {
						// 显示操作失败 Toast
						showToast();
						data.resetData(SmartControlActivity.this);
					}
				}
			});
		}
	}

	/**
	 * 显示操作失败 Toast 提示控制失败
	 */
	private void showToast() {
		// A single static toast is created once with the application context and shown again for
		// each failure.
		runOnUiThread(new Runnable() {
			public void run() {
				if (sToast == null) {
					sToast = Toast.makeText(getApplicationContext(), R.string.hint_sync_fail,
							Toast.LENGTH_SHORT);
				}
				sToast.show();
			}
		});
	}

	/**
	 * 显示 等待对话框
	 */
	private void showProgressDialog(final String message, final int mesId) {
		// Skipped while finishing so no dialog is attached to a closing activity.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					NewDialogHelper.showProgressDialog(SmartControlActivity.this, message, mesId);
				}
			});
		}
	}

	/**
	 * 隐藏 等待对话框
	 */
	private void hideProgressDialog() {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}
	
	private void showSleepDialog(final int mode){
		// Looks the curve view up again if the field is empty.
		if(this.mSleepCurveView == null){
			this.mSleepCurveView = (SleepCurveView)mSleepDialogView.findViewById(R.id.smart_ctrl_dialog_image);
		}
		// The curve is drawn for the sleep AC mode value and the chosen profile, and
		// postInvalidate queues a redraw.
		this.mSleepCurveView.setMode(mSleepACModeItemView.getValue().value(), mode);
		this.mSleepCurveView.postInvalidate();
		mSleepDialogView.setVisibility(View.VISIBLE);
		// Run stores the profile in pending data and sends it at once; on failure resetData
		// restores it from mSleepMode.
		showSleepModeView(mSleepDialogView, mode, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.sleepMode = mode;
				
				refreshUI();
				setAMMode(data);
			}
		});
	}
	
	/**
	 * 显示智能 睡眠模式上下文
	 */
	public void showSleepModeView(final View view, int mode, final View.OnClickListener listener) {
		TextView tvTitle = ((TextView) view.findViewById(R.id.smart_ctrl_dialog_tv_title));
		TextView tvContent = ((TextView) view.findViewById(R.id.smart_ctrl_dialog_tv_content));
		switch (mode) {
			case SLEEP_MODE_OLDMAN:
				tvTitle.setText(getString(R.string.smart_ctrl_sleep_mode_oldman));
				tvContent.setText(getString(R.string.smart_ctrl_sleep_oldman_content));
				break;
			case SLEEP_MODE_CHILD:
				tvTitle.setText(getString(R.string.smart_ctrl_sleep_mode_child));
				tvContent.setText(getString(R.string.smart_ctrl_sleep_child_content));
				break;
			case SLEEP_MODE_MAN:
				tvTitle.setText(getString(R.string.smart_ctrl_sleep_mode_man));
				tvContent.setText(getString(R.string.smart_ctrl_sleep_man_content));
				break;
			case SLEEP_MODE_WOMAN:
				tvTitle.setText(getString(R.string.smart_ctrl_sleep_mode_woman));
				tvContent.setText(getString(R.string.smart_ctrl_sleep_woman_content));
				break;
		}
		// 运行按钮
		Button btnRun = ((Button) view.findViewById(R.id.smart_ctrl_btn_run));
		// A profile that is already pending shows "running" on a grey button with no click action.
		if(data.sleepMode == mode){
			btnRun.setText(R.string.smart_ctrl_sleep_running);
			btnRun.setBackgroundColor(0xFF888888);
			btnRun.setOnClickListener(null);
		}else{
			btnRun.setText(R.string.smart_ctrl_sleep_run);
			btnRun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					}
					view.setVisibility(View.GONE);
				}
				
			});
			
			// Run is enabled only while the sleep overlay is hidden, which refreshSleepCtrlView
			// does only when sleep control is on; otherwise the button is greyed and inert.
			if(findViewById(R.id.smart_ctrl_sleep_menban).getVisibility() == View.GONE){
				btnRun.setBackgroundDrawable(getResources().getDrawable(R.drawable.sc_sleep_btn_bg));
			}else{
				btnRun.setBackgroundColor(0xFF888888);
				btnRun.setOnClickListener(null);
			}
		}	
		// 退出
		view.findViewById(R.id.smart_ctrl_dialog_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
			}
		});
	}
	//智能模式的数据
	class SmartModeData {
		/**
		 * Pending mode cached by setData, resetData and updateData; getMode derives the effective
		 * value from the flags.
		 */
		private int mode = 4;
		private int sleepMode = 0;			//睡眠模式
		private boolean isTempCtrlOn = true;    //人加开空调的启关
		private boolean isPurifierCtrlOn = true;//人加开空调净化的启关
		/**
		 * These defaults last only until setData runs in onResume.
		 */
		private boolean isSleepCtrlOn = true;	//睡眠模式的启关
		private int temperature;
		/**
		 * AC mode and wind speed are stored as the value codes taken from the AcMode and WindSpeed
		 * items.
		 */
		private String acMode;
		private String windSpeed;
		private int pm25;
		
		/** 保存此时的数据*/
		private void setData(final SmartControlActivity activity){
			// Copies the confirmed flags first, so the getMode call below picks the AC row from
			// the confirmed state.
			sleepMode = activity.mSleepMode;
			isTempCtrlOn = activity.isTempCtrlOn;
			isPurifierCtrlOn = activity.isPurifierCtrlOn;
			isSleepCtrlOn = activity.isSleepCtrlOn;
			
			temperature = activity.mTempItemView.getValue().value();
			// In mode 4 the personal AC mode row is read; in any other mode the sleep row is read.
			if(getMode() == 4){
				acMode = ((AcMode)activity.mACModeItemView.getValue()).valueCode();
			} else {
				acMode = ((AcMode) activity.mSleepACModeItemView.getValue()).valueCode();
			}
			windSpeed = ((WindSpeed)activity.mWindItemView.getValue()).valueCode();
			pm25 = activity.mPm25ItemView.getValue().value();
			
			mode = getMode();
			// The redraw goes through runOnUiThread because these methods are also called from
			// request callbacks.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.refreshUI();
				}
			});
		}
		/** 恢复之前的数据*/
		private void resetData(final SmartControlActivity activity){
			sleepMode = activity.mSleepMode;
			isTempCtrlOn = activity.isTempCtrlOn;
			isPurifierCtrlOn = activity.isPurifierCtrlOn;
			isSleepCtrlOn = activity.isSleepCtrlOn;
			
			// Each row's Value is rolled back before being read, so the pending fields and the
			// rows agree again after a failure.
			activity.mTempItemView.getValue().rollBack();temperature = activity.mTempItemView.getValue().value();
			// getMode here sees the flags just restored from the activity.
			if(getMode() == 4){
				activity.mACModeItemView.getValue().rollBack();acMode = ((AcMode)activity.mACModeItemView.getValue()).valueCode();
			} else {
				activity.mSleepACModeItemView.getValue().rollBack();acMode = ((AcMode) activity.mSleepACModeItemView.getValue()).valueCode();
			}
			activity.mWindItemView.getValue().rollBack();windSpeed = ((WindSpeed)activity.mWindItemView.getValue()).valueCode();
			activity.mPm25ItemView.getValue().rollBack();pm25 = activity.mPm25ItemView.getValue().value();
			mode = getMode();
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.refreshUI();
				}
			});
		}
		/**ok之后所有的数据都更变成ui的数据*/
		private void updateData(final SmartControlActivity activity){
			// Commits pending to confirmed. The single acMode is written into both AC mode rows,
			// so the personal and sleep rows stay in step.
			mode = getMode();
			activity.mSleepMode = sleepMode;
			activity.isTempCtrlOn = isTempCtrlOn;
			activity.isPurifierCtrlOn = isPurifierCtrlOn;
			activity.isSleepCtrlOn = isSleepCtrlOn;
			
			activity.mTempItemView.getValue().setValue(temperature);
			((AcMode) activity.mACModeItemView.getValue()).setValue(acMode);
			((AcMode) activity.mSleepACModeItemView.getValue()).setValue(acMode);
			((WindSpeed) activity.mWindItemView.getValue()).setValue(windSpeed);
			activity.mPm25ItemView.getValue().setValue(pm25);
			// Updating mMode makes the next getDialogMsg compare against the mode just accepted.
			activity.mMode = mode;
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.refreshUI();
				}
			});
		}
		/**获取模式*/
		public int getMode(){
			// Order: sleep on gives 5; otherwise temperature or purifier on gives 4; otherwise a
			// stored 4 or 5 falls back to 3, and any other stored mode is kept. For example,
			// stored 4 with all flags off gives 3, and stored 2 with all flags off gives 2.
			int mode = this.mode;
			if(isSleepCtrlOn){
				mode = 5;
			} else if(isTempCtrlOn || isPurifierCtrlOn){
				mode = 4;
			} else if(mode == 4 || mode == 5){
				mode = 3;
			}
			return mode;
		}
		
		/**
		 * Logs the cached mode next to the derived one, which shows when the two have drifted
		 * apart.
		 */
		public void logdata(){
			if(DEBUG)
				Log.e(TAG, String.format("mode1[%s]  mode2[%s]  isTempCtrlOn[%s]  isPurifierCtrlOn[%s]  isSleepCtrlOn[%s]  temperature[%s]  acMode[%s]  windSpeed[%s]  pm25[%s]  sleepMode[%s]", 
						String.valueOf((mode)),
						String.valueOf((getMode())),
						String.valueOf(isTempCtrlOn),
						String.valueOf(isPurifierCtrlOn),
						String.valueOf(isSleepCtrlOn),
						String.valueOf(temperature),
						String.valueOf(acMode),
						String.valueOf(windSpeed),
						String.valueOf(pm25),
						String.valueOf(sleepMode)));
		}
	}
}
