/*
 * Lets the user pick an address and returns it to the caller as a Point with RESULT_OK. On start
 * it asks for one location fix: the reverse-geocoded city fills the city label, and in end-address
 * mode the fix also loads nearby stores into a second list. Each edit of the search box runs a
 * keyword search limited to the city shown in the label, and the replies fill the POI list.
 * Picking a POI, or a store in end-address mode, builds the Point and finishes.
 * showStoreParentView switches which of the two lists is visible.
 */
package com.talvatia.sxzjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.adapter.PoiAdapter;
import com.talvatia.sxzjy.activity.adapter.StoreAdapter;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseListBeanCallBack;
import com.talvatia.sxzjy.internet.model.Store;
import com.talvatia.sxzjy.util.ToastUtil;
import com.talvatia.sxzjy.util.location.POILocationListener;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class AddrActivity extends BaseActivity {

    /**
     * Backing list for poiadapter; the searchPoi reply handler clears and refills it, then
     * notifies the adapter.
     */
    private List<SearchResultObject.SearchResultData> poiList = new ArrayList<>();
    /**
     * Backing list for storeAdapter, filled only by getQualityService, which appends the stores
     * returned for the first location fix.
     */
    private List<Store> storeList = new ArrayList<>();

    private ListView poiListView = null;

    private PoiAdapter poiadapter = null;

    /**
     * Wraps the store list; in end-address mode showStoreParentView toggles it against the POI
     * list, and otherwise it stays hidden.
     */
    private ConstraintLayout storeparent = null;

    private ListView storeListView = null;

    private StoreAdapter storeAdapter = null;

    /**
     * Its text sets the city for every keyword search; the location fix and the city picker both
     * write to it.
     */
    private TextView txtCity = null;
    // 编辑搜索关键字
    private EditText editText;
    // 是否在选择终点地址
    private boolean isCheckEndAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr);

        setTitle("选择地址");

        // End-address mode is on only when the caller passes ADDRESS_TYPE equal to END_ADDRESS; a
        // missing extra yields null, which equals treats as false.
        isCheckEndAddress = "END_ADDRESS".equals(getIntent().getStringExtra("ADDRESS_TYPE"));

        txtCity = findViewById(R.id.addr_txt_curr_city);

        poiadapter = new PoiAdapter(AddrActivity.this, poiList);
        poiListView = (ListView) findViewById(R.id.addr_list_pois);
        poiListView.setAdapter(poiadapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                // Ignores a position past the adapter's count before fetching the item.
                if(pParent.getCount() > pPosition) {
                    Object item = pParent.getItemAtPosition(pPosition);
                    // Any item that is not a search result, null included, is ignored.
                    if (item != null && item instanceof SearchResultObject.SearchResultData) {
                        SearchResultObject.SearchResultData poi = (SearchResultObject.SearchResultData) item;
                        String poiName = poi.title;
                        String address = poi.address;
                        String city = null;
                        if (poi.ad_info != null) {
                            city = poi.ad_info.city;
                        }
                        // Boxed so a POI without coordinates leaves them null, and the check below
                        // catches that.
                        Double lat = null;
                        Double lng = null;

                        if (poi.latLng != null){
                            lat = poi.latLng.latitude;
                            lng = poi.latLng.longitude;
                        }

                        // A POI is rejected when it lacks a non-empty address or city, a title, or
                        // coordinates; an empty title passes because only null is tested. Example:
                        // a result with an address but no ad_info has a null city, so the toast
                        // shows and the activity stays open.
                        if (address == null || address.length() <= 0
                                || city == null || city.length() <= 0
                                || poiName == null
                                || lat == null || lng == null) {
                            ToastUtil.showToast("此地址不可用");
                            return;
                        }

                        Point point = new Point();
                        point.setAddress(address);
                        point.setCity(city);
                        point.setPoi(poiName);
                        point.setLat(lat);
                        point.setLng(lng);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        // The Point sits in a Bundle that is itself stored under the same key, so
                        // the caller reads the Bundle extra point and then the serializable point
                        // inside it.
                        bundle.putSerializable("point", point);
                        intent.putExtra("point", bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

        });


        storeparent = (ConstraintLayout) findViewById(R.id.addr_ly_store_parent);

        storeAdapter = new StoreAdapter(AddrActivity.this, storeList);
        storeListView = (ListView) findViewById(R.id.addr_list_store);
        storeListView.setAdapter(storeAdapter);

        // Outside end-address mode the store list is hidden from the start and stays hidden,
        // because showStoreParentView returns early in that mode.
        if (!isCheckEndAddress) {
            storeparent.setVisibility(View.GONE);
        }

        storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                if(pParent.getCount() > pPosition) {
                    Object item = pParent.getItemAtPosition(pPosition);
                    // Stores can be picked only in end-address mode; otherwise the click does
                    // nothing.
                    if (item != null && item instanceof Store && isCheckEndAddress) {
                        Store store = (Store) item;

                        Point point = new Point();

                        // Only the address and the coordinates are copied; city and poi are not
                        // set for a store.
                        point.setAddress(store.getAddriss());
                        // If the store coordinates fail to parse, a toast is shown and nothing is
                        // returned.
                        try {
                            // Double.valueOf throws NumberFormatException on text such as an empty
                            // string and NullPointerException on null, and the catch below handles
                            // both.
                            point.setLat(Double.valueOf(store.getLat()));
                            point.setLng(Double.valueOf(store.getLng()));
                        } catch (Exception e) {
                            ToastUtil.showToast("地址转换错误!");
                            return;
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putSerializable("point", point);
                        intent.putExtra("point", bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

        });

        editText = (EditText) findViewById(R.id.addr_edit_curr_addr);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box brings the store list back; afterTextChanged skips the search
                // for empty text.
                if (s == null || s.length() == 0) {
                    showStoreParentView(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                String keyword = s.toString();
                // Each non-empty edit starts a new search, so several requests can be in flight at
                // once; onSuccess drops replies for older keywords.
                if (keyword.length() > 0) {
                    searchPoi(keyword, txtCity.getText().toString());
                }
            }
        });
        // Started last, after the views and adapters exist, because its callbacks write to txtCity
        // and storeAdapter.
        startLocation();
    }

    /**
    * @Description  显示哪一个listView控件，专门搜索当前门店的
    * @param
     * isShow true显示，false隐藏
     **/
    private void showStoreParentView(boolean isShow){

        // Outside end-address mode the POI list is always the one shown, whatever isShow says.
        if (!isCheckEndAddress) {
            storeparent.setVisibility(View.GONE);
            poiListView.setVisibility(View.VISIBLE);
            return;
        }

        if (isShow){
            storeparent.setVisibility(View.VISIBLE);
            poiListView.setVisibility(View.GONE);
        }else {
            storeparent.setVisibility(View.GONE);
            poiListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the fix's longitude, then its latitude, as strings; a null list in the reply leaves
     * storeList unchanged.
     */
    private void getQualityService(LatLng latLng) {
        ApiServiceFactory.getApi().getQualityService(String.valueOf(latLng.longitude),
                String.valueOf(latLng.latitude)).enqueue(new BaseListBeanCallBack<Store>(Store.class) {
            @Override
            public void onSuccessResponse(List<Store> data) {
                super.onSuccessResponse(data);
                if (null != data) {
                    storeList.addAll(data);
                    storeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    protected void searchPoi(String keyword, String city) {
        // A new search client is created for each keyword.
        TencentSearch tencentSearch = new TencentSearch(this);

        // autoExtend(false) keeps the search from reaching past the city named in txtCity.
        SearchParam.Region region = new SearchParam.Region(city).autoExtend(false);

        //根据城市限定查询
        SearchParam searchParam = new SearchParam(keyword, region);
        tencentSearch.search(searchParam, new HttpResponseListener<BaseObject>() {

            // 返回结果失败回调 code:错误码  msg:错误描述
            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                // Shows the error message as a long toast and leaves both lists as they were.
                Toast.makeText(AddrActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();

            }

            // 返回结果成功回调
            @Override
            public void onSuccess(int code, BaseObject result) {
                // A reply for an earlier keyword is dropped while the box holds another one.
                if (editText.getText() != null && editText.getText().length() > 0 && !keyword.equals(editText.getText().toString())) {
                    return;
                }
                // Cleared on every other response, so the latest reply replaces the earlier results.
                poiList.clear();
                SearchResultObject obj = null;
                List<SearchResultObject.SearchResultData> data = null;
                if (result != null) {
                    // The cast relies on a keyword search answering with a SearchResultObject.
                    obj = (SearchResultObject) result;
                }
                if (obj != null && obj.data != null ) {
                    data = obj.data;
                }

                // If the user cleared the box while this request was pending, its results are
                // thrown away so the list empties to match the box.
                if (editText.getText() == null || editText.getText().length() == 0) {
                    data = null;
                }
                // An empty reply brings back the store list and a non-empty one brings back the
                // POI list; the visibility checks skip toggles that would change nothing. Example:
                // in end-address mode with the store list showing, a reply with three POIs calls
                // showStoreParentView(false) and the POIs appear.
                if (data == null || data.size() == 0) {
                    if (poiListView.getVisibility() != View.GONE) {
                        showStoreParentView(true);
                    }
                } else {
                    if (poiListView.getVisibility() == View.GONE) {
                        showStoreParentView(false);
                    }
                }
                if (data != null) {
                    poiList.addAll(data);
                }
                // Called even when data is null so that the cleared list is redrawn empty.
                poiadapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * 单次定位
     */
    private void startLocation() {
        // 创建TencentLocationRequest实例用于配置定位参数
        TencentLocationRequest request = TencentLocationRequest.create();
        // 修改定位请求内容
        request.setInterval(10 * 1000);//10秒一次
        ((SxzApplication) getApplication()).getLocationManager().requestSingleFreshLocation(request, new POILocationListener() {
            // These callbacks run on the main looper passed below, so they can update views
            // directly.
            @Override
            public void onLatLngSuccess(LatLng latLng) {
                super.onLatLngSuccess(latLng);
                // Stores are fetched only in end-address mode, the only mode where their list can
                // be shown.
                if (isCheckEndAddress) {
                    getQualityService(latLng);
                }
            }

            @Override
            public void onSuccess(Geo2AddressResultObject.ReverseAddressResult obj) {
                // The label changes only when the reverse-geocode result carries a city; otherwise
                // it keeps its previous text.
                if (obj != null && obj.ad_info != null && obj.ad_info.city != null) {
                    String city = obj.ad_info.city;
                    if (city != null) {
                        txtCity.setText(city);
                    }
                }
            }
        }, Looper.getMainLooper());
    }

    /**
     * Opens the city picker with five fixed hot cities; picking one replaces the label's city,
     * which later searches then use.
     */
    public void showCityPicker(View view) {

        List<HotCity> hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("杭州", "浙江", "101210101"));

        CityPicker.from(AddrActivity.this) //activity或者fragment
                .enableAnimation(true) //启用动画效果
                .setHotCities(hotCities)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        if (data != null) {
                            String city = data.getName();
                            if ( city != null) {
                                txtCity.setText(city);
                            }
                        }
                    }

                    @Override
                    public void onLocate() {
                            //开始定位
                            TencentLocationRequest request = TencentLocationRequest.create();
                            // 修改定位请求内容
                            request.setInterval(10 * 1000);//10秒一次
                            ((SxzApplication) getApplication()).getLocationManager().requestSingleFreshLocation(request, new POILocationListener() {
                                @Override
                                public void onSuccess(Geo2AddressResultObject.ReverseAddressResult obj) {
                                    // The picker is told of a located city only when province,
                                    // city and adcode are all present; otherwise it is not
                                    // updated.
                                    if (obj != null && obj.ad_info != null && obj.ad_info.province != null && obj.ad_info.city != null
                                        && obj.ad_info.adcode != null){
                                        CityPicker.from(AddrActivity.this)
                                                .locateComplete(new LocatedCity(obj.ad_info.city,
                                                        obj.ad_info.province,
                                                        obj.ad_info.adcode),132);
                                    }
                                }
                            }, Looper.getMainLooper());

                    }

                    @Override
                    public void onCancel(){

                        }

                }).show();
    }

}
