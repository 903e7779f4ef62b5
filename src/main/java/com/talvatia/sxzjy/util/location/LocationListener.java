/*
 * Base for Tencent location callbacks that ignores status updates, so subclasses implement only
 * onLocationChanged.
 */
package com.talvatia.sxzjy.util.location;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

public abstract class LocationListener implements TencentLocationListener {
  @Override
  public void onStatusUpdate(String name, int status, String desc) {

  }

  @Override
  public abstract void onLocationChanged(TencentLocation location, int error, String reason);
}
