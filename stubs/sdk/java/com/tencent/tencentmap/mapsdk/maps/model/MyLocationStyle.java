// Stand-in for the Tencent map SDK's MyLocationStyle (not the SDK): keeps the style settings.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MyLocationStyle {
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private BitmapDescriptor icon;
    private int myLocationType;

    /**
     * Stored only; the SDK uses the anchor to place the location icon.
     */
    public MyLocationStyle anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MyLocationStyle icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
