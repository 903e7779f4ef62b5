/*
 * Shows the about layout under a fixed title, and iknowClick finishes the activity to return to
 * the previous screen.
 */
package com.talvatia.sxzjy.activity;

import android.os.Bundle;
import android.view.View;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitle("关于我们");
    }

    public void iknowClick(View v) {
        finish();
    }
}
