/*
 * Shows a ride card that collects a start point and an end point and, once both are known,
 * displays the trip price and an order button. setStartAddress and setEndAddress store the points
 * and call checkPlaceOrder. That method switches from the first panel to the second and requests a
 * price with both coordinates. The asynchronous reply fills txtPrice and the price field, and a
 * request counter keeps an older reply from overwriting a newer one. Taps on the address fields
 * and buttons are forwarded to the OnTakecarListener with this view.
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
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.comparent.listener.OnTakecarListener;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.internet.model.SxzPrice;
import com.talvatia.sxzjy.util.StrintUtil;

public class SerTypeTakeCar extends LinearLayout {
    private View mView = null;
    private Context ctx = null;
    private OnTakecarListener listener = null;

    private LinearLayout lyFirst = null;
    private LinearLayout lySecend = null;

    private LinearLayout lySecend_priceView = null;
    private LinearLayout lySecend_loadingView = null;

    private TextView txtPrice = null;

    private TextView txtStart = null;
    private Button btnPlaceOrder = null;

    /**
     * Both points must be non-null before a price is requested; either can be cleared again by
     * passing null to its setter.
     */
    private Point startPoint = null;
    private Point endPoint = null;

    private TextView titleBase = null;
    private TextView titleSecend = null;

    private String price = null; //总价
    /** Counts the price requests; only the reply to the latest one is shown. */
    private int priceRequest = 0;

    /**
     * Returned by getType; checkPlaceOrder passes the same value as a literal to the price
     * request.
     */
    private final String type = "1";

    public SerTypeTakeCar(Context context) {
        this(context, null);
    }

    public SerTypeTakeCar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerTypeTakeCar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
        LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.sertype_item_takecar, this, true);

        lyFirst = (LinearLayout)mView.findViewById(R.id.sertype_item_takecar_ly_first);
        lySecend = (LinearLayout) mView.findViewById(R.id.sertype_item_takecar_ly_secend);

        lySecend_priceView = (LinearLayout) mView.findViewById(R.id.sertype_item_takecar_secend_ly_price);
        lySecend_loadingView = (LinearLayout) mView.findViewById(R.id.sertype_item_takecar_secend_loading);

        txtPrice = (TextView) mView.findViewById(R.id.sertype_item_takecar_secend_txt_price);

        txtStart = (TextView) mView.findViewById(R.id.sertype_item_takecar_txt_curr_addr);
        titleBase = (TextView) mView.findViewById(R.id.sertype_item_takecar_title_base);
        titleSecend = (TextView) mView.findViewById(R.id.sertype_item_takecar_secend_title);

        // Shared by five views, including the two address text fields, and dispatched by view id.
        // Nothing happens when no listener is set.
        View.OnClickListener ol = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v.getId() == R.id.sertype_item_takecar_secend_btn_placeorder) {
                    if(listener != null) {
                        listener.onGoPlaceOrderClick(SerTypeTakeCar.this);
                    }
                } else if(v.getId() == R.id.sertype_item_takecar_secend_btn_editaddress) {
                    if(listener != null) {
                        listener.onEditAddressClick(SerTypeTakeCar.this);
                    }
                } else if(v.getId() == R.id.sertype_item_takecar_secend_btn_rules) {
                    if(listener != null) {
                        listener.onRulesClick(SerTypeTakeCar.this);
                    }
                } else if(v.getId() == R.id.sertype_item_takecar_txt_curr_addr) {
                    if(listener != null) {
                        listener.onStartAddressClick(SerTypeTakeCar.this);
                    }
                } else if(v.getId() == R.id.sertype_item_takecar_txt_end_addr) {
                    if(listener != null) {
                        listener.onEndAddressClick(SerTypeTakeCar.this);
                    }
                }
            }
        };

        ((TextView) mView.findViewById(R.id.sertype_item_takecar_txt_end_addr)).setOnClickListener(ol);
        txtStart.setOnClickListener(ol);

        btnPlaceOrder = (Button) mView.findViewById(R.id.sertype_item_takecar_secend_btn_placeorder);
        btnPlaceOrder.setOnClickListener(ol);
        ((Button) mView.findViewById(R.id.sertype_item_takecar_secend_btn_editaddress)).setOnClickListener(ol);
        ((Button) mView.findViewById(R.id.sertype_item_takecar_secend_btn_rules)).setOnClickListener(ol);


        // Starts with no route chosen, so the price panel stays hidden until both points are set.
        lySecend.setVisibility(View.GONE);
        lyFirst.setVisibility(View.VISIBLE);
    }

    public void setStartAddress(Point start) {
        this.startPoint = start;
        // A null start puts back the placeholder text and, through checkPlaceOrder, hides the
        // price panel. Otherwise the point's poi text is shown, passed through
        // StrintUtil.formatNotNull.
        if(start != null) {
            txtStart.setText(StrintUtil.formatNotNull(start.getPoi()));
        } else {
            txtStart.setText("您的位置...");
        }

        checkPlaceOrder();
    }

    /**
     * Only replaces the displayed text; startPoint, the panels and the price stay as they are.
     */
    public void setStartAddressTip(String tip) {
        txtStart.setText(tip);
    }

    /**
     * No end text is set here; only the stored point and the panel state change.
     */
    public void setEndAddress(Point end) {
        this.endPoint = end;

        checkPlaceOrder();
    }

    public void hideTitle() {
        titleBase.setVisibility(View.GONE);
        titleSecend.setVisibility(View.GONE);
    }

    /**
     * Clicks look up this field when they happen, so replacing the listener later takes effect at
     * once.
     */
    public void setListener(OnTakecarListener listener) {
        this.listener = listener;
    }

    public String getPrice() {
        return this.price;
    }

    /**
     * Returns the point last passed to setStartAddress, which may be null.
     */
    public Point getStartPoint() {
        return this.startPoint;
    }

    public Point getEndPoint() {
        return this.endPoint;
    }

    //检测是否允许下单
    private void checkPlaceOrder() {
        // Setting the start and then the end runs the else branch first and sends one request only
        // when the second point arrives. Every later change to either point sends another request.
        if(startPoint != null && endPoint != null) {
            //显示按钮
            lyFirst.setVisibility(View.GONE);
            // Both points go as "lng,lat" strings. For example, a start at lng 116.4, lat 39.9
            // becomes "116.4,39.9".
            lySecend.setVisibility(View.VISIBLE);

            //获取
            getPrice("1",
                     String.format("%s,%s",this.startPoint.getLng(), this.startPoint.getLat()),
                     String.format("%s,%s", this.endPoint.getLng(), this.endPoint.getLat()));
        } else {
            //显示标签
            lyFirst.setVisibility(View.VISIBLE);
            lySecend.setVisibility(View.GONE);
        }
    }

    //控制界面显示loading
    private void showSecendLoading(boolean isShow) {
        if(isShow) {
            // Emptying the price first makes getPrice() return null until the new reply lands.
            setSecendPrice("");
            lySecend_priceView.setVisibility(View.GONE);
            lySecend_loadingView.setVisibility(View.VISIBLE);
        } else {
            lySecend_priceView.setVisibility(View.VISIBLE);
            lySecend_loadingView.setVisibility(View.GONE);
        }
    }

    private void setSecendPrice(String price) {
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
        // Numbers each request. After two quick point changes, a reply to request 1 that arrives
        // after request 2 started finds priceRequest at 2 and is ignored.
        final int request = ++priceRequest;

        ApiServiceFactory.getApi().getPrice(type, begin, end).enqueue(new ApiCallBack<SxzPrice>(SxzPrice.class) {
            @Override
            public void onSuccessResponse(SxzPrice model) {
                super.onSuccessResponse(model);
                // A reply with a null or empty price clears the field instead of showing a bare "￥
                // ".
                if (request == priceRequest) {
                    setSecendPrice(model.getPrice());
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();

                // Restores the price area when the latest request ends. If no success arrived, the
                // price stays cleared.
                if (request == priceRequest) {
                    showSecendLoading(false);
                }
            }
        });
    }

    public String getType() {
        return this.type;
    }
}
