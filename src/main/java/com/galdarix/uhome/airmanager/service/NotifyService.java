/*
 * Keeps ongoing status-bar notifications: one for each device whose notify switch is on, keyed by
 * its mac, and one weather notification, keyed by WEATHER_TAG. Each is held as a NotifyItem in
 * mNotify. Device callbacks, city changes and broadcasts all pass through mHandle, so map changes
 * and redraws run in the order they arrive on the handler's thread. Each NotifyItem owns a
 * ValueSet subclass that writes values into its RemoteViews and reports whether anything changed;
 * the item then reposts through NotificationManager under its tag and NOTIFY_ID. The weather side
 * fetches from WeatherApi at most hourly on its own timer, caches the result as JSON in
 * SharedPreferences, and reports progress back as handler messages.
 */
package com.galdarix.uhome.airmanager.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.AirDetailPageAdapter;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.talderel.airboxlistener.AirBoxListenerMgr;
import com.talderel.wonderweather.model.api.WeatherApi;
import com.talderel.wonderweather.model.api.WeatherApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.util.WeatherImageUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as a listener for device state, device mood and city changes; each callback only
 * queues a message on mHandle and does no drawing itself.
 */
public class NotifyService extends Service implements Device.OnStateChangeListener,
		Device.OnMoodChangedListener, AirBoxListenerMgr.CityChangeLintener {
	static final String TAG = "NotifyService";

	/**
	 * Broadcast action handled by NotifyReceiver. The NOTIFY_TYPE extra picks the operation: add,
	 * sync, cancel one, cancel all, or forced update.
	 */
	public static final String NOTIFY_ACTION = "notify_action";
	public static final String NOTIFY_TYPE = "notify_type";
	public static final String NOTIFY_ADD = "notify_add";
	public static final String NOTIFY_SYNC = "notify_sync";
	public static final String NOTIFY_CANCEL = "notify_cancel";
	public static final String NOTIFY_CANCEL_ALL = "notify_cancel_all";

	public static final String WEATHER_TAG = "weather";
	/**
	 * Extra key carrying the tag, which is a device mac or WEATHER_TAG. It is used both in
	 * NOTIFY_ACTION broadcasts and in the service-start intents built by the retry buttons.
	 */
	public static final String NOTIFY_TAG = "notify_tag";

	public static final String NOTIFY_UPDATE_FORCED = "notify_update_forced";

	/**
	 * One SharedPreferences file holds the notification background colour, the cached weather JSON
	 * and the last weather timestamp.
	 */
	private static final String SPR_FILENAME = "notifyService";
	private static String NOTIFY_BG_KEY = "NotifyBG";
	/**
	 * Action set on every notification's content intent; it is delivered to the app-level
	 * NotifyReceiver class, not to the inner receiver here.
	 */
	public static final String NOTIFY_CLICK_ACTION = "com.galdarix.uhome.airmanager.service.click";

	/**
	 * Message codes for mHandle. The first three come from listener callbacks; the
	 * MSG_RQEWEATHER_* codes are sent by WeatherVaule.sendMsg while a weather request is running.
	 */
	private static final int MSG_ONSTATECHANGE = 0;
	private static final int MSG_ONMOODCHANGE = 1;
	private static final int MSG_ONCITYCHENGE = 2;
	private static final int MSG_RQEWEATHER_OK = 3;
	private static final int MSG_RQEWEATHER_FAIL = 4;
	private static final int MSG_RQEWEATHER_ING = 5;

	/**
	 * Maps each tag to its item. It stays null until prepareNotify or prepareNotifySilencer first
	 * runs, which is why most readers check it for null.
	 */
	private Map<String, NotifyItem> mNotify;

	private NotificationManager mNotificationManager;

	/**
	 * Set on the first onStartCommand. A NOTIFY_CANCEL_ALL broadcast resets it, so the next start
	 * command cancels everything and rebuilds.
	 */
	private boolean initialized = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Receiver and listener registration happens here and again at the start of every
		// onStartCommand.
		initialListenerFilter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "NotifyService # onDestroy");
		// Notifications are removed before the receiver and listeners are detached, so no queued
		// update can repost them through the map afterwards.
		cancelNotityAll();
		unregisterReceiver(mNotifyReceiver);
		DeviceManager.getInstance().removeDeviceStateChangeListener(this);
		DeviceManager.getInstance().removeOnMoodChangedListener(this);
		AirBoxListenerMgr.get().unregistCityChangeLintener(this);
		super.onDestroy();
	}

	/**
	 * Runs for plain starts, for a sticky restart with a null intent, and for retry buttons whose
	 * PendingIntent carries NOTIFY_TAG. A tag that names a live item refreshes that item; any
	 * other tag, including a missing one, opens HomeActivity.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initialCheckLocalNetAndVirtual();
		initialListenerFilter();
		if (intent != null) {
			String tag = intent.getStringExtra(NOTIFY_TAG);
			Log.d(TAG,
					"onStartCommand # flags : " + flags + ",tag :" + tag);
			if (mNotify != null) {
				NotifyItem item = mNotify.get(tag);
				if (item != null) {
					onClick(item);
				} else {
					try {
						Log.d(TAG, "onStartCommand # item check : " + tag
								+ " not in mNotify , now go to home activity");
                        // NEW_TASK is needed because the activity is started from a Service
                        // context rather than from an activity. SINGLE_TOP reuses an existing top
                        // instance.
                        Intent i = new Intent(getApplication(), HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(NOTIFY_TAG, tag);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.d(TAG, "onStartCommand # mNotify is null , maybe impossibility!!!");
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed and to call back
		// with a null intent; the null check above covers that case.
		return Service.START_STICKY;
	}

	/**
	 * For weather, the forced flag makes WeatherVaule.update(null, ...) request new data even when
	 * the city is unchanged. A device item shows its progress state instead, and a 20 second timer
	 * then decides success or failure from whether the device has a uDevice.
	 */
	void onClick(NotifyItem item) {
		if (item != null) {
			Log.d(TAG, item.mTag + " onStartCommand # click to update");
			if (TextUtils.equals(item.mTag, WEATHER_TAG)) {
				item.setForced(true);
				item.update(null, 0);
			} else {
				item.onRequesting();
			}
		}
	}

	/**
	 * Linear scan comparing each item's ValueSet.mRequestCode, the identity hash also used as the
	 * retry PendingIntent request code. Returns the first match, or null when nothing matches or
	 * the map does not exist yet.
	 */
	NotifyItem findNotifyItem(int code) {
		if (mNotify != null) {
			Set<Map.Entry<String, NotifyItem>> set = mNotify.entrySet();
			Iterator<Map.Entry<String, NotifyItem>> iter = set.iterator();
			while (iter.hasNext()) {
				NotifyItem item = iter.next().getValue();
				if (item.getRequestCode() == code) {
					return item;
				}
			}
		}
		return null;
	}

	private NotifyReceiver mNotifyReceiver = new NotifyReceiver();

	private IntentFilter filter = new IntentFilter();

	/**
	 * The same IntentFilter instance is reused, so repeated calls add the same two actions to it
	 * again before registering.
	 */
	void initialListenerFilter() {
		filter.addAction("WeatherNofityParam");
		filter.addAction(NOTIFY_ACTION);
		registerReceiver(mNotifyReceiver, filter);
		DeviceManager.getInstance().registerDeviceStateChangeListener(this);
		DeviceManager.getInstance().setOnMoodChangedListener(this);
		AirBoxListenerMgr.get().registCityChangeLintener(this);
	}

	/**
	 * The first call clears any earlier notifications. It then builds items with default sound and
	 * vibration flags only when the device manager reports neither local network nor a virtual
	 * device.
	 */
	void initialCheckLocalNetAndVirtual() {
		Log.d(TAG, "initialCheckLocalNetAndVirtual # initialized : "
				+ initialized);
		if (!initialized) {
			initialized = true;
			DeviceManager devMgr = DeviceManager.getInstance();
			cancelNotityAll();
			if (!devMgr.isLocalNet() && !devMgr.hasVirtualDevice()) {
				prepareNotify();
			}
		}
		// initialized is always true at this point, so every start command reconciles the map with
		// the stored switches silently.
		if (initialized) {
			prepareNotifySilencer();
		}
	}

	/**
	 * Returns true only if the weather switch is on and its item exists, and the device list is
	 * non-empty with every device both switched on and present in the map. Trace: weather on and
	 * present, two devices where the second is switched off, gives b2 false, so the result is
	 * false. An empty or null list also gives false.
	 */
	boolean checkNotifyMatch() {
		if (mNotify != null) {
			boolean b1 = false;
			boolean b2 = false;
			if (InforDBHelper.isNotifyOn(WEATHER_TAG)) {
				b1 = mNotify.containsKey(WEATHER_TAG);
			}
			List<Device> devList = DeviceManager.getInstance().getDeviceList();
			if (devList != null) {
				for (Device dev : devList) {
					if (InforDBHelper.isNotifyOn(dev.mac)
							&& mNotify.containsKey(dev.mac)) {
						b2 = true;
					} else {
						b2 = false;
						break;
					}
				}
			}
			return b1 && b2;
		}
		return false;
	}

	/**
	 * Reconciles mNotify with the InforDBHelper switches. New items are drawn with defaults 0, so
	 * they appear without sound or vibration; items switched off are cancelled and removed. An
	 * item is updated before it is put into the map, so applyChange calls made during that first
	 * update find no map entry.
	 */
	void prepareNotifySilencer() {
		if (mNotify == null) {
			mNotify = new HashMap<String, NotifyItem>();
		}

		List<Device> devList = DeviceManager.getInstance().getDeviceList();
		for (Device dev : devList) {
			if (InforDBHelper.isNotifyOn(dev.mac)
					&& !mNotify.containsKey(dev.mac)) {
				Log.d(TAG, "prepareNotifySilencer # add notify to map : "
						+ dev.mac);
				NotifyItem item = new NotifyItem(dev.mac);
				item.setForced(true);
				// With a null device, AirBoxValue.update looks the device up by tag. setForced has
				// no effect on device items.
				item.update(null, 0);
				mNotify.put(dev.mac, item);
			} else if (!InforDBHelper.isNotifyOn(dev.mac)) {
				NotifyItem item = mNotify.remove(dev.mac);
				if (item != null) {
					item.cancel();
					Log.d(TAG, "prepareNotifySilencer # remove notify : "
							+ dev.mac);
				}
			}
		}
		if (InforDBHelper.isNotifyOn(WEATHER_TAG)
				&& !mNotify.containsKey(WEATHER_TAG)) {
			Log.d(TAG,
					"prepareNotifySilencer # add notify to map : " + WEATHER_TAG);
			NotifyItem item = new NotifyItem(WEATHER_TAG);
			item.setForced(true);
			item.update(null, 0);
			mNotify.put(WEATHER_TAG, item);
		} else if (!InforDBHelper.isNotifyOn(WEATHER_TAG)) {
			NotifyItem item = mNotify.remove(WEATHER_TAG);
			if (item != null) {
				item.cancel();
				Log.d(TAG,
						"prepareNotifySilencer # remove notify : " + WEATHER_TAG);
			}
		}
	}

	/**
	 * Same reconciliation as prepareNotifySilencer, but new items are posted with
	 * NOTIDY_PARAM_DEFAULT (-1, which Notification reads as DEFAULT_ALL). The weather item is not
	 * forced here, so it requests only if its stored areaId differs from the selected city id; on
	 * a fresh item areaId is still null.
	 */
	void prepareNotify() {
		if (mNotify == null) {
			mNotify = new HashMap<String, NotifyItem>();
		}

		List<Device> devList = DeviceManager.getInstance().getDeviceList();
		for (Device dev : devList) {
			if (InforDBHelper.isNotifyOn(dev.mac)
					&& !mNotify.containsKey(dev.mac)) {
				Log.d(TAG, "add notify to map : " + dev.mac);
				NotifyItem item = new NotifyItem(dev.mac);
				mNotify.put(dev.mac, item);
				updateNotifyDefault(dev, dev.mac);
			} else if (!InforDBHelper.isNotifyOn(dev.mac)) {
				NotifyItem item = mNotify.remove(dev.mac);
				if (item != null) {
					item.cancel();
					Log.d(TAG, "remove notify : " + dev.mac);
				}
			}
		}
		if (InforDBHelper.isNotifyOn(WEATHER_TAG)
				&& !mNotify.containsKey(WEATHER_TAG)) {
			Log.d(TAG, "add notify to map : " + WEATHER_TAG);
			NotifyItem item = new NotifyItem(WEATHER_TAG);
			mNotify.put(WEATHER_TAG, item);
			updateNotifyDefault(null, WEATHER_TAG);
		} else if (!InforDBHelper.isNotifyOn(WEATHER_TAG)) {
			NotifyItem item = mNotify.remove(WEATHER_TAG);
			if (item != null) {
				item.cancel();
				Log.d(TAG, "remove notify : " + WEATHER_TAG);
			}
		}
	}

	/**
	 * Does nothing when the map is missing or the tag is not tracked. param becomes
	 * Notification.defaults if the item decides to repost.
	 */
	void updateNotify(Object obj, String tag, int param) {
		if (mNotify != null) {
			NotifyItem item = mNotify.get(tag);
			if (item != null) {
				item.update(obj, param);
			}
		}
	}

	void updateNotifyDefault(Object obj, String tag) {
		updateNotify(obj, tag, NotifyItem.NOTIDY_PARAM_DEFAULT);
	}

	/**
	 * Reloads the Device for the tag and redraws with defaults 0, so a renamed device shows its
	 * new name silently.
	 */
	void updateNotifyDeviceName(String tag) {
		if (mNotify != null) {
			NotifyItem item = mNotify.get(tag);
			if (item != null) {
				Device dev = DeviceManager.getInstance().getDevice(tag);
				item.update(dev, 0);
			}
		}
	}

	/**
	 * Reposts the item's notification as it stands; this is the path by which ValueSet.applyChange
	 * publishes edits to its RemoteViews.
	 */
	void updateNotifyForced(String tag) {
		if (mNotify != null) {
			NotifyItem item = mNotify.get(tag);
			if (item != null) {
				item.update();
			}
		}
	}

	/**
	 * This method and the two below forward the weather request states from the handler to the
	 * item, which restyles its views and reposts.
	 */
	void requesting(String tag) {
		NotifyItem item = mNotify.get(tag);
		if (item != null) {
			item.onRequesting();
		}
	}

	void requestSuccess(String tag) {
		NotifyItem item = mNotify.get(tag);
		if (item != null) {
			item.onRequestSuccess();
		}
	}

	void requestFail(String tag) {
		NotifyItem item = mNotify.get(tag);
		if (item != null) {
			item.onRequestFail();
		}
	}

	/**
	 * Cancels the shown notification, then drops the entry, so later updates for the tag are
	 * ignored until it is prepared again.
	 */
	void cancelNotity(String tag) {
		try {
			if (mNotify != null) {
				NotifyItem item = mNotify.get(tag);
				if (item != null) {
					item.cancel();
					mNotify.remove(tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels each tracked item, clears the map, then also cancels the notification with id
	 * NOTIFY_ID and no tag. That is a separate slot from the tagged ones the items post into.
	 */
	void cancelNotityAll() {
		try {
			if (mNotify != null) {
				Set<Map.Entry<String, NotifyItem>> set = mNotify.entrySet();
				Iterator<Map.Entry<String, NotifyItem>> iter = set.iterator();
				while (iter.hasNext()) {
					NotifyItem item = iter.next().getValue();
					item.cancel();
				}
				mNotify.clear();
			}
			cancelNotity(NotifyItem.NOTIFY_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling by id alone targets a notification posted with a null tag. This call also empties
	 * mNotify.
	 */
	void cancelNotity(int id) {
		try {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			Log.d(TAG, "delete notify : " + id);
			mNotificationManager.cancel(id);
			if (mNotify != null) {
				mNotify.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the three helpers below only broadcast NOTIFY_ACTION; a running service acts on
	 * them later, on mHandle's thread.
	 */
	public static void cancelNotify(Context c, String mac) {
		Intent intent = new Intent(NOTIFY_ACTION);
		intent.putExtra(NOTIFY_TYPE, NOTIFY_CANCEL);
		intent.putExtra(NOTIFY_TAG, mac);
		c.sendBroadcast(intent);
	}

	public static void cancelAllNotify(Context c) {
		Intent intent = new Intent(NOTIFY_ACTION);
		intent.putExtra(NOTIFY_TYPE, NOTIFY_CANCEL_ALL);
		c.sendBroadcast(intent);
	}

	public static void updateForced(Context c, String tag) {
		Intent intent = new Intent(NOTIFY_ACTION);
		intent.putExtra(NOTIFY_TYPE, NOTIFY_UPDATE_FORCED);
		intent.putExtra(NOTIFY_TAG, tag);
		c.sendBroadcast(intent);
	}

	public static void syncNotifyWithDB(Context c) {
		Intent intent = new Intent(NOTIFY_ACTION);
		intent.putExtra(NOTIFY_TYPE, NOTIFY_SYNC);
		c.sendBroadcast(intent);
	}

	/**
	 * Devices without a tracked item are dropped here. The others are handed to the handler so
	 * that redrawing runs in order with the other messages.
	 */
	@Override
	public void onStateChange(Device device) {
		if (device != null && containsNotify(device.mac)) {
			Message message = mHandle.obtainMessage(MSG_ONSTATECHANGE);
			message.obj = device;
			message.sendToTarget();
		}
	}

	@Override
	public void onMoodChanged(Device device, int mood) {
		if (device != null && containsNotify(device.mac)) {
			Message message = mHandle.obtainMessage(MSG_ONMOODCHANGE);
			message.arg1 = mood;
			message.obj = device;
			message.sendToTarget();
		}
	}

	/**
	 * The area id and name passed in are not used. The message carries a null object, so the
	 * weather item compares the currently selected city with its stored areaId and requests only
	 * on a change.
	 */
	@Override
	public void onCityChenged(String areaId, String cityName) {
		if (containsNotify(WEATHER_TAG)) {
			Message message = mHandle.obtainMessage(MSG_ONCITYCHENGE);
			message.arg1 = 0;
			message.sendToTarget();
		}
	}

	boolean containsNotify(String tag) {
		return mNotify != null && mNotify.containsKey(tag);
	}

	/**
	 * All notification changes run through this handler. Device and city messages redraw silently
	 * with defaults 0; weather results use the arg1 chosen by WeatherVaule.sendMsg.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ONSTATECHANGE:
				if (msg.obj instanceof Device) {
					Device dev = (Device) msg.obj;
					Log.d(TAG, dev.mac + " received change notify from sdk");
					updateNotify(dev, dev.mac, 0);
				}
				break;
			case MSG_ONMOODCHANGE:
				if (msg.obj instanceof Device) {
					Device dev = (Device) msg.obj;
					Log.d(TAG, dev.mac + " received mood changed [" + msg.arg1
							+ "] from device[network]");
					updateNotify(dev, dev.mac, 0);
				}
				break;
			case MSG_ONCITYCHENGE:
				updateNotify(msg.obj, WEATHER_TAG, msg.arg1);
				break;
			// The success styling is applied first, then the new data is drawn and posted using
			// the notification defaults carried in arg1.
			case MSG_RQEWEATHER_OK:
				requestSuccess(WEATHER_TAG);
				updateNotify(msg.obj, WEATHER_TAG, msg.arg1);
				break;
			case MSG_RQEWEATHER_FAIL:
				requestFail(WEATHER_TAG);
				break;
			case MSG_RQEWEATHER_ING:
				requesting(WEATHER_TAG);
				break;
			}
		}
	};

	/**
	 * Shared base for both notification layouts. It holds the RemoteViews and tag and implements
	 * the request states: requesting shows progress and the tip, success hides the tip, failure
	 * shows a retry button. mRequestCode is the object's identity hash, so each item's retry
	 * PendingIntent stays distinct.
	 */
	abstract class ValueSet {

		/**
		 * 102 and 178 are the decimal forms of 0x66 and 0xB2, about 40% and 70% opacity; the lower
		 * value marks offline or pending content.
		 */
		static final int ALPHA_66 = 102;
		static final int ALPHA_B2 = 178;
		static final String FAILSTR = "--";
		protected RemoteViews remoteViews;
		protected String tag;
		int mRequestCode = hashCode();

		boolean equ(int v1, int v2) {
			return v1 == v2;
		}

		boolean equ(String v1, String v2) {
			return TextUtils.equals(v1, v2);
		}

		/**
		 * Only null and the literal text "null" (in any case) count as missing; an empty string
		 * does not.
		 */
		boolean nil(String v1) {
			return (v1 == null || "null".equalsIgnoreCase(v1));
		}

		/**
		 * Null or empty becomes "--". The text "null" passes through unchanged.
		 */
		String replaceNull(String s) {
			return TextUtils.isEmpty(s) ? FAILSTR : s;
		}

		/**
		 * Reposts through the outer map, so it has no effect until this item's NotifyItem has been
		 * put into mNotify under the same tag.
		 */
		protected void applyChange() {
			updateNotifyForced(tag);
		}

		protected void onRequesting() {
			if (remoteViews != null) {
				remoteViews.setViewVisibility(R.id.notify_retry, View.GONE);
				remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.notify_tip, View.VISIBLE);
				Log.d(TAG, tag + " onRequesting");
			}
		}

		protected void onRequestSuccess() {
			if (remoteViews != null) {
				remoteViews.setViewVisibility(R.id.notify_tip, View.GONE);
				Log.d(TAG, tag + " onRequestSuccess ");
			}
		}

		/**
		 * The retry button is wired to onRetryClick, and its label text differs between the
		 * weather notification and device notifications.
		 */
		protected void onRequestFail() {
			if (remoteViews != null) {
				remoteViews.setViewVisibility(R.id.progressBar1, View.GONE);
				remoteViews.setViewVisibility(R.id.notify_tip, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.notify_retry, View.VISIBLE);
				remoteViews.setOnClickPendingIntent(R.id.notify_retry,
						onRetryClick());
				
				boolean flag = TextUtils.equals(tag, WEATHER_TAG);
				
				remoteViews.setTextViewText(R.id.notify_retry, getResources()
						.getString(
								flag ? R.string.notify_retry_1
										: R.string.notify_retry_2));
				Log.d(TAG, tag + " onRequestFail ");
				applyChange();
			}
		}

		/**
		 * Starts this service with the tag. FLAG_UPDATE_CURRENT with this value set's own request
		 * code replaces only this item's pending intent extras, so onStartCommand can route the
		 * click back to this item.
		 */
		protected PendingIntent onRetryClick() {
			Intent intent = new Intent(NotifyService.this.getApplication(),
					NotifyService.class);
			intent.putExtra(NOTIFY_TAG, tag);
		
			Log.d(TAG, tag + " set onRetryClick listener mRequestCode : " + mRequestCode );
			
			return PendingIntent.getService(
					NotifyService.this.getApplicationContext(), mRequestCode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * One ongoing notification. Every item uses the same id, NOTIFY_ID, so the tag alone tells
	 * them apart in NotificationManager. NOTIDY_PARAM_DEFAULT (-1) means DEFAULT_ALL when used as
	 * defaults; NOTIDY_PARAM_UPDATE (0) means no sound, vibration or lights.
	 */
	@SuppressWarnings("deprecation")
	class NotifyItem {
		private static final int NOTIFY_ID = 0xffff;
		private static final int NOTIDY_PARAM_DEFAULT = -1;
		private static final int NOTIDY_PARAM_UPDATE = 0;
		String mTag;
		int mId;
		boolean mNotifing;
		Notification mNotification;
		/**
		 * Holds the last object passed to update(Object, int); for a device item it starts as the
		 * Device looked up at construction.
		 */
		Object obj;
		ValueSet mValueSet;

		public NotifyItem(String tag) {
			mTag = tag;
			mId = NOTIFY_ID;
			mNotifing = false;
			initialize();
		}

		@SuppressWarnings("deprecation")
		private void initialize() {
			if (Build.VERSION.SDK_INT > 10) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
				builder.setSmallIcon(R.drawable.ic_notify);
				builder.setDefaults(0);
				builder.setContentIntent(buildPIntent());
				builder.setOngoing(true);
				if (TextUtils.equals(mTag, WEATHER_TAG)) {
					RemoteViews r = new RemoteViews(getPackageName(),R.layout.notification_weather);
					builder.setPriority(Notification.PRIORITY_MIN);
					builder.setContent(r);
					builder.setWhen(0);
					mValueSet = new WeatherVaule(r);
				} else {
					RemoteViews r = new RemoteViews(getPackageName(),
							R.layout.notification_airbox_item);
					builder.setPriority(Notification.PRIORITY_MIN);
					builder.setContent(r);
					obj = DeviceManager.getInstance().getDevice(mTag);
					mValueSet = new AirBoxValue((Device) obj, r);
				}
				mNotification = builder.build();
			} else {
				mNotification = new Notification();
				mNotification.icon = R.drawable.ic_notify;
				mNotification.defaults = 0;
				mNotification.contentIntent = buildPIntent();
				mNotification.flags = Notification.FLAG_ONGOING_EVENT
						| Notification.FLAG_NO_CLEAR;
				if (TextUtils.equals(mTag, WEATHER_TAG)) {
					RemoteViews r = new RemoteViews(getPackageName(),
							R.layout.notification_weather);
					mNotification.contentView = r;
					mNotification.when = 0;
					mValueSet = new WeatherVaule(r);
				} else {

					RemoteViews r = new RemoteViews(getPackageName(),
							R.layout.notification_airbox_item);
					obj = DeviceManager.getInstance().getDevice(mTag);
					mNotification.contentView = r;
					mValueSet = new AirBoxValue((Device) obj, r);
				}
			}
		}

		/**
		 * Request code is this item's identity hash. Because every content intent has the same
		 * action and component, distinct codes keep FLAG_UPDATE_CURRENT from overwriting another
		 * item's tag extra.
		 */
		protected PendingIntent buildPIntent() {
			Intent intent = new Intent(NotifyService.this.getApplication(),
					com.galdarix.uhome.airmanager.NotifyReceiver.class);
			intent.setAction(NOTIFY_CLICK_ACTION);
			intent.putExtra(NOTIFY_TAG, mTag);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					NotifyService.this.getApplication(), hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			return pendingIntent;
		}

		/**
		 * These three apply the state change in the value set, then repost silently through
		 * update().
		 */
		public void onRequesting() {
			mValueSet.onRequesting();
			update();
		}

		public void onRequestSuccess() {
			mValueSet.onRequestSuccess();
			update();
		}

		public void onRequestFail() {
			mValueSet.onRequestFail();
			update();
		}

		public int getRequestCode() {
			return mValueSet.mRequestCode;
		}

		/**
		 * Only the weather value set keeps a forced flag; on device items this is a no-op. Returns
		 * this so calls can be chained.
		 */
		public NotifyItem setForced(boolean b) {
			if (mValueSet instanceof WeatherVaule) {
				((WeatherVaule) mValueSet).setForced(b);
			}
			return this;
		}

		/**
		 * Reposts with defaults 0, so restyling never plays sound or vibrates.
		 */
		private NotifyItem update() {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			mNotification.defaults = NOTIDY_PARAM_UPDATE;
			mNotificationManager.notify(mTag, mId, mNotification);
			mNotifing = true;
			return this;
		}

		/**
		 * obj must be a Device or null for device items, and a WeatherNofityParam or null for the
		 * weather item, because of the casts below. The notification is reposted only when the
		 * value set reports a change, and param is then used as its defaults.
		 */
		public void update(Object o, int param) {
			obj = o;

			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			if (mValueSet instanceof AirBoxValue) {
				AirBoxValue value = (AirBoxValue) mValueSet;
				Device dev = (Device) obj;
				boolean b = value.update(dev);
				if (b) {
					Log.d(TAG, "show notify : " + mTag);
					mNotification.defaults = param;
					mNotificationManager.notify(mTag, mId, mNotification);
					mNotifing = true;
				}
			} else if (mValueSet instanceof WeatherVaule) {
				WeatherVaule value = (WeatherVaule) mValueSet;
				AirBoxListenerMgr.WeatherNofityParam weather = (AirBoxListenerMgr.WeatherNofityParam) obj;
				if (value.update(weather)) {
					Log.d(TAG, "show notify : " + WEATHER_TAG);
					mNotification.defaults = param;
					mNotificationManager.notify(mTag, mId, mNotification);
					mNotifing = true;
				}
			}
		}

		/**
		 * Cancels by tag and the shared id, which removes only this item's notification.
		 */
		public NotifyItem cancel() {
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			Log.d(TAG, "delete notify : " + mTag);
			mNotificationManager.cancel(mTag, mId);
			mNotifing = false;
			return this;
		}
	}

	// ===========================================
	// nofify logical
	// ===========================================
	class NotifyReceiver extends BroadcastReceiver {
		/**
		 * Work is moved onto mHandle so broadcast handling runs in sequence with listener
		 * callbacks and weather results.
		 */
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent != null) {
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						handleBroadcast(intent);
					}
				});
			}
		}

		private void handleBroadcast(final Intent intent) {
			String action = intent.getAction();
			String type = intent.getStringExtra(NOTIFY_TYPE);
			String tag = intent.getStringExtra(NOTIFY_TAG);
			Log.d(TAG, "received Broadcast Action:[" + action + "] , " + "type -> " + type +" , tag -> " + tag);
			if (TextUtils.equals(action, NOTIFY_ACTION)) {
				if (TextUtils.equals(type, NOTIFY_ADD)) {
					prepareNotify();
				} else if (TextUtils.equals(type, NOTIFY_CANCEL)) {
					cancelNotity(tag);
				} else if (TextUtils.equals(type, NOTIFY_CANCEL_ALL)) {
					// Clearing initialized makes the next onStartCommand cancel everything and
					// rebuild through prepareNotify.
					initialized = false;
					cancelNotityAll();
				} else if (TextUtils.equals(type, NOTIFY_UPDATE_FORCED)) {
					// Reconciles with the stored switches first, so a newly enabled tag exists
					// before its values are refreshed.
					prepareNotifySilencer();
					updateNotifyDeviceName(tag);
				} else if (TextUtils.equals(type, NOTIFY_SYNC)) {
					prepareNotifySilencer();
				}
			} else if (TextUtils.equals(action, "WeatherNofityParam") && InforDBHelper.isNotifyOn(WEATHER_TAG)) {

				// Weather data pushed from elsewhere is drawn silently, and only while the weather
				// switch is on.
				AirBoxListenerMgr.WeatherNofityParam param = intent.getParcelableExtra("WeatherNofityParamKey");
				if (param != null) {
					updateNotify(param, WEATHER_TAG, 0);
				}
			}
		}
	}

	// ===========================================
	// nofify ui
	// ===========================================
	class AirBoxValue extends ValueSet {

		/**
		 * 20 seconds is how long the requesting state lasts before timerTask checks whether the
		 * device came online.
		 */
		static final int TIMEOUT = 20 * 1000;
		/**
		 * These fields cache the last values drawn, so update rewrites only changed views. They
		 * start at 0 or null, and statue starts as online (true).
		 */
		String name;
		int humiValue;
		int tempValue;
		int pm25Value;
		int moodVaule;
		int moodColor;
		String moodDesc;
		int iconResId;
		int pm25Color;
		boolean statue = true;

		/**
		 * If the device has a uDevice by the time the timeout fires, the success styling is
		 * applied; otherwise the failure state with its retry button.
		 */
		Runnable timerTask = new Runnable() {
			@Override
			public void run() {
				Device dev = DeviceManager.getInstance().getDevice(tag);
				if (dev != null && dev.uDevice != null) {
					onRequestSuccess();
					Log.d(TAG, tag + " timerTask do onRequestSuccess ");
				} else {
					onRequestFail();
					Log.d(TAG, tag + " timerTask do onRequestFail ");
				}
			}
		};

		public AirBoxValue(Device dev, RemoteViews contentView) {
			tag = dev.mac;
			remoteViews = contentView;
		}

		/**
		 * Returns whether anything shown changed, which decides whether the caller reposts. With a
		 * null argument the device is looked up by tag; if it is still missing, the method returns
		 * false. Example: cached pm25Value 35 and device pm25 36 gives b1 false, so the text is
		 * set to "36" and the method returns true.
		 */
		boolean update(Device dev) {

			if (dev == null) {
				dev = DeviceManager.getInstance().getDevice(tag);
			}
			if (dev == null) {
				return false;
			}

			int pm25 = dev.getPm25(getApplication());
			pm25Color = AirDetailPageAdapter.convertPM25Value2ColorLevel(pm25);
			moodColor = updateMoodDescColor(dev
					.getMoodValue(getApplicationContext()));
			boolean bb = dev.uDevice != null;
			// Only a change of online state triggers restyling: losing uDevice enters requesting,
			// which starts the timeout, and regaining it applies success.
			if (statue != bb) {
				statue = bb;
				if (dev.uDevice == null) {
					Log.d(TAG, dev.mac
							+ " statue changed from online to offline");
					onRequesting();
				} else {
					Log.d(TAG, dev.mac
							+ " statue changed from offline to online");
					onRequestSuccess();
				}
			}

			boolean b1 = equ(pm25Value, pm25);
			boolean b2 = equ(tempValue, dev.getTemp());
			boolean b3 = equ(humiValue, dev.getHumidity());
			boolean b4 = equ(name, dev.name);
			boolean b5 = equ(moodVaule,
					dev.getMoodValue(getApplicationContext()));
			boolean b6 = equ(iconResId,
					dev.getMoodIcon(getApplicationContext()));

			remoteViews.setImageViewResource(R.id.airbox_temp_icon,
					R.drawable.notify_temp);
			remoteViews.setImageViewResource(R.id.airbox_humi_icon,
					R.drawable.notify_humi);
			// Colours are set on every call, dimmed when offline. They reach the screen only when
			// this call or a later one causes a repost.
			remoteViews.setTextColor(R.id.airbox_pm25_value,
					changeAlpha(bb ? ALPHA_B2 : ALPHA_66, pm25Color));
			remoteViews.setTextColor(R.id.airbox_mood_desc,
					changeAlpha(bb ? ALPHA_B2 : ALPHA_66, moodColor));

			if (!b1) {
				Log.d(TAG, dev.mac + " update pm25Value : " + pm25Value
						+ " -> " + pm25);
				pm25Value = pm25;
				remoteViews.setTextViewText(R.id.airbox_pm25_value,
						String.valueOf(pm25Value));
			}
			if (!b2) {
				Log.d(TAG, dev.mac + " update tempValue : " + tempValue
						+ " -> " + dev.getTemp());
				tempValue = dev.getTemp();
				remoteViews.setTextViewText(R.id.airbox_temp_value, String.valueOf(tempValue)+"℃");
			}
			if (!b3) {
				Log.d(TAG, dev.mac + " update humiValue : " + humiValue
						+ " -> " + dev.getHumidity());
				humiValue = dev.getHumidity();
				remoteViews.setTextViewText(R.id.airbox_humi_value, String.valueOf(humiValue)+"%");
			}
			if (!b4) {
				Log.d(TAG, dev.mac + " update name : " + name + " -> "
						+ dev.name);
				name = dev.name;
				remoteViews.setTextViewText(R.id.airbox_name, name);
			}
			if (!b5) {
				Log.d(TAG, dev.mac + " update moodVaule : " + moodVaule
						+ " -> " + dev.getMoodValue(getApplicationContext()));
				moodVaule = dev.getMoodValue(getApplicationContext());
				String desc = updateMoodDesc(moodVaule);
				// Two mood scores can map to the same description, so the text is rewritten only
				// when the description itself differs.
				if (!equ(moodDesc, desc)) {
					Log.d(TAG, dev.mac + " update moodDesc : " + moodDesc
							+ " -> " + desc);
					moodDesc = desc;
					remoteViews.setTextViewText(R.id.airbox_mood_desc, moodDesc);
				}
			}
			if (!b6) {
				iconResId = dev.getMoodIcon(getApplicationContext());
				remoteViews.setImageViewResource(R.id.airbox_icon, iconResId);
			}
			bb = !(b1 && b2 && b3 && b4 && b5 && b6);
			if (bb) {
				Log.d(TAG, dev.mac + " something chenged, update : " + bb);
			} else {
				Log.d(TAG, dev.mac + " nothing chenged, update : " + bb);
			}
			return bb;
		}

		/**
		 * Redraws and silently reposts only when the name differs from the one cached.
		 */
		void updateName(NotifyItem notifyItem, String devname) {
			boolean b4 = equ(name, devname);
			if (!b4) {
				Log.d(TAG, tag + " update name : " + name + " -> " + devname);
				name = devname;
				remoteViews.setTextViewText(R.id.airbox_name, name);
				notifyItem.update();
			}
		}

		/**
		 * Each call schedules another timeout. Icons are dimmed to 40% and text uses the dimmed
		 * colour resource until success or failure.
		 */
		@Override
		protected void onRequesting() {
			super.onRequesting();
			mHandle.postDelayed(timerTask, TIMEOUT);
			int color = getResources().getColor(R.color.white_with_aphla_66);
			remoteViews.setInt(R.id.airbox_icon, "setAlpha", ALPHA_66);
			remoteViews.setInt(R.id.airbox_temp_icon, "setAlpha", ALPHA_66);
			remoteViews.setInt(R.id.airbox_humi_icon, "setAlpha", ALPHA_66);
			remoteViews.setTextColor(R.id.airbox_temp_value, color);
			remoteViews.setTextColor(R.id.airbox_humi_value, color);
			remoteViews.setTextColor(R.id.airbox_name, color);
			applyChange();
		}

		@Override
		protected void onRequestSuccess() {
			super.onRequestSuccess();
			// Removing the pending timeout stops it from later forcing the failure state on a
			// device that has already recovered.
			mHandle.removeCallbacks(timerTask);
			int color = getResources().getColor(R.color.white_with_aphla_b2);
			remoteViews.setInt(R.id.airbox_icon, "setAlpha", ALPHA_B2);
			remoteViews.setInt(R.id.airbox_temp_icon, "setAlpha", ALPHA_B2);
			remoteViews.setInt(R.id.airbox_humi_icon, "setAlpha", ALPHA_B2);
			remoteViews.setTextColor(R.id.airbox_name, color);
			remoteViews.setTextColor(R.id.airbox_temp_value, color);
			remoteViews.setTextColor(R.id.airbox_humi_value, color);
			applyChange();
		}

		/**
		 * The array returned by getAirBoxBgAndDescByScore is read at index 1 as a string resource
		 * for the description; updateMoodDescColor reads index 2 as the colour.
		 */
		String updateMoodDesc(int value) {
			int[] resId = AirDetailPageAdapter.getAirBoxBgAndDescByScore(value);
			return getResources().getString(resId[1]);
		}

		/**
		 * Keeps the RGB channels and replaces the alpha. Example: a=178 and c=0xFF00FF00 give
		 * 0xB200FF00.
		 */
		int changeAlpha(int a, int c) {
			int r = Color.red(c);
			int g = Color.green(c);
			int b = Color.blue(c);
			return Color.argb(a, r, g, b);
		}

		int updateMoodDescColor(int value) {
			return AirDetailPageAdapter.getAirBoxBgAndDescByScore(value)[2];
		}

	}

	/**
	 * param is the last weather shown or cached; areaId is the city id of the last request.
	 * newInstance stays true until the first message is sent, and isCityNameInited turns true once
	 * real data has been drawn.
	 */
	class WeatherVaule extends ValueSet {

		static final String WEATHERNOFITYPARAM = "WeatherNofityParam";
		static final String AREAID = "areaid";
		static final String CITYNAME = "cityname";
		static final String TIMESTAMP = "timestamp";
		static final long TIMESTAMP_OVER = 60 * 60 * 1000; // 1小时更新
		private AirBoxListenerMgr.WeatherNofityParam param;
		String areaId;
		boolean newInstance = true;
		boolean isCityNameInited = false;

		public WeatherVaule(RemoteViews contentView) {
			tag = WEATHER_TAG;
			remoteViews = contentView;
		}

		/**
		 * With null input, a request is made only when the selected city changed or forced is set,
		 * which also restarts the hourly timer. Cached data is then drawn if it belongs to the
		 * same city. With real data, every field is drawn and true is returned. Example: a
		 * pm25Value of "80 x" gives the background for 80 and the text "x 80"; if the first token
		 * is not a number, the background is left as it was.
		 */
		boolean update(AirBoxListenerMgr.WeatherNofityParam weather) {
			boolean updateFlag = false;
			City c = getSelectCity();
			if (weather == null) {
				if (equ(areaId, c.cityId) && !forced) {
					Log.d(TAG, "areaId " + areaId +" not changed ,so not # requestWeather");
				} else {
					forced = false;
					areaId = c.cityId;
					timerTask.run();
				}
				param = loadLocalWeatherNofityParam();
				if (param != null && equ(param.cityName, c.cityNameCn)) {
					Log.d(TAG, "update weather with local stored");
					// Cached data has already been drawn, so later messages from this instance use
					// the silent defaults.
					newInstance = false;
					updateFlag = update(param);
				}
			} else {
				String[] pm25 = null;
				try {
					pm25 = weather.pm25Value.split(" ");
					int pm25Value = Integer.parseInt(pm25[0]);
					remoteViews
							.setInt(R.id.weather_pm25, "setBackgroundResource",
									convertPM25Value2ColorBG(pm25Value));
				} catch (Exception e) {
					Log.d(TAG, "update # parse weather.pm25Value error : "+ weather.pm25Value);
				}

				remoteViews.setTextViewText(R.id.weather_temp, replaceNull(weather.tempValue)+ "℃");
				remoteViews.setTextViewText(R.id.weather_temp_range,replaceNull(weather.tempRange));
				remoteViews.setTextViewText(R.id.weather_wind,replaceNull(weather.windDesc)+ replaceNull(weather.windLevel));
				remoteViews.setTextViewText(R.id.weather_addr,replaceNull(weather.cityName));
				remoteViews.setTextViewText(R.id.weather_desc,replaceNull(weather.weatherDesc));

				if (pm25 != null && pm25.length >= 2) {
					remoteViews.setTextViewText(R.id.weather_pm25,replaceNull(pm25[1])+ " "+ replaceNull(pm25[0]));
				} else {
					remoteViews.setTextViewText(R.id.weather_pm25,replaceNull(weather.pm25Value));
				}

				remoteViews.setImageViewResource(R.id.weather_icon,weather.weatherIcon);
				
				isCityNameInited = true;
				updateFlag = true;
			}
			return updateFlag;
		}

		/**
		 * Removing the callback before posting again keeps at most one hourly request pending,
		 * however often the task is run directly.
		 */
		Runnable timerTask = new Runnable() {
			@Override
			public void run() {
				mHandle.removeCallbacks(timerTask);
				mHandle.postDelayed(timerTask, TIMESTAMP_OVER);
				Log.d(TAG, "timerTask # requestWeather & postDelayed : "
						+ TIMESTAMP_OVER);
				requestWeather();
			}
		};

		@Override
		protected void onRequesting() {
			super.onRequesting();
			int color = getResources().getColor(R.color.white_with_aphla_66);
			// Until real data has arrived, the selected city's name fills the address field so the
			// notification is not blank.
			if (!isCityNameInited) {
				remoteViews.setTextViewText(R.id.weather_addr, getSelectCity().cityNameCn);
			}
			remoteViews.setInt(R.id.weather_icon, "setAlpha", ALPHA_66);
			remoteViews.setInt(R.id.weather_temp, "setTextColor", color);
			remoteViews.setInt(R.id.weather_temp_range, "setTextColor", color);
			remoteViews.setInt(R.id.weather_wind, "setTextColor", color);
			remoteViews.setInt(R.id.weather_addr, "setTextColor", color);
			remoteViews.setInt(R.id.weather_desc, "setTextColor", color);
			remoteViews.setInt(R.id.weather_pm25, "setTextColor", color);
			applyChange();
		}

		@Override
		protected void onRequestSuccess() {
			super.onRequestSuccess();
			int color = getResources().getColor(R.color.white_with_aphla_b2);
			remoteViews.setInt(R.id.weather_icon, "setAlpha", ALPHA_B2);
			remoteViews.setInt(R.id.weather_temp, "setTextColor", color);
			remoteViews.setInt(R.id.weather_temp_range, "setTextColor", color);
			remoteViews.setInt(R.id.weather_wind, "setTextColor", color);
			remoteViews.setInt(R.id.weather_addr, "setTextColor", color);
			remoteViews.setInt(R.id.weather_desc, "setTextColor", color);
			// PM2.5 values above 75 and up to 115 get their own text colour. A parse failure or a
			// null param falls back to the normal colour.
			try {
				int pm25Value = Integer.parseInt(param.pm25Value.split(" ")[0]);
				if (pm25Value > 75 && pm25Value <= 115) {
					remoteViews.setTextColor(R.id.weather_pm25, getResources().getColor(R.color.ha2_pm25_cha));
				} else {
					remoteViews.setTextColor(R.id.weather_pm25, color);
				}
			} catch (Exception e) {
				remoteViews.setTextColor(R.id.weather_pm25, color);
				e.printStackTrace();
			}
			applyChange();
		}

		City getSelectCity() {
			CityDatabaseHelper cityDB = new CityDatabaseHelper(getApplicationContext());
			City curCity = cityDB.getCitysSelected();
			// With no selected city, a fixed default city id is looked up from the same database.
			if (curCity == null) {
				curCity = cityDB.getCityByID("101010100");
			}
			return curCity;
		}


		/**
		 * True when more than an hour has passed since the stored timestamp; the default "0" makes
		 * it true before anything has been stored.
		 */
		boolean timestamp() {
			String timestamp = spfReader(TIMESTAMP, "0");
			return System.currentTimeMillis() - Long.parseLong(timestamp) > TIMESTAMP_OVER;
		}

		void updateTimestamp() {
			spfWriter(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
		}

		/**
		 * Sends the requesting message first. The callback's result is turned into a
		 * WeatherNofityParam, cached and timestamped, then handed to the handler as an OK message;
		 * any missing part of the result sends a FAIL message instead.
		 */
		void requestWeather() {
			final City c = getSelectCity();
			sendMsg(null, MSG_RQEWEATHER_ING);
			WeatherApi.requestWeather(c.cityId, new WeatherApiHandler() {
				@Override
				protected void onResult(UHResult result, UHCurrentCity city) {
					super.onResult(result, city);
					if (!result.isFailed() && city != null
							&& city.getCity() != null
							&& city.getCity().getID() != null
							&& city.getWeather() != null) {
						UHWeather w = city.getWeather();
						
						AirBoxListenerMgr.WeatherNofityParam p = new AirBoxListenerMgr.WeatherNofityParam();
						
						p.weatherDesc = w.getWeatherName();
						
						String temp = w.getCurrentTemperature();
						String tempL = w.getLowestTemperature();
						String tempH = w.getHighestTemperature();
						
						// A null, "null", "?" or the API's unknown marker for the current
						// temperature is shown as "--".
						if (nil(temp) || equ("?", temp) || equ("未知", temp)) {
							p.tempValue = "--";
						} else {
							p.tempValue = w.getCurrentTemperature();
						}
						
						boolean btempL = !nil(tempL);
						boolean btempH = !nil(tempH);
						
						// The format chosen depends on which bounds are present; if both are
						// missing the range stays "--".
						String tempRange = "--";
						if (btempL && btempH) {
							tempRange = String.format(getString(R.string.temperature_format_double), tempL, tempH);
						} else if (btempL && !btempH) {
							tempRange = String.format(getString(R.string.temperature_format_low), tempL);
						} else if (!btempL && btempH) {
							tempRange = String.format(getString(R.string.temperature_format_high), tempH);							
						}
						
						p.tempRange = tempRange;
						p.pm25Value = w.getPM25();
						p.weatherIcon = getWeatherIcon(w.getWeatherCode());
						p.windLevel = w.getWind() +getString(R.string.level);
						p.windDesc = w.getWindDirection();
						p.cityName = c.cityNameCn;
						// The API's text for a wind with no steady direction is swapped for a
						// shorter breeze label.
						if (equ(p.windDesc, "无持续风向")) {
							p.windDesc = "微风";
						}
						
						param = p;
						saveLocalWeatherNofityParam(p);
						updateTimestamp();
						sendMsg(p, MSG_RQEWEATHER_OK);
					} else {
						Log.d(TAG, c.cityId+","+ c.cityNameCn + "update weather fail");
						sendMsg(null, MSG_RQEWEATHER_FAIL);
					}
				}
			});
		}

		/**
		 * arg1 carries the notification defaults for the handler. The first message of an instance
		 * gets -1 and every later one 0; newInstance is cleared whatever the message type, so a
		 * requesting message can consume the -1.
		 */
		void sendMsg(Object obj, int what) {
			Message message = mHandle.obtainMessage(what);
			message.obj = obj;
			message.arg1 = newInstance ? NotifyItem.NOTIDY_PARAM_DEFAULT
					: NotifyItem.NOTIDY_PARAM_UPDATE;
			newInstance = false;
			message.sendToTarget();
			Log.d(TAG, "update weather send msg : " + msgStr(what));
		}

		/**
		 * Set by setForced and cleared by the next null update that makes a request.
		 */
		private boolean forced;

		public void setForced(boolean forced) {
			this.forced = forced;
		}

	}

	/**
	 * Maps PM2.5 to a background by band: 0-35, 36-75, 76-115, 116-150, 151-250, 251-500. Negative
	 * values and values above 500 fall through to the last band's drawable. Example: 80 gives
	 * notify_pm25_bgl3.
	 */
	private static int convertPM25Value2ColorBG(int pm25) {
		if (pm25 >= 0 && pm25 <= 35)
			return R.drawable.notify_pm25_bgl1;
		else if (pm25 > 35 && pm25 <= 75)
			return R.drawable.notify_pm25_bgl2;
		else if (pm25 > 75 && pm25 <= 115)
			return R.drawable.notify_pm25_bgl3;
		else if (pm25 > 115 && pm25 <= 150)
			return R.drawable.notify_pm25_bgl4;
		else if (pm25 > 150 && pm25 <= 250)
			return R.drawable.notify_pm25_bgl5;
		else if (pm25 > 250 && pm25 <= 500)
			return R.drawable.notify_pm25_bgl6;
		return R.drawable.notify_pm25_bgl6;
	}

	/**
	 * Hours 7 through 18 use the day icon table and all other hours the night table. An unparsable
	 * code leaves the sunny drawable.
	 */
	private static int getWeatherIcon(String code) {
		Time time = new Time();
		time.setToNow();

		int resId = R.drawable.sunny;
		int hour = time.hour;
		
		try {
			if(hour > 6 && hour < 19){
				resId = Integer.parseInt(WeatherImageUtils.getWeatherCode(code));
			}else{
				resId = Integer.parseInt(WeatherImageUtils.getWeatherCodeNight(code));
			}
		} catch (Exception e) {

		}

		return resId;
	}

	/**
	 * 写入Notify背景色
	 */
	public static void writeNotifyBG(int color) {
		// The colour is stored as a decimal string and parsed back by readNotifyBG, which returns
		// 0 when nothing has been stored.
		spfWriter(NOTIFY_BG_KEY, color + "");
	}

	/**
	 * 读取Notify背景色
	 */
	public static int readNotifyBG() {
		return Integer.parseInt(spfReader(NOTIFY_BG_KEY, "0"));
	}

	/**
	 * With nothing stored, the JSON is null and Gson returns null, so callers must null-check the
	 * result.
	 */
	private static AirBoxListenerMgr.WeatherNofityParam loadLocalWeatherNofityParam() {
		String json = spfReader(WeatherVaule.WEATHERNOFITYPARAM, null);
		Gson gson = new Gson();
		Log.d(TAG, "loadLocalWeatherNofityParam:" + json);
		return gson.fromJson(json, AirBoxListenerMgr.WeatherNofityParam.class);
	}

	private static void saveLocalWeatherNofityParam(
			AirBoxListenerMgr.WeatherNofityParam p) {
		Gson gson = new Gson();
		String json = gson.toJson(p);
		Log.d(TAG, "saveLocalWeatherNofityParam:" + json);
		spfWriter(WeatherVaule.WEATHERNOFITYPARAM, json);
	}

	/**
	 * commit writes synchronously, so a value written here is visible to the next spfReader call.
	 */
	private static void spfWriter(String key, String value) {
		SharedPreferences spf = AirBoxApplication.getApplication()
				.getSharedPreferences(SPR_FILENAME, Context.MODE_PRIVATE);
		spf.edit().putString(key, value).commit();
	}

	private static String spfReader(String key, String defValue) {
		SharedPreferences spf = AirBoxApplication.getApplication()
				.getSharedPreferences(SPR_FILENAME, Context.MODE_PRIVATE);
		return spf.getString(key, defValue);
	}

	/**
	 * Maps message codes to labels for the log line in sendMsg; unknown codes give a fallback
	 * label.
	 */
	static String msgStr(int what) {
		switch (what) {
		case MSG_ONSTATECHANGE:
			return "[MSG_ONSTATECHANGE]";
		case MSG_ONMOODCHANGE:
			return "[MSG_ONMOODCHANGE]";
		case MSG_ONCITYCHENGE:
			return "[MSG_ONCITYCHENGE]";
		case MSG_RQEWEATHER_OK:
			return "[MSG_RQEWEATHER_OK]";
		case MSG_RQEWEATHER_FAIL:
			return "[MSG_RQEWEATHER_FAIL]";
		case MSG_RQEWEATHER_ING:
			return "[MSG_RQEWEATHER_ING]";
		}
		return "[MSG_UNKNOW]";
	}

}
