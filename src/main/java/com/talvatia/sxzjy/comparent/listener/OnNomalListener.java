package com.talvatia.sxzjy.comparent.listener;

import com.talvatia.sxzjy.comparent.SerTypeNomal;

/**
 * 全局一般 接口
 */
public interface OnNomalListener {

    /**
     * 去下单
     *
     * @param bean
     */
    void onGoPlaceOrderClick(SerTypeNomal bean);

    /**
     * 编辑地址
     * @param bean
     */
    void onEditAddressClick(SerTypeNomal bean);

    /**
     * 规则
     * @param bean
     */
    void onRulesClick(SerTypeNomal bean);

    /**
     * 起始地址
     * @param bean
     */
    void onStartAddressClick(SerTypeNomal bean);
}
