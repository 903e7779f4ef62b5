/*
 * Shows the activity_agreement layout under a fixed title, and iknowClick finishes the activity so
 * the user leaves the screen after reading.
 */
package com.talvatia.sxzjy.activity;

import android.os.Bundle;
import android.view.View;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        setTitle("服务协议");
    }

    public void iknowClick(View v) {
        finish();
    }
}
