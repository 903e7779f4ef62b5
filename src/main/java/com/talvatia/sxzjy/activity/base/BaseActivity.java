/*
 * Base activity that adjusts the status bar and the action bar for the screens that extend it.
 * setStatusBarColor swaps the window from translucent to self-drawn bar backgrounds and paints the
 * colour; makeStatusBarTransparent lays content under the bar and then calls it with a transparent
 * colour. A drawable passed to setActionBarBackground is only stored, and onPostCreate puts it on
 * the support action bar.
 */
package com.talvatia.sxzjy.activity.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有页面的基类: 状态栏颜色、透明状态栏和标题栏背景
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * May be set before super.onCreate, when there is no action bar yet; it is put on the action
     * bar in onPostCreate.
     */
    private Drawable actionBarBackground = null;

    public void setStatusBarColor(int color) {
        // The window applies setStatusBarColor only while it draws the system bar backgrounds
        // itself and the translucent flag is off.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    //沉浸式状态栏: 内容延伸到状态栏下面
    public void makeStatusBarTransparent() {
        // setSystemUiVisibility replaces the decor view's current flags rather than adding to
        // them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(Color.TRANSPARENT);
    }

    public void setActionBarBackground(Drawable drawable) {
        actionBarBackground = drawable;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionBarBackground != null && getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        }
    }
}
