/*
 * Holds one battery entry as three strings: price, marking and information. price is text, so any
 * arithmetic on it needs parsing first.
 */
package com.talvatia.sxzjy.internet.model;

//电瓶
public class Battery {

    private String price;
    private String marking;
    private String information;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMarking() {
        return marking;
    }

    public void setMarking(String marking) {
        this.marking = marking;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
