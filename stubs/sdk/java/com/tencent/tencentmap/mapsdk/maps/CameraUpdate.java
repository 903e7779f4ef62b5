// Stand-in for the Tencent map SDK's CameraUpdate (not the SDK): a target and/or a zoom to apply.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    /** NaN when the update leaves the zoom as it is. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
