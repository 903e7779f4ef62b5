/*
 * Robolectric tests of the splash and of the two home screens, each running against BackendServer
 * after AppEnv's reset. A test puts a gps fix on LocationManager if it needs one and starts the
 * activity. It then polls with waitFor or settle until network answers are applied, and asserts on
 * views, map state, toasts or started intents. Failure paths are forced with
 * BackendServer.failNext or by leaving the device without a fix.
 */
package com.talvatia.sxzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.sxzjy.activity.MainActivity;
import com.talvatia.sxzjy.activity.SplashActivity;
import com.talvatia.sxzjy.activity.ThemeMainActivity;
import com.talvatia.sxzjy.activity.model.Point;
import com.talvatia.sxzjy.comparent.RoundAngleImageView;
import com.talvatia.sxzjy.comparent.SerTypeTakeCar;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import stub.backend.BackendServer;

/** Launch, banner, locate me, service type, older home, exit. */
public class HomeJobsTest extends AppEnv {

    @Test
    public void launchShowsTheOpeningImageThenOpensHome() {
        // Granted before the splash starts, so permission checks made while it starts find them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        SplashActivity splash = start(SplashActivity.class);
        // The condition itself advances the looper clock by 100 ms each round, so delayed work
        // keeps running while waitFor polls. A set drawable shows that the image has loaded.
        waitFor("opening image", () -> {
            advance(100);
            ImageView img = splash.findViewById(R.id.splash_img);
            return img != null && img.getDrawable() != null;
        });
        // Another 3000 ms of looper time lets the splash's timed work run. The first started
        // intent must then name ThemeMainActivity.
        advance(3000);
        Intent next = nextStarted();
        assertEquals(ThemeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void locateMeMovesTheMapAndFillsTheStartAddress() {
        // The fix goes in before start so that the first locate finds it.
        setPosition(22.5460, 114.0600);
        ThemeMainActivity home = start(ThemeMainActivity.class);
        TextView startAddr = home.findViewById(R.id.main_ser_item_takecar).findViewById(R.id.sertype_item_takecar_txt_curr_addr);
        // The address text fills only after the lookup's answer is back, so polling for 市民中心 waits
        // for that answer.
        waitFor("start address", () -> startAddr.getText().toString().contains("市民中心"));
        TencentMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        assertEquals(22.5460, map.getCameraTarget().latitude, 1e-6);
        // Locating centres the camera on the fix at zoom 16 and puts exactly one marker on the
        // map.
        assertEquals(16f, map.getZoomLevel(), 0f);
        assertEquals(1, map.getMarkers().size());
        // Checked to 1e-9, far tighter than the camera's 1e-6, so the stored start point must be
        // the fix itself.
        assertAt(((SerTypeTakeCar) home.findViewById(R.id.main_ser_item_takecar)).getStartPoint(), 22.5460, 114.0600);
    }

    /** The start point lies at the device's fix, not at the place the address was found for. */
    private static void assertAt(Point p, double lat, double lng) {
        assertEquals(lat, p.getLat(), 1e-9);
        assertEquals(lng, p.getLng(), 1e-9);
    }

    // getAllImg's banner items become slides whose images load; an http(s) slide opens its url, others nothing
    @Test
    public void bannerShowsTheServerSlidesAndOpensTheirLinks() {
        ThemeMainActivity home = start(ThemeMainActivity.class);
        Banner banner = home.findViewById(R.id.icon_advertisement1);
        // Waits for the first slide's drawable, not just its view, so images have loaded before
        // the slides are counted.
        waitFor("slide image", () -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertEquals(3, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof RoundAngleImageView);
        assertTrue(banner.isShown());
        banner.getChildAt(0).performClick();
        // nextStarted consumes this intent, so the null checked after slide 2's click reflects
        // that click alone.
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://www.example.com/activity/1"), open.getData());
        banner.getChildAt(2).performClick();
        assertNull(nextStarted());
    }

    // banner failure: getAllImg answered with a server error hides the banner
    @Test
    public void bannerHidesWhenTheImagesRequestFails() throws Exception {
        // Armed before start, so the banner request sent while home starts is the one that fails.
        BackendServer.failNext("/app/getAllImg");
        ThemeMainActivity home = start(ThemeMainActivity.class);
        waitFor("banner hidden", () -> home.findViewById(R.id.icon_advertisement1).getVisibility() == View.GONE);
        assertEquals("请求数据失败", lastToast());
    }

    // locating failure: no position on the device puts 获取位置信息失败 on the panels and ends the locating state
    @Test
    public void locateWithoutPositionShowsTheFailureOnThePanels() {
        // No setPosition, so LocationManager has no last known gps fix.
        ThemeMainActivity home = start(ThemeMainActivity.class);
        // There is no single view to poll, so settle gives pending work a fixed time.
        settle();
        assertEquals("获取位置信息失败", ((TextView) home.findViewById(R.id.sertype_item_takecar_txt_curr_addr)).getText().toString());
        // The three normal panels share one layout, so the same id is looked up inside each of
        // them.
        for (int id : new int[] {R.id.main_ser_item_dadian, R.id.main_ser_item_huanbeitai, R.id.main_ser_item_kaisuo}) {
            assertEquals("获取位置信息失败", ((TextView) home.findViewById(id).findViewById(R.id.sertype_item_nomal_txt_curr_addr)).getText().toString());
        }
        // The idle locate control shows and the working one hides, so locating ended even without
        // a fix.
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_ly_location_nomal).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_ly_location_working).getVisibility());
        assertTrue(((MapView) home.findViewById(R.id.map)).getMap().getMarkers().isEmpty());
    }

    // the first type is chosen at start; a tap colours only its button and shows only its panel
    @Test
    public void serviceTypeTapColoursItsButtonAndShowsOnlyItsPanel() {
        ThemeMainActivity home = start(ThemeMainActivity.class);
        ViewGroup types = home.findViewById(R.id.ly_place_types);
        int[] panels = {R.id.main_ser_item_takecar, R.id.main_ser_item_dadian, R.id.main_ser_item_huanbeitai,
                R.id.main_ser_item_huanbattery, R.id.main_ser_item_kaisuo, R.id.main_ser_item_repair};
        int checked = home.getColor(R.color.colorServeTypeChecked);
        int unchecked = home.getColor(R.color.colorServeTypeNoCheck);
        // Visits each of the six indexes once in a mixed order, so switches go in both directions.
        // Index 0 is not clicked because it is chosen at start.
        for (int chosen : new int[] {0, 3, 1, 5, 2, 4}) {
            if (chosen != 0) {
                types.getChildAt(chosen).performClick();
            }
            for (int i = 0; i < panels.length; i++) {
                // Child i of ly_place_types is taken to belong to panels[i]. The colours are read
                // from the app's resources, so a change of colour values needs no test change.
                assertEquals("button " + i, i == chosen ? checked : unchecked, ((Button) types.getChildAt(i)).getCurrentTextColor());
                assertEquals("panel " + i, i == chosen ? View.VISIBLE : View.GONE, home.findViewById(panels[i]).getVisibility());
            }
        }
    }

    // the older home screen opens, locates and puts the start address, at the fix, on its visible panel
    @Test
    public void olderHomeLocatesAndFillsTheStartAddress() {
        setPosition(22.5460, 114.0600);
        MainActivity home = start(MainActivity.class);
        View takecar = home.findViewById(R.id.main_ser_item_takecar);
        TextView startAddr = takecar.findViewById(R.id.sertype_item_takecar_txt_curr_addr);
        waitFor("start address", () -> startAddr.getText().toString().contains("市民中心"));
        assertTrue(takecar.isShown());
        // The older screen also sets the start point's city, here 深圳市.
        assertEquals("深圳市", ((SerTypeTakeCar) takecar).getStartPoint().getCity());
        assertAt(((SerTypeTakeCar) takecar).getStartPoint(), 22.5460, 114.0600);
        assertEquals(22.5460, ((MapView) home.findViewById(R.id.map)).getMap().getCameraTarget().latitude, 1e-6);
    }

    // on both home screens a first back toasts, a slower second toasts again, one within 1 s finishes
    @Test
    public void backTwiceWithinOneSecondExits() {
        // The array initialiser evaluates both starts first, so both activities are set up before
        // the loop body runs.
        for (Activity home : new Activity[] {start(ThemeMainActivity.class), start(MainActivity.class)}) {
            // Clears toast history, so the count below covers only this activity.
            ShadowToast.reset();
            home.onBackPressed();
            assertEquals("再次点击返回按键退出程序", lastToast());
            assertFalse(home.isFinishing());
            long first = System.currentTimeMillis();
            // Waits just over 1100 ms of wall time, past the 1 s window, while waitFor keeps the
            // looper running.
            waitFor("over 1 s", () -> System.currentTimeMillis() - first > 1100);
            home.onBackPressed();
            // Two toasts now, because the slow second back restarted the window instead of
            // exiting.
            assertEquals(2, ShadowToast.shownToastCount());
            assertFalse(home.isFinishing());
            // This third back comes at once, inside 1 s of the second, so the activity finishes.
            home.onBackPressed();
            assertTrue(home.isFinishing());
        }
    }
}
