/*
 * Holds one location: address, city and poi strings plus lat and lng doubles. Because it is
 * Serializable, it can travel in an Intent extra or a Bundle. Unset strings stay null, and a point
 * that was never given coordinates reads as 0.0, 0.0.
 */
package com.talvatia.sxzjy.activity.model;

import java.io.Serializable;

//地址点: 详细地址、城市、显示名称和坐标
public class Point implements Serializable {

    private String address;
    private String city;
    private String poi;
    private double lat;
    private double lng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
