/*
 * Lets the user pick a car model and bind it to their account. Brands are fetched once, sorted by
 * first letter and shown in a list that a letter side bar can jump through. Tapping a brand opens
 * a right-hand drawer and loads that brand's factories into the options list. That list drills
 * down from factory to type to year to market name, and each level copies the parent's brand,
 * factory, type and year onto its children. Tapping a market name sends those copied fields in the
 * bind request and closes the screen on success.
 */
package com.talvatia.sxzjy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.adapter.CarOptAdapter;
import com.talvatia.sxzjy.activity.adapter.CarbrandAdapter;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.comparent.SideBar;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.SxzBaseResult;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.internet.callback.BaseListBeanCallBack;
import com.talvatia.sxzjy.internet.callback.NomalCallBack;
import com.talvatia.sxzjy.internet.model.Brand;
import com.talvatia.sxzjy.internet.model.Car;
import com.talvatia.sxzjy.internet.model.CarMarketName;
import com.talvatia.sxzjy.internet.model.CarType;
import com.talvatia.sxzjy.internet.model.CarYear;
import com.talvatia.sxzjy.internet.model.Factory;
import com.talvatia.sxzjy.util.ToastUtil;
import com.talvatia.sxzjy.util.UserInformationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择车辆品牌
 */

public class CarBrandActivity extends BaseActivity {

    private SideBar sideBar = null;
    private DrawerLayout mDrawerLayout = null;
    private ListView brandList = null;
    private TextView indexViewer = null;

    /**
     * Backing list handed to the brand adapter; it is only changed in place (addAll, then sort),
     * each time followed by notifyDataSetChanged.
     */
    private List<Brand> dataList = new ArrayList<>();
    private CarbrandAdapter brandAdapter = null;


    private ListView list_factorys = null;
    private CarOptAdapter<Car> carOptAdapter = null;
    /**
     * Rows of the options list, mixing Factory, CarType, CarYear and CarMarketName entries;
     * getFactorys and the options click handler change it and then notify carOptAdapter.
     */
    private List<Car> optList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        setTitle("绑定车辆");

        // initView must run before initData and initEvent, because the brand reply and the side
        // bar listener use the brandAdapter, brandList and sideBar it creates. carOptAdapter from
        // initFactorys is needed by getFactorys, which only runs from a brand tap after onCreate
        // has finished.
        initDrawer();
        initView();
        initData();
        initEvent();

        initFactorys();
    }

    private void initDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so the user cannot swipe it open; the code opens it when a brand is
        // tapped, and back or code closes it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    /**
     * Back first closes an open options drawer; only a press with the drawer closed leaves the
     * screen.
     */
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }
        super.onBackPressed();
    }

    private void initView() {
        brandList = findViewById(R.id.find_main_lv_names);
        brandAdapter = new CarbrandAdapter(this, dataList);
        brandList.setAdapter(brandAdapter);

        sideBar = (SideBar) findViewById(R.id.find_main_ly_indexes);
        indexViewer = (TextView) findViewById(R.id.find_main_tv_indexviewer);
        sideBar.setIndexViewer(indexViewer);

        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position past the adapter's end; only Brand items open the drawer.
                if (parent.getCount() > position) {
                    Object object = parent.getItemAtPosition(position);
                    if (object != null && object instanceof Brand) {
                        Brand brand = (Brand) object;
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                        getFactorys(brand.getId(), brand.getName());
                    }
                }
            }
        });
    }

    /**
     * Loads one brand's factories into optList, replacing whatever level of options was shown
     * before.
     */
    private void getFactorys(final String brandid, final String brandname) {
        // Clearing and notifying at once empties the drawer while the request is in flight, so the
        // previous brand's options cannot be seen or tapped meanwhile.
        optList.clear();
        carOptAdapter.notifyDataSetChanged();
        ApiServiceFactory.getApi().getFactory(brandid).enqueue(new BaseListBeanCallBack<Factory>(Factory.class) {

            @Override
            public void onSuccessResponse(List<Factory> data) {
                super.onSuccessResponse(data);
                // Cleared again because the list may have changed since the request was sent, for
                // example by another brand's reply; only this reply's factories remain.
                optList.clear();
                if (data != null) {
                    for (Factory f : data) {
                        // The brand id and name are stamped on each factory so every deeper level
                        // can copy them down to the market name that addBrand sends.
                        f.setBrandId(brandid);
                        f.setBrandName(brandname);
                        optList.add(f);
                    }
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                carOptAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches all brands once; a null or empty reply leaves the list empty and triggers no
     * refresh.
     */
    private void initData() {
        ApiServiceFactory.getApi().getBrand().enqueue(new NomalCallBack<List<Brand>>() {
            @Override
            public void onSuccessResponse(List<Brand> data) {
                super.onSuccessResponse(data);
                if (data != null && data.size() > 0) {
                    dataList.addAll(data);
                    refreshDatas();
                }
            }
        });
    }

    private void refreshDatas() {
        // Ordering by first letter keeps each letter's brands contiguous and ascending, which the
        // side bar jump in initEvent depends on. Collections.sort is stable, so brands sharing a
        // letter keep their server order.
        Collections.sort(dataList, new Comparator<Brand>() {
            @Override
            public int compare(Brand o1, Brand o2) {
                return o1.getFirstLetter().compareTo(o2.getFirstLetter());
            }
        });

        brandAdapter.notifyDataSetChanged();
    }

    private void initEvent() {
        sideBar.setOnIndexChoiceChangedListener(new SideBar.OnIndexChoiceChangedListener() {
            @Override
            public void onIndexChoiceChanged(String index) {
                // Jumps to the first brand of the chosen letter or, if that letter has no brands,
                // to the first brand of the nearest earlier letter. Example: A at rows 0 to 2, B
                // at 3 to 4, D from 5, choosing C: row 3 starts a new group below C, so last = 3;
                // row 5 is D, above C, so row 3 is selected. The index must be non-empty; with
                // fewer than two brands, or when every letter is below the choice, nothing is
                // selected.
                char c = index.charAt(0);
                int last = 0;
                for (int i = 1; i < dataList.size(); i++) {
                    char letter = dataList.get(i).getFirstLetterChar();
                    if (letter < c) {
                        if (dataList.get(i - 1).getFirstLetterChar() != letter) {
                            last = i;
                        }
                    } else if (letter == c) {
                        // the loop starts at row 1: a group that starts at row 0 is selected there
                        brandList.setSelection(dataList.get(i - 1).getFirstLetterChar() == c ? i - 1 : i);
                        // A '#' choice overrides the computed row and scrolls to the top.
                        if (letter == '#') {
                            brandList.setSelection(0);
                        }
                        break;
                    } else {
                        brandList.setSelection(last);
                        break;
                    }
                }
            }
        });
    }


    /**
     * Builds the options list. Factories and years use the main drawable and types and market
     * names the child one, so the nested levels alternate visually.
     */
    private void initFactorys() {
        list_factorys = (ListView) findViewById(R.id.car_brand_list_factorys);
        carOptAdapter = new CarOptAdapter<Car>(this, optList) {
            @Override
            public void setDataView(Car object, TextView view) {
                if (object instanceof Factory) {
                    // A missing name is shown as an empty row rather than passed on as null.
                    view.setText(object.getFactory() != null ? object.getFactory() : "");
                    view.setBackground(CarBrandActivity.this.getResources().getDrawable(R.drawable.car_opt_radius_shadow_main));
                } else if (object instanceof CarType) {
                    view.setText(object.getType() != null ? object.getType() : "");
                    view.setBackground(CarBrandActivity.this.getResources().getDrawable(R.drawable.car_opt_radius_shadow_child));
                } else if (object instanceof CarYear) {
                    view.setText(object.getYear() != null ? object.getYear() : "");
                    view.setBackground(CarBrandActivity.this.getResources().getDrawable(R.drawable.car_opt_radius_shadow_main));
                } else if (object instanceof CarMarketName) {
                    view.setText(object.getMarketName() != null ? object.getMarketName() : "");
                    view.setBackground(CarBrandActivity.this.getResources().getDrawable(R.drawable.car_opt_radius_shadow_child));
                }
            }
        };
        list_factorys.setAdapter(carOptAdapter);
        list_factorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (parent.getCount() > position) {
                    Object o = parent.getItemAtPosition(position);
                    // A factory expands in place, with its types inserted right after it. Example:
                    // at 2 with three types, they go to 3, 4 and 5. Its row is looked up again when
                    // the reply comes, since other replies may have moved it or replaced the list
                    // meanwhile. The expanded flag is set before the request so repeat taps send
                    // nothing, and is reset on failure to allow a retry.
                    if (o instanceof Factory) {
                        final Factory model = (Factory) o;
                        if (!model.is_IsExpanded()) {
                            model.set_IsExpanded(true);
                            ApiServiceFactory.getApi().getType(model.getFactory()).enqueue(new BaseListBeanCallBack<CarType>(CarType.class) {
                                @Override
                                public void onSuccessResponse(List<CarType> data) {
                                    super.onSuccessResponse(data);
                                    int at = optList.indexOf(model);
                                    if (data != null && at >= 0) {
                                        for (int i = 0; i < data.size(); i++) {
                                            CarType newmodel = data.get(i);
                                            newmodel.setFactory(model.getFactory());
                                            newmodel.setBrandId(model.getBrandId());
                                            newmodel.setBrandName(model.getBrandName());

                                            optList.add(at + i + 1, newmodel);
                                        }
                                    }
                                    carOptAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailureResponse(String error) {
                                    super.onFailureResponse(error);
                                    model.set_IsExpanded(false);
                                }
                            });
                        }
                    } else if (o instanceof CarType) {
                        // Unlike the factory and year levels, choosing a type replaces the whole
                        // list with its years instead of inserting them, so factories and types
                        // leave the view. Each year carries the factory, type and brand of the
                        // tapped type.
                        final CarType model = (CarType) o;
                        if (!model.is_IsExpanded()) {
                            model.set_IsExpanded(true);
                            ApiServiceFactory.getApi().getYear(model.getFactory(), model.getType()).enqueue(new BaseListBeanCallBack<CarYear>(CarYear.class) {
                                @Override
                                public void onSuccessResponse(List<CarYear> data) {
                                    super.onSuccessResponse(data);
                                    // The list is cleared even when data is null, which leaves the
                                    // options empty.
                                    optList.clear();
                                    if (data != null) {
                                        for (int i = 0; i < data.size(); i++) {
                                            CarYear newmodel = data.get(i);
                                            newmodel.setFactory(model.getFactory());
                                            newmodel.setType(model.getType());
                                            newmodel.setBrandId(model.getBrandId());
                                            newmodel.setBrandName(model.getBrandName());

                                            optList.add(newmodel);
                                        }
                                    }
                                    carOptAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailureResponse(String error) {
                                    super.onFailureResponse(error);
                                    model.set_IsExpanded(false);
                                }
                            });
                        }
                    } else if (o instanceof CarYear) {
                        final CarYear model = (CarYear) o;
                        if (!model.is_IsExpanded()) {
                            model.set_IsExpanded(true);
                            // Market names are inserted directly below the year, the same way
                            // types go below a factory. Each one receives brand, factory, type and
                            // year, so it holds every field addBrand sends.
                            ApiServiceFactory.getApi().getMarketName(model.getFactory(), model.getType(), model.getYear()).enqueue(new BaseListBeanCallBack<CarMarketName>(CarMarketName.class) {
                                @Override
                                public void onSuccessResponse(List<CarMarketName> data) {
                                    super.onSuccessResponse(data);
                                    int at = optList.indexOf(model);
                                    if (data != null && at >= 0) {
                                        for (int i = 0; i < data.size(); i++) {
                                            CarMarketName newmodel = data.get(i);
                                            newmodel.setBrandId(model.getBrandId());
                                            newmodel.setBrandName(model.getBrandName());

                                            newmodel.setFactory(model.getFactory());
                                            newmodel.setType(model.getType());
                                            newmodel.setYear(model.getYear());

                                            optList.add(at + i + 1, newmodel);
                                        }
                                    }
                                    carOptAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailureResponse(String error) {
                                    super.onFailureResponse(error);
                                    model.set_IsExpanded(false);
                                }
                            });
                        }
                    } else if (o instanceof CarMarketName) {
                        CarMarketName model = (CarMarketName) o;
                        // A market name is the last level; tapping it binds the car.
                        addBrand(model);
                    }
                }

            }
        });
    }

    /**
     * Sends the chosen model with the user's token, which stays null when no user is stored. The
     * progress dialog stays up until onFinally dismisses it. On success the screen closes and a
     * success toast is shown.
     */
    private void addBrand(CarMarketName model) {
        UserInformationUtil.User user = UserInformationUtil.get();
        String token = null;
        if (user != null) {
            token = user.getToken();
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Loading...", "正在绑定车型");
        ApiServiceFactory.getApi().addBrand(model.getFactory(), model.getType(), model.getYear(), model.getBrandName(), token, model.getMarketName()).enqueue(new ApiCallBack<SxzBaseResult>(SxzBaseResult.class) {
            @Override
            public void onSuccessResponse(SxzBaseResult data) {
                super.onSuccessResponse(data);
                finish();
                ToastUtil.showToast("绑定成功");
            }

            @Override
            public void onFinally() {
                super.onFinally();
                progressDialog.dismiss();
            }
        });
    }
}
