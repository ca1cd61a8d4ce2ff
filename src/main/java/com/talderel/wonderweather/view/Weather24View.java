/*
 * Draws a white 24-hour temperature chart in the application typeface. setInfo keeps up to 24
 * hourly entries and their temperature range. Each onDraw lays out one column per entry from the
 * padded size and dimension resources: a point, a line to the next point, the formatted
 * temperature, a day or night icon and an hour label. List index i is treated as hour i: the entry
 * matching the device clock gets a solid point, a vertical line and a special label.
 */
package com.talderel.wonderweather.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.UHWeatherApplication;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.util.WeatherImageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Weather24View extends View {

    /**
     * Indexed by list position; setInfo caps the list at 24 entries, so the index stays in range.
     */
    public String[] TIME_HOURS = { "00:00", "01:00", "02:00", "03:00", "04:00",
            "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
            "19:00", "20:00", "21:00", "22:00", "23:00" };

    public List<UHWeather> m24hous = new ArrayList<UHWeather>();
    private int highTemp = 0;
    private int lowTemp = 0;
    private int tempdelt = 0;

    private int mColor;

    public Weather24View(Context context) {
        super(context, null);
    }

    public Weather24View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Weather24View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null or empty input keeps the previous data. A longer list is cut with subList, which stays
     * backed by the caller's list. Every temperature must parse as an int.
     */
    public void setInfo(List<UHWeather> m24hous) {
        if (m24hous == null || m24hous.size() <= 0) {
            return;
        }
        if (m24hous.size() > 24) {
            this.m24hous = m24hous.subList(0, 24);
        } else {
            this.m24hous = m24hous;
        }

        highTemp = lowTemp = Integer.valueOf(m24hous.get(0)
                .getCurrentTemperature());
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

    /**
     * The fill for the inner dots of non-current points. Unset it is 0, fully transparent, so the
     * white outer circle shows through.
     */
    public void setColor(int c) {
        mColor = c;
    }

    private void myOnDraw(Canvas canvas) {
        Resources r = getResources();
        int viewHeight = this.getMeasuredHeight() - this.getPaddingBottom()
                - this.getPaddingTop();
        int viewWidth = this.getMeasuredWidth() - this.getPaddingLeft()
                - this.getPaddingRight();
        float textSize = r.getDimension(R.dimen.n_24h_textSize);
        // 24 columns share the width minus 80 px across 23 gaps. Example: viewWidth 1000 gives 40
        // px per hour.
        int xStart = this.getPaddingLeft() + 40;
        // X轴间距, 间隔是23小时
        int xDist = (int) ((viewWidth - 80) / 23.0f);

        // 画笔, 线条和字体使用白色
        Paint paint = new Paint();
        paint.setTextSize(r.getDimension(R.dimen.n_24h_textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(r.getDimension(R.dimen.n_24h_LineWidth));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(UHWeatherApplication.typeface);

        // Y轴上限
        float YMin = viewHeight - textSize - r.getDimension(R.dimen.n_24h_dist1) - r.getDimension(R.dimen.n_24h_dist2_min_y);
        // X轴偏移
        int xOffset = 10;
        // 点的半径
        float radius = r.getDimension(R.dimen.n_24h_circle_radius);

        for (int i = 0; i < m24hous.size(); i++) {
            UHWeather h = m24hous.get(i);
            int currTemp = Integer.parseInt(h.getCurrentTemperature());

            // Entries before the clock's hour are dimmed to alpha 160.
            int currenthour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (i < currenthour) {
                paint.setAlpha(160);
            } else {
                paint.setAlpha(255);
            }

            // 每个小时的天气图标
            int resId = 0;
            // Indices 7 to 18 use day icons and the rest use night icons. The helpers return a
            // drawable id as a decimal string.
            if (i > 6 && i < 19) {
                resId = Integer.parseInt(WeatherImageUtils.getWeatherCodeBlue(h.getWeatherCode()));
            } else {
                resId = Integer.parseInt(WeatherImageUtils.getWeatherCodeBlueNight(h.getWeatherCode()));
            }
            // 解码图标
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            int iconWidth = bitmap.getWidth();
            int iconHeight = bitmap.getHeight();
            // YMax is the highest a point may sit so that its icon and text fit above it. It
            // depends on this icon's height, so the scale is recomputed per column.
            float YMax = iconHeight + r.getDimension(R.dimen.n_24h_dist3) + r.getDimension(R.dimen.n_24h_dist4);
            // A zero spread puts every point on YMin instead of dividing by zero. Example: YMin
            // 400, YMax 100, tempdelt 10 give 30 px per degree, so 4 degrees above lowTemp lands
            // at y 280.
            float yDist = tempdelt == 0 ? 0 : (YMin - YMax) / tempdelt;
            // 点的X轴坐标
            float x = xStart + i * xDist;
            // 点的Y轴坐标
            float y = YMin - (currTemp - lowTemp) * yDist;

            // 设置画笔颜色为白色
            paint.setColor(Color.WHITE);
            // 除了最后一个点, 连接点到下一点的线
            if (i != m24hous.size() - 1) {
                UHWeather next = m24hous.get(i + 1);
                int nextTemp = Integer.parseInt(next.getCurrentTemperature());
                float x_next = xStart + (i + 1) * xDist;
                float y_next = YMin - (nextTemp - lowTemp) * yDist;
                // Both ends sit 5 px left of the circle centers at x + xOffset.
                canvas.drawLine(x + xOffset - 5, y, x_next + 5, y_next, paint);
            }
            // 画外圈
            canvas.drawCircle(x + xOffset, y, radius, paint);
            // The current hour gets no inner dot, so its point stays solid white.
            if (i != currenthour) {
                paint.setColor(mColor);
                // 画内圈
                canvas.drawCircle(x + xOffset, y, 0.5f * radius, paint);
            }

            // Draws a dimmed line from the point down to dist3 above the bottom, then restores
            // stroke width and alpha.
            if (i == currenthour) {
                paint.setAlpha(160);
                float strokeWidth = paint.getStrokeWidth();
                paint.setStrokeWidth(3.0f);
                // 特殊处理当前时间点, 画Y轴竖线
                canvas.drawLine(x + xOffset, y, x + xOffset, viewHeight - r.getDimension(R.dimen.n_24h_dist3), paint);
                paint.setStrokeWidth(strokeWidth);
                paint.setAlpha(255);
            }

            // 每个小时的温度值
            paint.setColor(Color.WHITE);
            // setColor also resets alpha, so the past-hour dimming is applied again for text, icon
            // and label.
            if (i < currenthour) {
                paint.setAlpha(160);
            } else {
                paint.setAlpha(255);
            }
            String temp = String.format(
                    r.getString(R.string.temperature_format),
                    h.getCurrentTemperature());
            // The icon's bottom sits dist3 above this text, and its left edge is a third of its
            // width left of x.
            canvas.drawText(temp, x + xOffset,
                y - r.getDimension(R.dimen.n_24h_dist4), paint);
            // 每个小时的天气图标
            canvas.drawBitmap(bitmap, x - iconWidth / 3.0f, y - r.getDimension(R.dimen.n_24h_dist4) - r.getDimension(R.dimen.n_24h_dist3) - iconHeight, paint);
            // 每个小时的时间, 如21:00
            if (i == currenthour) {
                // Labels share a baseline 5 px above the bottom; the current hour uses a string
                // resource.
                canvas.drawText(
                    r.getString(R.string.n_24h_view_now),
                    x + xOffset, viewHeight - 5, paint);
            } else {
                canvas.drawText(TIME_HOURS[i], x + xOffset, viewHeight - 5, paint);
            }

            // A fresh bitmap is decoded for each column, so it is freed after drawing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        myOnDraw(canvas);
    }

}
