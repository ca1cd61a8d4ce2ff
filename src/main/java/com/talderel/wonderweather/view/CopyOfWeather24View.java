/*
 * Draws a 24-hour temperature chart. setInfo stores the hourly list and its temperature range.
 * onDraw plots one column per list entry: a blue segment to the next point, the temperature, an
 * hour label and a gray weather icon. onDraw recomputes the layout fields from the measured size
 * and padding, and YCoord reads them to turn a temperature string into a y pixel. List index i is
 * treated as hour i, so the entry matching the device's current hour gets its own marker and
 * label.
 */
package com.talderel.wonderweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.util.BitmapUtil;
import com.talderel.wonderweather.util.WeatherImageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CopyOfWeather24View extends View {

	/**
	 * Public, but every onDraw overwrites them. XPoint is the first column's x and YPoint the
	 * hour-label baseline. XScale and YScale are pixels per hour and per degree, and XLength and
	 * YLength are the padded content size.
	 */
	public int XPoint = 0;
	public int YPoint = 0;
	public int XScale = 0;
	public int YScale = 0;
	public int XLength = 0;
	public int YLength = 0;
	public String[] XLabel = { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };
	public List<UHWeather> m24hous = new ArrayList<UHWeather>();

	private int highTemp = 0;
	private int lowTemp = 0;
	private int tempdelt = 0;
	private Paint paintlarge;
	private Paint paintsmall;
	private Bitmap bitmap = null;

	/**
	 * This sets the label text size and also the gap between the label baseline and the
	 * current-hour marker.
	 */
	public float mHourTextSize = 25f;
	public float mLargeCricleRadis = 9;
	public float mSmallCricleRadis = 5;

	public CopyOfWeather24View(Context context) {
		super(context, null);
	}

	public CopyOfWeather24View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CopyOfWeather24View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The list must hold at least one entry, and every temperature must parse as an int, or get(0)
	 * or Integer.valueOf throws. Example: temperatures 12, 18, 9 give highTemp 18, lowTemp 9,
	 * tempdelt 9.
	 */
	public void setInfo(List<UHWeather> m24hous) {
		this.m24hous = m24hous;
		highTemp = lowTemp = Integer.valueOf(m24hous.get(0).getCurrentTemperature());
		for (int i = 1; i < m24hous.size(); i++) {
			UHWeather daily = m24hous.get(i);
			if (highTemp < Integer.valueOf(daily.getCurrentTemperature())) {
				highTemp = Integer.valueOf(daily.getCurrentTemperature());
			}
			if (lowTemp > Integer.valueOf(daily.getCurrentTemperature())) {
				lowTemp = Integer.valueOf(daily.getCurrentTemperature());
			}
		}
		tempdelt = highTemp - lowTemp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		YLength = this.getMeasuredHeight() - this.getPaddingBottom() - this.getPaddingTop();
		XLength = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
		XPoint = this.getPaddingLeft() + 40;
		YPoint = YLength;

		// Integer division. The eight extra degree steps leave four steps below the lowest point
		// and room above the highest. Example: YLength 500 and tempdelt 10 give 400/18 = 22 px per
		// degree.
		YScale = (YLength - 100) / (tempdelt + 8);
		// 24 columns span 23 gaps. Example: XLength 1000 gives 920/23 = 40 px per hour.
		XScale = (XLength - 80) / 23;
		Log.d("View", "XPoint=" + XPoint + ",YPoint=" + YPoint + "highTemp=" + highTemp + "lowTemp=" + lowTemp + "XScale=" + XScale + "YLength=" + YLength + "XLength=" + XLength);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(16, 130, 223));
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.CENTER);

		Paint paint1 = new Paint();
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(true);
		paint1.setColor(Color.DKGRAY);
		paint1.setTextSize(mHourTextSize);
		paint1.setTextAlign(Paint.Align.CENTER);

		paintsmall = new Paint();
		paintsmall.setStyle(Paint.Style.FILL);
		paintsmall.setAntiAlias(true);
		paintsmall.setColor(Color.WHITE);

		paintlarge = new Paint();
		paintlarge.setStyle(Paint.Style.FILL);
		paintlarge.setStrokeWidth(5);
		paintlarge.setAntiAlias(true);
		paintlarge.setColor(Color.rgb(16, 130, 223));
		paintlarge.setAlpha(128);

		for (int i = 0; i < m24hous.size(); i++) {
			// The clock is read on each pass, so the highlight follows the device time when drawn.
			int currenthour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			UHWeather uHW = m24hous.get(i);
			// The current hour gets a translucent white ring and dot above the label row, a faint
			// white bar up to its point, and a fixed label in place of the hour text.
			if (i == currenthour) {
				Paint paintlargetmp = new Paint();
				paintlargetmp.setStyle(Paint.Style.FILL);
				paintlargetmp.setStrokeWidth(5);
				paintlargetmp.setAntiAlias(true);
				paintlargetmp.setColor(Color.WHITE);
				paintlargetmp.setAlpha(128);

				Paint paintsmalltmp1 = new Paint();
				paintsmalltmp1.setStyle(Paint.Style.FILL);
				paintsmalltmp1.setAntiAlias(true);
				paintsmalltmp1.setColor(Color.WHITE);

				Paint paintlargetmp1 = new Paint();
				paintlargetmp1.setStyle(Paint.Style.FILL);
				paintlargetmp1.setAntiAlias(true);
				paintlargetmp1.setColor(Color.WHITE);
				paintlargetmp1.setAlpha(60);
				canvas.drawCircle(XPoint + XScale * i, YPoint - mHourTextSize - mLargeCricleRadis, mLargeCricleRadis, paintlargetmp);
				canvas.drawCircle(XPoint + XScale * i, YPoint - mHourTextSize - mLargeCricleRadis, mSmallCricleRadis, paintsmalltmp1);

				canvas.drawRect(XPoint + XScale * i - mLargeCricleRadis, YCoord(uHW.getCurrentTemperature()), XPoint + XScale * i + mLargeCricleRadis, YPoint - mHourTextSize - mLargeCricleRadis, paintlargetmp1);

				paint1.setColor(Color.WHITE);
				paint1.setTextSize(mHourTextSize);
				canvas.drawText("现在", XPoint + XScale * i, YPoint - 2,
						paint1);
			} else {
				paint1.setColor(Color.GRAY);
				paint1.setTextSize(mHourTextSize);
				canvas.drawText(XLabel[i], XPoint + XScale * i, YPoint,
						paint1);
			}

			// The last point has no successor, so no segment starts there.
			if (i != m24hous.size() - 1) {
				canvas.drawLine(XPoint + XScale * i, YCoord(uHW.getCurrentTemperature()), XPoint + XScale * (i + 1), YCoord(m24hous.get(i + 1).getCurrentTemperature()), paint);
			}

			// An exception, such as a non-numeric code string, skips only the rest of this entry;
			// the loop goes on.
			try {
				if (i == currenthour) {
					Paint paintlargetmp = new Paint();
					paintlargetmp.setStyle(Paint.Style.FILL);
					paintlargetmp.setStrokeWidth(5);
					paintlargetmp.setAntiAlias(true);
					paintlargetmp.setColor(getResources().getColor(R.color.hour_text_color_select));
					paintlargetmp.setAlpha(128);
					canvas.drawCircle(XPoint + XScale * i, YCoord(uHW.getCurrentTemperature()), mLargeCricleRadis, paintlargetmp);
					paint1.setColor(Color.rgb(16, 130, 223));
				} else {
					paint1.setColor(Color.GRAY);
					canvas.drawCircle(XPoint + XScale * i, YCoord(uHW.getCurrentTemperature()), mLargeCricleRadis, paintlarge);
				}
				canvas.drawCircle(XPoint + XScale * i, YCoord(uHW.getCurrentTemperature()), mSmallCricleRadis, paintsmall);
				canvas.drawText(uHW.getCurrentTemperature(), XPoint + XScale * i, YCoord(uHW.getCurrentTemperature()) - mHourTextSize, paint1);

				int weatherId = 0;
				// The helper returns a drawable id as a decimal string; null falls back to the
				// gray sunny icon.
				String strResourceID = WeatherImageUtils.getWeatherCodeGray(uHW.getWeatherCode());
				if (strResourceID == null) {
					weatherId = R.drawable.sunny_gray;
				} else {
					weatherId = Integer.parseInt(strResourceID);
				}
				bitmap = BitmapFactory.decodeResource(getResources(), weatherId);
				bitmap = BitmapUtil.resizeBitmap(bitmap, 50, 50);
				// The icon is centered on the column, with its bottom 50 px above the point.
				canvas.drawBitmap(bitmap, XPoint + XScale * i - bitmap.getWidth() / 2, YCoord(uHW.getCurrentTemperature()) - 50 - bitmap.getHeight(), new Paint());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Uses the fields from the latest onDraw. The lowest temperature sits 4*YScale+25 px above
	 * YPoint, and each degree lifts it YScale px. Example: YPoint 500, YScale 22, lowTemp 10 and
	 * temperature 15 give 500-88-110-25 = 277.
	 */
	private int YCoord(String string) {
		int temp = Integer.parseInt(string);
		int y = YPoint - YScale * 4 - (temp - lowTemp) * YScale - 25;
		return y;
	}

}
