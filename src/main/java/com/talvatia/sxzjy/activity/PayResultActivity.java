/*
 * Shows the payment result layout; goBackHome takes a View as a click handler does and only
 * finishes this screen.
 */
package com.talvatia.sxzjy.activity;

import android.os.Bundle;
import android.view.View;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;

public class PayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
    }

    public void goBackHome (View view) {
        finish();
    }
}
