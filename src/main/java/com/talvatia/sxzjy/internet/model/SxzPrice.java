/*
 * Envelope result that also carries a price string next to the inherited status, code and data.
 */
package com.talvatia.sxzjy.internet.model;

import com.talvatia.sxzjy.internet.SxzBaseResult;

//价格
public class SxzPrice extends SxzBaseResult {

    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
