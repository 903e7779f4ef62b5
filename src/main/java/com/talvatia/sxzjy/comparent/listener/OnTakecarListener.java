/*
 * Click handlers for a take-car service entry, each given the SerTypeTakeCar bean: rules,
 * ordering, address editing, and start and end addresses.
 */
package com.talvatia.sxzjy.comparent.listener;

import com.talvatia.sxzjy.comparent.SerTypeTakeCar;

public interface OnTakecarListener {
    /**
     * 规则
     *
     * @param bean
     */
    void onRulesClick(SerTypeTakeCar bean);

    /**
     * 去下单
     *
     * @param bean
     */
    void onGoPlaceOrderClick(SerTypeTakeCar bean);

    void onEditAddressClick(SerTypeTakeCar bean);

    void onStartAddressClick(SerTypeTakeCar bean);

    void onEndAddressClick(SerTypeTakeCar bean);
}
