package com.talvatia.sxzjy.util.location;

import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationUtil {
  public static void requestSingleFreshLocation(TencentLocationListener listener) {
    TencentLocationRequest.create()
        .setInterval(30000L)
        .setRequestLevel(0);
    

  }
}
