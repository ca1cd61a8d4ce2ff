/*
 * Receives alarm and business messages from the USDKHandler singleton, turns them into bean
 * objects, and hands each one to an InforHandler worker for display unless InforDBHelper reports
 * disturb mode, storing it through InforDBHelper either way. Short business messages carry their
 * content in the JSON. Long ones carry message IDs that GetInforOperate resolves on the server
 * before the resulting beans are queued. Alarms are filtered, given text from a static table
 * formatted with the device name, and a clearing code instead empties that device's queued alarms
 * and broadcasts ACTION_CLOSE. An ACTION_NEXT broadcast tells the worker the shown item is
 * finished. Static helpers play a ringtone for three seconds or vibrate once.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetInforOperate;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceReceiveAlarmListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceReceiveBusinessListener;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InforService extends Service {

	private static final String TAG = "inforS";

	/**
	 * Sent by other components and caught by AlarmDoneReceiver, which tells the worker to move on
	 * to the next queued item.
	 */
	public static final String ACTION_NEXT = "com.galdarix.uhome.airmanager.ACTION_NEXT";
	/**
	 * Broadcast by sendCloseBroadcast with the device MAC under KEY_DEVICE_MAC when a device's
	 * alarms are cleared.
	 */
	public static final String ACTION_CLOSE = "com.galdarix.uhome.airmanager.ACTION_CLOSE";

	public static final String KEY_DEVICE_MAC = "keyDeviceMac";
	public static final String KEY_INFOR_BEAN = "keyInforBean";

	/**
	 * The worker that owns the display queue; both listeners call into it, so it must exist before
	 * they are registered.
	 */
	private InforHandler mInforHandler = null;
	private AlarmDoneReceiver mAlarmDoneReceiver = null;

	/**
	 * Application context set in onCreate; sendCloseBroadcast depends on it.
	 */
	private Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		// The worker is started before the listeners are registered, so a callback arriving at
		// once still finds a non-null handler to queue into.
		mInforHandler = new InforHandler(mContext);
		mInforHandler.start();

		mAlarmDoneReceiver = new AlarmDoneReceiver();
		registerReceiver(mAlarmDoneReceiver, new IntentFilter(ACTION_NEXT));

		// Fills the static text tables before the alarm listener can fire, because getAlarmText
		// reads them.
		initAlarmInfoMap(getApplicationContext());

		USDKHandler.getInstance().registerDeviceReceiveAlarmListener(
				mDeviceReceiveAlarmListener);
		USDKHandler.getInstance().registerDeviceReceiveBusinessListener(
				mDeviceReceiveBusinessListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts a new worker if the old one is gone or no longer alive; START_STICKY asks the
		// system to recreate the service after it is killed.
		if (mInforHandler == null || !mInforHandler.isAlive()) {
			mInforHandler = new InforHandler(mContext);
			mInforHandler.start();
		}
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unregisterReceiver(mAlarmDoneReceiver);
		return super.onUnbind(intent);
	}

	private final OnDeviceReceiveBusinessListener mDeviceReceiveBusinessListener = new OnDeviceReceiveBusinessListener() {

		@Override
		public void onDeviceReceiveBusinessMessage(String mac, String json) {
			final InforBean info = new InforBean();

			Log.d(TAG,
					mac + "  has received Business :" + mac + " " + json + "===="+info.initWithJson(json));

			// Set before branching so the long-message callback can copy this MAC onto every
			// fetched bean.
			info.devMac = mac;
			// 短消息直接处理，长消息需要根据消息ID从服务器获取内容
			if (info.initWithJson(json) == 0) {
				// 发送到显示端
				if (!InforDBHelper.isDisturb()) {
					// initWithJson returned 0, meaning the content is already in the bean. A JSON
					// parse failure also leaves msgtype at 0 and lands here. The bean is queued
					// for display only outside disturb mode, but the database insert below always
					// runs.
					mInforHandler.addMsg2Queue(info);
				}
				// 入库
				InforDBHelper.insertInforBean(info);
			} else {
				// Any non-zero msgtype means info.msg holds message IDs, which are looked up on
				// the server for the logged-in user.
				String userID = LoginInfo.getLoginInfo().user.userId;
				GetInforOperate mOperate = new GetInforOperate(userID);

				mOperate.messageIds = info.msg;
				// The result arrives later in the callback; onHttpErr does nothing, so an HTTP
				// failure leaves the message neither queued nor stored.
				mOperate.operate(new BasicOperate.OnOperateExcuteEndListener() {

					@Override
					public void onHttpErr(int errCode) {
					}

					@Override
					public void onExcuteFinished(BasicResult result) {
						Log.d(TAG, "result = "+result);
						if (result == null)
							return;
						Log.d(TAG, mac + "  has received Business :" + mac
								+ " " + result);
						GetInforOperate.LongMsgResult r = (GetInforOperate.LongMsgResult) result;
						// Nothing is stored unless the server answered with retCode 0 and a bean
						// array; an empty array stores nothing.
						if (r == null || r.retCode != 0 || r.inforBeans == null)
							return;
						// 入库
						for (int i = 0; i < r.inforBeans.length; i++) {
							// Fetched beans carry no device, so each one takes the MAC of the
							// message that triggered the fetch.
							r.inforBeans[i].devMac = info.devMac;
							// 发送到显示端
							if (!InforDBHelper.isDisturb()) {
								mInforHandler.addMsg2Queue(r.inforBeans[i]);
							}
							InforDBHelper.insertInforBean(r.inforBeans[i]);
						}
					}
				});
			}

		}
	};

	private final OnDeviceReceiveAlarmListener mDeviceReceiveAlarmListener = new OnDeviceReceiveAlarmListener() {

		@Override
		public void onDeviceReceiveAlarm(final String mac, ArrayList<uSDKDeviceAlarm> alarms) {
			if (alarms == null || alarms.size()==0)
				return;
			List<uSDKDeviceAlarm> tempAlarmList = new ArrayList<uSDKDeviceAlarm>();
			for (uSDKDeviceAlarm uSDKAlarm : alarms) {
				// The clearing code removes this device's queued alarms and broadcasts a close.
				// The break then ends the scan, so alarms listed before it are still handled below
				// and those after it are dropped. For example, the list [A, clear, B] leaves only
				// A in tempAlarmList.
				if(uSDKAlarm.getAlarmMessage().equals("50w000")){  //报警解除
					Log.d(TAG, "received 报警解除: deviceMac=" + mac + "alarmId="
							+ uSDKAlarm.getAlarmMessage());
					mInforHandler.removeAlarms(mac);
					sendCloseBroadcast(mac);
					break;
				}
				
				tempAlarmList.add(uSDKAlarm);
			}
			
			for (uSDKDeviceAlarm temp : tempAlarmList) {
				if(temp.getAlarmMessage().equals("50w007") || temp.getAlarmMessage().equals("50w004")){//PM2.5传感器故障报警(50w007)和VOC传感器故障报警(50w004),忽略掉;
					continue;
				}
				
				AlarmBean alarm = new AlarmBean();
				alarm.devMac = mac;
				alarm.mMsgId = temp.getAlarmMessage();
				// Text is resolved before the device check; a null device name leaves the
				// unformatted template or null.
				alarm.mMsgText = getAlarmText(alarm.devMac, alarm.mMsgId);
				
				DeviceManager deviceManager=DeviceManager.getInstance();
				Device device=deviceManager.getDevice(mac);
				
				// An alarm is recorded only when the device is known and named and
				// InforDBHelper.isNeedDeal accepts this MAC and code pair.
				if (device!=null&&device.name!=null&&InforDBHelper.isNeedDeal(alarm.devMac, alarm.mMsgId)) {
					try {
						// Keeps everything before the first '.', so "x.y" becomes "x". A null
						// timestamp throws, and the time is then stored as an empty string.
						alarm.mTime = temp.getAlarmTimestamp().split("\\.")[0];
					} catch (Exception e) {
						alarm.mTime = "";
						e.printStackTrace();
					}
					if (!InforDBHelper.isDisturb()) {
						// As with business messages, disturb mode only suppresses display; the
						// insert below always runs for accepted alarms.
						mInforHandler.addMsg2Queue(alarm);
					}
					
					InforDBHelper.insertAlarm(alarm.devMac, alarm.mMsgId,
							alarm.mTime, alarm.mMsgText);
				}
			}
		}
	};

	private static final int MSG_TYPE_CONTENT = 0;
	private static final int MSG_TYPE_ID = 1;

	/**
	 * Static tables shared by every instance and filled in onCreate; lookups before that return
	 * null.
	 */
	private static final HashMap<String, String> mAlarmMap = new HashMap<String, String>();
	private static final HashMap<String, String> mAlarmTypeMap = new HashMap<String, String>();

	/**
	 * Returns null for any code not put in the table, including every code before initAlarmInfoMap
	 * runs.
	 */
	public static String getAlarmMsgById(String msgId) {
		return mAlarmMap.get(msgId);
	}

	public static String getAlarmTypeMsgById(String msgId) {
		return mAlarmTypeMap.get(msgId);
	}

	/**
	 * Re-running this overwrites the same keys. The type table has no entry for the clearing code,
	 * so getAlarmTypeMsgById returns null for it.
	 */
	private void initAlarmInfoMap(Context context) {
		mAlarmMap.put("50w000", context.getString(R.string.alarm_cancel)); //报警解除
		mAlarmMap.put("50w00b", context.getString(R.string.alarm_humidity_over)); //50w00b有湿度现象
		mAlarmMap.put("50w002", context.getString(R.string.alarm_humidity_sensor)); //湿度传感器故障报警(50w002)
		mAlarmMap.put("50w00c", context.getString(R.string.alarm_jq_over)); //50w00c有甲醛现象
		mAlarmMap.put("50w00g", context.getString(R.string.alarm_pm25_over)); //50w00g有雾霾现象
		mAlarmMap.put("50w007", context.getString(R.string.alarm_pm25_sensor)); //PM2.5传感器故障报警(50w007)
		mAlarmMap.put("50w00a", context.getString(R.string.alarm_temp_over)); //50w00a有温度过高现象
		mAlarmMap.put("50w001", context.getString(R.string.alarm_temp_sensor)); //温度传感器故障报警(50w001)
		mAlarmMap.put("50w00d", context.getString(R.string.alarm_voc_over)); //50w00d有VOC现象
		mAlarmMap.put("50w004", context.getString(R.string.alarm_voc_sensor));//VOC传感器故障报警(50w004)
		
		mAlarmTypeMap.put("50w00b", context.getString(R.string.alarm_type_humidity_over));
		mAlarmTypeMap.put("50w002", context.getString(R.string.alarm_type_humidity_sensor));
		mAlarmTypeMap.put("50w00c", context.getString(R.string.alarm_type_jq_over));
		mAlarmTypeMap.put("50w00g", context.getString(R.string.alarm_type_pm25_over));
		mAlarmTypeMap.put("50w007", context.getString(R.string.alarm_type_pm25_sensor));
		mAlarmTypeMap.put("50w00a", context.getString(R.string.alarm_type_temp_over));
		mAlarmTypeMap.put("50w001", context.getString(R.string.alarm_type_temp_sensor));
		mAlarmTypeMap.put("50w00d", context.getString(R.string.alarm_type_voc_over));
		mAlarmTypeMap.put("50w004", context.getString(R.string.alarm_type_voc_sensor));
	}

	/**
	 * The template is passed to String.format with the device name, so a template containing %s
	 * gets the name in its place. An unknown device or null name returns the raw template, and an
	 * unknown code returns null.
	 */
	public String getAlarmText(String mac, String alarmId) {
		DeviceManager deviceManager=DeviceManager.getInstance();
		Device device=deviceManager.getDevice(mac);
		String alarm = getAlarmMsgById(alarmId);
		if (alarm!=null&&device!=null&&device.name!=null) {
			 alarm = String.format(alarm, device.name);
		}
		return alarm;
	}

	/**
	 * A business message bean. Its default priority is two, so by compareTo it orders after
	 * alarms.
	 */
	public static class InforBean extends SDKInforBean implements Parcelable {

		public String messageId;
		public String messageType;
		public String messageFrom;
		public String messageAutor;
		public String messageDate;

		public String title;
		public String type;
		public String content;

		public static final String TYPE_ID12_00 = "00";
		public static final String TYPE_ID12_01 = "01";

		public static final String TYPE_ID34_00 = "00";
		public static final String TYPE_ID34_01 = "01";
		public static final String TYPE_ID34_02 = "02";

		public String content_type;
		public boolean isForce_sound; // 是否强制接收铃声
		public int times_sound; // 铃声次数
		public String type_sound; // 铃声类型

		public boolean isForce_diaLog;
		public String remote_icon_diaLog;
		public String local_icon_diaLog;
		public int hideTime_diaLog;

		public String bigTypeString; //大类
		
		public String littleTypeString; //小类

		public int msgtype = 0;
		public String msg = null;

		/**
		 * Fields must be read in exactly the order writeToParcel writes them. messageAutor and
		 * bigTypeString are not written, so they are null in a bean rebuilt from a parcel.
		 */
		public static final Parcelable.Creator<InforBean> CREATOR = new Parcelable.Creator<InforBean>() {
			@Override
			public InforBean createFromParcel(Parcel source) {
				InforBean item = new InforBean();
				item.setRowId(source.readInt());
				item.messageId = source.readString();
				item.messageType = source.readString();
				item.messageFrom = source.readString();
				item.messageDate = source.readString();
				item.title = source.readString();
				item.type = source.readString();
				item.content = source.readString();
				item.msgtype = source.readInt();
				item.msg = source.readString();
				item.devMac = source.readString();
				item.setReadStatus(source.readInt());
				item.mPriority = source.readInt();
				item.content_type = source.readString();
				// Booleans travel as strings; anything but "true", including null, reads back as
				// false.
				item.isForce_sound = TextUtils.equals(source.readString(),"true") ? true : false;
				item.times_sound = source.readInt();
				item.type_sound = source.readString();
				item.isForce_diaLog = TextUtils.equals(source.readString(),"true") ? true : false;
				item.remote_icon_diaLog = source.readString();
				item.local_icon_diaLog = source.readString();
				item.hideTime_diaLog = source.readInt();
				item.mInforType = source.readInt();
				item.littleTypeString = source.readString();
				return item;
			}

			@Override
			public InforBean[] newArray(int size) {
				return new InforBean[size];
			}
		};

		public InforBean() {
			super();
			setPriority(PRIORITY_TWO);
		}

		/**
		 * With msgtype 0 it reads msg.head and msg.body.messageContent, and marks the bean
		 * LITTLE_MESSAGE. Otherwise it keeps the raw "msg" string and marks it LONG_MESSAGE. A
		 * missing nested object makes a get on null throw NullPointerException, which is caught.
		 * The fields after that point stay null and mInforType stays 0, which is ALARM_MESSAGE.
		 * The return value is msgtype, even after an exception.
		 */
		public int initWithJson(String jsonstr) {
			try {
				JSONObject json = new JSONObject(jsonstr);
				msgtype = json.optInt("msgtype");

				if (msgtype == 0) {

					JSONObject obj = json.optJSONObject("msg");
					JSONObject head = obj.optJSONObject("head");
					JSONObject body = obj.optJSONObject("body");
					JSONObject bodyContent = body
							.optJSONObject("messageContent");
					title = bodyContent.optJSONObject("title").optString("text");
					type = bodyContent.optJSONObject("content").optString(
							"type");
					content = bodyContent.optJSONObject("content").optString(
							"text");

					messageId = head.optString("messageId");
					messageType = head.optString("messageType");
					messageFrom = head.optString("messageFrom");
					messageDate = head.optString("messageDate");
					mInforType = SDKInforBean.LITTLE_MESSAGE;
				} else {
					msg = json.optString("msg");
					mInforType = SDKInforBean.LONG_MESSAGE;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return msgtype;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(getRowId());
			dest.writeString(messageId);
			dest.writeString(messageType);
			dest.writeString(messageFrom);
			dest.writeString(messageDate);
			dest.writeString(title);
			dest.writeString(type);
			dest.writeString(content);
			dest.writeInt(msgtype);
			dest.writeString(msg);
			dest.writeString(devMac);
			dest.writeInt(getReadStatus());
			dest.writeInt(mPriority);

			dest.writeString(content_type);
			dest.writeString(String.valueOf(isForce_sound));
			dest.writeInt(times_sound);
			dest.writeString(type_sound);
			
			dest.writeString(String.valueOf(isForce_diaLog));
			dest.writeString(remote_icon_diaLog);
			dest.writeString(local_icon_diaLog);
			dest.writeInt(hideTime_diaLog);
			
			dest.writeInt(mInforType);
			dest.writeString(littleTypeString);
		}

		@Override
		public String toString() {
			return "InforBean [" 
					+ "messageId=" + messageId 
					+ ", messageType=" + messageType
					+ ", messageFrom=" + messageFrom 
					+ ", messageAutor=" + messageAutor
					+ ", messageDate=" + messageDate 
					+ ", title=" + title 
					+ ", type=" + type
					+ ", content=" + content 
					+ ", content_type=" + content_type  
					+ ", content_text="  
					+ ", isForce_sound=" + isForce_sound 
					+ ", times_sound=" + times_sound 
					+ ", type_sound=" + type_sound  
					+ ", isForce_diaLog=" + isForce_diaLog  
					+ ", remote_icon_diaLog=" + remote_icon_diaLog  
					+ ", local_icon_diaLog=" + local_icon_diaLog  
					+ ", hideTime_diaLog=" + hideTime_diaLog  
					+ ", bigTypeString=" + bigTypeString
					+ ", littleTypeString=" + littleTypeString
					+ ", msgtype=" + msgtype 
					+ ", msg=" + msg 
					+ "]";
		}

		@Override
		public void markAsRead() {
			setReadStatus(0);
			InforDBHelper.updateInforBean(getRowId(), 0);
		}
	}

	/**
	 * Registered in onCreate for ACTION_NEXT only; it tells the worker the current item has been
	 * shown.
	 */
	private class AlarmDoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "receive a Broadcast to show next msg ");
			if (ACTION_NEXT.equals(intent.getAction())) {
				mInforHandler.setInforDone();
			}
		}

	}

	/**
	 * Common base for alarms and business messages. mInforType holds ALARM_MESSAGE, LITTLE_MESSAGE
	 * or LONG_MESSAGE, and mPriority drives ordering. mRowId and mReadStatus tie the bean to its
	 * stored row.
	 */
	public static abstract class SDKInforBean implements
			Comparable<SDKInforBean>, Parcelable {
		protected static final int ALARM_MESSAGE = 0;
		protected static final int LITTLE_MESSAGE = 1;
		protected static final int LONG_MESSAGE = 2;

		public static final int MSG_TYPE_INFOR = 0;
		public static final int MSG_TYPE_ALARM = 1;

		protected static final int PRIORITY_ONE = 1;
		protected static final int PRIORITY_TWO = 2;

		private int mReadStatus;
		private int mRowId;
		public String devMac;
		public int mInforType;

		protected int mPriority;

		protected void setPriority(int p) {
			mPriority = p;
		}

		@Override
		public int compareTo(SDKInforBean another) {
			// Sorts the lower priority number first; an alarm (1) against a business message (2)
			// returns -1, and equal priorities return 0.
			return this.mPriority > another.mPriority ? 1
					: (this.mPriority < another.mPriority ? -1 : 0);
		}

		public abstract void markAsRead();

		public int getReadStatus() {
			return mReadStatus;
		}

		public void setReadStatus(int readStatus) {
			mReadStatus = readStatus;
		}

		public int getRowId() {
			return mRowId;
		}

		public void setRowId(int rowId) {
			mRowId = rowId;
		}
	}

	/**
	 * An alarm bean with priority one and type ALARM_MESSAGE set in the constructor, so the type
	 * needs no parcel slot.
	 */
	public static class AlarmBean extends SDKInforBean implements Parcelable {
		public String mMsgId;
		public String mMsgText;
		public String mTime;

		/**
		 * Reads the fields in the same order AlarmBean.writeToParcel writes them: row id, code,
		 * MAC, time, text, read status, priority.
		 */
		public static final Parcelable.Creator<AlarmBean> CREATOR = new Parcelable.Creator<InforService.AlarmBean>() {

			@Override
			public AlarmBean createFromParcel(Parcel source) {
				AlarmBean item = new AlarmBean();
				item.setRowId(source.readInt());
				item.mMsgId = source.readString();
				item.devMac = source.readString();
				item.mTime = source.readString();
				item.mMsgText = source.readString();
				item.setReadStatus(source.readInt());
				item.mPriority = source.readInt();
				return item;
			}

			@Override
			public AlarmBean[] newArray(int size) {
				return new AlarmBean[size];
			}
		};

		public AlarmBean() {
			super();
			setPriority(PRIORITY_ONE);
			mInforType = SDKInforBean.ALARM_MESSAGE;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(getRowId());
			dest.writeString(mMsgId);
			dest.writeString(devMac);
			dest.writeString(mTime);
			dest.writeString(mMsgText);
			dest.writeInt(getReadStatus());
			dest.writeInt(mPriority);
		}

		@Override
		public String toString() {
			return "AlarmMsg [mMsg=" + mMsgId + ", mMac=" + devMac + ", mTime="
					+ mTime + "]";
		}

		@Override
		public void markAsRead() {
			setReadStatus(0);
			// Updates the alarm row rather than the business row that InforBean uses.
			InforDBHelper.updateAlarm(getRowId(), 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the ACTION_NEXT receiver registered in onCreate.
		unregisterReceiver(mAlarmDoneReceiver);
	}

	/**
	 * Carries the MAC so receivers can close the display for that one device.
	 */
	private void sendCloseBroadcast(String mac) {
		Intent intent = new Intent(ACTION_CLOSE);
		intent.putExtra(KEY_DEVICE_MAC, mac);
		mContext.sendBroadcast(intent);
	}
	
	
    /**
     * Returns at once for a null URI string. It plays only when InforDBHelper.isRingOn is true and
     * a ringtone resolves, then a one-shot Timer stops it after 3000 ms. The Timer cancels itself
     * in finally, even when stop throws.
     */
    public static void playRingtone(Context context, String uriString)
    {
        if (uriString == null)
        {
            return;
        }
        final Uri uri = Uri.parse(uriString);
        if (InforDBHelper.isRingOn() && uri != null && context != null)
        {
            final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null)
            {
                ringtone.play();
                final Timer timer = new Timer();
                final Ringtone r = ringtone;
                // stop the ringtone after 3 seconds
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (r != null && r.isPlaying())
                            {
                                r.stop();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            timer.cancel();
                        }
                    }
                }, 3000);
            }
        }
    }
    
	/**
	 * The pattern {100, 300} waits 100 ms and then vibrates for 300 ms; the repeat index -1 plays
	 * it once. Any exception is swallowed, so failures are silent.
	 */
	public static void vibration(Context context) {
        if (context == null)
        {
            return;
        }
        try
        {
            Vibrator vibrator = (Vibrator) context
                    .getSystemService(Service.VIBRATOR_SERVICE);
            if (vibrator != null)
            {
                long[] pattern = {100, 300};
                vibrator.vibrate(pattern, -1);
            }
        }
        catch (Exception e)
        {
        }
    }

}
