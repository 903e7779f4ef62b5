// Stand-in for the Tencent location SDK's TencentLocationManager (not the SDK): answers a single
// request once, on the given looper, with the device's last known position from Android's own
// LocationManager (gps, then network), or with an error code and reason when there is none.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    /** Error code sent when the device has no position. */
    private static final int ERROR_NO_LOCATION = 404;

    private static TencentLocationManager instance;

    private final Context context;
    private int coordinateType = COORDINATE_TYPE_GCJ02;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                Location last = lastKnownLocation();
                if (last == null) {
                    listener.onLocationChanged(null, ERROR_NO_LOCATION, "无法获取位置");
                } else {
                    listener.onLocationChanged(new TencentLocation(last.getLatitude(), last.getLongitude()), TencentLocation.ERROR_OK, "OK");
                }
            }
        });
        return 0;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            // no location permission granted
            return null;
        }
    }
}
