/*
 * Runs the main screen: a map centred on the device's location, an image banner loaded from the
 * server, and six service panels, of which the type buttons choose the one to show. A location
 * fix, or an address picked in another activity, becomes startpoint, and checkWillPlaceOrder
 * copies it into the panel for the selected type; the repair panel instead takes a store from a
 * store picker. Ordering goes through a payment-choice dialog, then server calls that create the
 * order, then WeChat Pay or Alipay; Alipay runs on a worker thread and reports back through
 * mHandler. The activity forwards its lifecycle callbacks to the MapView, and the panels must be
 * assigned in onCreate before initViews makes its first selection.
 */
package com.talvatia.sxzjy.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.activity.model.BannerModel;
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.comparent.PayDialog;
import com.talvatia.sxzjy.comparent.RoundAngleImageView;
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
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeMainActivity extends BaseActivity {

	/**
	 * The button of the currently selected service type; its tag is the type string that
	 * checkWillPlaceOrder falls back on when it is called with null.
	 */
	private Button lastChoseBtn = null;
	private MapView mMapView = null;


	private POILocationListener location_listener = null;
	/**
	 * Current start location, from a reverse-geocoded fix or the address picker; null until one
	 * arrives, or after editAddress clears it.
	 */
	private Point startpoint = null;
	/**
	 * Store picked for the repair service; setCheckStore copies it into serRepair.
	 */
	private Store store = null;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so the three
	 * values must stay distinct.
	 */
	private final int START_POINT_TAG = 1;
	private final int END_POINT_TAG = 2;
	private final int CHECK_STORE_TAG = 3;

	private SerTypeTakeCar serTakeCar = null;
	private SerTypeNomal serDadian = null;
	private SerTypeNomal serHuanBeitai = null;
	private SerTypeNomal serKaisuo = null;
	private SerTypeRepair serRepair = null;
	private SerTypeBattery serBattery = null;
	private Banner banner = null;
	/**
	 * Banner height in pixels, computed from the first bitmap that finishes loading and then kept;
	 * null means it has not been computed yet.
	 */
	private Integer bannerHeight = null;
	/**
	 * Banner entries from the server, shared by the image loader and the click listener so that a
	 * clicked position maps to the same entry that was drawn.
	 */
	private List<BannerModel> bannerarrays = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置沉浸式状态栏
		makeStatusBarTransparent();
		setContentView(R.layout.activity_theme_main);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();


		// The advertisement block is pushed down by the status-bar height because the status bar
		// was made transparent above, so content would otherwise draw under it.
		LinearLayout topLayout = findViewById(R.id.icon_advertisement);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//顶部留出状态栏的高度
		layoutParams.setMargins(0, getStateBarHeight(), 0, 0);
		topLayout.setLayoutParams(layoutParams);


		banner = findViewById(R.id.icon_advertisement1);
		banner.setDelayTime(5000);
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// Positions outside the loaded list are ignored, and only http or https URLs open
				// a browser, so an entry with no link or another scheme does nothing when tapped.
				if (bannerarrays!=null&& bannerarrays.size()>position){
					BannerModel model = bannerarrays.get(position);
					if (model.getUrl()!=null && (model.getUrl().startsWith("https://")||model.getUrl().startsWith("http://"))){
						Intent intent = new Intent();
						intent.setData(Uri.parse(model.getUrl()));
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent); //启动浏览器
					}
				}
			}
		});
		banner.setBannerStyle(0).setImageLoader(new ImageLoader() {
					@Override
					public ImageView createImageView(Context context) {
						// Each page is a rounded image view that fills the banner's width, with
						// adjustViewBounds so its height follows the image's aspect ratio.
						RoundAngleImageView imageView = new RoundAngleImageView(context);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(layoutParams);
						imageView.setAdjustViewBounds(true);
						return imageView;
					}

					@Override
					public void displayImage(Context context, Object path, final ImageView imageView) {
						// The loader receives each BannerModel itself because setImages is given
						// the model list, not URLs.
						if (path==null || !(path instanceof BannerModel))return;
						BannerModel model = (BannerModel)path;
						Glide.with(ThemeMainActivity.this)
								.asBitmap()
								.load(model.getBannerUrl())
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
										imageView.setImageBitmap(bitmap);

										// Only the first loaded bitmap sizes the banner, scaling
										// the image height by the ratio of banner width to image
										// width; e.g. a banner width of 1080 and a 720×300 image
										// give scale 1.5 and a height of 450.
										if (bannerHeight==null) {
											int imgWidth = bitmap.getWidth();
											int bannerWidth = banner.getWidth();
											double scale = Double.valueOf(bannerWidth) / Double.valueOf(imgWidth);
											bannerHeight = (int) (scale * bitmap.getHeight());
											ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
											layoutParams.height = bannerHeight;
											banner.setLayoutParams(layoutParams);
										}
									}
								});
					}
				});

		// Fetches banner data: the body is a JSON object whose banner field holds a JSON array of
		// BannerModel entries.
		ApiServiceFactory.getApi().getAppPhotos().enqueue(new BaseBeanCallBack<String>(String.class) {
			@Override
			public void onSuccessResponse(String str) {
				super.onSuccessResponse(str);
				if (str!=null && str.length()>0){
					JSONObject jsonObject = null;
					try {
						// On a parse error a toast is shown and jsonObject stays null, so no
						// entries are added below.
						jsonObject = JSON.parseObject(str);
					}catch (Exception e){
						ToastUtil.showToast("解析数据格式异常");
					}
					try {
						if (jsonObject != null) {
							String bannerStr = jsonObject.getString("banner");
							if (bannerStr != null && bannerStr.length() > 0) {
								List<BannerModel> arrays = JSON.parseArray(bannerStr,BannerModel.class);
								// Entries are appended rather than replaced, and the banner starts
								// only when at least one entry exists.
								if (arrays!=null && arrays.size()>0)
									bannerarrays.addAll(arrays);
							}
						}
						if (bannerarrays.size()>0)
							banner.setImages(bannerarrays).start();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailureResponse(String str) {
				super.onFailureResponse(str);
				// A failed request hides the banner so it leaves no empty space.
				banner.setVisibility(View.GONE);
			}
		});

		// Shared by the three simple panels (types 2, 3 and 5), which differ only in their text
		// and type string.
		OnNomalListener nomalListener = new OnNomalListener() {
			@Override
			public void onStartAddressClick(SerTypeNomal model) {
				// AddrActivity returns the chosen point through onActivityResult under
				// START_POINT_TAG.
				Intent intent = new Intent(ThemeMainActivity.this, AddrActivity.class);
				startActivityForResult(intent, START_POINT_TAG);
			}

			@Override
			public void onGoPlaceOrderClick(SerTypeNomal model) {
				// The gate checks the panel's start point, but the coordinates sent come from the
				// activity's startpoint field, formatted as "lng,lat"; these services send no end
				// point and no storage value.
				if (model.getStartPoint()!=null){
					String start = String.format("%s,%s",startpoint.getLng(),startpoint.getLat());
					goPlaceOrder(model.getPrice(),start,null,model.getType(),null);
				}
			}

			@Override
			public void onEditAddressClick(SerTypeNomal model) {
				editAddress();
			}

			@Override
			public void onRulesClick(SerTypeNomal model) {
				// Price rules for these panels are keyed by the start point's city name.
				Point point = model.getStartPoint();
				if (point!=null)
					priceRules(point.getCity());
				else
					ToastUtil.showToast("获取城市信息失败");
			}
		};
		serDadian = findViewById(R.id.main_ser_item_dadian);
		// The type strings set here correspond to the branches in onTypeChooseAction and
		// checkWillPlaceOrder, which route startpoint to a panel by type.
		serDadian.setTitle("搭电/次");
		serDadian.setTipText("搭电分小车搭电和货车搭电");
		serDadian.setType("2");
		serDadian.hideTitle();
		serDadian.setListener(nomalListener);
		serHuanBeitai = findViewById(R.id.main_ser_item_huanbeitai);
		serHuanBeitai.setTitle("换胎/次");
		serHuanBeitai.setTipText("车主需要提供完好的备胎");
		serHuanBeitai.setType("3");
		serHuanBeitai.setListener(nomalListener);
		serHuanBeitai.hideTitle();
		serKaisuo = findViewById(R.id.main_ser_item_kaisuo);
		serKaisuo.setTipText("开锁分为电子锁和机械锁");
		serKaisuo.setType("5");
		serKaisuo.setListener(nomalListener);
		serKaisuo.hideTitle();

		serRepair = findViewById(R.id.main_ser_item_repair);
		// The repair panel does not take startpoint as its address; it waits for a store from
		// CheckStoreActivity, which comes back under CHECK_STORE_TAG.
		OnRepairListener onRepairListener = new OnRepairListener() {

			@Override
			public void onStoreSelecterClick(SerTypeRepair model) {
				Intent intent = new Intent(ThemeMainActivity.this, CheckStoreActivity.class);
				startActivityForResult(intent, CHECK_STORE_TAG);
			}

			@Override
			public void onEditStoreClick(SerTypeRepair model) {
				// Clears only the store, leaving the start and end points as they are.
				setCheckStore(null);
			}

			@Override
			public void goPlaceOrder(SerTypeRepair model) {
				if (model.getStore()!=null && startpoint!=null){
					String start = String.format("%s,%s",startpoint.getLng(),startpoint.getLat());
					// The order is only placed once a store is chosen and a start point is known;
					// its start is the current startpoint, not the store.
					ThemeMainActivity.this.goPlaceOrder(model.getPrice(),start,null,model.getType(),null);
				}
			}

			@Override
			public void onRulesClick(SerTypeRepair model) {
				Store store = model.getStore();
				// Repair price rules use the store's city id instead of a city name.
				if (store!=null && store.getCityId()!=null){
					priceRules(store.getCityId());
				}else {
					ToastUtil.showToast("获取城市信息失败");
				}
			}
		};
		serRepair.setListener(onRepairListener);
		serRepair.hideTitle();


		OnBatteryListener batteryListener = new OnBatteryListener() {
			@Override
			public void onStartAddressClick(SerTypeBattery model) {
				Intent intent = new Intent(ThemeMainActivity.this, AddrActivity.class);
				startActivityForResult(intent, START_POINT_TAG);
			}

			@Override
			public void onGoPlaceOrderClick(SerTypeBattery model) {
				// Both a start point and a selected battery are needed; the battery's price goes
				// to the dialog and its marking is sent as the storage argument.
				Point point = model.getStartPoint();
				Battery battery = model.getBattery();
				if (point!=null && battery!=null){
					String start = String.format("%s,%s",startpoint.getLng(),startpoint.getLat());
					goPlaceOrderForBattery(battery.getPrice(),start,null,model.getType(),battery.getMarking());
				}
			}

			@Override
			public void onEditAddressClick(SerTypeBattery model) {
				editAddress();
			}

			// Login and brand selection are started without a result; when the user returns,
			// onResume refreshes the selected panel's start address.
			@Override
			public void onGoLoginClick(SerTypeBattery model) {
				Intent intent = new Intent(ThemeMainActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			@Override
			public void onGoBandCarClick(SerTypeBattery model) {
				Intent intent = new Intent(ThemeMainActivity.this, CarBrandActivity.class);
				startActivity(intent);
			}
		};
		serBattery = findViewById(R.id.main_ser_item_huanbattery);
		serBattery.setListener(batteryListener);
		serBattery.hideTitle();



		serTakeCar = findViewById(R.id.main_ser_item_takecar);
		OnTakecarListener takecarListener = new OnTakecarListener() {
			@Override
			public void onStartAddressClick(SerTypeTakeCar model) {
				Intent intent = new Intent(ThemeMainActivity.this, AddrActivity.class);
				startActivityForResult(intent, START_POINT_TAG);
			}

			@Override
			public void onGoPlaceOrderClick(SerTypeTakeCar model) {
				// This is the only service that sends an end point; both coordinates come from the
				// panel's own points as "lng,lat".
				Point point1 = model.getStartPoint();
				Point point2 = model.getEndPoint();
				if (point1!=null && point2!=null){
					String start = String.format("%s,%s",point1.getLng(),point1.getLat());
					String end = String.format("%s,%s",point2.getLng(),point2.getLat());
					goPlaceOrder(model.getPrice(),start,end,model.getType(),null);
				}
			}

			@Override
			public void onEditAddressClick(SerTypeTakeCar model) {
				editAddress();
			}

			@Override
			public void onRulesClick(SerTypeTakeCar model) {
				Point point = model.getStartPoint();
				if (point!=null)
					priceRules(point.getCity());
				else {
					ToastUtil.showToast("获取城市信息失败");
				}
			}

			@Override
			public void onEndAddressClick(SerTypeTakeCar model) {
				Intent intent = new Intent(ThemeMainActivity.this, AddrActivity.class);
				// The extra marks the picker as choosing a destination; the result comes back
				// under END_POINT_TAG and goes to setDestPoint.
				intent.putExtra("ADDRESS_TYPE","END_ADDRESS");
				startActivityForResult(intent, END_POINT_TAG);
			}
		};
		serTakeCar.setListener(takecarListener);
		serTakeCar.hideTitle();

		// The panels above must already be assigned here, because initViews clicks the first type
		// button, which calls onTypeChooseAction and checkWillPlaceOrder on them.
		initMap();
		initViews();
	}

	/**
	 * Public with a single View parameter, the signature Android requires for a handler named in a
	 * layout's android:onClick attribute.
	 */
	public void goUserCenter(View view) {
		Intent intent = new Intent(this,MineActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取状态栏的高度，取不到时返回26
	 */
	private int getStateBarHeight() {

		// Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
		// when no such resource exists.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		int statusBarHeight = 0;
		if(resourceId > 0) {
			statusBarHeight = getResources()
					.getDimensionPixelSize(resourceId);
		}
		if (statusBarHeight <= 0) {
			// The fallback is used as raw pixels, not converted through dip2px.
			statusBarHeight = 26;
		}

		return statusBarHeight;
	}

	/**
	 * 把dp 转化成px
	 */
	public int dip2px(float dpValue) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}



	private void initMap() {
		mMapView = findViewById(R.id.map);
		TencentMap map = mMapView.getMap();
		UiSettings mapUiSettings = map.getUiSettings();
		mapUiSettings.setLogoSize(0);
		mapUiSettings.setLogoScale(0.7f);
		mapUiSettings.setLogoPosition(0);


		MyLocationStyle locationStyle = new MyLocationStyle();
		locationStyle.anchor(0.5f,0.5f);
		//设置定位的图标
		locationStyle.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher));
		//设置定位模式
		locationStyle.myLocationType(0);
		map.setMyLocationStyle(locationStyle);
		// Zoom is limited to the range 12–17; moveMapCamera zooms to 16, which lies inside that
		// range.
		map.setMinZoomLevel(12);
		map.setMaxZoomLevel(17);
		map.setBuildingEnable(false);

		// One listener serves every location request: onLatLngSuccess moves the map once
		// coordinates arrive, and onSuccess turns the reverse-geocoded result into startpoint.
		location_listener = new POILocationListener(){
			@Override
			public void onLatLngSuccess(LatLng latLng) {
				super.onLatLngSuccess(latLng);
				// Hides the working indicator that startLocation showed.
				setLocationBtnIsWorking(false);
				moveMapCamera(latLng);
			}

			@Override
			public void onSuccess(Geo2AddressResultObject.ReverseAddressResult reverseAddressResult) {
				Point point = null;
				if (reverseAddressResult!=null){
					String address = null;
					if (reverseAddressResult.address_component != null) {
						// The short address prefers the street number and falls back to the
						// street; the recommended name is then put in front unless it is already
						// contained, e.g. address "8" and recommend "Plaza" give "Plaza8".
						address = reverseAddressResult.address_component.street_number;
						if (address == null || address.length() == 0)
							address = reverseAddressResult.address_component.street;
					}
					if (reverseAddressResult.formatted_addresses != null && reverseAddressResult.formatted_addresses.recommend != null){
						if (address==null)
							address = reverseAddressResult.formatted_addresses.recommend;
						else if (!address.contains(reverseAddressResult.formatted_addresses.recommend))
							address = reverseAddressResult.formatted_addresses.recommend+address;
					}

					if (address != null) {
						// A point is built only when the full address, the city and ad_info.latLng
						// are all present; otherwise point stays null and setCurrPoint clears the
						// start address.
						if (reverseAddressResult.address != null && reverseAddressResult.address.length() >0 && reverseAddressResult.ad_info!=null && reverseAddressResult.ad_info.city!=null && reverseAddressResult.ad_info.city.length()>0 && reverseAddressResult.ad_info.latLng!=null) {
							point = new Point();
							point.setAddress(reverseAddressResult.address);
							point.setCity(reverseAddressResult.ad_info.city);
							point.setPoi(address);
							// The coordinates come from the fix that started the lookup, not from
							// ad_info.latLng.
							point.setLat(mLatLng.latitude);
							point.setLng(mLatLng.longitude);
						}
					}
				}
				setCurrPoint(point);
			}

			@Override
			public void onFailure(String message) {
				// Clears the indicator and shows the error through setStartPointError.
				setLocationBtnIsWorking(false);
				super.onFailure(message);
				setStartPointError("获取位置信息失败");
			}
		};
		startLocation();
	}

	/**
	 * Writes the same tip into the dadian, huanbeitai, kaisuo and take-car panels; serBattery and
	 * serRepair are left unchanged.
	 */
	private void setStartPointError(String errStr){
		serDadian.setStartAddressTip(errStr);
		serHuanBeitai.setStartAddressTip(errStr);
		serKaisuo.setStartAddressTip(errStr);
		serTakeCar.setStartAddressTip(errStr);
	}

	/**
	 * Centres the map on latLng at zoom 16 and replaces every overlay with a single car marker, so
	 * repeated calls do not pile up markers.
	 */
	private void moveMapCamera(LatLng latLng){
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
		mMapView.getMap().moveCamera(cameraUpdate);
		mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16));
		mMapView.getMap().clearAllOverlays();
		MarkerOptions markerOptions = new MarkerOptions(latLng)
				.anchor(0.5f, 0.5f)
				//设置Marker图标
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_car))
				//设置Marker平贴地图效果
				.flat(true)
				//旋转方向为逆时针
				.clockwise(false);
		//往地图上添加Marker
		mMapView.getMap().addMarker(markerOptions);
	}

	/**
	 * Public View handler for a retry control; each call sends another single location request.
	 */
	public void tryStartLocation(View view) {

		startLocation();
	}

	private void startLocation(){
		TencentLocationRequest request = TencentLocationRequest.create();
		//请求频率,设置10s
		request.setInterval(10000);
		SxzApplication application = (SxzApplication) getApplication();
		// Callbacks are delivered on the main looper, so the listener may update views directly.
		application.getLocationManager().requestSingleFreshLocation(request, location_listener, Looper.getMainLooper());
		// The working indicator stays visible until onLatLngSuccess or onFailure calls
		// setLocationBtnIsWorking(false).
		setLocationBtnIsWorking(true);
	}

	/**
	 * Stores the start point and pushes it into the panel of the currently selected type; null
	 * clears it.
	 */
	private void setCurrPoint(Point point){
		startpoint = point;
		checkWillPlaceOrder(null);
	}

	/**
	 * The destination is kept only in the take-car panel, not in a field of this activity.
	 */
	private void setDestPoint(Point point){
		serTakeCar.setEndAddress(point);
	}

	/**
	 * Null clears the selection; besides updating serRepair, the refresh rewrites the selected
	 * panel's start address from startpoint.
	 */
	private void setCheckStore(Store store){
		this.store = store;
		serRepair.setStore(store);
		checkWillPlaceOrder(null);
	}

	/**
	 * The two indicator views are shown one at a time: one for idle and one for a location request
	 * in progress.
	 */
	private void setLocationBtnIsWorking(boolean isWorking){
		findViewById(R.id.main_ly_location_nomal).setVisibility(isWorking?View.GONE:View.VISIBLE);
		findViewById(R.id.main_ly_location_working).setVisibility(isWorking?View.VISIBLE:View.GONE);
	}


	@Override
	public void onBackPressed() {

		// Back must be pressed twice within 1000 ms to finish; e.g. presses at 5000 and 5600 ms
		// finish, while presses at 5000 and 6200 ms show the toast again and restart the window
		// from 6200.
		long cur = System.currentTimeMillis();
		if (last == -1) {
			Toast.makeText(ThemeMainActivity.this,"再次点击返回按键退出程序",Toast.LENGTH_SHORT).show();
			last = cur;
		} else if ((cur - last) < 1000) {
			finish();
		} else {
			last = cur;
			Toast.makeText(ThemeMainActivity.this,"再次点击返回按键退出程序",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Time in milliseconds of the previous back press, or -1 before any.
	 */
	long last = -1;

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle callback is passed on to the MapView, which the map SDK relies on to
		// start, pause and release its rendering.
		mMapView.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Refreshes the visible panel's start address, for example after returning from login or
		// brand selection.
		checkWillPlaceOrder(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMapView.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mMapView.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	private void initViews() {
		// Every child of the type group gets the listener, but only Button children react; the
		// first Button becomes the default selection.
		ViewGroup chosegroup = findViewById(R.id.ly_place_types);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof Button){
					if (lastChoseBtn!=null)
						lastChoseBtn.setTextColor(getResources().getColor(R.color.colorServeTypeNoCheck));
					lastChoseBtn = (Button)v;
					lastChoseBtn.setTextColor(getResources().getColor(R.color.colorServeTypeChecked));
					onTypeChooseAction(lastChoseBtn);
				}
			}
		};
		for (int i=0; i< chosegroup.getChildCount(); i++){
			View view = chosegroup.getChildAt(i);
			view.setOnClickListener(clickListener);
			if (lastChoseBtn==null && view instanceof Button)
				lastChoseBtn = (Button)view;
		}
		// The initial callOnClick runs the same path as a tap, so the first button's panel is
		// shown at start.
		if (lastChoseBtn!=null)
			lastChoseBtn.callOnClick();
	}

	/**
	 * 切换服务类型
	 */
	private void onTypeChooseAction(Button view){
		// Precondition: each type button carries a tag, since type is dereferenced below.
		Object tag = view.getTag();
		String type = null;
		if (tag!=null)
			type = tag.toString();

		// Tags map to panels: 1 take-car, 2 dadian, 3 huanbeitai, 4 battery, 5 kaisuo, 6 repair;
		// any other tag leaves visibility unchanged.
		if (type.equals("1")){
			serDadian.setVisibility(View.GONE);
			serHuanBeitai.setVisibility(View.GONE);
			serKaisuo.setVisibility(View.GONE);
			serRepair.setVisibility(View.GONE);
			serBattery.setVisibility(View.GONE);
			serTakeCar.setVisibility(View.VISIBLE);
		}else if (type.equals("2")){
			serHuanBeitai.setVisibility(View.GONE);
			serKaisuo.setVisibility(View.GONE);
			serRepair.setVisibility(View.GONE);
			serTakeCar.setVisibility(View.GONE);
			serBattery.setVisibility(View.GONE);
			serDadian.setVisibility(View.VISIBLE);
		}else if (type.equals("3")){
			serBattery.setVisibility(View.GONE);
			serDadian.setVisibility(View.GONE);
			serKaisuo.setVisibility(View.GONE);
			serRepair.setVisibility(View.GONE);
			serTakeCar.setVisibility(View.GONE);
			serHuanBeitai.setVisibility(View.VISIBLE);
		}else if (type.equals("4")){
			serDadian.setVisibility(View.GONE);
			serHuanBeitai.setVisibility(View.GONE);
			serRepair.setVisibility(View.GONE);
			serTakeCar.setVisibility(View.GONE);
			serKaisuo.setVisibility(View.GONE);
			serBattery.setVisibility(View.VISIBLE);
		}else if (type.equals("5")){
			serBattery.setVisibility(View.GONE);
			serDadian.setVisibility(View.GONE);
			serHuanBeitai.setVisibility(View.GONE);
			serRepair.setVisibility(View.GONE);
			serTakeCar.setVisibility(View.GONE);
			serKaisuo.setVisibility(View.VISIBLE);
		}else if (type.equals("6")){
			serBattery.setVisibility(View.GONE);
			serDadian.setVisibility(View.GONE);
			serHuanBeitai.setVisibility(View.GONE);
			serKaisuo.setVisibility(View.GONE);
			serTakeCar.setVisibility(View.GONE);
			serRepair.setVisibility(View.VISIBLE);
		}
		// Passes the type along so checkWillPlaceOrder does not have to read the tag of
		// lastChoseBtn again.
		checkWillPlaceOrder(type);
	}

	/**
	 * With a null type it reads the selected button's tag, and with no selection it does nothing;
	 * type 6 has no branch because the repair panel works from a store instead.
	 */
	private void checkWillPlaceOrder(String type){
		if (type==null&&lastChoseBtn!=null){
			Object objtag = lastChoseBtn.getTag();
			if (objtag!=null)
				type = objtag.toString();
		}
		if (type==null)return;

		if ("1".equals(type))
			serTakeCar.setStartAddress(startpoint);
		else if (type.equals("2"))
			serDadian.setStartAddress(startpoint);
		else if (type.equals("3"))
			serHuanBeitai.setStartAddress(startpoint);
		else if (type.equals("4"))
			serBattery.setStartAddress(startpoint);
		else if (type.equals("5"))
			serKaisuo.setStartAddress(startpoint);
	}

	/**
	 * A null city returns without any feedback; the city string is passed to PriceRulesActivity
	 * under the key city.
	 */
	private void priceRules(String city){
		if (city==null)return;
		Intent intent = new Intent(ThemeMainActivity.this, PriceRulesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("city",city);//city为String类型变量
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/**
	 * 编辑地址开始
	 */
	private void editAddress() {
		// Clears all three inputs; each setter updates its panel, and setCurrPoint and
		// setCheckStore also refresh the selected panel.
		setCurrPoint(null);
		setDestPoint(null);
		setCheckStore(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves everything unchanged.
		if (resultCode==RESULT_OK){
			switch (requestCode) {
				case START_POINT_TAG:
				case END_POINT_TAG:
					// Both address pickers return the Point inside a Bundle extra named point,
					// stored under the same key.
					Bundle bundle = data.getBundleExtra("point");
					if (bundle!=null) {
						Object object = bundle.get("point");
						if (object!=null && object instanceof Point) {
							Point point = (Point) object;
							// Only a start point moves the map and marker; a destination goes to
							// the take-car panel alone.
							if (requestCode == START_POINT_TAG) {
								LatLng latLng = new LatLng();
								latLng.setLatitude(point.getLat());
								latLng.setLongitude(point.getLng());
								moveMapCamera(latLng);
								setCurrPoint(point);
							} else
								setDestPoint(point);
						}
					}
					break;
				case CHECK_STORE_TAG:
					// The store picker uses the same nesting, with both the extra and the key
					// named store.
					bundle = data.getBundleExtra("store");
					if (bundle!=null){
						Object object = bundle.get("store");
						if (object != null && object instanceof Store){
							setCheckStore((Store)object);
						}
					}
					break;
			}
		}
	}



	/**
	 * 弹出支付方式选择框，选择后下单并调用第三方支付
	 */
	public void goPlaceOrder(String price, String start, String end, String servType, String storage){
		// Index 0 pays with WeChat and 1 with Alipay; any other index does nothing. The price is
		// only given to the dialog and is not sent with the order.
		PayDialog.OnPayClickListener payClickListener = new PayDialog.OnPayClickListener() {
			@Override
			public void onPayClick(int index) {
				switch (index) {
					case 0:
						placeOrder(servType, start , end , "wx" , storage);
						break;
					case 1:
						placeOrder(servType, start , end , "ali" , storage);
				}
			}
		};
		new PayDialog(this).setData(price).setListener(payClickListener).show();
	}

	private void placeOrder(final String servType, final String start, final String end, final String paytype, final String storage){
		final String token = UserInformationUtil.getToken();
		// The dialog is indeterminate and not cancellable, so the screen stays blocked until one
		// of the callbacks below dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(ThemeMainActivity.this, "Loading...", "Please wait...",true, false);
		// The order is created only after the price query for the same type and route succeeds; if
		// that query fails, the dialog is dismissed and no order is made.
		ApiServiceFactory.getApi().getPrice(servType,start,end).enqueue(new ApiCallBack<SxzPrice>(SxzPrice.class) {
			@Override
			public void onSuccessResponse(SxzPrice sxzPrice) {
				super.onSuccessResponse(sxzPrice);
				ApiServiceFactory.getApi().appAddOrder(token, servType ,start ,end ,paytype, storage).enqueue(new BaseBeanCallBack<String>(String.class) {
					@Override
					public void onSuccessResponse(String jsonStr) {
						super.onSuccessResponse(jsonStr);
						// For Alipay the response body is passed unchanged as the order string;
						// otherwise it must parse into WxPay.
						if ("ali".equals(paytype)){
							aliPay(jsonStr);
						}else {
							WxPay wxPay = null;
							try {
								wxPay = JSON.parseObject(jsonStr, WxPay.class);
							}catch (Exception e){
								ToastUtil.showToast("转换数据格式异常");
							}
							if (wxPay != null) {
								wxPay(wxPay);
							}else {
								ToastUtil.showToast("转换数据格式异常");
							}
						}
					}

					@Override
					public void onFinally() {
						// Dismisses the dialog after either outcome of the order request.
						super.onFinally();
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onFailureResponse(String msg) {
				super.onFailureResponse(msg);
				dialog.dismiss();
			}
		});

	}

	/**
	 * Same dialog flow as goPlaceOrder, but it leads to placeOrderForBattery.
	 */
	public void goPlaceOrderForBattery(String price, String start, String end, String servType, String storage){
		new PayDialog(this).setData(price).setListener(new PayDialog.OnPayClickListener() {
			@Override
			public void onPayClick(int index) {
				switch (index) {
					case 0:
						placeOrderForBattery(servType, start , end , "wx" , storage);
						break;
					case 1:
						placeOrderForBattery(servType, start , end , "ali" , storage);
				}
			}
		}).show();
	}

	/**
	 * Unlike placeOrder, no price query runs first; the order request is sent directly, with the
	 * battery marking as storage.
	 */
	private void placeOrderForBattery(final String servType, final String start, final String end, final String paytype, final String storage){
		final String token = UserInformationUtil.getToken();
		final ProgressDialog dialog = ProgressDialog.show(ThemeMainActivity.this, "Loading...", "Please wait...",true, false);
		ApiServiceFactory.getApi().appAddOrder(token, servType, start, end, paytype, storage).enqueue(new BaseBeanCallBack<String>(String.class) {
			@Override
			public void onSuccessResponse(String jsonStr) {
				super.onSuccessResponse(jsonStr);
				if ("ali".equals(paytype)){
					aliPay(jsonStr);
				}else {
					WxPay wxPay = null;
					try {
						wxPay = JSON.parseObject(jsonStr, WxPay.class);
					}catch (Exception e){
						ToastUtil.showToast("转换数据格式异常");
					}
					if (wxPay != null) {
						wxPay(wxPay);
					}else {
						ToastUtil.showToast("转换数据格式异常");
					}
				}
			}

			@Override
			public void onFinally() {
				super.onFinally();
				dialog.dismiss();
			}
		});
	}

	private void wxPay(WxPay wxPay){
		// The API is created with the app's configured id but registered with the app id from the
		// server response, and every PayReq field is copied from that response; sendReq hands the
		// request to the WeChat app.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(this,SxzApplication.WX_APPID);
		wxapi.registerApp(wxPay.getAppid());
		PayReq req = new PayReq();
		req.appId = wxPay.getAppid();
		req.partnerId = wxPay.getPartnerid();
		req.prepayId = wxPay.getPrepayid();
		req.packageValue = wxPay.get_package();
		req.nonceStr = wxPay.getNoncestr();
		req.timeStamp = wxPay.getTimestamp();
		req.sign = wxPay.getSign();
		wxapi.sendReq(req);
	}


	/**
	 * The what value that marks Alipay results for mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private void aliPay(String orderInfo){
		// 支付宝支付需在子线程中调用，结果通过mHandler返回主线程
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(ThemeMainActivity.this);
				// payV2 blocks until the user leaves the Alipay flow and returns the result as a
				// map; true asks the SDK to show its loading UI.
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

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity, the
	 * main thread; messages from the pay thread are therefore handled where views and
	 * startActivity may be used.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG:{
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为9000则代表支付成功
					if (resultStatus.equals("9000")) {
						// 支付成功
						startActivity(new Intent(ThemeMainActivity.this, PayResultActivity.class));
					} else {
						// Any other status shows the memo text from the result.
						ToastUtil.showToast(payResult.getMemo());
					}
					break;
				}
			}
		}
	};

}
