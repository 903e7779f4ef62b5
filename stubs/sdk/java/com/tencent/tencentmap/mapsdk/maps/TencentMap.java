// Stand-in for the Tencent map SDK's TencentMap (not the SDK): draws nothing, keeps what it is told
// (camera target, zoom and its limits, markers, location style) so it can be read back.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoomLevel = 10;
    private float minZoomLevel = 3;
    private float maxZoomLevel = 20;
    private MyLocationStyle myLocationStyle;
    private boolean buildingEnable = true;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMinZoomLevel(int level) {
        minZoomLevel = level;
        zoomLevel = Math.max(zoomLevel, minZoomLevel);
    }

    public void setMaxZoomLevel(int level) {
        maxZoomLevel = level;
        zoomLevel = Math.min(zoomLevel, maxZoomLevel);
    }

    public void setBuildingEnable(boolean enable) {
        buildingEnable = enable;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, update.zoom));
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clearAllOverlays() {
        markers.clear();
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public boolean isBuildingEnable() {
        return buildingEnable;
    }
}
