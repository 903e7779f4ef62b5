// Stand-in for the Tencent search SDK's Geo2AddressResultObject (not the SDK): a reverse-geocoding answer.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    /**
     * Keeps fewer fields than the SDK's result, which also lists nearby places (pois).
     */
    public static class ReverseAddressResult {
        public String address;
        public AddressComponent address_component;
        public FormattedAddresses formatted_addresses;
        public AdInfo ad_info;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String street;
        public String street_number;
    }

    public static class FormattedAddresses {
        public String recommend;
    }
}
