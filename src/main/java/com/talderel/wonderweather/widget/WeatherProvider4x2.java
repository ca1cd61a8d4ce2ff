/*
 * Keeps a 4x2 home-screen weather widget in sync with UHCityManager's current city. It follows the
 * same flow as the 4x1 provider: the custom update broadcast, a connected-network broadcast, and
 * the system's onUpdate all rebuild the views through createWidgetView and push them through
 * update to every instance of this provider. Connecting and placing the first instance also start
 * TimeService. The 4x2 layout shows city and weather in separate fields and uses its own
 * background lookup.
 */
package com.talderel.wonderweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.main.TimeService;
import com.talderel.wonderweather.util.WeatherImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 4*2桌面组件.
 * 
 */
public class WeatherProvider4x2 extends AppWidgetProvider {

	private static final String TAG = "MyWeatherProvider4x2";
	/**
	 * Holds the last intent used to start TimeService; it is written in onEnabled and on connected
	 * broadcasts and is not read elsewhere in this class.
	 */
	private Intent timeService;

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		// Redraws immediately from the manager's current city; a null city gives a null view,
		// which update passes on as is.
		if ("com.ts.action.UPDATE".equals(action)) {
			update(context, createWidgetView(context, UHCityManager.getInstance().getCurrentCity()));
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION
				.equals(intent.getAction())) {
			// 获得ConnectivityManager对象
			ConnectivityManager connectionManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取移动网络和WIFI对应的NetworkInfo对象
			NetworkInfo netinfo = connectionManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo netinfo2 = connectionManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Unlike the 4x1 provider, a missing wifi or mobile network only suppresses this log
			// line; handling continues below.
			if (netinfo2 != null && netinfo != null) {
				Log.i("H3c", "网络状态改变:" + netinfo2.isConnected()+" 3g:"+netinfo.isConnected());
			}

			// 获得网络连接信息
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// 判断当前是否有网络连接
			if (info != null) {
				Log.e("H3c", "info.getTypeName()=" + info.getTypeName());
				Log.e("H3c", "getSubtypeName()=" + info.getSubtypeName());
				Log.e("H3c", "getState()=" + info.getState());
				// 获取网络连接的详细状态信息
				Log.e("H3c", "getDetailedState()=" + info.getDetailedState().name());
				Log.e("H3c", "getDetailedState()=" + info.getExtraInfo());
				Log.e("H3c", "getType()=" + info.getType());
				
				// A CONNECTED state both redraws the widget and starts TimeService, so every
				// reconnect does both.
				if (NetworkInfo.State.CONNECTED == info.getState()) {
					update(context, createWidgetView(context, UHCityManager.getInstance().getCurrentCity()));
					Log.i("H3c", "开始更新");
					timeService = new Intent(context, TimeService.class);
					context.startService(timeService);
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkInfo.State state = NetworkInfo.State.DISCONNECTING;
					info.getState();
				}
			}
		}
	}

	/**
	 * Pushes the views by ComponentName, so all placed 4x2 instances show identical content.
	 */
	private void update(Context context, RemoteViews views) {
		ComponentName provider = new ComponentName(context, WeatherProvider4x2.class);
		AppWidgetManager awm = AppWidgetManager.getInstance(context);
		awm.updateAppWidget(provider, views);
	}

	/**
	 * Starts TimeService when the first 4x2 instance is added, then enables this component with
	 * DONT_KILL_APP so the running process is kept.
	 */
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i(TAG, "onEnabled");
		timeService = new Intent(context, TimeService.class);
		context.startService(timeService);
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(
				context.getPackageName(),
				"com.talderel.wonderweather.widget.WeatherProvider4x2"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Stops without touching the widgets if the city or its weather is missing. Each loop pass
	 * updates every instance, so n ids lead to n identical pushes.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.i(TAG, "onUpdate");
		UHCurrentCity curCity = UHCityManager.getInstance().getCurrentCity();
		if(null == curCity) {
			Log.i(TAG, "currentCity=null");
			return;
		}
		UHWeather weather = curCity.getWeather();
		if(null == weather) {
			Log.i(TAG, "weather=null");
			return;
		}

		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews rv = createWidgetView(context, curCity);
			update(context, rv);
		}
	}

	/**
	 * Yields null only for a null city; the weather is used unchecked below, so callers must
	 * supply a city whose weather is set.
	 */
	private RemoteViews createWidgetView(Context context,
			UHCurrentCity curCity) {
		RemoteViews rv = null;
		if(null == curCity) {
			Log.i(TAG, "currentCity=null");
			return rv;
		}
		
		UHWeather weather = curCity.getWeather();
		// 定义、设置widget
		rv = new RemoteViews(context.getPackageName(),R.layout.weather_widget_4x2);
        /*显示日期*/
		rv.setTextViewText(R.id.widget4x2_date, getFormatDate());
		/*显示温度*/
		String widget_temp =  context.getResources().getString(R.string.temperature_format);
		// Fills the temperature_format resource string with the current temperature.
		rv.setTextViewText(R.id.widget4x2_temp, String.format(widget_temp, weather.getCurrentTemperature()));
		/*显示城市*/
		rv.setTextViewText(R.id.widget4x2_city, curCity.getCity().getCityName());
		/*显示天气*/
		rv.setTextViewText(R.id.widget4x2_weather, weather.getWeatherName());
		/*显示空气质量*/
		String pm25Str = weather.getPM25();
		// A null value and the text "null" both become empty; "".split(" ") returns [""], so
		// taking index 0 stays valid.
		if (pm25Str == null || (pm25Str != null && pm25Str.equals("null"))) {
			pm25Str = "";
		}
		// Keeps the first space-separated part, e.g. "120 moderate" becomes "120".
		pm25Str = pm25Str.split(" ")[0];
		rv.setTextViewText(R.id.widget4x2_air, pm25Str);
		/*显示图标*/
		rv.setImageViewResource(R.id.widget4x2_image,Integer.parseInt(WeatherImageUtils.getWeatherCode(weather
				.getWeatherCode())));		rv.setImageViewBitmap(R.id.m4x2bg, BitmapFactory.decodeResource(context.getResources(),Integer.parseInt(WeatherImageUtils.get4x2WeatherCode(weather.getWeatherCode()))));
		// Before this return, the icon and the 4x2 background are set from WeatherImageUtils
		// strings, each parsed into a drawable resource id.
		return rv;
	}
	
	private String getFormatDate() {
		// Here u is the ISO weekday number, so Friday 7 June formats as "7/6 周5"; a new formatter
		// is built on each call.
		SimpleDateFormat format = new SimpleDateFormat("d/M 周u");
		return format.format(new Date());
	}
}
