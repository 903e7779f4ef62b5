/*
 * Holds one vehicle as six strings: factory, type, year, marketName, and the brandId and brandName
 * of its brand. The brand is copied in as an id and a name rather than as a reference, so setting
 * one does not change the other. year is text, not a number.
 */
package com.talvatia.sxzjy.internet.model;

//车辆
public class Car {

    private String factory;
    private String type;
    private String year;
    private String marketName;
    private String brandId;
    private String brandName;

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
