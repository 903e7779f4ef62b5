/*
 * Robolectric tests of ordering from the home screens. Each service-type panel asks BackendServer
 * for a price at the device's fix. Placing an order opens a pay dialog whose ali and wx buttons
 * create orders, and pay reads those orders back through the app's own API. Choices made in other
 * activities, such as the end address or the store, are fed back with receiveResult. Tests needing
 * a user call login first, and PaidPayTask.paid decides how PayTask answers.
 */
package com.talvatia.sxzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvatia.sxzjy.activity.AddrActivity;
import com.talvatia.sxzjy.activity.CarBrandActivity;
import com.talvatia.sxzjy.activity.CheckStoreActivity;
import com.talvatia.sxzjy.activity.LoginActivity;
import com.talvatia.sxzjy.activity.MainActivity;
import com.talvatia.sxzjy.activity.PayResultActivity;
import com.talvatia.sxzjy.activity.PriceRulesActivity;
import com.talvatia.sxzjy.activity.ThemeMainActivity;
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.model.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

import stub.backend.BackendServer;

/** Quote + order, tow, battery, repair, price rules. */
public class OrderJobsTest extends AppEnv {

    /**
     * Puts the fix, starts ThemeMainActivity and taps the button tagged type. In these tests, tag
     * 1 shows the takecar panel, 2 dadian, 3 huanbeitai, 4 huanbattery, 5 kaisuo and 6 repair.
     */
    private ThemeMainActivity home(double lat, double lng, String type) {
        setPosition(lat, lng);
        ThemeMainActivity home = start(ThemeMainActivity.class);
        home.findViewById(R.id.ly_place_types).findViewWithTag(type).performClick();
        return home;
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if root lacks
     * that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Uses exact equality, so a price must match including the ￥ prefix and its space.
     */
    private static void waitText(View root, int id, String expected) {
        waitFor(expected, () -> expected.equals(text(root, id)));
    }

    /**
     * The dialog must be showing and carry ￥, a space, then the digits; for example, 110 gives ￥
     * 110.
     */
    private static Dialog payDialog(String price) {
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertEquals("￥ " + price, text(pay.getWindow().getDecorView(), R.id.pay_dialog_price));
        return pay;
    }

    private static JSONObject pay(Dialog pay, int id, String token) throws Exception {
        // Recording the last order number first means the wait below ends only on a number this
        // click created, even when earlier orders exist.
        String before = BackendServer.lastOrderNo();
        pay.findViewById(id).performClick();
        waitFor("new order", () -> BackendServer.lastOrderNo() != null && !BackendServer.lastOrderNo().equals(before));
        // Read back with the same token. The first entry of data must be the order just made, with
        // status 3.
        String body = ApiServiceFactory.getApi().getOrder(token, 1, 10, 0).execute().body();
        JSONObject order = JSON.parseObject(body).getJSONArray("data").getJSONObject(0);
        assertEquals(BackendServer.lastOrderNo(), order.getString("orderno"));
        assertEquals("3", order.getString("status"));
        return order;
    }

    /**
     * The value is wrapped in a Bundle under key, and that Bundle goes into the result intent
     * under the same key, so the activity reads a Bundle extra and then the value inside it.
     * receiveResult matches request to the code the activity started it with.
     */
    private static void deliver(Activity home, Intent request, String key, Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, value);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(key, bundle));
    }

    /**
     * sameAs compares size, config and pixels, so the view must show that very resource. A
     * drawable that is not a BitmapDrawable throws ClassCastException.
     */
    private static boolean sameImage(ImageView view, int drawable) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap());
    }

    // jump-start quote from the city norms, Alipay order ends unpaid with the memo, WeChat order parses its fields
    @Test
    public void jumpStartQuoteThenAlipayAndWechatOrders() throws Exception {
        // Logged in before home starts, so the panel's requests and orders carry this user.
        String token = login(newMobile());
        ThemeMainActivity home = home(22.5431, 114.0579, "2");
        View panel = home.findViewById(R.id.main_ser_item_dadian);
        // The jump-start price at this fix is ￥ 110, the same figure the rules screen shows as
        // 110元/次.
        waitText(panel, R.id.sertype_item_nomal_secend_txt_price, "￥ 110");
        panel.findViewById(R.id.sertype_item_nomal_secend_btn_placeorder).performClick();
        JSONObject order = pay(payDialog("110"), R.id.pay_dialog_ali, token);
        assertEquals("ali", order.getString("payType"));
        assertEquals("110", order.getString("price"));
        // paid is false here, so the real payV2 answers. The result is a toast and no started
        // activity.
        waitFor("memo toast", () -> "支付未完成：本机无支付宝".equals(lastToast()));
        assertNull(nextStarted());

        // nextStarted was already empty, so no leftover intent mixes into the second order.
        panel.findViewById(R.id.sertype_item_nomal_secend_btn_placeorder).performClick();
        assertEquals("wx", pay(payDialog("110"), R.id.pay_dialog_wx, token).getString("payType"));
        // After the wx order, the latest dialog must close and no format-error toast may appear.
        waitFor("progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowToast.showedToast("转换数据格式异常"));
    }

    // Alipay paid: Alipay answering 9000 opens PayResultActivity
    @Test
    public void paidAlipayOpensPayResult() throws Exception {
        // Set after resetApp has cleared it, so every PayTask call in this test answers 9000.
        PaidPayTask.paid = true;
        String token = login(newMobile());
        ThemeMainActivity home = home(22.5431, 114.0579, "5");
        View panel = home.findViewById(R.id.main_ser_item_kaisuo);
        waitText(panel, R.id.sertype_item_nomal_secend_txt_price, "￥ 140");
        panel.findViewById(R.id.sertype_item_nomal_secend_btn_placeorder).performClick();
        pay(payDialog("140"), R.id.pay_dialog_ali, token);
        // Each poll consumes one started intent, so earlier intents are skipped until one names
        // PayResultActivity.
        waitFor("pay result", () -> {
            Intent next = nextStarted();
            return next != null && PayResultActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    // tow end point from AddrActivity, route price = starting price + increase per km beyond 10 km
    @Test
    public void towQuotesTheRoutePrice() {
        ThemeMainActivity home = home(22.5431, 114.0579, "1");
        View panel = home.findViewById(R.id.main_ser_item_takecar);
        waitFor("start", () -> text(panel, R.id.sertype_item_takecar_txt_curr_addr).contains("市民中心"));
        panel.findViewById(R.id.sertype_item_takecar_txt_end_addr).performClick();
        Intent request = nextStarted();
        assertEquals(AddrActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("END_ADDRESS", request.getStringExtra("ADDRESS_TYPE"));
        Point end = new Point();
        end.setPoi("宝安机场T3");
        end.setCity("深圳市");
        end.setLat(22.6393);
        end.setLng(113.8107);
        // The chosen end point comes back as a Point under the key point.
        deliver(home, request, "point", end);
        // With the city's 240 for the first 10 km and 9 per km beyond, ￥ 402 is 240 + 18 × 9, so
        // the route counts 18 km past 10.
        waitText(panel, R.id.sertype_item_takecar_secend_txt_price, "￥ 402");
        panel.findViewById(R.id.sertype_item_takecar_secend_btn_placeorder).performClick();
        payDialog("402");
    }

    // battery list for the bound car, first selected, tap selects, order with the battery's price
    @Test
    public void batteryListSelectAndOrder() throws Exception {
        String token = login(newMobile());
        // Binds a car to the user before home starts, so the battery request finds one.
        ApiServiceFactory.getApi().addBrand("一汽-大众奥迪", "奥迪A4L", "2020", "奥迪", token, "2020款 40 TFSI 时尚动感型").execute();
        ThemeMainActivity home = home(22.5431, 114.0579, "4");
        ViewGroup list = home.findViewById(R.id.sertype_item_battery_list);
        waitFor("batteries", () -> list.getChildCount() == 2);
        assertEquals("600", text(list.getChildAt(0), R.id.battery_item_txt_price));
        assertEquals("1250", text(list.getChildAt(1), R.id.battery_item_txt_price));
        ImageView first = list.getChildAt(0).findViewById(R.id.battery_item_img_bg);
        ImageView second = list.getChildAt(1).findViewById(R.id.battery_item_img_bg);
        // Item 0 starts selected, so its check image shows while item 1 shows its plain one.
        assertTrue(sameImage(first, R.drawable.icon_warta_check));
        assertTrue(sameImage(second, R.drawable.icon_warta_agm));
        // The tap moves the selection: item 0 gets its plain image and item 1 its check image.
        list.getChildAt(1).performClick();
        assertTrue(sameImage(first, R.drawable.icon_warta));
        assertTrue(sameImage(second, R.drawable.icon_warta_agm_check));
        home.findViewById(R.id.sertype_item_battery_placeorder).performClick();
        // The order carries the selected battery's price, 1250, not the first item's 600.
        assertEquals("1250", pay(payDialog("1250"), R.id.pay_dialog_ali, token).getString("price"));
        // relocating drops the old list; when its new request fails nothing is chosen, so 下单 opens nothing
        BackendServer.failNext("/price_app/getBattery");
        home.findViewById(R.id.main_ly_location_nomal).performClick();
        waitFor("failed request", () -> "请求数据失败".equals(lastToast()));
        // Compared by identity, so the tap below must not create any new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.sertype_item_battery_placeorder).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    // battery codes: 404 login panel -> LoginActivity, 300 bind panel -> CarBrandActivity, 350 the server's message
    @Test
    public void batteryLoginBindAndClosedCity() throws Exception {
        // Without a login, the battery request answers with the login panel.
        ThemeMainActivity home = home(22.5431, 114.0579, "4");
        View login = home.findViewById(R.id.sertype_item_battery_secend_unlogin);
        waitFor("login panel", login::isShown);
        home.findViewById(R.id.sertype_item_battery_secend_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        String token = login(newMobile());
        // Tapping the type again after login sends a new battery request carrying the token.
        home.findViewById(R.id.ly_place_types).findViewWithTag("4").performClick();
        waitFor("bind panel", () -> home.findViewById(R.id.sertype_item_battery_secend_unbindcar).isShown());
        home.findViewById(R.id.sertype_item_battery_secend_btn_unbindcar).performClick();
        assertEquals(CarBrandActivity.class.getName(), nextStarted().getComponent().getClassName());

        ApiServiceFactory.getApi().addBrand("一汽-大众奥迪", "奥迪A4L", "2020", "奥迪", token, "2020款 40 TFSI 时尚动感型").execute();
        // A fix in another city plus a relocate tap makes the request for a city without this
        // service. The panel shows the server's message as given.
        setPosition(30.272, 120.164);
        home.findViewById(R.id.main_ly_location_nomal).performClick();
        waitText(home.findViewById(R.id.main_ser_item_huanbattery), R.id.sertype_item_battery_secend_error_txtmsg, "该城市暂未开通换电瓶服务");
        assertTrue(home.findViewById(R.id.sertype_item_battery_secend_error).isShown());
    }

    // repair, on both home screens: a store from CheckStoreActivity gets its city's price, and a late price for the store
    // chosen before it is dropped; edit clears the store; once the start is cleared 下单 opens nothing
    @Test
    public void repairPricesTheChosenStoreAndEditClearsIt() {
        // One fix serves both screens; the loop runs the whole flow on ThemeMainActivity, then on
        // MainActivity.
        setPosition(22.5431, 114.0579);
        for (Activity home : new Activity[] {start(ThemeMainActivity.class), start(MainActivity.class)}) {
            home.findViewById(R.id.ly_place_types).findViewWithTag("6").performClick();
            View panel = home.findViewById(R.id.main_ser_item_repair);
            // Lets locating finish before a store is chosen.
            settle();
            // The next getPrice request is held until the latch counts down, and the first store's
            // price request is that one.
            CountDownLatch late = BackendServer.holdNext("/price_app/getPrice");
            chooseStore(home, panel, "深圳市", "22.5405", "114.0453");
            // Goes on only once BackendServer.holding turns false for the path, before the store
            // is changed.
            waitFor("held request", () -> !BackendServer.holding("/price_app/getPrice"));
            panel.findViewById(R.id.sertype_item_repair_btn_editstore).performClick();
            // A second store in another city. Its price request is not held and answers ￥ 220.
            chooseStore(home, panel, "广州市", "23.1600", "113.2700");
            waitText(panel, R.id.sertype_item_repair_secend_txt_price, "￥ 220");
            // Releasing the hold lets the first store's late price arrive. After settle the panel
            // must still show 220.
            late.countDown();
            settle();
            assertEquals("￥ 220", text(panel, R.id.sertype_item_repair_secend_txt_price));
            // Editing clears the store, so the first layout shows again and the price layout
            // hides.
            panel.findViewById(R.id.sertype_item_repair_btn_editstore).performClick();
            assertTrue(panel.findViewById(R.id.sertype_item_repair_ly_first).isShown());
            assertFalse(panel.findViewById(R.id.sertype_item_repair_ly_secend).isShown());

            // performClick fires even though the dadian panel is hidden.
            home.findViewById(R.id.main_ser_item_dadian).findViewById(R.id.sertype_item_nomal_btn_editaddress).performClick();
            chooseStore(home, panel, "广州市", "23.1600", "113.2700");
            waitText(panel, R.id.sertype_item_repair_secend_txt_price, "￥ 220");
            panel.findViewById(R.id.sertype_item_repair_secend_btn_placeorder).performClick();
            // Still null, so no dialog was shown in this test on either screen, not even by this
            // order tap.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    private void chooseStore(Activity home, View panel, String city, String lat, String lng) {
        // Each call consumes the CheckStoreActivity intent, so an earlier request cannot answer
        // the next choice.
        panel.findViewById(R.id.sertype_item_repair_btn_selectstore).performClick();
        Intent request = nextStarted();
        assertEquals(CheckStoreActivity.class.getName(), request.getComponent().getClassName());
        // Only the city, lat and lng are set, all as strings, and the city name goes into
        // setCityId.
        Store store = new Store();
        store.setCityId(city);
        store.setLat(lat);
        store.setLng(lng);
        deliver(home, request, "store", store);
    }

    // a panel's rules button opens PriceRulesActivity for its city, which shows the norms and closes on 我知道了
    @Test
    public void priceRulesShowTheCityNorms() {
        ThemeMainActivity home = home(22.5431, 114.0579, "3");
        View panel = home.findViewById(R.id.main_ser_item_huanbeitai);
        waitText(panel, R.id.sertype_item_nomal_secend_txt_price, "￥ 120");
        panel.findViewById(R.id.sertype_item_nomal_btn_rules).performClick();
        Intent request = nextStarted();
        assertEquals("深圳市", request.getStringExtra("city"));
        // Robolectric does not launch started activities, so the rules screen is built from the
        // very intent home asked to start.
        PriceRulesActivity rules = start(PriceRulesActivity.class, request);
        View root = rules.getWindow().getDecorView();
        // The title shows the city from the intent once the rules answer is back. The lines below
        // match the 110, 140 and 120 quoted on the panels and the tow norm used for ￥ 402.
        waitText(root, R.id.price_rules_txt_title, "深圳市");
        assertEquals("110元/次", text(root, R.id.price_rules_txt_dadian));
        assertEquals("140元/次", text(root, R.id.price_rules_txt_kaisuo));
        assertEquals("120元/次", text(root, R.id.price_rules_txt_huanbeitai));
        assertEquals("0-10km/240元,>10公里9元/km", text(root, R.id.price_rules_txt_tuoche));
        // byText returns null if the button is not shown, which would fail here with a
        // NullPointerException.
        byText(root, "我知道了").performClick();
        assertTrue(rules.isFinishing());
    }

    // price rules: without a start point the rules button toasts 获取城市信息失败 and opens nothing
    @Test
    public void priceRulesWithoutStartPointToast() {
        // Without a fix, the start point is never set.
        ThemeMainActivity home = start(ThemeMainActivity.class);
        home.findViewById(R.id.ly_place_types).findViewWithTag("2").performClick();
        // Lets the failed locate finish before the rules tap.
        settle();
        home.findViewById(R.id.main_ser_item_dadian).findViewById(R.id.sertype_item_nomal_btn_rules).performClick();
        assertEquals("获取城市信息失败", lastToast());
        assertNull(nextStarted());
    }
}
