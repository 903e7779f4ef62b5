// Stand-in for the Tencent search SDK's SearchResultObject (not the SDK): a place search answer.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class SearchResultObject extends BaseObject {
    public List<SearchResultData> data;

    public static class SearchResultData {
        public String title;
        public String address;
        public AdInfo ad_info;
        public LatLng latLng;
    }
}
