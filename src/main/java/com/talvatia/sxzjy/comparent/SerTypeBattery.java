/*
 * Battery ordering panel with two states. Without a start point it shows the first layout; once
 * setStartAddress gives a point, it shows the second layout and requests the battery list for that
 * point's city. Each returned Battery becomes a BatteryItemView in lyBatteryList, and a shared
 * click listener keeps at most one item checked, which getBattery() reads. Depending on the reply,
 * a login, unbind or error panel can replace the content, and button and address clicks are passed
 * to the OnBatteryListener.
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
import com.talvatia.sxzjy.comparent.listener.OnBatteryListener;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseListBeanCallBack;
import com.talvatia.sxzjy.internet.model.Battery;
import com.talvatia.sxzjy.util.StrintUtil;
import com.talvatia.sxzjy.util.UserInformationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓄电池下单页面
 **/
public class SerTypeBattery extends LinearLayout {


    private View mView;
    private Context ctx = null;
    private OnBatteryListener listener = null;
    private LinearLayout lyFirst = null;
    private LinearLayout lySecend = null;
    private TextView txtStart = null;

    private LinearLayout lySecendContent  = null;
    private LinearLayout lySecend_loadingView = null;
    private LinearLayout lySecendPrice = null;
    private LinearLayout lyUnlogin = null;
    private LinearLayout lyUnbind = null;
    private LinearLayout lyError = null;
    private TextView txtError  = null;
    private Point startPoint = null;
    private TextView titleBase = null;
    private LinearLayout titleSecend = null;
    /**
     * Only returned by getType; the battery request does not send it.
     */
    private final String type = "4";

    private LinearLayout lyBatteryList = null;

    private List<BatteryItemView> items = new ArrayList<>();

    /**
     * The item currently checked. It is null after clearItems and until an item is clicked, and
     * while it is null getBattery() returns null.
     */
    private BatteryItemView _lastChecked = null;

    public SerTypeBattery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SerTypeBattery(Context context) {
        this(context,null);
    }

    public SerTypeBattery(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.sertype_item_battery, this, true);
        lyFirst = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_first);
        lySecend = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend);
        lySecendContent = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend_content);
        txtStart = (TextView) mView.findViewById(R.id.sertype_item_battery_txt_curr_addr);
        lySecendPrice = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_price);

        titleBase = (TextView) mView.findViewById(R.id.sertype_item_battery_txt_basetitle);
        titleSecend = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend_title);
        lySecend_loadingView = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend_loading);//loading
        // Looked up on this view rather than on mView; this gives the same result because the
        // layout is attached here.
        Button button_placeOrder = (Button) findViewById(R.id.sertype_item_battery_placeorder);

        // The panel starts in the no-address state until setStartAddress is called.
        lySecend.setVisibility(View.GONE);
        lyFirst.setVisibility(View.VISIBLE);

        lyUnlogin = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend_unlogin);
        lyUnbind = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend_unbindcar);
        lyError = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_secend_error);
        txtError = (TextView) mView.findViewById(R.id.sertype_item_battery_secend_error_txtmsg);
        lyBatteryList = (LinearLayout) mView.findViewById(R.id.sertype_item_battery_list);
        Button button_login = (Button) mView.findViewById(R.id.sertype_item_battery_secend_btn_login);
        Button button_editAddress = (Button) mView.findViewById(R.id.sertype_item_battery_btn_editaddress);
        Button button_goBandCar = (Button) mView.findViewById(R.id.sertype_item_battery_secend_btn_unbindcar);
        Button button_error = (Button) mView.findViewById(R.id.sertype_item_battery_error_btn_editaddress);
        // One listener serves all six clickable views and dispatches by view id. Clicks are
        // ignored while no OnBatteryListener is set. The edit-address button and the error panel's
        // button both lead to onEditAddressClick.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SerTypeBattery.this.listener != null){
                    if(view.getId() == R.id.sertype_item_battery_placeorder){
                        SerTypeBattery.this.listener.onGoPlaceOrderClick(SerTypeBattery.this);
                    }else if(view.getId() == R.id.sertype_item_battery_secend_btn_login){
                        SerTypeBattery.this.listener.onGoLoginClick(SerTypeBattery.this);
                    }else if(view.getId() == R.id.sertype_item_battery_btn_editaddress){
                        SerTypeBattery.this.listener.onEditAddressClick(SerTypeBattery.this);
                    }else if(view.getId() == R.id.sertype_item_battery_secend_btn_unbindcar){
                        SerTypeBattery.this.listener.onGoBandCarClick(SerTypeBattery.this);
                    }else if(view.getId() == R.id.sertype_item_battery_txt_curr_addr){
                        SerTypeBattery.this.listener.onStartAddressClick(SerTypeBattery.this);
                    }else if(view.getId() == R.id.sertype_item_battery_error_btn_editaddress) {
                        SerTypeBattery.this.listener.onEditAddressClick(SerTypeBattery.this);
                    }
                }
            }
        };
        txtStart.setOnClickListener(listener);
        button_goBandCar.setOnClickListener(listener);
        button_login.setOnClickListener(listener);
        button_editAddress.setOnClickListener(listener);
        button_placeOrder.setOnClickListener(listener);
        button_error.setOnClickListener(listener);
    }

    /**
     * Stores the point and shows its POI text, or a fixed placeholder for null. It then re-checks
     * the layout, which starts a new battery request on every call with a non-null point.
     */
    public void setStartAddress(Point point){
        startPoint = point;
        if(point != null)
            txtStart.setText(StrintUtil.formatNotNull(point.getPoi()));
        else
            txtStart.setText("您的位置...");

        checkPlaceOrder();
    }

    public Point getStartPoint() {
        return startPoint;
    }


    public void setListener(OnBatteryListener listener) {
        this.listener = listener;
    }

    public void hideTitle(){
        titleBase.setVisibility(GONE);
        titleSecend.setVisibility(GONE);
    }

    /**
     * 判断是决定下单 地址布局与价格显示
     */
    private void checkPlaceOrder() {
        // Old items and the selection are removed before the new request, so getBattery() is null
        // until an item of the new list is selected.
        clearItems();
        // A start point switches to the second layout and hides all three overlay panels, so a
        // login, unbind or error panel left by an earlier reply is gone before the new request
        // starts.
        if(startPoint != null){
            lyFirst.setVisibility(GONE);
            lySecend.setVisibility(VISIBLE);
            lySecendContent.setVisibility(VISIBLE);
            lyUnbind.setVisibility(GONE);
            lyUnlogin.setVisibility(GONE);
            lyError.setVisibility(GONE);
            getBattery(startPoint.getCity());
        }else{
            lyFirst.setVisibility(VISIBLE);
            lySecend.setVisibility(GONE);
        }
    }

    /**
     * Each of the three show helpers hides the content and shows exactly one overlay panel. Only
     * checkPlaceOrder brings the content back.
     */
    private void showUnbind(){
        lySecendContent.setVisibility(GONE);
        lyUnbind.setVisibility(VISIBLE);
        lyUnlogin.setVisibility(GONE);
        lyError.setVisibility(GONE);
    }

    private void showUnLogin(){
        lySecendContent.setVisibility(GONE);
        lyUnbind.setVisibility(GONE);
        lyUnlogin.setVisibility(VISIBLE);
        lyError.setVisibility(GONE);
    }

    private void showError(String msg){
        lySecendContent.setVisibility(GONE);
        lyUnbind.setVisibility(GONE);
        lyUnlogin.setVisibility(GONE);
        lyError.setVisibility(VISIBLE);
        txtError.setText(StrintUtil.formatNotNull(msg));
    }

    /**
     * 显示/关闭 刷新加载loading
     *
     * @param isLoading
     */
    private void showSecendLoading(boolean isLoading) {
        // Swaps the price area for the loading view. onFinally swaps it back whatever the reply
        // was.
        if (isLoading) {
            lySecendPrice.setVisibility(GONE);
            lySecend_loadingView.setVisibility(VISIBLE);
        } else {
            lySecendPrice.setVisibility(VISIBLE);
            lySecend_loadingView.setVisibility(GONE);
        }
    }

    /**
     * Returns the Battery attached to the checked item, or null when no item is checked.
     */
    public Battery getBattery(){
        return _lastChecked == null ? null : _lastChecked.getBattery();
    }


    /**
     * Empties the item list and removes the views from lyBatteryList. It also drops the selection,
     * so no item from an old list stays checked.
     */
    private void clearItems(){
        items.clear();
        lyBatteryList.removeAllViews();
        _lastChecked = null;
    }

    /**
     * Requests batteries with the stored user token and the given city. The callback either fills
     * the list or switches to one of the overlay panels.
     */
    private void getBattery(String city){
        showSecendLoading(true);
        String token = UserInformationUtil.getToken();
        ApiServiceFactory.getApi().getBattery(token,city).enqueue(new BaseListBeanCallBack<Battery>(Battery.class) {

            @Override
            public void onSuccessResponse(List<Battery> list) {
                super.onSuccessResponse(list);
                // Cleared again here so that the list holds only the items of this reply, even if
                // another reply added items after this request was sent.
                clearItems();
                if(list != null){
                    for(int i =0;i< list.size();i++){
                        Battery battery = list.get(i);
                        BatteryItemView view = new BatteryItemView(getContext());
                        view.setTitle(StrintUtil.formatNotNull(battery.getInformation()));
                        // A null or empty price is shown as empty text.
                        if(battery.getPrice() != null && battery.getPrice().length() != 0){
                            view.setPrice(battery.getPrice());
                        }else{
                            view.setPrice("");
                        }
                        view.setOnClickListener(onBatteryItemListener);
                        view.setBattery(battery);
                        lyBatteryList.addView(view);
                        // The first item is clicked in code, which runs onBatteryItemListener and
                        // makes it the selection; an empty list leaves nothing selected. setTitle
                        // ran earlier with isCheck false, so this click switches the item from its
                        // unchecked image to its checked one.
                        if(i == 0){
                            view.callOnClick();
                        }
                    }
                }
            }

            @Override
            public void onNeedLoginResponse() {
                showUnLogin();
            }

            @Override
            public void onApiFailureResponse(String errmsg, String errCode) {
                super.onApiFailureResponse(errmsg, errCode);
                // Code "300" shows the unbind panel, and "350" shows the error panel with the
                // server message. Any other code leaves the panels as they are.
                if("300".equals(errCode)){
                    showUnbind();
                }else if("350".equals(errCode)){
                    showError(errmsg);
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                // Runs whatever the outcome, so the loading view is always replaced by the price
                // area again.
                showSecendLoading(false);
            }
        });
    }

    private OnClickListener onBatteryItemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the clicked item first, then unchecks the previous one unless it is the same
            // view, so clicking the checked item again keeps it checked. Example: with items A and
            // B and A checked, clicking B checks B, unchecks A and stores B.
            if(v instanceof BatteryItemView){
                BatteryItemView view = (BatteryItemView)v;
                view.setChecked(true);
                if(_lastChecked != null){
                    if(_lastChecked != view)
                        _lastChecked.setChecked(false);
                }
                _lastChecked = view;
            }
        }
    };

    public String getType() {
        return type;
    }
}
