/*
 * Startup screen that fetches an optional splash image and, at the same time, asks for runtime
 * permissions before opening ThemeMainActivity. onCreate enqueues the image request and then calls
 * requestRunTimePermission. The permission path, either directly or through
 * onRequestPermissionsResult, ends in goHomePage, which navigates after a three-second delay. No
 * layout is set until the image has loaded and another second has passed, so without an image the
 * screen never sets a content view of its own before it navigates.
 */
package com.talvatia.sxzjy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseBeanCallBack;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set only after the delayed splash image is shown; it stays null otherwise.
     */
    private ImageView imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The response body is handled as a raw string and parsed here, so a malformed body only
        // means no image is shown.
        ApiServiceFactory.getApi().getAppPhotos().enqueue(new BaseBeanCallBack<String>(String.class) {
            @Override
            public void onSuccessResponse(String data) {
                super.onSuccessResponse(data);
                JSONObject json = null;
                // Parse errors are swallowed and leave json null, which skips the image step.
                try{
                    json = JSON.parseObject(data);
                } catch (Exception e){

                }
                if(json != null){
                    // The "coopen" field holds the image URL; a missing or empty value means
                    // nothing is loaded.
                    String imgUrl = json.getString("coopen");
                    if (imgUrl != null && imgUrl.length()>0){
                        // Glide loads the URL as a Bitmap and caches both the original and the
                        // transformed data on disk, so later launches can reuse it.
                        Glide.with(SplashActivity.this)
                                .asBitmap()
                                .load(imgUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final @NonNull Bitmap resource, @Nullable  Transition<? super Bitmap> transition) {
                                        // A Handler created here binds to the main thread's
                                        // looper, so the posted runnable can touch views.
                                        Handler handler = new Handler();
                                        // One second after the bitmap is ready, the layout is set
                                        // and the image shown. This timer runs independently of
                                        // the three-second navigation timer started by the
                                        // permission path.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setContentView(R.layout.activity_splash);
                                                imageView = findViewById(R.id.splash_img);
                                                imageView.setImageBitmap(resource);
                                            }
                                        }, 1000);
                                    }
                                });
                    }
                }
            }
        });
        // The permission flow starts right after the image request is queued and does not wait for
        // it.
        requestRunTimePermission(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.WRITE_EXTERNAL_STORAGE});

    }

    /**
     * 检查定位服务是否打开
     */
    public boolean isLocServiceEnable(Context context){
        // Returns true when either the GPS or the network location provider is enabled, and false
        // only when both are off.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;

    }

    protected void requestRunTimePermission(String[] permissions) {

        // Collects only the permissions not yet granted. Below API 23 the check is skipped, so the
        // list stays empty and the method goes straight to goHomePage.
        List<String> permissionList = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
        }

        if (!permissionList.isEmpty()) {
            String[] needRequestPermissions = new String[permissionList.size()];
            for (int i=0;i<permissionList.size();i++) {
                needRequestPermissions[i] = permissionList.get(i);
            }
            // Request code 1 must match the case in onRequestPermissionsResult, which is where
            // navigation continues after the user answers.
            ActivityCompat.requestPermissions(SplashActivity.this, needRequestPermissions, 1);
        } else {
            goHomePage();
        }
    }

    /**
     * Handles the answer to request code 1. Each result is sorted by index into the denied or
     * granted list using the parallel permissions array. Both outcomes call goHomePage, so
     * refusing a permission does not stop startup. An empty grantResults array schedules no
     * navigation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults != null && grantResults.length > 0) {
                    List<String> deniedPermissionList = new ArrayList<>();
                    List<String> grantedPermissionList = new ArrayList<>();
                    for (int i=0;i<grantResults.length;i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissionList.add(permissions[i]);
                        } else {
                            grantedPermissionList.add(permissions[i]);
                        }
                    }
                    if (deniedPermissionList.isEmpty()) {//都同意了。
                        goHomePage();
                    } else {//被拒绝的权限，都记录下来。

                        goHomePage();
                    }
                }
                break;
        }
    }

    //三秒后跳转
    private void goHomePage() {

        // The runnable is posted on the main thread. After 3000 ms it starts ThemeMainActivity and
        // finishes this activity, so Back does not return to the splash.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, ThemeMainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000);

    }
}
