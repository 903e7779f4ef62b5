/*
 * General service panel that shows a price for the chosen start point. setStartAddress stores the
 * point and then either goes back to the first layout or shows the second one and requests a price
 * for the type set by setType and the point's coordinates. A counter tags each request so that
 * only the latest reply updates the price text and ends loading; getPrice() then returns that
 * price or null. Clicks on the address text and the three buttons are passed to the
 * OnNomalListener.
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
import com.talvatia.sxzjy.comparent.listener.OnNomalListener;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.internet.model.SxzPrice;
import com.talvatia.sxzjy.util.StrintUtil;

/**
 * 普通ITEMview 类似于轮胎 陪驾 ......之类的
 **/
public class SerTypeNomal extends LinearLayout {
    private View mView;
    private Context ctx = null;
    private LinearLayout lyFirst = null;
    private LinearLayout lySecend = null;
    private LinearLayout lySecend_priceView = null;
    private LinearLayout lySecend_loadingView = null;
    private TextView txtPrice = null;
    private TextView txtStart = null;
    private Button btnPlaceOrder = null;
    private Point startPoint = null;
    private String price = null;
    /** Counts the price requests; only the reply to the latest one is shown. */
    private int priceRequest = 0;
    private TextView txtTip = null;
    private OnNomalListener listener = null;
    private TextView txtTitle = null;
    private TextView txtTitleBase = null;
    /**
     * Sent as the service type of the price request and empty by default. Call setType before
     * setStartAddress, because the request is made inside that call.
     */
    private String type = "";

    public SerTypeNomal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SerTypeNomal(Context context) {
        this(context, null);
    }

    public SerTypeNomal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.sertype_item_nomal, this, true);
        lyFirst = (LinearLayout) mView.findViewById(R.id.sertype_item_nomal_ly_first);
        lySecend = (LinearLayout) mView.findViewById(R.id.sertype_item_nomal_ly_secend);
        txtTitle = (TextView) mView.findViewById(R.id.sertype_item_nomal_txt_title);
        txtTitleBase = (TextView) mView.findViewById(R.id.sertype_item_nomal_txt_title_base);
        lySecend_priceView = (LinearLayout) mView.findViewById(R.id.sertype_item_nomal_secend_ly_price);
        lySecend_loadingView = (LinearLayout) mView.findViewById(R.id.sertype_item_nomal_secend_loading);//loading
        txtPrice = (TextView) mView.findViewById(R.id.sertype_item_nomal_secend_txt_price);
        txtStart = (TextView) mView.findViewById(R.id.sertype_item_nomal_txt_curr_addr);
        // Looked up on this view rather than on mView; the layout is attached here, so both find
        // it.
        btnPlaceOrder = (Button) findViewById(R.id.sertype_item_nomal_secend_btn_placeorder);

        txtTip =  (TextView) mView.findViewById(R.id.sertype_item_nomal_txt_no_dest_addr);

        // The panel starts in the no-address state until setStartAddress is given a point.
        lySecend.setVisibility(View.GONE);
        lyFirst.setVisibility(View.VISIBLE);
        Button btnEditAddress = (Button) mView.findViewById(R.id.sertype_item_nomal_btn_editaddress);
        Button btnRules = (Button) mView.findViewById(R.id.sertype_item_nomal_btn_rules);
        // Dispatches by view id. Each branch checks the listener, so clicks do nothing until
        // setListener is called.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.sertype_item_nomal_secend_btn_placeorder){
                    if(SerTypeNomal.this.listener != null)
                        SerTypeNomal.this.listener.onGoPlaceOrderClick(SerTypeNomal.this);
                } else if(view.getId() == R.id.sertype_item_nomal_btn_editaddress){
                    if(SerTypeNomal.this.listener != null)
                        SerTypeNomal.this.listener.onEditAddressClick(SerTypeNomal.this);
                } else if(view.getId() == R.id.sertype_item_nomal_btn_rules){
                    if(SerTypeNomal.this.listener != null)
                        SerTypeNomal.this.listener.onRulesClick(SerTypeNomal.this);
                } else if(view.getId() == R.id.sertype_item_nomal_txt_curr_addr){
                    if(SerTypeNomal.this.listener != null)
                        SerTypeNomal.this.listener.onStartAddressClick(SerTypeNomal.this);
                }
            }};
        txtStart.setOnClickListener(listener);
        btnEditAddress.setOnClickListener(listener);
        btnRules.setOnClickListener(listener);
        btnPlaceOrder.setOnClickListener(listener);
    }

    /**
     * Stores the point, shows its POI text or a fixed placeholder for null, and then re-checks the
     * layout; each call with a non-null point sends a new price request.
     */
    public void setStartAddress(Point point){
        startPoint = point;
        if(point != null)
            txtStart.setText(StrintUtil.formatNotNull(point.getPoi()));
        else
            txtStart.setText("您的位置...");

        checkPlaceOrder();
    }

    public void hideTitle(){
        txtTitle.setVisibility(GONE);
        txtTitleBase.setVisibility(GONE);
    }

    /**
     * 设置没有选择地址的提示信息
     *
     * @param tip
     */
    public void setStartAddressTip(String tip){
        // Replaces only the address text. startPoint and the layouts stay as they are, and a later
        // setStartAddress call overwrites this text.
        txtStart.setText(tip);
    }


    public void setType(String type) {
        this.type = type;
    }


    public void setTipText(String tip){
        txtTip.setText(tip);
    }

    public void setListener(OnNomalListener listener) {
        this.listener = listener;
    }

    public void setTitle(String str){
        txtTitle.setText(str);
    }

    public String getPrice() {
        return price;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * 判断是决定下单 地址布局与价格显示
     */
    private void checkPlaceOrder() {
        if(startPoint != null){
            lyFirst.setVisibility(GONE);
            lySecend.setVisibility(VISIBLE);
            // Builds "lng,lat" from the point. For example, lng 113.2 and lat 23.1 give
            // "113.2,23.1".
            String location = String.format("%s,%s", startPoint.getLng(), startPoint.getLat());
            // No destination is sent for this service type.
            getPrice(type,location,null);
        }else{
            lyFirst.setVisibility(VISIBLE);
            lySecend.setVisibility(GONE);
        }
    }

    /**
     * 显示/关闭 刷新加载loading
     *
     * @param isLoading
     */
    private void showSecendLoading(boolean isLoading) {
        if (isLoading) {
            // Starting a load clears the price, so getPrice() returns null until a new price
            // arrives.
            setSecendPrice("");
            lySecend_priceView.setVisibility(GONE);
            lySecend_loadingView.setVisibility(VISIBLE);
        } else {
            lySecend_priceView.setVisibility(VISIBLE);
            lySecend_loadingView.setVisibility(GONE);
        }
    }

    public String getType() {
        return type;
    }

    private void setSecendPrice(String price) {
        // A price of "25" is shown as "￥ 25" and stored. Null or "" clears both the text and the
        // stored price.
        if(price != null && !"".equals(price)){
            txtPrice.setText("￥ " + price);
            this.price = price;
        }else{
            txtPrice.setText("");
            this.price = null;
        }
    }

    /**
     * @param type     sever类型
     * @param location 地址经纬度
     * @param bourn    目的地经纬度
     */
    private void getPrice(String type, String location, String bourn) {
        showSecendLoading(true);
        // Captures this request's number, and each new call raises the counter. Example: two calls
        // get numbers 1 and 2; when reply 1 arrives the counter is 2, so that reply neither sets
        // the price nor ends loading.
        final int request = ++priceRequest;
        ApiServiceFactory.getApi().getPrice(type, location, bourn).enqueue(new ApiCallBack<SxzPrice>(SxzPrice.class) {
            @Override
            public void onSuccessResponse(SxzPrice bean) {
                super.onSuccessResponse(bean);
                // A reply to an older request is ignored, so it cannot overwrite the price of the
                // current start point.
                if (request == priceRequest) {
                    setSecendPrice(bean.getPrice());
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                // Runs after any outcome. The price area of the latest request is shown again even
                // when it is empty.
                if (request == priceRequest) {
                    showSecendLoading(false);
                }
            }
        });
    }
}
