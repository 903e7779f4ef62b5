/*
 * Drives the home screen of a vehicle-service ordering app. It shows a Tencent map that locates
 * the user, a row of service-type buttons, and six service panels, of which only one is visible at
 * a time. The start point comes either from a single location fix that the POILocationListener
 * reverse-geocodes or from an AddrActivity result. It is kept in startpoint, and
 * checkWillPlaceOrder copies it into the panel named by the selected button's tag. Panel listeners
 * open the address, store, login and price-rule screens, or open a PayDialog whose chosen channel
 * drives a server order call; the reply is then handed to WeChat Pay or Alipay.
 */
package com.talvatia.sxzjy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.comparent.PayDialog;
import com.talvatia.sxzjy.comparent.SerTypeBattery;
import com.talvatia.sxzjy.comparent.SerTypeNomal;
import com.talvatia.sxzjy.comparent.SerTypeRepair;
import com.talvatia.sxzjy.comparent.SerTypeTakeCar;
import com.talvatia.sxzjy.comparent.listener.OnBatteryListener;
import com.talvatia.sxzjy.comparent.listener.OnNomalListener;
import com.talvatia.sxzjy.comparent.listener.OnRepairListener;
import com.talvatia.sxzjy.comparent.listener.OnTakecarListener;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.internet.callback.BaseBeanCallBack;
import com.talvatia.sxzjy.internet.model.Battery;
import com.talvatia.sxzjy.internet.model.Store;
import com.talvatia.sxzjy.internet.model.SxzPrice;
import com.talvatia.sxzjy.internet.model.WxPay;
import com.talvatia.sxzjy.util.PayResult;
import com.talvatia.sxzjy.util.ToastUtil;
import com.talvatia.sxzjy.util.UserInformationUtil;
import com.talvatia.sxzjy.util.location.POILocationListener;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

import java.util.Map;

/**
 * Holds the order state that every panel listener and callback reads: startpoint, store and the
 * selected type button. All of it is touched on the main thread; only the Alipay call runs
 * elsewhere.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.colorOrange));
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // One instance serves the jump-start, tyre and unlock panels. The view argument tells
        // which panel fired, so its type and price come from that panel.
        OnNomalListener nomalListener = new OnNomalListener() {
            @Override
            public void onStartAddressClick(SerTypeNomal view) {
                Intent intent = new Intent(MainActivity.this, AddrActivity.class);
                // The result arrives in onActivityResult under START_POINT_TAG, which recentres
                // the map and replaces startpoint.
                startActivityForResult(intent, START_POINT_TAG);
            }

            @Override
            public void onGoPlaceOrderClick(SerTypeNomal view) {
                Point startPoint = view.getStartPoint();
                if (startPoint != null) {
                    // The guard checks the panel's start point, but the coordinates sent come from
                    // the activity's startpoint and are formatted longitude first; for example,
                    // lng 113.2 and lat 23.1 give "113.2,23.1".
                    String start = String.format("%s,%s", MainActivity.this.startpoint.getLng(), MainActivity.this.startpoint.getLat());
                    // No end point and no marking are sent for these single-address services.
                    goPlaceOrder(view.getPrice(), start, null, view.getType(), null);
                }
            }

            @Override
            public void onEditAddressClick(SerTypeNomal view) {
                // Clears start, end and store together, not just this panel's address.
                editAddress();
            }

            @Override
            public void onRulesClick(SerTypeNomal view) {
                Point startPoint = view.getStartPoint();
                if (startPoint == null) {
                    ToastUtil.showToast("获取城市信息失败");
                    return;
                }
                // Price rules are looked up by the start point's city name.
                priceRules(startPoint.getCity());
            }

        };
        serDadian = (SerTypeNomal) findViewById(R.id.main_ser_item_dadian);
        serDadian.setTitle("搭电/次");
        serDadian.setTipText("搭电分小车搭电和货车搭电");
        serDadian.setType("2");//2:搭电
        serDadian.setListener(nomalListener);

        serHuanBeitai = (SerTypeNomal) findViewById(R.id.main_ser_item_huanbeitai);
        serHuanBeitai.setTitle("换胎/次");
        serHuanBeitai.setTipText("车主需要提供完好的备胎");
        serHuanBeitai.setType("3");//3:换胎
        serHuanBeitai.setListener(nomalListener);

        serKaisuo = (SerTypeNomal) findViewById(R.id.main_ser_item_kaisuo);
        serKaisuo.setTipText("开锁分为电子锁和机械锁");
        serKaisuo.setType("5");//5:开锁
        serKaisuo.setListener(nomalListener);

        serRepair = (SerTypeRepair) findViewById(R.id.main_ser_item_repair);
        OnRepairListener repairListener = new OnRepairListener() {
            @Override
            public void onStoreSelecterClick(SerTypeRepair view) {
                Intent intent = new Intent(MainActivity.this, CheckStoreActivity.class);
                // The picked store comes back through CHECK_STORE_TAG and goes into setCheckStore.
                startActivityForResult(intent, CHECK_STORE_TAG);
            }

            @Override
            public void onEditStoreClick(SerTypeRepair view) {
                // Passing null clears both the activity's store and the panel's display.
                setCheckStore(null);
            }

            @Override
            public void goPlaceOrder(SerTypeRepair view) {
                Store store = view.getStore();
                // Both a store and a start point are required, yet the order carries only the
                // start coordinates, not the store's.
                if (store != null && MainActivity.this.startpoint != null) {
                    String start = String.format("%s,%s", MainActivity.this.startpoint.getLng(), MainActivity.this.startpoint.getLat());
                    MainActivity.this.goPlaceOrder(view.getPrice(), start, null, view.getType(), null);
                }
            }

            @Override
            public void onRulesClick(SerTypeRepair view) {
                Store store = view.getStore();
                if (store == null || store.getCityId() == null) {
                    ToastUtil.showToast("获取城市信息失败");
                } else {
                    // Unlike the other panels, rules here are keyed by the store's city id rather
                    // than by the start point's city.
                    priceRules(store.getCityId());
                }
            }
        };
        serRepair.setListener(repairListener);
        serTakeCar = (SerTypeTakeCar) findViewById(R.id.main_ser_item_takecar);
        OnTakecarListener takecarListener = new OnTakecarListener() {
            @Override
            public void onStartAddressClick(SerTypeTakeCar view) {
                Intent intent = new Intent(MainActivity.this, AddrActivity.class);
                startActivityForResult(intent, START_POINT_TAG);
            }

            @Override
            public void onGoPlaceOrderClick(SerTypeTakeCar view) {
                Point startPoint = view.getStartPoint();
                Point endPoint = view.getEndPoint();
                // Pickup needs both ends; if either is missing, the tap does nothing.
                if (startPoint == null || endPoint == null) return;
                String start = String.format("%s,%s", startPoint.getLng(), startPoint.getLat());
                String end = String.format("%s,%s", endPoint.getLng(), endPoint.getLat());

                // Only this panel sends an end coordinate.
                goPlaceOrder(view.getPrice(), start, end, view.getType(), null);
            }

            @Override
            public void onEditAddressClick(SerTypeTakeCar view) {
                editAddress();
            }

            @Override
            public void onRulesClick(SerTypeTakeCar view) {
                Point startPoint = view.getStartPoint();
                if (startPoint == null) {
                    ToastUtil.showToast("获取城市信息失败");
                    return;
                }
                priceRules(startPoint.getCity());
            }

            @Override
            public void onEndAddressClick(SerTypeTakeCar view) {
                Intent intent = new Intent(MainActivity.this, AddrActivity.class);
                // The ADDRESS_TYPE extra marks the pick as a destination. Its result returns under
                // END_POINT_TAG and updates only the take-car panel.
                intent.putExtra("ADDRESS_TYPE", "END_ADDRESS");
                startActivityForResult(intent, END_POINT_TAG);
            }
        };
        serTakeCar.setListener(takecarListener);
        serBattery = (SerTypeBattery) findViewById(R.id.main_ser_item_huanbattery);
        OnBatteryListener batteryListener = new OnBatteryListener() {
            @Override
            public void onStartAddressClick(SerTypeBattery view) {
                Intent intent = new Intent(MainActivity.this, AddrActivity.class);
                startActivityForResult(intent, START_POINT_TAG);
            }

            @Override
            public void onGoPlaceOrderClick(SerTypeBattery view) {
                Point startPoint = view.getStartPoint();
                Battery battery = view.getBattery();
                // Both a start point and a chosen battery are needed; the battery supplies the
                // price and the marking string.
                if (startPoint == null || battery == null) return;
                String start = String.format("%s,%s", MainActivity.this.startpoint.getLng(), MainActivity.this.startpoint.getLat());
                // The service type is passed in the fourth position.
                goPlaceOrderForBattery(battery.getPrice(), start, null, view.getType(), battery.getMarking());
            }

            @Override
            public void onEditAddressClick(SerTypeBattery view) {
                editAddress();
            }

            @Override
            public void onGoLoginClick(SerTypeBattery view) {
                // Started without a request code, as is the car-brand screen below. Returning from
                // it only reaches onResume, which refreshes the visible panel's start address.
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onGoBandCarClick(SerTypeBattery view) {
                Intent intent = new Intent(MainActivity.this, CarBrandActivity.class);
                startActivity(intent);
            }
        };
        serBattery.setListener(batteryListener);


        // initMap starts the first location request. initViews must run after all panel fields are
        // set, because its programmatic click reads them.
        initMap();
        initViews();
    }

    /**
     * The View parameter gives the signature Android requires for click handlers declared in
     * layout XML.
     */
    public void goUserCenter(View view) {
        Intent intent = new Intent(this, MineActivity.class);
        startActivity(intent);
    }

    //*********************************************************************地图相关*********************************************************************//
    private MapView mMapView = null;
    /**
     * Created once in initMap and reused by every startLocation call, so it must exist before the
     * first request.
     */
    private POILocationListener location_listener = null;

    /**
     * Configures the map, builds the location listener, then requests a single fix. The listener
     * has to be assigned first because startLocation passes the field.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.map);
        TencentMap tencentMap = mMapView.getMap();

        UiSettings uiSettings = tencentMap.getUiSettings();
        uiSettings.setLogoSize(0);
        uiSettings.setLogoScale(0.7f);
        uiSettings.setLogoPosition(0);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.anchor(0.5f, 0.5f);
        myLocationStyle.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher));
        myLocationStyle.myLocationType(0);
        tencentMap.setMyLocationStyle(myLocationStyle);

        // Zoom is held to the 12–17 range, so the fixed zoom of 16 in moveMapCamera stays inside
        // it.
        tencentMap.setMinZoomLevel(12);
        tencentMap.setMaxZoomLevel(17);

        tencentMap.setBuildingEnable(false);

        location_listener = new POILocationListener() {
            @Override
            public void onLatLngSuccess(LatLng latLng) {
                // Hides the spinner as soon as coordinates arrive, before the address lookup
                // finishes, and recentres the map on the fix.
                super.onLatLngSuccess(latLng);
                setLocationBtnIsWorking(false);
                moveMapCamera(latLng);
            }

            @Override
            public void onSuccess(Geo2AddressResultObject.ReverseAddressResult result) {
                // Stays null unless every required address field is present, so a partial
                // reverse-geocode clears the start point.
                Point point = null;
                if (result != null) {
                    String poi = null;
                    if (result.address_component != null) {
                        // Prefers the street number, falling back to the street name when the
                        // number is null or empty.
                        poi = result.address_component.street_number;
                        if (poi == null || poi.length() == 0) {
                            poi = result.address_component.street;
                        }
                    }
                    if (result.formatted_addresses != null && result.formatted_addresses.recommend != null) {
                        if (poi == null) {
                            poi = result.formatted_addresses.recommend;
                        } else {
                            // Prepends the recommended name unless the street text already
                            // contains it. For example, recommend "B" with street "A" gives "BA",
                            // while street "AB" stays "AB".
                            if (!poi.contains(result.formatted_addresses.recommend)) {
                                poi = result.formatted_addresses.recommend + poi;
                            }
                        }
                    }
                    // A point is built only with a non-null poi, a non-empty address, a non-empty
                    // city and a city latLng.
                    if (poi != null && result.address != null && result.address.length() > 0
                            && result.ad_info != null && result.ad_info.city != null && result.ad_info.city.length() > 0 && result.ad_info.latLng != null) {
                        point = new Point();
                        point.setAddress(result.address);
                        point.setCity(result.ad_info.city);
                        point.setPoi(poi);
                        // The coordinates are the fix that started the lookup.
                        point.setLat(mLatLng.latitude);
                        point.setLng(mLatLng.longitude);
                    }
                }

                // Also called with null, which empties the visible panel's start address.
                setCurrPoint(point);
            }

            @Override
            public void onFailure(String msg) {
                // Resets the location button before delegating, then writes the error tip into the
                // panels.
                setLocationBtnIsWorking(false);
                super.onFailure(msg);
                setStartPointError("获取位置信息失败");
            }
        };

        startLocation();
    }

    /**
     * Shows the message in place of the start address on the jump-start, tyre, unlock and take-car
     * panels.
     */
    private void setStartPointError(String msg) {
        serDadian.setStartAddressTip(msg);
        serHuanBeitai.setStartAddressTip(msg);
        serKaisuo.setStartAddressTip(msg);
        serTakeCar.setStartAddressTip(msg);
    }

    /**
     * Recentres the map and zooms to 16, then clears every overlay so a single car marker shows
     * the point.
     */
    private void moveMapCamera(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        mMapView.getMap().moveCamera(cameraUpdate);
        // Uses two separate camera moves: the first centres the map and the second zooms.
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16));
        mMapView.getMap().clearAllOverlays();

        // Anchor 0.5,0.5 centres the icon on the point, and flat keeps it lying on the map plane.
        MarkerOptions markerOptions = new MarkerOptions(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car))
                .flat(true).clockwise(false);
        mMapView.getMap().addMarker(markerOptions);
    }

    /**
     * Retry entry point with the click-handler signature; each call starts a new single request.
     */
    public void tryStartLocation(View view) {
        startLocation();
    }

    /**
     * Asks the application's location manager for one fresh fix delivered on the main looper. It
     * then shows the working indicator until a listener callback hides it.
     */
    private void startLocation() {
        TencentLocationRequest tencentLocationRequest = TencentLocationRequest.create();
        tencentLocationRequest.setInterval(10 * 1000);
        SxzApplication application = (SxzApplication) getApplication();
        application.getLocationManager().requestSingleFreshLocation(tencentLocationRequest, location_listener, Looper.getMainLooper());
        setLocationBtnIsWorking(true);
    }

    /**
     * Every change to the start point passes through here, so the visible panel is refreshed at
     * once.
     */
    private void setCurrPoint(Point point) {
        this.startpoint = point;
        checkWillPlaceOrder(null);
    }

    /**
     * Only the take-car panel has a destination, so the end point is stored there and not on the
     * activity.
     */
    private void setDestPoint(Point point) {
        this.serTakeCar.setEndAddress(point);
    }

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int START_POINT_TAG = 1;
    private final int END_POINT_TAG = 2;
    private final int CHECK_STORE_TAG = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves all state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case START_POINT_TAG:
                case END_POINT_TAG:
                    // Address screens return the Point inside a Bundle extra named point, under
                    // the same key. The instanceof check drops anything that is not a Point.
                    Bundle bundle = data.getBundleExtra("point");
                    if (bundle != null) {
                        Object po = bundle.get("point");
                        if (po != null && po instanceof Point) {
                            Point point = (Point) po;
                            if (requestCode == START_POINT_TAG) {
                                // The map is recentred on a picked start, but not on a picked
                                // destination.
                                LatLng latLng = new LatLng();
                                latLng.setLatitude(point.getLat());
                                latLng.setLongitude(point.getLng());
                                moveMapCamera(latLng);
                                setCurrPoint(point);
                            } else {
                                setDestPoint(point);
                            }
                        }
                    }
                    break;
                case CHECK_STORE_TAG:
                    // Store results use the same Bundle-in-extra layout under the key store.
                    Bundle bundleStore = data.getBundleExtra("store");
                    if (bundleStore != null) {
                        Object storeObj = bundleStore.get("store");
                        if (storeObj != null && storeObj instanceof Store) {
                            setCheckStore((Store) storeObj);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //在activity执行onStart时执行mMapView.onStart()，实现地图生命周期管理
        mMapView.onStart();
    }

    /**
     * Time of the last back press in milliseconds; -1 means no press yet.
     */
    long last = -1;

    @Override
    public void onBackPressed() {
        // Exits only on two presses less than 1000 ms apart. Presses at 5000 and 5600 ms finish
        // the activity; presses at 5000 and 6200 ms restart the window and show the toast again.
        long now = System.currentTimeMillis();
        if (last == -1) {
            last = now;
            Toast.makeText(this, "再次点击返回按键退出程序", Toast.LENGTH_SHORT).show();
        } else {//第二次点击
            if ((now - last) < 1000) {
                finish();
            } else {
                last = now;
                Toast.makeText(this, "再次点击返回按键退出程序", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();
        // Refreshes the visible panel after returning from any other screen, since startpoint may
        // have changed meanwhile.
        checkWillPlaceOrder(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //在activity执行onStop时执行mMapView.onStop()，实现地图生命周期管理
        mMapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Forwarded like the other lifecycle calls, since the map view needs each of them.
        mMapView.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    /**
     * Exactly one of the two location layouts is visible; the working one shows while a request is
     * pending.
     */
    private void setLocationBtnIsWorking(boolean isWorking) {
        findViewById(R.id.main_ly_location_nomal).setVisibility(isWorking ? View.GONE : View.VISIBLE);
        findViewById(R.id.main_ly_location_working).setVisibility(isWorking ? View.VISIBLE : View.GONE);
    }

    private SerTypeTakeCar serTakeCar = null;
    private SerTypeNomal serDadian = null;
    private SerTypeNomal serHuanBeitai = null;
    private SerTypeNomal serKaisuo = null;
    private SerTypeRepair serRepair = null;
    private SerTypeBattery serBattery = null;

    /**
     * The currently selected type button; its tag is the service type that checkWillPlaceOrder
     * uses.
     */
    private Button lastChoseBtn = null;

    /**
     * Attaches one click listener to every child of the type row and picks the first Button child
     * as the default. The final callOnClick runs the same listener, so the default button is
     * highlighted and its panel shown.
     */
    private void initViews() {
        ViewGroup typesGroup = (ViewGroup) findViewById(R.id.ly_place_types);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof Button) {
                    // Resets the previous button's colour before highlighting the new one, so only
                    // one button is orange.
                    if (lastChoseBtn != null) {
                        lastChoseBtn.setTextColor(getResources().getColor(R.color.colorDefaultTextColor));
                    }
                    lastChoseBtn = (Button) v;
                    lastChoseBtn.setTextColor(getResources().getColor(R.color.colorOrange));
                    onTypeChooseAction(lastChoseBtn);
                }
            }
        };
        for (int i = 0; i < typesGroup.getChildCount(); i++) {
            View view = typesGroup.getChildAt(i);
            view.setOnClickListener(onClickListener);
            if (lastChoseBtn == null) {
                if (view instanceof Button) {
                    lastChoseBtn = (Button) view;
                }
            }
        }
        if (lastChoseBtn != null) {
            lastChoseBtn.callOnClick();
        }
    }

    /**
     * Shows only the panel named by the button tag, from "1" for take-car to "6" for repair, and
     * hides the other five. The tag must be set, since type is dereferenced directly.
     */
    private void onTypeChooseAction(Button view) {
        Object ser = view.getTag();
        String type = ser != null ? ser.toString() : null;
        if (type.equals("1")) {
            serDadian.setVisibility(View.GONE);
            serHuanBeitai.setVisibility(View.GONE);
            serKaisuo.setVisibility(View.GONE);
            serRepair.setVisibility(View.GONE);
            serBattery.setVisibility(View.GONE);
            serTakeCar.setVisibility(View.VISIBLE);
        } else if (type.equals("2")) {//搭电
            serHuanBeitai.setVisibility(View.GONE);
            serKaisuo.setVisibility(View.GONE);
            serRepair.setVisibility(View.GONE);
            serTakeCar.setVisibility(View.GONE);
            serBattery.setVisibility(View.GONE);
            serDadian.setVisibility(View.VISIBLE);
        } else if (type.equals("3")) {//换胎
            serBattery.setVisibility(View.GONE);
            serDadian.setVisibility(View.GONE);
            serKaisuo.setVisibility(View.GONE);
            serRepair.setVisibility(View.GONE);
            serTakeCar.setVisibility(View.GONE);
            serHuanBeitai.setVisibility(View.VISIBLE);
        } else if (type.equals("4")) {//换电瓶
            serDadian.setVisibility(View.GONE);
            serHuanBeitai.setVisibility(View.GONE);
            serRepair.setVisibility(View.GONE);
            serTakeCar.setVisibility(View.GONE);
            serKaisuo.setVisibility(View.GONE);
            serBattery.setVisibility(View.VISIBLE);
        } else if (type.equals("5")) {//开锁
            serBattery.setVisibility(View.GONE);
            serDadian.setVisibility(View.GONE);
            serHuanBeitai.setVisibility(View.GONE);
            serRepair.setVisibility(View.GONE);
            serTakeCar.setVisibility(View.GONE);
            serKaisuo.setVisibility(View.VISIBLE);
        } else if (type.equals("6")) {//维修
            serBattery.setVisibility(View.GONE);
            serDadian.setVisibility(View.GONE);
            serHuanBeitai.setVisibility(View.GONE);
            serKaisuo.setVisibility(View.GONE);
            serTakeCar.setVisibility(View.GONE);
            serRepair.setVisibility(View.VISIBLE);
        }
        // Feeds startpoint into the panel that was just made visible.
        checkWillPlaceOrder(type);
    }


    //*********************************************************************维修点相关*********************************************************************//
    private Store store = null;

    private void setCheckStore(Store store) {
        this.store = store;
        this.serRepair.setStore(store);
        checkWillPlaceOrder(null);
    }

    //*********************************************************************下单相关*********************************************************************//
    private void checkWillPlaceOrder(String type) {
        if (type == null) {
            if (lastChoseBtn != null) {
                Object ser = lastChoseBtn.getTag();
                type = ser != null ? ser.toString() : null;
            }
        }
        if (type == null) return;
        if ("1".equals(type)) {
            serTakeCar.setStartAddress(startpoint);
        } else if (type.equals("2")) {
            serDadian.setStartAddress(startpoint);
        } else if (type.equals("3")) {
            serHuanBeitai.setStartAddress(startpoint);
        } else if (type.equals("4")) {
            serBattery.setStartAddress(startpoint);
        } else if (type.equals("5")) {
            serKaisuo.setStartAddress(this.startpoint);
        }
    }

    /**
     * Does nothing for a null city; otherwise opens PriceRulesActivity with the city under the key
     * city.
     */
    private void priceRules(String city) {
        if (city != null) {
            Intent intent = new Intent(this, PriceRulesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("city", city);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Each setter calls checkWillPlaceOrder, so the visible panel ends up with an empty start
     * address.
     */
    private void editAddress() {
        setCurrPoint(null);
        setDestPoint(null);
        setCheckStore(null);
    }

    /**
     * The current start point shared by all panels; location results, address picks and
     * editAddress replace it.
     */
    private Point startpoint = null;

    /**
     * price is only the price text shown in the pay dialog. Index 0 pays with WeChat, index 1 with
     * Alipay, and any other index does nothing.
     */
    public void goPlaceOrder(String price, String start, String end, String ser, String markings) {
        PayDialog.OnPayClickListener onClickListener = new PayDialog.OnPayClickListener() {
            @Override
            public void onPayClick(int index) {
                switch (index) {
                    case 0:
                        placeOrder(ser, start, end, "wx", markings);
                        break;
                    case 1:
                        placeOrder(ser, start, end, "ali", markings);
                        break;
                }
            }
        };
        PayDialog payDialog = new PayDialog(MainActivity.this);
        payDialog.setData(price).setListener(onClickListener);
        payDialog.show();
    }

    //执行下单操作
    private void placeOrder(String ser, String start, String end, String pay, String marking) {
        // The token is read when the order starts and sent with appAddOrder. The modal dialog
        // cannot be cancelled, so it has to be dismissed on every path.
        String token = UserInformationUtil.getToken();
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Loading...", "Please wait...", true, false);
        // A price request for the same service, start and end runs first, and the order is
        // submitted only after it succeeds. Its SxzPrice result is not passed on.
        ApiServiceFactory.getApi().getPrice(ser, start, end).enqueue(new ApiCallBack<SxzPrice>(SxzPrice.class) {
            @Override
            public void onSuccessResponse(SxzPrice bean) {
                super.onSuccessResponse(bean);
                // The reply str is treated as an Alipay order string when pay is ali, and as a
                // JSON WeChat pay payload otherwise.
                ApiServiceFactory.getApi().appAddOrder(token, ser, start, end, pay, marking)
                        .enqueue(new BaseBeanCallBack<String>(String.class) {
                            @Override
                            public void onSuccessResponse(String str) {
                                super.onSuccessResponse(str);
                                if ("ali".equals(pay)) {
                                    aliPay(str);
                                } else {
                                    WxPay wx = null;
                                    // A parse exception and a null result both end in the
                                    // format-error toast, and no payment starts.
                                    try {
                                        wx = JSON.parseObject(str, WxPay.class);
                                    } catch (Exception e) {
                                        ToastUtil.showToast("转换数据格式异常");
                                    }
                                    if (wx != null) {
                                        wxPay(wx);
                                    } else {
                                        ToastUtil.showToast("转换数据格式异常");
                                    }
                                }
                            }

                            @Override
                            public void onFinally() {
                                super.onFinally();
                                progressDialog.dismiss();
                            }
                        });
            }

            @Override
            public void onFailureResponse(String msg) {
                super.onFailureResponse(msg);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Follows the same pay-dialog flow as goPlaceOrder, but the last argument is the battery
     * marking and the order goes to placeOrderForBattery.
     */
    public void goPlaceOrderForBattery(String price, String start, String end, String ser, String battery) {
        PayDialog.OnPayClickListener onClickListener = new PayDialog.OnPayClickListener() {
            @Override
            public void onPayClick(int index) {
                switch (index) {
                    case 0:
                        placeOrderForBattery(ser, start, end, "wx", battery);
                        break;
                    case 1:
                        placeOrderForBattery(ser, start, end, "ali", battery);
                        break;
                }
            }
        };
        PayDialog payDialog = new PayDialog(MainActivity.this);
        payDialog.setData(price).setListener(onClickListener);
        payDialog.show();
    }

    //执行下单操作
    private void placeOrderForBattery(String ser, String start, String end, String pay, String battery) {
        String token = UserInformationUtil.getToken();

        final ProgressDialog progressDialog = ProgressDialog.show(this, "Loading...", "Please wait...", true, false);

        ApiServiceFactory.getApi().appAddOrder(token, ser, start, end, pay, battery)
                .enqueue(new BaseBeanCallBack<String>(String.class) {
                    @Override
                    public void onSuccessResponse(String str) {
                        super.onSuccessResponse(str);
                        if ("ali".equals(pay)) {
                            aliPay(str);
                        } else {
                            WxPay wx = null;
                            try {
                                wx = JSON.parseObject(str, WxPay.class);
                            } catch (Exception e) {
                                ToastUtil.showToast("转换数据格式异常");
                            }
                            if (wx != null) {
                                wxPay(wx);
                            } else {
                                ToastUtil.showToast("转换数据格式异常");
                            }
                        }
                    }

                    @Override
                    public void onFinally() {
                        super.onFinally();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Builds a WeChat PayReq entirely from server-supplied fields and hands it to the WeChat app
     * through sendReq. The payment outcome is not handled in this class.
     */
    private void wxPay(WxPay pay) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp(pay.getAppid());

        PayReq request = new PayReq(); //调起微信支付
        request.appId = pay.getAppid();
        request.partnerId = pay.getPartnerid();
        request.prepayId = pay.getPrepayid();
        request.packageValue = pay.get_package();
        request.nonceStr = pay.getNoncestr();
        request.timeStamp = pay.getTimestamp();
        request.sign = pay.getSign();
        api.sendReq(request);
    }


    /**
     * Message code for Alipay results posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        Intent intent = new Intent(MainActivity.this, PayResultActivity.class);
                        startActivity(intent);
                    } else {
                        // Any other status shows the memo text from the result.
                        ToastUtil.showToast(payResult.getMemo());

                    }
                    break;
                }
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result map
     * back through mHandler.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
