// Stand-in for the Tencent map SDK's UiSettings (not the SDK): keeps the logo settings.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    private int logoSize;
    private float logoScale = 1f;
    private int logoPosition;

    public void setLogoSize(int logoSize) {
        this.logoSize = logoSize;
    }

    public void setLogoScale(float logoScale) {
        this.logoScale = logoScale;
    }

    public void setLogoPosition(int logoPosition) {
        this.logoPosition = logoPosition;
    }

    public int getLogoSize() {
        return logoSize;
    }

    public float getLogoScale() {
        return logoScale;
    }

    public int getLogoPosition() {
        return logoPosition;
    }
}
