/*
 * Click handlers for a battery service entry, each given the SerTypeBattery bean: login, address
 * editing, car binding, ordering, start address.
 */
package com.talvatia.sxzjy.comparent.listener;

import com.talvatia.sxzjy.comparent.SerTypeBattery;

public interface OnBatteryListener {

    void onGoLoginClick(SerTypeBattery bean);

    void onEditAddressClick(SerTypeBattery bean);

    void onGoBandCarClick(SerTypeBattery bean);

    void onGoPlaceOrderClick(SerTypeBattery bean);

    void onStartAddressClick(SerTypeBattery bean);
}
