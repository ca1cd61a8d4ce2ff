// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): locates the phone and
// reports to the registered listeners. It reports what Android's LocationManager gives (the GPS
// and network providers; a run or test sets the position through Robolectric's
// ShadowLocationManager), with the address from Android's Geocoder when the option asks for it.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions reach listeners only through onReceiveLocation, either from the update listener after
 * start or from the post in requestLocation, and they carry Android's own latitude and longitude
 * unconverted, whereas Baidu's SDK gives coordinates in its gcj02 or bd09 systems.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updatesListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts listening to the providers for new positions. */
    public void start() {
        started = true;
        for (String provider : providers()) {
            try {
                // Any scan span here asks for repeated updates, whereas in Baidu's SDK a span
                // under 1000 ms locates only once.
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                        updatesListener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                Log.d(TAG, "provider " + provider + " not available: " + e);
            }
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updatesListener);
    }

    /**
     * Asks for a position now: the newest one the providers know is reported at once; without one
     * the report follows the next position a provider gives. 0 when asked, 1 when not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        Location newest = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (RuntimeException e) {
                Log.d(TAG, "provider " + provider + " not available: " + e);
            }
        }
        if (newest != null) {
            final Location location = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        report(location);
                    }
                }
            });
        }
        return 0;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void report(Location location) {
        String province = null;
        String city = null;
        String district = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    province = address.getAdminArea();
                    city = address.getLocality();
                    district = address.getSubLocality();
                }
            } catch (Exception e) {
                Log.d(TAG, "no address for the position: " + e);
            }
        }
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(), province, city, district);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
