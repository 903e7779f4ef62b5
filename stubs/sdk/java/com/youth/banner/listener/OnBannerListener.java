// Stand-in for the banner library's click listener (1.4 API): told which slide was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
