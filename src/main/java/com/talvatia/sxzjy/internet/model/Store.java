/*
 * Holds one service-provider store as six strings: addriss, lat, lng, cityId, serviceProviderName
 * and distance. Unlike Point, the coordinates are text and have to be parsed before any numeric
 * use. Being Serializable lets a Store be passed in an Intent extra or a Bundle.
 */
package com.talvatia.sxzjy.internet.model;

import java.io.Serializable;

//服务商门店
public class Store implements Serializable {

    private String addriss;
    private String lat;
    private String lng;
    private String cityId;
    private String serviceProviderName;
    private String distance;

    public String getAddriss() {
        return addriss;
    }

    public void setAddriss(String addriss) {
        this.addriss = addriss;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getServiceProviderName() {
        return serviceProviderName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
