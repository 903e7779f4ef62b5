/*
 * Asks the application's location manager for one fresh fix and passes the main looper, so the
 * listener runs on the main thread. The interval and level are fixed at 30000 and 0.
 */
package com.talvatia.sxzjy.util.location;

import android.os.Looper;

import com.talvatia.sxzjy.SxzApplication;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationUtil {
  public static void requestSingleFreshLocation(TencentLocationListener listener) {
    TencentLocationRequest request = TencentLocationRequest.create()
        .setInterval(30000L)
        .setRequestLevel(0);
    SxzApplication.context().getLocationManager().requestSingleFreshLocation(request, listener, Looper.getMainLooper());

  }
}
