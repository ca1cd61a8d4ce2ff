package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the air manager's server. A subclass names its path in id (after the base
 * address, and it may carry a query string), its JSON body in getParam (null sends no body) and
 * how to read the reply in praseResult. The request is an HTTP POST unless method says otherwise.
 */
public abstract class BasicOperate {

	static final String TAG = "Operate";

	/** Base address that id is appended to when a subclass keeps the default getURL. */
	static final String SERVER_BASE = "http://smartair.example:7080/smartair";

	protected String id;
	protected String method = "POST";

	/** HTTP status of the last request made by operateSync, or -1 when no reply came. */
	private volatile int mHttpCode = -1;

	public BasicOperate() {

	}

	public String getURL() {
		return SERVER_BASE + id;
	}

	public abstract String getParam();

	public abstract BasicResult praseResult(String body);

	protected void addSequenceID(JSONObject json) throws JSONException {
		json.put("sequenceId", ServerHelper.getSequenceID());
	}

	/**
	 * Runs the request on ServerHelper's executor; the listener (which may be null) is called on
	 * that worker thread.
	 */
	public void operate(OnOperateExcuteEndListener onOperateExcuteEndListener) {
		operate(onOperateExcuteEndListener, 0);
	}

	/**
	 * As operate(listener), but an HTTP failure is retried up to retryTimes more times before the
	 * listener hears of it.
	 */
	public void operate(final OnOperateExcuteEndListener onOperateExcuteEndListener, final int retryTimes) {
		ServerHelper.excuteOperate(new Runnable() {

			@Override
			public void run() {
				BasicResult result = null;
				for (int i = 0; i <= retryTimes; i++) {
					// A subclass that answers operateSync without the network leaves this at 200.
					mHttpCode = 200;
					result = operateSync();
					if (mHttpCode == 200) {
						break;
					}
				}
				if (onOperateExcuteEndListener != null) {
					if (mHttpCode == 200) {
						onOperateExcuteEndListener.onExcuteFinished(result);
					} else {
						onOperateExcuteEndListener.onHttpErr(mHttpCode);
					}
				}
			}
		});
	}

	/**
	 * Blocking: the parsed reply, or null when the request failed or the reply could not be read.
	 * Call it off the UI thread.
	 */
	public BasicResult operateSync() {
		ServerHelper.RequestReturn requestReturn = ServerHelper.request(method, getURL(), getParam());
		mHttpCode = requestReturn.code;
		if (requestReturn.code != 200) {
			Log.d(TAG, getClass().getSimpleName() + " http error " + requestReturn.code);
			return null;
		}
		return praseResult(requestReturn.retString);
	}

	public static interface OnOperateExcuteEndListener {
		void onExcuteFinished(BasicResult result);

		void onHttpErr(int errCode);
	}
}
