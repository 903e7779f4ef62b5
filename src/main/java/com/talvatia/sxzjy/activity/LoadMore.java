/*
 * Holds a list footer's progress bar and label. init shows the loading state; noMore clears
 * hasMore and shows the end-of-data text.
 */
package com.talvatia.sxzjy.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadMore {
    ProgressBar bar;
    TextView txt;
    boolean isLoading = false;
    boolean hasMore = true;

    void init() {
        bar.setVisibility(View.VISIBLE);
        txt.setText("正在加载...");
    }

    void noMore() {
        hasMore = false;
        bar.setVisibility(View.GONE);
        txt.setText("没有更多数据了");
    }
}
