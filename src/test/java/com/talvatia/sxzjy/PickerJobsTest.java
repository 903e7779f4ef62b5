/*
 * Drives the address, city and store pickers, the car-binding screen and the my-car screen through
 * their real activities, with positions set by setPosition and replies coming from BackendServer.
 * Each test starts a screen and polls with waitFor until asynchronous replies have filled a list
 * or panel. It then compares the visible texts, gathered by shownTexts, and taps a row to read
 * what the screen returned or what the backend now holds. Picker results come back as a
 * Serializable inside a bundle extra on the result intent. The private helpers tap list rows by
 * adapter position, force draw passes and touch the side bar at a letter's band.
 */
package com.talvatia.sxzjy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvatia.sxzjy.activity.AddrActivity;
import com.talvatia.sxzjy.activity.CarBrandActivity;
import com.talvatia.sxzjy.activity.CheckStoreActivity;
import com.talvatia.sxzjy.activity.LoginActivity;
import com.talvatia.sxzjy.activity.MyCarActivity;
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.comparent.SideBar;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.model.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.backend.BackendServer;

/** Address picker, store picker, bind car, my car. */
public class PickerJobsTest extends AppEnv {

    @Test // the located city labels the picker, typing lists that city's places, a tap returns the Point
    public void addressPickerSearchesTheLocatedCityAndReturnsThePlace() {
        setPosition(22.5431, 114.0579);
        AddrActivity a = start(AddrActivity.class);
        TextView city = a.findViewById(R.id.addr_txt_curr_city);
        // The city label fills only after locating finishes, so the test waits on its text instead
        // of asserting at once.
        waitFor("located city", () -> "深圳市".equals(city.getText().toString()));
        // Without the ADDRESS_TYPE extra, the nearby-store panel stays hidden.
        assertFalse(a.findViewById(R.id.addr_ly_store_parent).isShown());
        ((EditText) a.findViewById(R.id.addr_edit_curr_addr)).setText("步行街");
        ListView pois = a.findViewById(R.id.addr_list_pois);
        // Setting the text starts the place search by itself. Rows arrive asynchronously, and each
        // shows a name then an address, so two places give four texts.
        waitFor("places", () -> pois.getChildCount() > 0);
        assertEquals(asList("华强北步行街", "广东省深圳市福田区华强北路1002号", "东门步行街", "广东省深圳市罗湖区东门中路2046号"),
                shownTexts(pois));
        // Position 1 is the second place. The returned Point carries its name, its address, the
        // located city and its coordinates.
        tap(pois, 1);
        Point p = resultPoint(a);
        assertEquals(asList("东门步行街", "广东省深圳市罗湖区东门中路2046号", "深圳市"), asList(p.getPoi(), p.getAddress(), p.getCity()));
        assertEquals(22.548, p.getLat(), 1e-9);
        assertEquals(114.119, p.getLng(), 1e-9);
    }

    @Test // address picker, END mode: nearby stores listed, no places; typing swaps in places, clearing (even before a late reply) swaps back; a store returns its point
    public void endAddressPickerListsStoresAndReturnsAStore() {
        setPosition(22.5431, 114.0579);
        // The END_ADDRESS extra switches the picker to listing nearby stores first.
        AddrActivity a = start(AddrActivity.class, new Intent().putExtra("ADDRESS_TYPE", "END_ADDRESS"));
        ListView stores = a.findViewById(R.id.addr_list_store);
        ListView pois = a.findViewById(R.id.addr_list_pois);
        EditText edit = a.findViewById(R.id.addr_edit_curr_addr);
        waitFor("stores", () -> stores.getChildCount() == 2);
        // Each store row shows an address, then a distance from the located point.
        assertEquals(asList("深圳市福田区深南大道6008号", "距离:1.3km", "深圳市南山区科技园南区8号", "距离:11.7km"), shownTexts(stores));
        assertFalse(pois.isShown());
        edit.setText("市民");
        waitFor("places", () -> pois.isShown() && pois.getChildCount() == 1);
        assertFalse(stores.isShown());
        // Clearing the text restores the store list synchronously, with no wait needed.
        edit.setText("");
        assertTrue(stores.isShown());
        assertFalse(pois.isShown());
        // Typing and then clearing at once leaves a search reply in flight. settle lets it arrive,
        // and the checks below show that a reply landing after the clear does not bring the place
        // list back.
        edit.setText("市民");
        edit.setText("");
        settle();
        assertTrue(stores.isShown());
        assertFalse(pois.isShown());
        // Tapping a store returns a Point built from that store's address and coordinates.
        tap(stores, 0);
        Point p = resultPoint(a);
        assertEquals("深圳市福田区深南大道6008号", p.getAddress());
        assertEquals(22.5405, p.getLat(), 1e-9);
        assertEquals(114.0453, p.getLng(), 1e-9);
    }

    @Test // city picker: located city first, then the hot cities; a pick relabels and scopes the search
    public void cityPickerChangesTheSearchedCity() {
        setPosition(22.5431, 114.0579);
        AddrActivity a = start(AddrActivity.class);
        TextView city = a.findViewById(R.id.addr_txt_curr_city);
        waitFor("located city", () -> "深圳市".equals(city.getText().toString()));
        // The label opens the city picker as a dialog, and its decor view is searched for rows.
        city.performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor("located row", () -> byText(picker, "深圳市") != null);
        List<String> rows = shownTexts(picker);
        // Only the last six rows are compared: the located city, then the hot cities.
        assertEquals(asList("深圳市", "北京", "上海", "广州", "深圳", "杭州"), rows.subList(rows.size() - 6, rows.size()));
        // Picking a city relabels the screen, and the next search returns places in that city
        // instead of the located one.
        byText(picker, "杭州").performClick();
        assertEquals("杭州", city.getText().toString());
        ((EditText) a.findViewById(R.id.addr_edit_curr_addr)).setText("市民");
        ListView pois = a.findViewById(R.id.addr_list_pois);
        waitFor("places", () -> pois.getChildCount() > 0);
        assertEquals(asList("杭州市民中心", "浙江省杭州市上城区解放东路18号"), shownTexts(pois));
    }

    @Test // stores near the located point (the fix, not the place found for it), nearest first with distances; a tap returns the Store with the located city
    public void storePickerListsNearbyStoresAndReturnsOne() {
        // Locating exactly on the first store's coordinates makes its distance 0.0km, which shows
        // that distances are measured from the raw position.
        setPosition(22.5405, 114.0453);
        CheckStoreActivity a = start(CheckStoreActivity.class);
        ListView list = a.findViewById(R.id.checkstore_list_store);
        waitFor("stores", () -> list.getChildCount() == 2);
        // Once the list has rows, the loading panel is hidden.
        assertFalse(a.findViewById(R.id.check_store_ly_store_loading).isShown());
        assertEquals(asList("深圳市福田区深南大道6008号", "距离:0.0km", "深圳市南山区科技园南区8号", "距离:10.4km"), shownTexts(list));
        tap(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The Store is read from the bundle extra "store", under the same key. Its city id is
        // expected to be the located city.
        Store s = (Store) shadowOf(a).getResultIntent().getBundleExtra("store").getSerializable("store");
        assertEquals("鹏达汽车救援福田站", s.getServiceProviderName());
        assertEquals("深圳市", s.getCityId());
    }

    @Test // store picker: without a position the loading panel gives way to an empty list
    public void storePickerStopsLoadingWhenLocatingFails() {
        // There is no setPosition call, so locating fails. The test waits for the list panel to
        // show, because no rows ever arrive.
        CheckStoreActivity a = start(CheckStoreActivity.class);
        waitFor("loading hidden", () -> a.findViewById(R.id.check_store_ly_store_parent).isShown());
        assertFalse(a.findViewById(R.id.check_store_ly_store_loading).isShown());
        assertEquals(0, ((ListView) a.findViewById(R.id.checkstore_list_store)).getCount());
    }

    @Test // letter headers on each group's first row; brand → factories; factory inserts types (after it, even when a reply comes late), type replaces with years, year inserts names; a name binds
    public void bindCarDrillsDownAndBinds() throws Exception {
        // Binding needs a logged-in user, and the token is kept to read the bound car back at the
        // end.
        String token = login(newMobile());
        CarBrandActivity a = start(CarBrandActivity.class);
        ListView brands = a.findViewById(R.id.find_main_lv_names);
        waitFor("brands", () -> brands.getChildCount() > 0);
        // Each group's letter header shows before the name of its first row, so six brands give
        // ten texts.
        assertEquals(asList("A", "奥迪", "阿尔法·罗密欧", "B", "宝马", "比亚迪", "D", "大众", "F", "丰田"), shownTexts(brands));
        tap(brands, 0);
        ListView opts = a.findViewById(R.id.car_brand_list_factorys);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // frame comes first in the condition, so every poll also pushes a draw pass before the
        // drawer state is read.
        waitFor("drawer", () -> frame(a) && drawer.isDrawerOpen(Gravity.RIGHT) && opts.getChildCount() == 2);
        assertEquals(asList("一汽-大众奥迪", "奥迪(进口)"), shownTexts(opts));
        // holdNext keeps the next getType reply back until the latch is counted down. Tapping the
        // second factory issues that request, and the wait lets it reach the server before the
        // first factory is tapped.
        CountDownLatch late = BackendServer.holdNext("/brand_app/getType");
        tap(opts, 1);
        waitFor("held request", () -> !BackendServer.holding("/brand_app/getType"));
        // The first factory's reply arrives first and inserts its two types right after it, giving
        // four rows.
        tap(opts, 0);
        waitFor("types", () -> opts.getChildCount() == 4);
        late.countDown();
        // Releasing the held reply inserts the second factory's single type after that factory, at
        // index 4, giving five rows.
        waitFor("late types", () -> opts.getChildCount() == 5);
        // Tapping the first factory again leaves the five rows unchanged, so its types are not
        // inserted twice.
        tap(opts, 0);
        settle();
        assertEquals(asList("一汽-大众奥迪", "奥迪A4L", "奥迪Q5L", "奥迪(进口)", "奥迪A6"), shownTexts(opts));
        // A type replaces the whole list with its years.
        tap(opts, 1);
        waitFor("years", () -> shownTexts(opts).equals(asList("2020", "2022")));
        // A year inserts its names directly after it, ahead of the next year.
        tap(opts, 0);
        waitFor("names", () -> opts.getChildCount() == 4);
        assertEquals(asList("2020", "2020款 40 TFSI 时尚动感型", "2020款 45 TFSI quattro 臻选动感型", "2022"), shownTexts(opts));
        // Position 2 is the second name under 2020. Binding it finishes the screen with a toast.
        tap(opts, 2);
        waitFor("bound", a::isFinishing);
        assertEquals("绑定成功", lastToast());
        // The car is read back from the backend with the same token, so the check covers what was
        // stored, not only what was shown.
        JSONObject car = JSON.parseObject(ApiServiceFactory.getApi().getVehicle(token).execute().body()).getJSONObject("data");
        assertEquals(asList("奥迪", "一汽-大众奥迪", "奥迪A4L", "2020", "2020款 45 TFSI quattro 臻选动感型"), asList(car.getString("brandName"),
                car.getString("factory"), car.getString("type"), car.getString("year"), car.getString("marketName")));
    }

    @Test // side bar: a letter selects its group's first row, a letter without brands the group before it, # the top
    public void sideBarJumpsToTheLetterGroup() {
        CarBrandActivity a = start(CarBrandActivity.class);
        ListView brands = a.findViewById(R.id.find_main_lv_names);
        waitFor("brands", () -> brands.getChildCount() > 0);
        SideBar bar = a.findViewById(R.id.find_main_ly_indexes);
        // The six brands group as A (rows 0–1), B (2–3), D (4) and F (5). Band 3 (D) gives 4 and
        // band 2 (C, no brands) falls back to B's 2. Band 5 (F) gives 5, band 0 gives 0, band 1
        // gives 2, and band 26 (#) gives 0.
        assertEquals(4, touchLetter(bar, brands, 3));
        assertEquals(2, touchLetter(bar, brands, 2));
        assertEquals(5, touchLetter(bar, brands, 5));
        assertEquals(0, touchLetter(bar, brands, 0));
        assertEquals(2, touchLetter(bar, brands, 1));
        assertEquals(0, touchLetter(bar, brands, 26));
    }

    @Test // unbound panel; once bound, the car's texts show on resume; edit opens CarBrandActivity
    public void myCarShowsUnboundThenTheBoundCar() throws Exception {
        String token = login(newMobile());
        // The activity is built through a controller instead of start, so the same instance can be
        // paused and resumed later.
        ActivityController<MyCarActivity> c = Robolectric.buildActivity(MyCarActivity.class).setup();
        View unbound = c.get().findViewById(R.id.mycar_ly_nobind);
        View bound = c.get().findViewById(R.id.mycar_ly_binded);
        waitFor("unbound panel", unbound::isShown);
        assertFalse(bound.isShown());
        // The car is bound through the API, outside the screen, so only the resume can make it
        // appear.
        ApiServiceFactory.getApi().addBrand("华晨宝马", "宝马X3", "2021", "宝马", token, "2021款 xDrive28i 豪华套装").execute();
        // The bound car appears after pause and resume, so the screen reloads the car on resume.
        c.pause().resume();
        waitFor("bound panel", bound::isShown);
        assertFalse(unbound.isShown());
        assertEquals(asList("宝马", "华晨宝马", "宝马X3", "2021", "2021款 xDrive28i 豪华套装", "修改车辆"), shownTexts(bound));
        byText(bound, "修改车辆").performClick();
        // nextStarted reads the recorded start intent of the edit button.
        assertEquals(CarBrandActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test // without login the 404 answer opens login and closes the screen
    public void myCarWithoutLoginCloses() {
        // With no login, the backend answers 404 and the screen hands off to login.
        MyCarActivity a = start(MyCarActivity.class);
        waitFor("closed", a::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * getChildAt counts only visible children, so the adapter position is shifted by the first
     * visible one. For example, position 5 with first visible 3 uses child 2. The item id comes
     * from the adapter, so listeners see the same id a real click would give.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /**
     * Requires that the picker has finished with RESULT_OK, then reads the Point from the bundle
     * extra "point", stored under the same key.
     */
    private static Point resultPoint(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (Point) shadowOf(a).getResultIntent().getBundleExtra("point").getSerializable("point");
    }

    /**
     * Calls advance(50) and draws the whole window into a 400×800 bitmap on every call. It always
     * returns true, so inside a waitFor condition it only adds these side effects to each poll.
     */
    private static boolean frame(Activity a) {
        advance(50);
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * Splits the bar's height into 27 equal bands and touches the middle of the given band, down
     * then up, at x 5. For example, a height of 540 and letter 3 give y = 540 × 3.5 / 27 = 70.
     * After settle it returns the list's selected position.
     */
    private static int touchLetter(SideBar bar, ListView list, int letter) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() * (letter + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        settle();
        return list.getSelectedItemPosition();
    }
}
