package com.talvatia.sxzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.sxzjy.activity.SplashActivity;
import com.talvatia.sxzjy.activity.ThemeMainActivity;
import com.talvatia.sxzjy.comparent.SerTypeTakeCar;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import org.junit.Test;

/** J1 launch, J3 locate me. */
public class HomeJobsTest extends AppEnv {

    @Test
    public void launchShowsTheOpeningImageThenOpensHome() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        SplashActivity splash = start(SplashActivity.class);
        waitFor("opening image", () -> {
            advance(100);
            ImageView img = splash.findViewById(R.id.splash_img);
            return img != null && img.getDrawable() != null;
        });
        advance(3000);
        Intent next = nextStarted();
        assertEquals(ThemeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void locateMeMovesTheMapAndFillsTheStartAddress() {
        setPosition(22.5431, 114.0579);
        ThemeMainActivity home = start(ThemeMainActivity.class);
        TextView startAddr = home.findViewById(R.id.main_ser_item_takecar).findViewById(R.id.sertype_item_takecar_txt_curr_addr);
        waitFor("start address", () -> startAddr.getText().toString().contains("市民中心"));
        TencentMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        assertEquals(22.5431, map.getCameraTarget().latitude, 1e-6);
        assertEquals(16f, map.getZoomLevel(), 0f);
        assertEquals(1, map.getMarkers().size());
        assertNotNull(((SerTypeTakeCar) home.findViewById(R.id.main_ser_item_takecar)).getStartPoint());
    }
}
