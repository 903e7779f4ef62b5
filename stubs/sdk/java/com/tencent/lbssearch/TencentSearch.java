// Stand-in for the Tencent search SDK's TencentSearch (not the SDK; the search server is not
// reachable here): answers from the places file it ships, places.json on the class path. Reverse
// geocoding gives the nearest place within RADIUS_KM and answers a position farther from every
// place as not found (status not ok); a search gives the places of the region's city whose name or
// address holds the keyword. Answers come later on the main looper, like network answers.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.AdInfo;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TencentSearch {
    /**
     * The place list is read from the class path once and then kept for every later call, while
     * the SDK asks its search server on each call.
     */
    private static final double RADIUS_KM = 50;
    private static JSONArray places;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, final HttpResponseListener<? super Geo2AddressResultObject> listener) {
        if (param == null || param.getLocation() == null) {
            fail(listener, "缺少坐标");
            return;
        }
        final LatLng at = param.getLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject nearest = null;
                double best = RADIUS_KM;
                for (int i = 0; i < places().size(); i++) {
                    JSONObject p = places().getJSONObject(i);
                    // Distance is a flat estimate of 111.32 km per degree, with longitude shrunk
                    // by the cosine of the latitude, so 0.1 degree north is about 11.1 km; the
                    // SDK's server resolves the address itself.
                    double dLat = (p.getDoubleValue("lat") - at.latitude) * 111.32;
                    double dLng = (p.getDoubleValue("lng") - at.longitude) * 111.32 * Math.cos(Math.toRadians(at.latitude));
                    double km = Math.sqrt(dLat * dLat + dLng * dLng);
                    if (km <= best) {
                        best = km;
                        nearest = p;
                    }
                }
                Geo2AddressResultObject object = new Geo2AddressResultObject();
                if (nearest == null) {
                    object.status = 347;
                    object.message = "查询无结果";
                    listener.onSuccess(200, object);
                    return;
                }
                object.message = "query ok";
                Geo2AddressResultObject.ReverseAddressResult result = new Geo2AddressResultObject.ReverseAddressResult();
                result.address = nearest.getString("address");
                result.address_component = new Geo2AddressResultObject.AddressComponent();
                result.address_component.province = nearest.getString("province");
                result.address_component.city = nearest.getString("city");
                result.address_component.street = nearest.getString("street");
                result.address_component.street_number = nearest.getString("street_number");
                result.formatted_addresses = new Geo2AddressResultObject.FormattedAddresses();
                result.formatted_addresses.recommend = nearest.getString("name");
                result.ad_info = adInfo(nearest);
                object.result = result;
                listener.onSuccess(200, object);
            }
        });
    }

    public void search(SearchParam param, final HttpResponseListener<? super SearchResultObject> listener) {
        if (param == null || param.getKeyword() == null || param.getKeyword().trim().length() == 0) {
            fail(listener, "缺少关键词");
            return;
        }
        final String keyword = param.getKeyword().trim();
        // The region's autoExtend setting is never read here, so a city with no match gives an
        // empty list, whereas the SDK can widen such a search beyond the city.
        final String city = param.getRegion() == null ? null : param.getRegion().getCity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SearchResultObject object = new SearchResultObject();
                object.message = "query ok";
                object.data = new ArrayList<>();
                for (int i = 0; i < places().size(); i++) {
                    JSONObject p = places().getJSONObject(i);
                    String placeCity = p.getString("city");
                    boolean inCity = city == null || city.length() == 0
                            || placeCity.startsWith(city) || city.startsWith(placeCity);
                    if (inCity && (p.getString("name").contains(keyword) || p.getString("address").contains(keyword))) {
                        SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
                        data.title = p.getString("name");
                        data.address = p.getString("address");
                        data.ad_info = adInfo(p);
                        data.latLng = data.ad_info.latLng;
                        object.data.add(data);
                    }
                }
                listener.onSuccess(200, object);
            }
        });
    }

    private void fail(final HttpResponseListener<?> listener, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(400, message, null);
            }
        });
    }

    private static AdInfo adInfo(JSONObject place) {
        AdInfo info = new AdInfo();
        info.province = place.getString("province");
        info.city = place.getString("city");
        info.adcode = place.getString("adcode");
        info.latLng = new LatLng(place.getDoubleValue("lat"), place.getDoubleValue("lng"));
        return info;
    }

    private static synchronized JSONArray places() {
        if (places == null) {
            InputStream in = TencentSearch.class.getClassLoader().getResourceAsStream("places.json");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                places = JSON.parseArray(new String(out.toByteArray(), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException("places.json unreadable", e);
            }
        }
        return places;
    }
}
