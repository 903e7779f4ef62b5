/*
 * Shows the user's bound vehicle. Each resume fetches it with the stored token and either fills
 * the brand, factory, type, year and market-name fields and shows the bound layout, or, on an API
 * failure, shows the unbound layout. Editing opens CarBrandActivity, and because loading happens
 * in onResume the details are fetched again on return. A reply saying login is needed closes the
 * screen.
 */
package com.talvatia.sxzjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseBeanCallBack;
import com.talvatia.sxzjy.internet.model.Car;
import com.talvatia.sxzjy.util.UserInformationUtil;

public class MyCarActivity extends BaseActivity {

    private ConstraintLayout lyBindView = null;
    private LinearLayout lyUnBindView = null;

    private TextView txtTitle = null;
    private TextView txtbrand = null;
    private TextView txtchexi = null;
    private TextView txtyear = null;
    private TextView txttype = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        lyBindView = findViewById(R.id.mycar_ly_binded);
        lyUnBindView = findViewById(R.id.mycar_ly_nobind);

        txtTitle = findViewById(R.id.mycar_txt_brand_title);
        txtbrand = findViewById(R.id.mycar_txt_brand);
        txtchexi = findViewById(R.id.mycar_txt_chexi);
        txtyear = findViewById(R.id.mycar_txt_year);
        txttype = findViewById(R.id.mycar_txt_type);
        setTitle("我的车辆");
    }

    /**
     * Exactly one of the two layouts is visible after each call.
     */
    private void setBindedShow(boolean binded) {
        if (binded) {
            lyBindView.setVisibility(View.VISIBLE);
            lyUnBindView.setVisibility(View.GONE);
        } else {
            lyBindView.setVisibility(View.GONE);
            lyUnBindView.setVisibility(View.VISIBLE);
        }
    }

    public void onEditMycarAction(View view) {
        startActivity(new Intent(this, CarBrandActivity.class));
    }

    private void loadMyCar() {
        // With no stored user the request still goes out with a null token.
        String token = null;
        UserInformationUtil.User user = UserInformationUtil.get();
        if (user != null) {
            token = user.getToken();
        }
        ApiServiceFactory.getApi()
                .getVehicle(token)
                .enqueue(new BaseBeanCallBack<Car>(Car.class) {
                    @Override
                    public void onSuccessResponse(Car bean) {
                        super.onSuccessResponse(bean);
                        // A null vehicle in a successful reply changes nothing on screen.
                        if (bean != null) {
                            setBindedShow(true);
                            txtTitle.setText(formatStr(bean.getBrandName()));
                            txtbrand.setText(formatStr(bean.getFactory()));
                            txtchexi.setText(formatStr(bean.getType()));
                            txtyear.setText(formatStr(bean.getYear()));
                            txttype.setText(formatStr(bean.getMarketName()));
                        }
                    }

                    @Override
                    public void onApiFailureResponse(String msg, String code) {
                        setBindedShow(false);
                    }

                    @Override
                    public void onFailureResponse(String errorMsg) {

                    }

                    @Override
                    public void onNeedLoginResponse() {
                        super.onNeedLoginResponse();
                        // After the base handling, the screen closes.
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate.
        loadMyCar();

    }

    /**
     * Maps null to an empty string for the text fields.
     */
    private String formatStr(String str) {
        return str == null ? "" : str;
    }
}
