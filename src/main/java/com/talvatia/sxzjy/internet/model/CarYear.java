/*
 * Car subtype for a year entry, carrying one expanded flag that starts false until set.
 */
package com.talvatia.sxzjy.internet.model;

//年份
public class CarYear extends Car {
    private boolean _IsExpanded;

    public boolean is_IsExpanded() {
        return _IsExpanded;
    }

    public void set_IsExpanded(boolean _IsExpanded) {
        this._IsExpanded = _IsExpanded;
    }
}
