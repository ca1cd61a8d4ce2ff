/*
 * Models one air-monitoring device around a uSDKDevice handle and keeps its latest sensor
 * readings. Attribute maps come in through setUsdkDevice or onDeviceStatusChanged and go to
 * setState. setState turns the coded strings into temperature, humidity, VOC level, PM2.5 value
 * and level, and fan volume, then notifies the registered state listeners. The mood score, icons
 * and the PM2.5 estimate are worked out on demand from these fields plus an outdoor PM2.5 taken
 * from a Util cache or a weather-quality request. Commands go through uDevice.execDeviceOperation
 * with a class-wide sequence number and return a uSDK error code.
 */
package com.galdarix.uhome.airmanager.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.AirDetailPageAdapter;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.helper.ToastHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetInstantWeatherQuality;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.InstantWeatherQualityData;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceStatusChangedListener;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives its own device attribute pushes through onDeviceStatusChanged and its own outdoor PM2.5
 * results through onCityPM25Get.
 */
public class Device implements OnDeviceStatusChangedListener, OnCityPM25GetListener {

	private static final String TAG = "Device";
	private static final boolean DEBUG = true;

	public static final int TYPE = 20;

	public static final String VIRTUAL_MAC = "00000000";

	/**
	 * Attribute names and value codes exchanged with the device through uSDKDeviceAttribute. Some
	 * value codes are identical strings across groups (VOLUME_1, LEVEL_YOU,
	 * STATE_HONGWAI_ORDER_SUCCESS and STATE_REMOVE_BINDER_OFF are equal), so a value has meaning
	 * only together with its attribute name.
	 */
	public static class ID {
		public static final String SMART_A_TYPE_IDENTIFIER_15 = "101c120024000810140d00118003944600000000000000000000000000000000";
		public static final String SMART_A_TYPE_IDENTIFIER = "101c120024000810140d00118003940000000000000000000000000000000000";

		public static final String STATE_REMOVE_BINDER = "60w0ZV";
		public static final String STATE_REMOVE_BINDER_OFF = "30w001";
		public static final String STATE_REMOVE_BINDER_ON = "30w002";

		// 发射红外
		public static final String SEND_HONGWAI = "60w0ZT";

		public static final String STATE_EXTRA = "60w0ZU";
		// 红外状态
		public static final String STATE_HONGWAI = "60w00g";
		public static final String STATE_HONGWAI_CONTROL = "30w0S1";
		public static final String STATE_HONGWAI_LEARNING = "30w0S2";

		// HONGWAI结果
		public static final String STATE_HONGWAI_ORDER = "60w0ZS";
		public static final String STATE_HONGWAI_ORDER_SUCCESS = "30w001";
		public static final String STATE_HONGWAI_ORDER_FAILED = "30w002";
		// 智能学习 模式
		public static final String SMART_LEARNING = "20w00i";
		/**
		 * The NO variants are null and the YES variants equal the attribute name itself; only YES
		 * values are sent by this class.
		 */
		public static final String SMART_LEARNING_NO = null;
		public static final String SMART_LEARNING_YES = "20w00i";

		// 确认学习到红外
		public static final String SMART_LEARN_DONE = "20w00j";
		public static final String SMART_LEARN_DONE_NO = null;
		public static final String SMART_LEARN_DONE_YES = "20w00j";

		/**
		 * 属性
		 */
		public static final String GET_ATTRS = "60w0ZZ";
		public static final String STATE_TEMP = "60w001";
		public static final String STATE_HUMIDITY = "60w002";
		public static final String STATE_VOC = "60w004";
		public static final String STATE_PM25_VALUE = "60w00k";
		public static final String STATE_PM25_LEVEL = "60w007";

		public static final String VOLUME_CTRL = "20w00o";
		public static final String VOLUME_OFF = "30w000";
		public static final String VOLUME_1 = "30w001";
		public static final String VOLUME_2 = "30w002";
		public static final String VOLUME_3 = "30w003";
		/**
		 * 报警相关
		 */
		public static final String GET_WARNS = "60w0ZY";
		public static final String STOP_WARN = "20w0ZX";

		public static final String ALARM_TEMP_SENSOR = "50w001";
		public static final String ALARM_HUMIDITY_SENSOR = "50w002";
		public static final String ALARM_VOC_SENSOR = "50w004";
		public static final String ALARM_PM25_SENSOR = "50w007";

		public static final String ALARM_TEMP_OVER = "50w00a";
		public static final String ALARM_HUMIDITY_OVER = "50w00b";
		public static final String ALARM_JQ_OVER = "50w00c";
		public static final String ALARM_VOC_OVER = "50w00d";
		public static final String ALARM_PM25_OVER = "50w00g";

		public static final String ALARM_CANCEL = "50w000";

		/**
		 * PM2.5级别定义
		 */
		public static final String LEVEL_YOU = "30w001"; // PM2.5 优
		public static final String LEVEL_LIANG = "30w002";// PM2.5 良
		public static final String LEVEL_ZHONG = "30w003";// PM2.5 中
		public static final String LEVEL_CHA = "30w004";// PM2.5 差
	}

	/**
	 * Numeric levels that match indexes in mLevelStringList, so mLevelStringList.get(LEVEL.ZHONG)
	 * is ID.LEVEL_ZHONG.
	 */
	public static class LEVEL {
		/**
		 * 0:优
		 */
		public static final int YOU = 0;
		/**
		 * 1:良
		 */
		public static final int LIANG = 1;
		/**
		 * 2：中
		 */
		public static final int ZHONG = 2;
		/**
		 * 3:差
		 */
		public static final int CHA = 3;
	}

	/**
	 * 群指令名称，目前默认为null
	 */
	private static final String groupCmdName = null;

	/**
	 * 指命序列号，从0开始顺序累加
	 */
	private static int cmdsn = 0;

	/**
	 * The order fixes the mapping: indexOf(code) gives the LEVEL number, and -1 for an unknown or
	 * null code, which setState later clamps to 0.
	 */
	private static ArrayList<String> mLevelStringList = new ArrayList<String>(4);

	static {
		// 0:优 1:良 2:中 3:差
		mLevelStringList.add(ID.LEVEL_YOU);
		mLevelStringList.add(ID.LEVEL_LIANG);
		mLevelStringList.add(ID.LEVEL_ZHONG);
		mLevelStringList.add(ID.LEVEL_CHA);
	}

	/**
	 * Each index is the volume level 0 to 3 used by getVolume, setVolume and sendVolumeCtrlCMD.
	 */
	private static ArrayList<String> mVolumeStringList = new ArrayList<String>(4);

	static {
		// 0:OFF 1:静音 2:弱 3:强
		mVolumeStringList.add(ID.VOLUME_OFF);
		mVolumeStringList.add(ID.VOLUME_1);
		mVolumeStringList.add(ID.VOLUME_2);
		mVolumeStringList.add(ID.VOLUME_3);
	}

	public String mac;
	public String name;
	public String version;

	public String cityId;
	public String longitude;// 经度
	public String latitude;// 纬度

	private String mTypeId;

	/**
	 * Usdk的设备对象，通过该对象可以和实际设备进行控制通信。
	 */
	public uSDKDevice uDevice;

	/**
	 * 心情值
	 */
	private int moodValue = -1;

	/**
	 * pm:pm2.5 值
	 */
	private int pm25Level = -1;
	/**
	 * Stays -1 until setPm25ValueSource runs; capped at 500 whenever it is set or hasPm25Value
	 * returns true.
	 */
	private int pm25Value = -1;

	/**
	 * Outdoor PM2.5 for cityId; stays 0 until onCityPM25Get receives a non-zero result, and is the
	 * outdoor term passed to convertPM25Level2Value.
	 */
	private int pmCity25Value = 0;

	private UserAirMode userAirMode;
	/**
	 * 温度
	 */
	private int temp;

	/**
	 * Raw temperature as reported; temp is derived from it through ValueHelper2.getRealTemp and
	 * the hardware version.
	 */
	private double tempSource;

	/**
	 * 送风大小 0:OFF 1:静音 2:弱 3:强
	 */
	private String mVolume;

	/**
	 * 湿度
	 */
	private int humidity;

	/**
	 * Raw humidity; humidity is derived from it together with tempSource.
	 */
	private double humiditySource;

	/**
	 * vocLevel
	 */
	private int voc;

	/**
	 * Raw VOC level code; voc holds its index in mLevelStringList.
	 */
	private String vocSource;

	/**
	 * 室内建议
	 */
	public String advice = "室内舒适";
	/**
	 * ap 设备对象
	 */
	private IRDevice apDevice;
	/**
	 * ac 设备对象
	 */
	private IRDevice acDevice;

	/**
	 * temp/humi/pm2.5 状态改变listener
	 */
	private List<OnStateChangeListener> mStateChangeListener = new ArrayList<OnStateChangeListener>();

	private List<OnMoodChangedListener> mOnMoodChangedListener = new ArrayList<OnMoodChangedListener>();

	/**
	 * 小循环，连接进来，是否tip一下用户
	 */
	public boolean isAutoConnectedTip = true;

	/**
	 * Set true by setState once a non-empty attribute map is applied, and reset to false when
	 * setUsdkDevice(null) runs.
	 */
	public boolean flagValueInitial = false;

	public boolean isVitualDevice = false;

	/**
	 * Recomputes the score on every call instead of returning a cached value, so it reflects the
	 * latest sensor fields and outdoor PM2.5.
	 */
	public int getMoodValue(Context context) {
		calMoodValue(context);
		if (DEBUG) {
			Log.d(TAG, "happyScore LOCAL mac" + mac + ",moodValue:" + moodValue);
		}
		return moodValue;
	}

	@Override
	public void onCityPM25Get(int cityPM25) {
		if (DEBUG) {
			Log.d(TAG, "onCityPM25Get Get mac" + mac + ",onCityPM25Get:" + cityPM25);
		}
		if (cityPM25 != 0) {
			// The raw outdoor value is stored; getPm25 mixes it with the current level. A 0 result
			// (lookup failed) keeps the previous pmCity25Value.
			pmCity25Value = cityPM25;
		}

	}

	public int getCityPM25() {
		return pmCity25Value;
	}

	/**
	 * Uses this device as the receiver, so a fetched outdoor value ends up in pmCity25Value
	 * through onCityPM25Get.
	 */
	public void setPm25ByCityListener() {
		setPm25ByCityListener(this);
	}

	/**
	 * 获取户外pm25值
	 * 
	 * @param l
	 *            接收户外pm25值的listener
	 */
	public void setPm25ByCityListener(final OnCityPM25GetListener l) {
		// Does nothing, and calls no listener, when the device reports an exact PM2.5 value, since
		// getPm25 then ignores the outdoor figure.
		if (!hasPm25Value()) { // 无精确值才去走流程
			// A valid cached value for cityId is delivered at once, without a network request.
			if (Util.isOutPM25Valid(cityId)) {
				l.onCityPM25Get(Util.getOutPM25(this.cityId));
			} else {
				final LoginInfo info = LoginInfo.getLoginInfo();
				// Needs a logged-in user, because info.user.userId is read directly.
				GetInstantWeatherQuality getInstantWeatherQuality = new GetInstantWeatherQuality(info.user.userId,
						this.cityId);
				getInstantWeatherQuality.operate(new BasicOperate.OnOperateExcuteEndListener() {

					@Override
					public void onHttpErr(int retCode) {
						// An HTTP error reports 0, which onCityPM25Get treats as no result.
						if (l != null) {
							l.onCityPM25Get(0);
						}
					}

					@Override
					public void onExcuteFinished(BasicResult result) {
						if (result != null) {
							GetInstantWeatherQuality.InstantWeatherQualityResult realResult = (GetInstantWeatherQuality.InstantWeatherQualityResult) result;
							// A non-zero retCode or a missing pm25 field ends here without calling
							// the listener.
							if (realResult != null && realResult.retCode == 0) {
								InstantWeatherQualityData info = realResult.data;
								if (info != null && info.pm25 != null) {
									try {
										// The parsed value is cached per city through
										// Util.setOutPM25 before the listener sees it, so later
										// calls for the same city can take the cached path.
										int outPM25 = Integer.parseInt(info.pm25);// 兼容处理
										Util.setOutPM25(cityId, outPM25);

										if (l != null) {
											l.onCityPM25Get(outPM25);
										}
									} catch (NumberFormatException e) {
										e.printStackTrace();
										if (l != null) {
											l.onCityPM25Get(0);
										}
									}

								}
							}
						}

					}
				});
			}
		}

	}

	/**
	 * Passes the raw temperature and humidity truncated to int, not the derived temp and humidity.
	 * Also passes the PM2.5 from getPm25, the VOC level and the hardware version.
	 */
	public void calMoodValue(Context context) {
		int pm25 = getPm25(context);
		moodValue = ValueHelper2.happyScore((int) tempSource, (int) humiditySource, pm25, voc, version);
		Log.d(TAG, mac + " calMoodValue # moodValue : " + moodValue + ",pm25" + pm25 + ",pmCity25Value:" + pmCity25Value);
	}

	/**
	 * Overwrites moodValue with a score supplied from outside and pushes it to each registered
	 * mood listener; the next getMoodValue call recomputes it locally.
	 */
	public void notifyMoodValue(int mvalue) {
		moodValue = mvalue;
		for (OnMoodChangedListener listener : mOnMoodChangedListener) {
			listener.onMoodChanged(this, mvalue);
		}
	}

	public void setMoodValue(int mvalue) {
		if (DEBUG) {
			Log.d(TAG, "happyScore NET mac" + mac + ",moodValue:" + mvalue);
		}
	}

	/**
	 * Buckets the score in steps of 20; for example, 85 falls in 81 to 99 and gives mood_icon_99.
	 * A negative score, such as the initial -1, leaves resId at 0, meaning no drawable.
	 */
	public int getMoodIcon(Context context) {
		int mood = getMoodValue(context);
		int resId = 0;
		if (mood >= 100) {
			resId = R.drawable.mood_icon_100;
		} else if (mood > 80 && mood <= 99) {
			resId = R.drawable.mood_icon_99;
		} else if (mood > 60 && mood <= 80) {
			resId = R.drawable.mood_icon_80;
		} else if (mood > 40 && mood <= 60) {
			resId = R.drawable.mood_icon_60;
		} else if (mood > 20 && mood <= 40) {
			resId = R.drawable.mood_icon_40;
		} else if (mood >= 0 && mood <= 20) {
			resId = R.drawable.mood_icon_20;
		}
		return resId;
	}

	public String getTypeId() {
		return mTypeId;
	}

	public void setTypeId(String typeid) {
		this.mTypeId = typeid;
	}

	/**
	 * 返回温度描述。
	 * 
	 * @return 温度
	 */
	public int getTemp() {
		return this.temp;
	}

	/**
	 * 设置温度描述。
	 * 
	 * @param temp
	 *            温度描述
	 */
	public void setTemp(int temp) {
		this.temp = temp;
	}

	/**
	 * 返回体感温度描述的图片资源ID。
	 * 
	 * @return 体感温度资源ID
	 */
	public int getTempDescResId() {
		// Thresholds in degrees: up to 10, 11 to 18, 19 to 24, 25 to 30, above 30. For example,
		// temp 20 picks temp_3.
		return temp <= 10 ? R.drawable.temp_1 : temp > 10 && temp <= 18 ? R.drawable.temp_2 : temp > 18 && temp <= 24
				? R.drawable.temp_3 : temp > 24 && temp <= 30 ? R.drawable.temp_4 : R.drawable.temp_5;
	}

	/**
	 * 获取温度原始值
	 * 
	 * @return 温度原始值
	 */
	public double getTempSource() {
		return tempSource;
	}

	/**
	 * @param tempSource
	 *            温度原始值
	 */
	public void setTempSource(double tempSource) {
		// Setting the raw value always recomputes temp, so a value from setTemp is replaced on the
		// next update.
		this.tempSource = tempSource;
		this.temp = ValueHelper2.getRealTemp((int) tempSource, version);
	}

	public double getHumiditySource() {
		return humiditySource;
	}

	public void setHumiditySource(double humiditySource) {
		this.humiditySource = humiditySource;
		// The humidity correction reads tempSource, so temperature must be set first; setState
		// keeps that order.
		this.humidity = ValueHelper2.getRealHumi((int) tempSource, (int) humiditySource, version);
	}

	/**
	 * 返回湿度描述。
	 * 
	 * @return 湿度
	 */
	public int getHumidity() {
		return this.humidity;
	}

	/**
	 * 设置湿度描述。
	 * 
	 * @param humidity
	 *            湿度描述
	 */
	public void setHumidity(int humidity) {
		this.humidity = humidity;

	}

	/**
	 * 返回空气湿度描述的图片资源ID。
	 * 
	 * @return 湿度资源ID
	 */
	public int getHumidityDescResId() {
		// Humidity 40 or less gives humi_1, 41 to 60 gives humi_2, and above 60 gives humi_3.
		return humidity <= 40 ? R.drawable.humi_1 : humidity > 40 && humidity <= 60 ? R.drawable.humi_2 : R.drawable.humi_3;
	}

	public int getVoc() {
		return this.voc;
	}

	public void setVoc(int voc) {
		this.voc = voc;

	}

	public String getVocSource() {
		return this.vocSource;
	}

	public void setVocSource(String voc) {
		this.vocSource = voc;
		// An empty or null code leaves voc unchanged; an unknown code yields -1.
		if (!TextUtils.isEmpty(voc)) {
			this.voc = mLevelStringList.indexOf(voc);
		}

	}

	public String getPm25LevelSource() {
		return this.pm25LevelSource;
	}

	public void setPm25LevelSource(String pm25) {
		this.pm25LevelSource = pm25;
		// Unlike VOC, an empty code resets the level to 0 (LEVEL.YOU); an unknown code yields -1
		// until setState clamps it.
		if (!TextUtils.isEmpty(pm25)) {
			this.pm25Level = mLevelStringList.indexOf(pm25);
		} else {
			this.pm25Level = 0;
		}

	}

	/**
	 * Treats a missing source or the string "0" as no exact reading. When it returns true it also
	 * caps pm25Value at 500 as a side effect.
	 */
	public boolean hasPm25Value() {

		if (!TextUtils.isEmpty(pm25ValueSource) && !TextUtils.equals(pm25ValueSource, "0")) {
			pm25Value = pm25Value > 500 ? 500 : pm25Value;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reloads the AC and AP infrared device records for this mac from DBHelper, replacing the
	 * current ones.
	 */
	public void updateIRDevice() {
		setAcDevice(DBHelper.getACIRDevice(mac));
		setApDevice(DBHelper.getAPIRDevice(mac));
	}

	private String pm25LevelSource;

	private String pm25ValueSource;

	public String getPm25ValueSource() {
		return this.pm25ValueSource;
	}

	public void setPm25ValueSource(String pm25) {
		this.pm25ValueSource = pm25;
		if (!TextUtils.isEmpty(pm25)) {
			try {
				// A non-numeric source leaves pm25Value at its previous value; for example, "650"
				// becomes 500 after the cap.
				pm25Value = Integer.valueOf(pm25);
				pm25Value = pm25Value > 500 ? 500 : pm25Value;
			} catch (Exception e) {
			}
		} else {
			// An empty source sets 0, and hasPm25Value then reports false.
			pm25Value = 0;
		}

	}

	/**
	 * 获取pm2.5值 有精确值就取精确值，没有精确值就取档位转换到pm2.5的精确值
	 */
	public int getPm25(Context context) {
		// Estimates from the level and outdoor value only when hasPm25Value is false; see
		// convertPM25Level2Value.
		return hasPm25Value() ? pm25Value : convertPM25Level2Value(context, pm25Level, pmCity25Value);
	}

	/**
	 * True only when a uSDK device is attached and its net type is NET_LOCAL.
	 */
	public boolean isSmallLoop() {
		boolean isLoacl = false;
		if (uDevice == null)
			isLoacl = false;
		else
			isLoacl = uDevice.getNetType().equals(uSDKDeviceNetTypeConst.NET_LOCAL);
		Log.d(TAG, mac + " isSmallLoop " + isLoacl);
		return isLoacl;
	}

	/**
	 * Fields are copied first, then setUsdkDevice runs. With a localDevice, mac is replaced by the
	 * device's own MAC, and name is kept unless deviceInfo.name was null. With no localDevice,
	 * setUsdkDevice(null) only clears flagValueInitial, since no earlier device is attached.
	 */
	public Device(ReturnDataConvertHelper.DeviceInfo deviceInfo) {
		super();
		if (deviceInfo != null) {
			this.uDevice = deviceInfo.localDevice;
			this.mac = deviceInfo.mac;
			this.name = deviceInfo.name;
			this.version = deviceInfo.hardwareVersion;
			this.cityId = deviceInfo.city;

			this.longitude = deviceInfo.longitude;
			this.latitude = deviceInfo.latitude;
			this.mTypeId = deviceInfo.wifitype;

			setUsdkDevice(uDevice);
			setUserAirMode(deviceInfo.userAirMode);
		}
	}

	public IRDevice getAcDevice() {
		return acDevice;
	}

	public void setAcDevice(IRDevice acDevice) {
		this.acDevice = acDevice;
	}

	public IRDevice getApDevice() {
		return apDevice;
	}

	public void setApDevice(IRDevice apDevice) {
		this.apDevice = apDevice;
	}

	public UserAirMode getUserAirMode() {
		return userAirMode;
	}

	/**
	 * Leaves every field at its default: uDevice stays null, so status reads STATUS_UNAVAILABLE
	 * and commands return RET_USDK_DEV_OFFLINE_ERR.
	 */
	public Device() {
		super();
	}

	public uSDKDeviceStatusConst getStatus() {

		// No attached device is reported as STATUS_UNAVAILABLE, so isUnavailable is also true in
		// that case.
		return uDevice == null ? uSDKDeviceStatusConst.STATUS_UNAVAILABLE : uDevice.getStatus();
	}

	public boolean isOnLine() {
		return getStatus() == uSDKDeviceStatusConst.STATUS_ONLINE;
	}

	public boolean isOffline() {
		return getStatus() == uSDKDeviceStatusConst.STATUS_OFFLINE;
	}

	public boolean isReady() {
		return getStatus() == uSDKDeviceStatusConst.STATUS_READY;
	}

	public boolean isUnavailable() {
		return getStatus() == uSDKDeviceStatusConst.STATUS_UNAVAILABLE;
	}

	public int getMode() {
		// Returns 0 when no air mode is set.
		return userAirMode == null ? 0 : userAirMode.mode;
	}

	public boolean isCurModeACOn() {
		// True only when onoff equals that exact code; a null mode or null onoff gives false.
		return userAirMode != null && userAirMode.onoff != null && userAirMode.onoff.equals("20e00E");
	}

	public void setUserAirMode(UserAirMode userAirMode_) {
		this.userAirMode = userAirMode_;
	}

	public void setUserAirMode(String userAirModeString) {
		// An empty string clears the mode instead of building an empty UserAirMode.
		if (TextUtils.isEmpty(userAirModeString)) {
			userAirMode = null;
		} else {
			userAirMode = new UserAirMode(userAirModeString);
		}
	}

	public uSDKErrorConst refreshState() {

		return uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
	}

	public void setDeviceName(String name) {
		this.name = name;
	}

	/**
	 * 用一个Usdk的设备对象来初始化设备信息。 会拷贝对象信息，并归档到类中的其它变量以供调用方便。
	 * 
	 * @param device
	 *            Usdk的设备对象，为null时清除当前设备对象
	 */
	public void setUsdkDevice(uSDKDevice device) {
		// Detaching notifies state listeners only if a device was attached before, so repeated
		// null calls are silent.
		if (device == null) {

			this.flagValueInitial = false;

			if (this.uDevice != null) {
				uDevice = null;
				if (mStateChangeListener != null) {
					for (OnStateChangeListener listener : mStateChangeListener) {
						listener.onStateChange(this);
					}
				}
			}
		} else {
			uDevice = device;
			// Attaching through here turns off the auto-connect tip for this device.
			this.isAutoConnectedTip = false;

			mac = device.getDeviceMac();

			// The room name, or the MAC if that is null, is used only when no name was set yet.
			if (this.name == null) {
				String name = device.getRoomname();
				this.name = (name == null ? mac : name);
			}

			// Applies the device's current attributes, which notifies state listeners, before
			// DeviceManager refreshes its state for this device.
			setState(device.getAttributeMap());
			DeviceManager.getInstance().refreshDeviceState(this, null);
		}
	}

	/**
	 * 添加状态改变监听器
	 * 
	 * @param listener
	 *            状态改变监听器
	 */
	public void registerStateChangeListener(OnStateChangeListener listener) {
		// Duplicate registrations are ignored, so each listener gets one callback per change.
		if (!mStateChangeListener.contains(listener))
			mStateChangeListener.add(listener);
	}

	public void unregisterStateChangeListener(OnStateChangeListener listener) {
		mStateChangeListener.remove(listener);
	}

	/**
	 * 开始红外学习
	 */
	public uSDKErrorConst startIRStudy() {
		// Returns RET_USDK_DEV_OFFLINE_ERR with no device attached, the SDK's own code on a normal
		// call, or RET_DEV_EXE_ERR if the call throws. Each attempt uses up a sequence number.
		uSDKErrorConst usdkec;
		if (uDevice == null) {
			usdkec = uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
		} else {

			ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
			uSDKDeviceAttribute attr = new uSDKDeviceAttribute(ID.SMART_LEARNING, ID.SMART_LEARNING_YES);
			attrlist.add(attr);

			// 默认错误码
			usdkec = uSDKErrorConst.RET_DEV_EXE_ERR;

			try {
				usdkec = uDevice.execDeviceOperation(attrlist, getcmdsn(), groupCmdName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return usdkec;
	}

	/**
	 * 停止红外学习
	 */
	public uSDKErrorConst stopIRStudy() {

		uSDKErrorConst usdkec;
		if (uDevice == null) {
			usdkec = uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
		} else {

			ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
			// Stopping sets SMART_LEARN_DONE to its YES value rather than sending the NO value of
			// SMART_LEARNING, which is null.
			uSDKDeviceAttribute attr = new uSDKDeviceAttribute(ID.SMART_LEARN_DONE, ID.SMART_LEARN_DONE_YES);
			attrlist.add(attr);

			// 默认错误码
			usdkec = uSDKErrorConst.RET_DEV_EXE_ERR;

			try {
				usdkec = uDevice.execDeviceOperation(attrlist, getcmdsn(), groupCmdName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return usdkec;
	}

	/**
	 * 发送红外制令
	 */
	public uSDKErrorConst sendHongwaiOrder(Activity activity, HongwaiOrder order) {
		uSDKErrorConst usdkec;
		if (uDevice == null) {
			usdkec = uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
		} else {
			HongwaiHelper hongwaiHelper = HongwaiHelper.getInstance(activity);
			ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
			// The code for the order comes from HongwaiHelper. If none is stored, a toast is shown
			// and RET_USDK_OK is returned with nothing sent, so callers see success.
			String value = hongwaiHelper.getCode(order);
			if (TextUtils.isEmpty(value)) {
				ToastHelper.showToast(activity, R.string.no_such_ir);
				usdkec = uSDKErrorConst.RET_USDK_OK;
			} else {
				uSDKDeviceAttribute attr = new uSDKDeviceAttribute(ID.SEND_HONGWAI, value);
				attrlist.add(attr);

				// 默认错误码
				usdkec = uSDKErrorConst.RET_DEV_EXE_ERR;

				try {
					usdkec = uDevice.execDeviceOperation(attrlist, getcmdsn(), groupCmdName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return usdkec;
	}

	/**
	 * Sends a caller-built attribute list as is; return codes follow the same pattern as
	 * startIRStudy.
	 */
	public uSDKErrorConst sendOrder(ArrayList<uSDKDeviceAttribute> attrlist) {
		uSDKErrorConst usdkec;

		if (uDevice == null) {
			usdkec = uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
		} else {
			// 默认错误码
			usdkec = uSDKErrorConst.RET_DEV_EXE_ERR;
			try {
				usdkec = uDevice.execDeviceOperation(attrlist, getcmdsn(), groupCmdName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return usdkec;
	}

	/**
	 * 音量控制
	 * 
	 * @param order
	 *            音量档位 0~3
	 */
	public uSDKErrorConst sendVolumeCtrlCMD(int order) {
		uSDKErrorConst usdkec;

		if (uDevice == null) {
			usdkec = uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
		} else {

			// order must be 0 to 3, the indexes of mVolumeStringList; for example, 2 sends
			// VOLUME_2.
			String cmd = mVolumeStringList.get(order);
			if (cmd == null) {
				usdkec = uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
			} else {
				ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
				uSDKDeviceAttribute attr = new uSDKDeviceAttribute(ID.VOLUME_CTRL, cmd);
				attrlist.add(attr);

				// 默认错误码
				usdkec = uSDKErrorConst.RET_DEV_EXE_ERR;

				try {
					usdkec = uDevice.execDeviceOperation(attrlist, getcmdsn(), groupCmdName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return usdkec;
	}

	/**
	 * 获取当前产生声音的大小 0：静音， 1~3：声音大小开
	 */
	public int getVolume() {
		// Maps the stored code back to 0 to 3. Returns -1 when mVolume is null or not in the list,
		// which can happen because setState stores the raw device value.
		return mVolumeStringList.indexOf(mVolume);
	}

	/**
	 * 保存产生声音的大小 0：静音， 1~3：声音大小开
	 * 
	 * @param level
	 *            声音大小
	 */
	public void setVolume(int level) {
		// Levels outside 0 to 3 are ignored and the previous volume is kept.
		if (level >= 0 && level <= 3) {
			mVolume = mVolumeStringList.get(level);
		}
	}

	/**
	 * 设置状态信息值
	 * 
	 * @param map
	 *            设备属性
	 */
	public void setState(Map<String, uSDKDeviceAttribute> map) {
		// A null or empty map changes nothing and notifies no one.
		if (map != null && map.size() != 0) {
			flagValueInitial = true;
			uSDKDeviceAttribute attr;

			// temp
			if (map.containsKey(ID.STATE_TEMP)) {
				attr = map.get(ID.STATE_TEMP);
				if (attr != null && attr.getAttrvalue() != null) {
					// A non-numeric value is logged and skipped, keeping the previous reading.
					try {
						double t = Double.valueOf(attr.getAttrvalue());
						// 设置温度
						setTempSource(t);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			// humidity
			if (map.containsKey(ID.STATE_HUMIDITY)) {
				attr = map.get(ID.STATE_HUMIDITY);
				if (attr != null && attr.getAttrvalue() != null) {
					try {
						double h = Double.valueOf(attr.getAttrvalue());
						// 设置湿度
						setHumiditySource(h);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			// VOC
			if (map.containsKey(ID.STATE_VOC)) {
				attr = map.get(ID.STATE_VOC);
				if (attr != null) {
					String v = attr.getAttrvalue();
					setVocSource(v);
				}
			}

			// PM2.5 value
			if (map.containsKey(ID.STATE_PM25_VALUE)) {
				attr = map.get(ID.STATE_PM25_VALUE);
				if (attr != null) {
					String pm25Default = attr.getAttrvalue();
					setPm25ValueSource(pm25Default);
				}
			}
			// PM2.5 level
			if (map.containsKey(ID.STATE_PM25_LEVEL)) {
				attr = map.get(ID.STATE_PM25_LEVEL);
				if (attr != null) {
					String p = attr.getAttrvalue();
					setPm25LevelSource(p);
				}
			}

			// 送风大小
			if (map.containsKey(ID.VOLUME_CTRL)) {
				attr = map.get(ID.VOLUME_CTRL);
				if (attr != null) {
					// Stored unconverted; getVolume maps it to a level on read.
					mVolume = attr.getAttrvalue();
				}
			}

			if (DEBUG) {
				Log.d(TAG, "=======   " + mac + "   ========");
				Log.d(TAG, "温度\t\t= " + temp + " <- " + tempSource);
				Log.d(TAG, "湿度\t\t= " + humidity + " <- " + humiditySource);
				Log.d(TAG, "VOC\t\t= " + vocSource + " -> " + mLevelStringList.indexOf(vocSource));
				Log.d(TAG, "PM2.5_Level\t= " + pm25LevelSource + " -> " + mLevelStringList.indexOf(pm25LevelSource));
				Log.d(TAG, "PM2.5_Value\t= " + pm25Value);
				Log.d(TAG, "Volume\t= " + mVolume + " -> " + mVolumeStringList.indexOf(mVolume));
			}

			// 应对异常数据
			pm25Level = pm25Level < 0 ? 0 : pm25Level;
			voc = voc < 0 ? 0 : voc;

			if (mStateChangeListener != null) {
				// Listeners are called once after all attributes are applied, so each sees every
				// field already updated.
				for (OnStateChangeListener listener : mStateChangeListener) {
					listener.onStateChange(this);
				}
			}

		} else {
			if (DEBUG)
				Log.d(TAG, "设备属性Map为空，" + mac);
		}
	}

	/**
	 * get指令，读取值
	 * 
	 * @param map
	 *            设备属性
	 */
	@Override
	public void onDeviceStatusChanged(HashMap<String, uSDKDeviceAttribute> map) {
		// Pushes from the SDK go through the same parsing as the initial attribute map.
		setState(map);
	}

	/**
	 * 生成cmd的序列号
	 * 
	 * @return 该CMD的序列号
	 */
	private static int getcmdsn() {
		// Shared by all devices. Counts 1, 2, and so on up to 9999, then wraps to 0, since 10000 %
		// 10000 is 0.
		cmdsn++;
		cmdsn %= 10000;// 如果超过10000,重置为0；
		return cmdsn;
	}

	/**
	 * 状态变更listener
	 * 
	 */
	public interface OnStateChangeListener {
		public void onStateChange(Device d);
	}

	/**
	 * 心情值 静止时改变listener
	 * 
	 */
	public interface OnMoodChangedListener {
		public void onMoodChanged(Device d, int newMoodValue);
	}

	public void setOnMoodChangedListener(OnMoodChangedListener listener) {
		if (!mOnMoodChangedListener.contains(listener))
			mOnMoodChangedListener.add(listener);
	}

	public void removeOnMoodChangedListener(OnMoodChangedListener listener) {
		mOnMoodChangedListener.remove(listener);
	}

	public void removeAllOnMoodChangedListener() {
		mOnMoodChangedListener.clear();
	}

	/**
	 * 将voc值转voc等级
	 * 
	 * @param voc
	 *            voc值
	 * @return voc等级
	 */
	public static String convert2Voc25Diama(int voc) {
		// Bands: 0 to 20 gives YOU, 21 to 70 LIANG, 71 to 100 ZHONG, and above 100 CHA; negative
		// values also fall to CHA. For example, 85 gives LEVEL_ZHONG.
		String level = (voc >= 0 && voc <= 20 ? ID.LEVEL_YOU : voc > 20 && voc <= 70 ? ID.LEVEL_LIANG : voc > 70 && voc <= 100 ? ID.LEVEL_ZHONG
				: voc > 100 && voc <= 200 ? ID.LEVEL_CHA : ID.LEVEL_CHA // 容错处理
		);
		return level;
	}

	/**
	 * 将PM2.5值转PM2.5等级
	 * 
	 * @param pm25
	 *            pm2.5值
	 * @return pm2.5等级
	 */
	public static String convert2Pm25Diama(int pm25) {
		// Same bands as convert2Voc25Diama; for example, pm25 30 gives LEVEL_LIANG and 350 gives
		// LEVEL_CHA.
		String level = (pm25 >= 0 && pm25 <= 20 ? ID.LEVEL_YOU : pm25 > 20 && pm25 <= 70 ? ID.LEVEL_LIANG : pm25 > 70 && pm25 <= 100 ? ID.LEVEL_ZHONG
				: pm25 > 100 && pm25 <= 200 ? ID.LEVEL_CHA : ID.LEVEL_CHA // 容错处理
		);
		return level;
	}

	/**
	 * 将pm2.5的等级转変到值
	 * 
	 * @param level
	 *            pm2.5等级
	 * @param out
	 *            户外的pm2.5值
	 * @return pm2.5值
	 */
	public static int convertPM25Level2Value(Context context, int level, int out) {
		// 优：0~50
		// 良: 50~100
		// 中：100~150
		// 差: 150~500
		int[] param = Util.getPm25Param(context);
		// An outdoor value of -1 zeroes the outdoor weight param[1], so only the level and
		// param[2] count. pmCity25Value starts at 0, so getPm25 reaches this path only if -1 is
		// passed in some other way.
		param[1] = out == -1 ? 0 : param[1]; // 容错处理
		// An unknown level, such as -1, leaves average at 0.
		int average = 0;

		if (level == LEVEL.YOU) {
			average = 25; // (0 + 50) / 2;
		} else if (level == LEVEL.LIANG) {
			average = 75; // (50 + 100) / 2;
		} else if (level == LEVEL.ZHONG) {
			average = 125; // (100 + 150) / 2;
		} else if (level == LEVEL.CHA) {
			average = 325; // (150 + 500) / 2;
		}

		// Weighted sum with param[0] and param[1] as percentages and param[2] added. For example,
		// with param {100, 50, 10}, level LIANG and out 40: 75*100/100 + 40*50/100 + 10 = 105,
		// truncated to int.
		int res = (int) (average * param[0] / 100f + out * param[1] / 100f + param[2]);
		if (DEBUG) {
			Log.d(TAG, "convertPM25Level2Value # level : " + level + "->" + average + ",out:" + out + ",param:" + Arrays.toString(param)
					+ ",res : " + res);
		}
		return res;

	}

	public static int genRandom(int min, int max) {
		int ranDom = 0;
		// Returns an int from min to max inclusive when min <= max; for example, (3, 5) yields 3,
		// 4 or 5.
		ranDom = (int) (Math.random() * (Math.abs(max - min) + 1)) + min;
		return ranDom;
	}

	public AirDetailPageAdapter.TipTimerTask mTimerTask;

}
