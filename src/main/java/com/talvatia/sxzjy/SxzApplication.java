/*
 * Application subclass that keeps a static handle to itself and owns the single location manager
 * that activities reach through getLocationManager.
 */
package com.talvatia.sxzjy;

import android.app.Application;
import android.content.Context;

import com.tencent.map.geolocation.TencentLocationManager;

public class SxzApplication extends Application {
    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    public static boolean IS_RELOGINING = false;
    private static SxzApplication _INSTANCE;

    private TencentLocationManager mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that context() returns this instance; the field is only set here, so
        // context() returns null until onCreate has run.
        _INSTANCE = this;

        mLocationManager = TencentLocationManager.getInstance(this);
        // Fixes from this manager come back in GCJ-02 coordinates.
        mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static synchronized SxzApplication context() {
        return _INSTANCE;
    }

    private boolean isMainProc() {
        String pkgName = getPackageName();
        return pkgName.equals("com.tencent.example.location");
    }

    public TencentLocationManager getLocationManager() {
        return mLocationManager;
    }

}
