// Stand-in for the city picker's LocatedCity model (2.0 API): the city the device is in.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {

    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
