/*
 * Click handlers for a repair service entry, each given the SerTypeRepair bean: ordering, editing
 * or choosing a store, and rules.
 */
package com.talvatia.sxzjy.comparent.listener;

import com.talvatia.sxzjy.comparent.SerTypeRepair;

public interface OnRepairListener {
    //去下单
    void goPlaceOrder(SerTypeRepair serTypeRepair);

    //编辑门店
    void onEditStoreClick(SerTypeRepair serTypeRepair);

    //规则
    void onRulesClick(SerTypeRepair serTypeRepair);

    //选择门店
    void onStoreSelecterClick(SerTypeRepair serTypeRepair);
}
