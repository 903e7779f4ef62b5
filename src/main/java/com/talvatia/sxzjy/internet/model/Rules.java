/*
 * Holds one city's pricing as six strings: cityName, electricityPrice, unlocaking, changeTire,
 * startingPrice and increasePrice. Every amount is text, so comparing or adding prices needs
 * parsing first, and a field that was never set stays null. The getters and setters only copy
 * values; nothing is validated or computed.
 */
package com.talvatia.sxzjy.internet.model;

//计费规则
public class Rules {

    private String cityName;
    private String electricityPrice;
    private String unlocaking;
    private String changeTire;
    private String startingPrice;
    private String increasePrice;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getElectricityPrice() {
        return electricityPrice;
    }

    public void setElectricityPrice(String electricityPrice) {
        this.electricityPrice = electricityPrice;
    }

    public String getUnlocaking() {
        return unlocaking;
    }

    public void setUnlocaking(String unlocaking) {
        this.unlocaking = unlocaking;
    }

    public String getChangeTire() {
        return changeTire;
    }

    public void setChangeTire(String changeTire) {
        this.changeTire = changeTire;
    }

    public String getStartingPrice() {
        return startingPrice;
    }

    public void setStartingPrice(String startingPrice) {
        this.startingPrice = startingPrice;
    }

    public String getIncreasePrice() {
        return increasePrice;
    }

    public void setIncreasePrice(String increasePrice) {
        this.increasePrice = increasePrice;
    }
}
