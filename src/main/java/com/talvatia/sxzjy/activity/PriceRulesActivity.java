/*
 * Shows per-city service prices. onCreate binds the price TextViews and then calls getRules.
 * getRules takes the city from the launching intent, requests the price norm for it, and fills the
 * views from the Rules result inside the network callback. The city is cached in a field, so it is
 * read from the intent only once. Each view keeps its layout text whenever the matching Rules
 * value is null.
 */
package com.talvatia.sxzjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseBeanCallBack;
import com.talvatia.sxzjy.internet.model.Rules;

public class PriceRulesActivity extends BaseActivity {

    /**
     * City passed in the "city" intent extra; it stays null until getRules reads it, and no
     * request is sent while it is null.
     */
    private String city = null;

    private TextView txtTitle = null;
    private TextView txtTuoche = null;
    private TextView txtDadian = null;
    private TextView txtHuanbeitai = null;
    private TextView txtHuandianpin = null;
    private TextView txtKaisuo = null;
    private TextView txtQiangxiu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_rules);
        txtTitle = findViewById(R.id.price_rules_txt_title);
        txtDadian = findViewById(R.id.price_rules_txt_dadian);
        txtTuoche = findViewById(R.id.price_rules_txt_tuoche);
        txtHuanbeitai = findViewById(R.id.price_rules_txt_huanbeitai);
        txtHuandianpin = findViewById(R.id.price_rules_txt_huandianpin);
        txtKaisuo = findViewById(R.id.price_rules_txt_kaisuo);
        txtQiangxiu = findViewById(R.id.price_rules_txt_qiangxiu);

        // The views must be bound before this call, because the callback writes straight into
        // them.
        getRules();
    }

	/**
	 * Closes the screen; the View parameter matches the signature of a click handler.
	 */
	public void onIknowAction(View v){
        finish();
    }

    /**
     *   获取计费规则
     */
    private void getRules(){
        // The intent extra is read only on the first call. A missing intent, extras bundle or
        // "city" key leaves city null and ends the method without a request.
        if(city==null){
            Intent intent = getIntent();
            if(intent!=null){
                Bundle bundle = intent.getExtras();
                if(bundle!=null){
                    city = bundle.getString("city");
                }
            }
            if(city==null) return;
        }

        // The request runs asynchronously, and its result arrives in onSuccessResponse on the
        // callback.
        ApiServiceFactory.getApi().getPriceNorm(city).enqueue(new BaseBeanCallBack<Rules>(Rules.class) {
            @Override
            public void onSuccessResponse(Rules data) {
                super.onSuccessResponse(data);
                if(data != null){
                    if(data.getCityName()!=null) {
                        txtTitle.setText(data.getCityName());
                    }

                    // Each single-price item gets the same per-use unit suffix after the raw
                    // value, so a value of 50 shows as "50元/次".
                    if(data.getElectricityPrice() != null){
                        txtDadian.setText(data.getElectricityPrice()+"元/次");
                    }
                    if(data.getUnlocaking() != null){
                        txtKaisuo.setText(data.getUnlocaking()+"元/次");
                    }
                    if(data.getChangeTire() != null){
                        txtHuanbeitai.setText(data.getChangeTire()+"元/次");
                    }
                    // txtTuoche needs both prices. With a starting price of 100 and an increase of
                    // 5, the format yields "0-10km/100元,>10公里5元/km"; if either price is null, the
                    // view keeps its layout text.
                    if(data.getStartingPrice() != null && data.getIncreasePrice() != null){
                        txtTuoche.setText(String.format("0-10km/%s元,>10公里%s元/km", data.getStartingPrice(), data.getIncreasePrice()));
                    }
                }
            }
        });
    }
}
