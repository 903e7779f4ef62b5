/*
 * Holds one banner as two strings, url and bannerUrl, with plain getters and setters; nothing is
 * checked or derived.
 */
package com.talvatia.sxzjy.activity.model;

//首页轮播图: 图片地址和点击打开的链接
public class BannerModel {

    private String url;
    private String bannerUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
