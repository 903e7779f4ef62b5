/*
 * Finds the device's location and lists nearby stores for the user to pick. onCreate wires the
 * store list and starts one location request. Its reverse-geocoded result supplies the city and
 * the coordinates passed to the store query, and that query's reply fills the list. A loading
 * panel replaces the list until the query finishes or a step fails. Tapping a store returns it to
 * the calling activity as the result and closes the screen.
 */
package com.talvatia.sxzjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.adapter.StoreAdapter;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseListBeanCallBack;
import com.talvatia.sxzjy.internet.model.Store;
import com.talvatia.sxzjy.util.location.POILocationListener;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测门店选择
 */

public class CheckStoreActivity extends BaseActivity {

    private List<Store> storeList = new ArrayList<>();
    private ListView storeListView = null;
    private StoreAdapter storeAdapter = null;
    private LinearLayout lyParentLoading = null;
    private ConstraintLayout lyParent = null;
    /**
     * City from the location result; it is set before the store request is sent and copied onto
     * each returned store as its city id.
     */
    private String city = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_store);

        setTitle("选择门店");

        lyParentLoading = (LinearLayout) findViewById(R.id.check_store_ly_store_loading);
        lyParent = (ConstraintLayout) findViewById(R.id.check_store_ly_store_parent);

        storeAdapter = new StoreAdapter(this, storeList);
        storeListView = (ListView) findViewById(R.id.checkstore_list_store);
        storeListView.setAdapter(storeAdapter);

        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getCount() > position) {
                    Object obj = parent.getItemAtPosition(position);
                    if (obj != null && obj instanceof Store) {
                        Store selected = (Store) obj;
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        // The store goes as a Serializable inside a Bundle, both keyed "store", so
                        // the caller must read the bundle extra first and then the store from it.
                        bundle.putSerializable("store", selected);
                        data.putExtra("store", bundle);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });

        startLocation();
    }

    /**
     * Queries stores near the point, passing longitude before latitude. Null entries in the reply
     * are skipped, and the loading panel is hidden in onFinally.
     */
    private void getQualityService(LatLng latLng) {
        ApiServiceFactory.getApi().getQualityService(String.valueOf(latLng.longitude), String.valueOf(latLng.latitude)).enqueue(new BaseListBeanCallBack<Store>(Store.class) {
            @Override
            public void onSuccessResponse(List<Store> data) {
                super.onSuccessResponse(data);
                if (data != null) {
                    for (Store s : data) {
                        if (s != null) {
                            s.setCityId(city);
                            storeList.add(s);
                        }
                    }
                    storeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                showLoading(false);
            }
        });
    }


    /**
     * Shows the loading panel, then asks for a single fresh fix; 5 * 1000 * 2 sets a 10000 ms
     * interval. The listener is given the main looper so its callbacks can update views directly.
     */
    private void startLocation() {
        showLoading(true);
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(5 * 1000 * 2);

        ((SxzApplication) getApplication()).getLocationManager().requestSingleFreshLocation(request, new POILocationListener() {
            @Override
            public void onSuccess(Geo2AddressResultObject.ReverseAddressResult result) {
                LatLng latLng = null;
                // The city comes from ad_info and the coordinates from the fix that started the
                // lookup; without ad_info no store request is made.
                if (result.ad_info != null) {
                    latLng = mLatLng;
                    city = result.ad_info.city;
                }
                if (latLng != null) {
                    getQualityService(latLng);
                } else {
                    showLoading(false);
                }
            }

            // A failed fix hides the loading panel and shows the still-empty list.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showLoading(false);
            }
        }, Looper.getMainLooper());
    }

    /**
     * Exactly one of the loading panel and the store list is visible at a time.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            lyParentLoading.setVisibility(View.VISIBLE);
            lyParent.setVisibility(View.GONE);
        } else {
            lyParentLoading.setVisibility(View.GONE);
            lyParent.setVisibility(View.VISIBLE);
        }
    }
}
