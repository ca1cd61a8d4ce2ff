/*
 * Fetches air readings from devices around a location, one page at a time. setParam supplies
 * count, page, lng and lat, and getParam sends these with the device mac. getURL leaves the mac
 * out of the path. operate branches on DeviceManager.hasVirtualDevice. With a virtual device, it
 * builds a canned three-entry reply in a Runnable passed to ServerHelper.excuteOperate, tags each
 * entry with the selected city's id, waits four seconds and then delivers it. Without one, it
 * calls the base operate with 1. praseResult turns the "data" array into an AirQualityData array.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边实时空气数据
 * 
 *
 */
public class GetPeripheryInstant extends GetInstantAirData{
    
	public GetPeripheryInstant(String dmac){
        // super stores the mac and sets the instant-data path. The next line replaces that path
        // with the periphery one.
        super(dmac);
		id = "/data/quality/peripheryInstant/";
    }

    public void operate( final OnOperateExcuteEndListener listener ) {
    	if (DeviceManager.getInstance().hasVirtualDevice()) {
    		ServerHelper.excuteOperate( new Runnable() {

    			@Override
    			public void run() {
    				final CityDatabaseHelper cityDB = new CityDatabaseHelper(AirBoxApplication.getApplication());
    				City city = cityDB.getCitysSelected();
    				// This id is used when no city is selected in the city database.
    				String cityId = "101010100";
    				if (city != null) {
    					cityId = city.cityId;
    				}

    				// org.json's parser accepts these single-quoted names and values.
    				final String strInfo =
    						"{'data': [{'deviceId': 'BCDEFABCDE88','temperature': 10,'humidity': 23,'pm25': 3,'voc': 1,'dateTime': '20140103103035','mark': 100,'markInfo': '太冷了，会生病的！','city': '" + cityId + "','lat': '29.59','lng':'118.04'},"
    						+"{'deviceId': 'BCDEFABCDE89','temperature': 5,'humidity': 3,'pm25': 76,'voc': 1,'dateTime': '20140103103035','mark': 80,'markInfo': '太冷了，会生病的！','city': '" + cityId + "','lat': '29.59','lng':'118.04'},"
    						+"{'deviceId': 'BCDEFABCDE90','temperature': -4,'humidity': 99,'pm25': 280,'voc': 1,'dateTime': '20140103103035','mark': 60,'markInfo': '太冷了，会生病的！','city': '" + cityId + "','lat': '29.59','lng':'118.04'}],"
    						+"'retCode': '00000','retInfo': '获取成功'}";

					BasicResult result = praseResult( strInfo );
					try {
						// An interrupted sleep is logged, and the result is still delivered.
						Thread.sleep( 4000 );
					} catch ( InterruptedException e ) {
						Log.e( "Operate", e.toString() );
						e.printStackTrace();
					}
					listener.onExcuteFinished( result );
    			}
    		} );
    	} else {
    		super.operate(listener, 1);
    	}
    }
    
    @Override
    public String getURL(){

        // Unlike the parent, the mac is not part of the path here. It travels in the body as
        // deviceId.
        String url = "http://airserver.example:7080/smartair" + id;

        return url;

    }
    
    /**
     * These stay 0 or null until setParam is called. JSONObject.put with a null value removes the
     * key, so an unset lng or lat is left out of the body.
     */
    private int mCount;
    private int mPage;
    private String mLng;
    private String mLat;
    
    public void setParam(int count, int page, String lng, String lat) {
    	mCount = count;
    	mPage = page;
    	mLng = lng;
    	mLat = lat;
    }

    public String getParam() {

        JSONObject json = new JSONObject();
        try
        {
            json.put("deviceId", mac);
            json.put("count", mCount);
            json.put("page", mPage);
            json.put("lng", mLng);
            json.put("lat", mLat);

            addSequenceID(json);
            String st = json.toString();

            return st;

        }catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }


    }
    
    public BasicResult praseResult(String resposneBody ){

        if(resposneBody == null) return null;

        PeripheryInstantAirDataResult ret ;
        try {
        	JSONObject obj = new JSONObject(resposneBody);
            ret = new PeripheryInstantAirDataResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    public class PeripheryInstantAirDataResult extends BasicResult {
        public AirQualityData[] data;
        public final static String KEY_DATA = "data";

        public PeripheryInstantAirDataResult(JSONObject jobj) {
        	super( jobj );

        	try {
        		if (jobj != null) {
        			// A missing "data" array makes array null. The resulting exception is caught,
        			// and data stays null.
        			JSONArray array = jobj.optJSONArray(KEY_DATA);
            		data = new AirQualityData[array.length()];
            		for (int i = 0; i < array.length(); i++) {
            			// optJSONObject passes null to AirQualityData for an element that is not
            			// an object.
            			data[i] = new AirQualityData(array.optJSONObject( i ));
            		}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

   

}
