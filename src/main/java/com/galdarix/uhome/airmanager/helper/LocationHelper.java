/*
 * Supplies the current location, its reverse-geocoded address, and matching cities from the local
 * city database. One lazily created instance registers for network and GPS location updates when
 * it is built. The listener stores each fix in mCurrentLocation, which getLoacation returns once
 * it is set. getAddress reverse-geocodes that fix with Geocoder. getCitiesOnTheLocation instead
 * queries the Google geocoding web service and matches the returned address parts against
 * CityDatabaseHelper. That query does blocking network I/O, so it must run off the main thread.
 */
package com.galdarix.uhome.airmanager.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationHelper {
    
	
	private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
	private static LocationHelper sLocationHelper = null;
	private Context mContext;
	private LocationManager mLocationManager;
	private Location mCurrentLocation;
	private Handler mUIHandler;
	
	/**
	 * The context from the first call is kept and reused; contexts passed in later calls are
	 * ignored.
	 */
	public static LocationHelper getHelper(Context context){
		if(sLocationHelper == null){
			sLocationHelper = new LocationHelper(context);
		}
		return sLocationHelper;
	}
	
	
	
	private LocationHelper(Context context) {
		this.mContext = context;
		// Bound to the main looper, so work posted from a background thread runs on the UI thread.
		this.mUIHandler = new Handler(Looper.getMainLooper());
        this.mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	    init();
	}
	
	private void init() {
		getLoacation();
	}
	
	private LocationListener mLocationListener = new LocationListener() {
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	
        }
        
        @Override
        public void onProviderEnabled(String provider) {
        	
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        	
        }
        
        @Override
        public void onLocationChanged(Location location) {
        	// Each new fix replaces the stored one. Once a fix is stored, getLoacation stops
        	// registering for updates.
        	mCurrentLocation = location;
        }

    };
    
    /**
     * Polls every 500 ms until a fix arrives, posting getLoacation to the main thread each round.
     * requestLocationUpdates without a looper argument needs a thread that has a Looper. An
     * interrupt is printed and the loop goes on.
     */
    private Runnable mLocationSearchRunnable = new Runnable() {
        
        @Override
        public void run() {

            while (mCurrentLocation == null) {
                mUIHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        getLoacation();
                    }
                });
                
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
    };
	
	/**
	 * Returns the cached fix if there is one. Otherwise it tries the network provider first, then
	 * GPS only if no fix was found. Each provider is registered for updates with a minimum of 60
	 * 000 ms and 1 m between them, and its last known location serves as an immediate value.
	 * Returns null when both providers are off or neither has a last known fix.
	 */
	public Location getLoacation() {

        if (mCurrentLocation == null) {
            
            boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled= mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled) {
                if (isNetworkEnabled) {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 1, mLocationListener);
                    Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        mCurrentLocation = location;
                    }
                }

                if (isGPSEnabled && (mCurrentLocation == null)) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 1, mLocationListener);
                    Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        mCurrentLocation = location;
                    }
                }
            }
        }

		return mCurrentLocation;
	}
	
    /**
     * Asks the Geocoder for at most one address. Returns null when there is no location, no match,
     * or the lookup throws.
     */
    public Address getAddress(){
    	 Address address = null;
    	 Location location = getLoacation();
    	 
    	 if(location != null){
	    	 Geocoder geoCoder = new Geocoder(mContext);
	    	 try {  
	    		 List<Address>  addresses = geoCoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
	    		 if (addresses!= null && addresses.size() > 0 ) {
	    			 address = addresses.get(0);	 
	    		 }
	    	 }catch (Exception e) {
	    		 e.printStackTrace();
    		 }
    	 }
		 return address;
    }
    
	/**
	 * The parameters enter the query as latitude then longitude, the reverse of their order here.
	 * If the request, the status check or the parsing fails, the result is null. That includes an
	 * empty results array, where getJSONObject(0) throws.
	 */
	public List<City> getCitiesOnTheLocation(Double Longitude,Double Latitude) {
        List<City> citys = null;
        
        ServerHelper.RequestReturn requestReturn = new ServerHelper.RequestReturn();
        String url = "http://maps.google.com/maps/api/geocode/json?"
            + "latlng=" +  Latitude + ","+ Longitude + "&language=zh_CN"
                + "&sensor=false" ;
        HttpClient hc = new DefaultHttpClient();
        HttpGet    hg = null;
        HttpResponse  hr = null;
        
        try {
            hg = new HttpGet(url);
            hr = hc.execute(hg);
            requestReturn.code = hr.getStatusLine().getStatusCode();
            if (requestReturn.code == HttpStatus.SC_OK) {
                requestReturn.retString = EntityUtils.toString(hr.getEntity());
                JSONObject receivedJsonObject = new JSONObject(requestReturn.retString);
                JSONArray resultArray = new JSONArray(receivedJsonObject.getString("results"));
                JSONArray addressComponentsArray = resultArray.getJSONObject(0).getJSONArray("address_components");
                CityDatabaseHelper cityDatabaseHelper = new CityDatabaseHelper(mContext);  
                // Tries each component's short_name in order and stops at the first one with a
                // non-empty match. If none matches, the last lookup's result is returned.
                for(int i=0;i<addressComponentsArray.length();i++){
                    String item_str = addressComponentsArray.getJSONObject(i).getString("short_name");
                    citys = cityDatabaseHelper.getCitysMostLike(item_str);
                    if(citys != null&&citys.size()>0){
                        break;  
                    }
                }          
            }
        } catch (Exception e) {
           
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases the client's connections whether or
            // not the request succeeded.
            hc.getConnectionManager().shutdown();
        }
        return citys;
    }
}
