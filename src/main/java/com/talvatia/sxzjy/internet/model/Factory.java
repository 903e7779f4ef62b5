/*
 * Car subtype for a manufacturer entry, with one expanded flag that starts false until set.
 */
package com.talvatia.sxzjy.internet.model;

//厂家
public class Factory extends Car {


    private boolean _IsExpanded;

    public boolean is_IsExpanded() {
        return _IsExpanded;
    }

    public void set_IsExpanded(boolean is_isExpanded) {
        this._IsExpanded = is_isExpanded;
    }


}
