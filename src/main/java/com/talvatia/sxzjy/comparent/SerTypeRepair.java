/*
 * Shows a two-state card for one service kind: a first panel that asks the user to pick a store,
 * and a second panel with the total price and an order button once a store is set. setStore is the
 * entry point. It switches the panels and, for a non-null store, asks the server for a price
 * through ApiServiceFactory. The reply arrives asynchronously and is written into txtPrice and the
 * price field, guarded by a request counter. Button clicks are handed to the OnRepairListener,
 * with this view as the argument.
 */
package com.talvatia.sxzjy.comparent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.comparent.listener.OnRepairListener;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.internet.model.Store;
import com.talvatia.sxzjy.internet.model.SxzPrice;

public class SerTypeRepair extends LinearLayout {
    private View mView = null;
    private OnRepairListener listener = null;

    private Context ctx = null;

    private LinearLayout lyFirst = null;
    private LinearLayout lySecend = null;

    private LinearLayout lySecend_priceView = null;
    private LinearLayout lySecend_loadingView = null;

    private TextView txtPrice = null;
    private Button btnPlaceOrder = null;

    private Store store = null;
    /**
     * Holds the price from the newest successful reply. It is null while a request is loading,
     * before any store is set, or when the reply carried no price.
     */
    private String price = null; //总价
    /** Counts the price requests; only the reply to the latest one is shown. */
    private int priceRequest = 0;

    private TextView txtTitleBase = null;
    private TextView txtTitleSecend = null;

    /**
     * Returned by getType; checkPlaceOrder sends the same value as a literal when it requests the
     * price.
     */
    private final String type = "6";

    public SerTypeRepair(Context context) {
        this(context, null);
    }

    public SerTypeRepair(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerTypeRepair(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
        LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated layout's children part of this LinearLayout,
        // so the lookups below find them through mView.
        mView = mInflater.inflate(R.layout.sertype_item_repair, this, true);

        lyFirst = (LinearLayout)mView.findViewById(R.id.sertype_item_repair_ly_first);
        lySecend = (LinearLayout)mView.findViewById(R.id.sertype_item_repair_ly_secend);

        lySecend_priceView = (LinearLayout)mView.findViewById(R.id.sertype_item_repair_secend_ly_price);
        lySecend_loadingView = (LinearLayout)mView.findViewById(R.id.sertype_item_repair_secend_loading);

        txtPrice = (TextView) mView.findViewById(R.id.sertype_item_repair_secend_txt_price);
        btnPlaceOrder = (Button) mView.findViewById(R.id.sertype_item_repair_secend_btn_placeorder);

        txtTitleBase = (TextView) mView.findViewById(R.id.sertype_item_repair_title_base);
        txtTitleSecend = (TextView) mView.findViewById(R.id.sertype_item_repair_secend_title);

        // Starts in the no-store state; only setStore switches to the price panel.
        lySecend.setVisibility(View.GONE);
        lyFirst.setVisibility(View.VISIBLE);

        // One listener serves all four buttons and picks the callback by view id. With no listener
        // set, clicks do nothing.
        View.OnClickListener ol  = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.sertype_item_repair_btn_editstore) {
                    if(listener != null) {
                        listener.onEditStoreClick(SerTypeRepair.this);
                    }
                } else if(v.getId() == R.id.sertype_item_repair_secend_btn_placeorder) {
                    if(listener != null) {
                        listener.goPlaceOrder(SerTypeRepair.this);
                    }
                } else if(v.getId() == R.id.sertype_item_repair_btn_selectstore) {
                    if(listener != null) {
                        listener.onStoreSelecterClick(SerTypeRepair.this);
                    }
                } else if(v.getId() == R.id.sertype_item_repair_btn_rules) {
                    if(listener != null) {
                        listener.onRulesClick(SerTypeRepair.this);
                    }
                }

            }
        };

        btnPlaceOrder.setOnClickListener(ol);
        ((Button) mView.findViewById(R.id.sertype_item_repair_btn_editstore)).setOnClickListener(ol);
        ((Button) mView.findViewById(R.id.sertype_item_repair_btn_selectstore)).setOnClickListener(ol);
        ((Button) mView.findViewById(R.id.sertype_item_repair_btn_rules)).setOnClickListener(ol);
    }

    /**
     * Each call re-runs the panel check, so setting a store again, even the same one, sends a new
     * price request.
     */
    public void setStore(Store store) {
        this.store = store;

        checkPlaceOrder();
    }

    public Store getStore() {
        return this.store;
    }

    public void hideTitle() {
        txtTitleBase.setVisibility(View.GONE);
        txtTitleSecend.setVisibility(View.GONE);
    }


    //检测是否允许下单
    private void checkPlaceOrder() {

        if(store != null) {
            lyFirst.setVisibility(View.GONE);
            // Only an end point is sent: begin is null and end is the store's coordinates as
            // "lng,lat". For example, lng 120.1 and lat 30.2 give "120.1,30.2".
            lySecend.setVisibility(View.VISIBLE);

            //获取
            getPrice("6", null, String.format("%s,%s", this.store.getLng(), this.store.getLat()));
        } else {
            lyFirst.setVisibility(View.VISIBLE);
            lySecend.setVisibility(View.GONE);
        }
    }

    //控制界面显示loading
    private void showSecendLoading(boolean isShow) {
        if(isShow) {
            // Clearing first makes getPrice() return null while a request is in flight, so an
            // earlier total can't be read for the new store.
            setSecendPrice("");
            lySecend_priceView.setVisibility(View.GONE);
            lySecend_loadingView.setVisibility(View.VISIBLE);
        } else {
            lySecend_priceView.setVisibility(View.VISIBLE);
            lySecend_loadingView.setVisibility(View.GONE);
        }
    }

    public String getPrice() {
        return this.price;
    }

    private void setSecendPrice(String price) {
        // Null and empty strings are treated alike: the text is blanked and price becomes null.
        // Otherwise "88" is shown as "￥ 88".
        if(price == null || "".equals(price)) {
            this.txtPrice.setText("");
            this.price = null;
        } else {
            this.txtPrice.setText(String.format("￥ %s", price));
            this.price = price;
        }
    }

    //获取价格总额的总价
    private void getPrice(String type, String begin, String end) {

        showSecendLoading(true);
        // Each request takes the next number. If setStore is called twice quickly, requests 1 and
        // 2 run, and a late reply to 1 is dropped because priceRequest is already 2.
        final int request = ++priceRequest;

        ApiServiceFactory.getApi().getPrice(type, begin, end).enqueue(new ApiCallBack<SxzPrice>(SxzPrice.class) {
            @Override
            public void onSuccessResponse(SxzPrice model) {
                super.onSuccessResponse(model);
                if (request == priceRequest) {
                    // A reply whose price is null or empty clears the field instead of showing a
                    // bare "￥ ".
                    setSecendPrice(model.getPrice());
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();

                // Restores the price area when the latest request ends. If onSuccessResponse did
                // not run, the price stays cleared by showSecendLoading(true).
                if (request == priceRequest) {
                    showSecendLoading(false);
                }
            }
        });
    }

    /**
     * Clicks read this field when they happen, so replacing the listener later takes effect at
     * once.
     */
    public void setListener(OnRepairListener listener) {
        this.listener = listener;
    }

    public String getType() {
        return this.type;
    }
}
