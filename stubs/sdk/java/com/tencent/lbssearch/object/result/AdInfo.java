// Stand-in for the Tencent search SDK's administrative-area info (not the SDK).
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class AdInfo {
    public String province;
    public String city;
    public String adcode;
    public LatLng latLng;
}
