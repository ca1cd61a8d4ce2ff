/*
 * Displays one weather index, with its name, level text and icon, inside a LinearLayout. Both
 * constructors inflate feeltempindex_item and cache its views, and setData fills them from a
 * UHWeatherIndex and a color array. WeatherImageUtils picks the icon by the index name. The dialog
 * click callback only logs the button that was chosen.
 */
package com.talderel.wonderweather.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHWeatherIndex;
import com.talderel.wonderweather.util.WeatherImageUtils;

@SuppressLint("NewApi")
public class UHFeelTempIndexItemView extends LinearLayout implements DialogInterface.OnClickListener{
    LayoutInflater mInflater;

    private FrameLayout mConvertView;
    TextView mIndexText;
    TextView mIndexContext;
    ImageView mIndexImage;
    Context mContext;
    private UHWeatherIndex mIndex;

    /**
     * Gets its inflater from the system service, so unlike the other views here the context need
     * not be an Activity.
     */
    public UHFeelTempIndexItemView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout_ attributes on the root are not applied, and
        // addView gives the root default LinearLayout params.
        mConvertView = (FrameLayout) mInflater.inflate(R.layout.feeltempindex_item, null);
        mIndexText = (TextView) mConvertView.findViewById(R.id.index_name);
        mIndexContext = (TextView) mConvertView.findViewById(R.id.index_context);
        mIndexImage = (ImageView) mConvertView.findViewById(R.id.index_image);
        addView(mConvertView);
        mContext = context;
    }


    public UHFeelTempIndexItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mConvertView = (FrameLayout) mInflater.inflate(R.layout.feeltempindex_item, null);
        mIndexText = (TextView) mConvertView.findViewById(R.id.index_name);
        mIndexContext = (TextView) mConvertView.findViewById(R.id.index_context);
        mIndexImage = (ImageView) mConvertView.findViewById(R.id.index_image);
        addView(mConvertView);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
    }

    /**
     * colors must hold at least six entries: index 4 colors the name and index 5 the level text.
     */
    public void setTextColor(Integer[] colors) {
        mIndexText.setTextColor(colors[4]);
        mIndexContext.setTextColor(colors[5]);
    }

    /**
     * Returns the last non-null index passed to setData, or null if setData has had none.
     */
    public UHWeatherIndex getIndex(){
    	return mIndex;
    }
    
    /**
     * A null index is ignored entirely and the previous content and mIndex remain; a null name or
     * level leaves that text unchanged, so a reused view keeps its earlier text there.
     */
    public void setData(UHWeatherIndex index, Integer[] colors) {

        if (index != null) {
            mIndex = index;
            if (index.getName() != null) {
                mIndexText.setText(index.getName());
            }
            if (index.getLevel() != null) {
                mIndexContext.setText(index.getLevel());
            }
            setTextColor(colors);

            // A failed image lookup is caught and printed, and the current image stays in place.
            try{
                Log.i("devtag", "index.getName()="+index.getName());
                Drawable drawable = WeatherImageUtils.getIndexBitmap(index.getName(), mContext);
                mIndexImage.setImageDrawable(drawable);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
    }

	/**
	 * Only logs which dialog button was pressed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		Log.i("UHFeelTempIndexItemView", "arg1="+which);
	}

}
