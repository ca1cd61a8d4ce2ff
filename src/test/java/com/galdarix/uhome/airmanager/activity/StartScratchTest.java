package com.galdarix.uhome.airmanager.activity;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.baidu.location.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScratchTest {
    @Test
    public void scratch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        LocationClient client = new LocationClient(c);
        final BDLocation[] got = new BDLocation[1];
        client.registerLocationListener(new BDLocationListener() {
            public void onReceiveLocation(BDLocation l) { got[0] = l; System.out.println("GOT " + l.getLatitude() + "," + l.getLongitude() + " city=" + l.getCity()); }
            public void onReceivePoi(BDLocation l) {}
        });
        LocationClientOption o = new LocationClientOption(); o.setOpenGps(true); o.setScanSpan(5000); o.setIsNeedAddress(true);
        client.setLocOption(o);
        client.start();
        System.out.println("req=" + client.requestLocation());
        Location loc = new Location(LocationManager.GPS_PROVIDER); loc.setLatitude(31.2); loc.setLongitude(121.4); loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("after simulate: " + (got[0] != null));
        got[0] = null;
        client.stop(); client.start();
        System.out.println("req2=" + client.requestLocation());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("after request: " + (got[0] != null));
    }
}
