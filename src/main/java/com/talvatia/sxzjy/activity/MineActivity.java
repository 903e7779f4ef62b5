/*
 * Profile screen. On creation it fetches app photos as a JSON string and shows the first banner
 * image as the header background. On each resume it shows the stored user's mobile number and
 * labels the button for logging out, or shows a not-logged-in label and a log-in button. That
 * label is the state loginOut reads to choose between opening LoginActivity and confirming a
 * logout. Dialing goes through call, which first asks for the phone permission; the permission
 * result then calls it again to dial.
 */
package com.talvatia.sxzjy.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.callback.BaseBeanCallBack;
import com.talvatia.sxzjy.util.StrintUtil;
import com.talvatia.sxzjy.util.ToastUtil;
import com.talvatia.sxzjy.util.UserInformationUtil;

public class MineActivity extends BaseActivity {

    private TextView txt_nickname = null;
    private Button btnLogin = null;
    private ImageView imgBg=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        txt_nickname =  findViewById(R.id.mine_txt_nickname);
        btnLogin =  findViewById(R.id.mine_btn_login);
        imgBg = findViewById(R.id.mine_temp_img_userground);
        setTitle("个人中心");
        //获取图片信息
        ApiServiceFactory.getApi().getAppPhotos().enqueue(new BaseBeanCallBack<String>(String.class){
            @Override
            public void onSuccessResponse(String bean) {
                super.onSuccessResponse(bean);

                // A null or empty reply shows nothing and leaves the default background.
                if(bean!=null&&bean.length()>0){
                    JSONObject data = null;
                    try{
                        // A reply that is not a JSON object leaves data null, so only the toast is
                        // shown.
                        data = JSON.parseObject(bean);
                    }catch (Exception e){
                        ToastUtil.showToast("解析数据格式异常");
                    }
                    if(data!=null ){
                        // "banner" holds the list of BannerModel the home screen shows; the first one is used here.
                        JSONArray banners = data.getJSONArray("banner");
                        // A missing or empty banner array gives null, so no image is loaded.
                        String banner = banners == null || banners.isEmpty() ? null : banners.getJSONObject(0).getString("bannerUrl");
                        if(banner!=null&&banner.length()>0){
                            // DiskCacheStrategy.ALL keeps both the source and the decoded image on
                            // disk, and the Bitmap is handed back rather than drawn into the view
                            // by Glide.
                            Glide.with(MineActivity.this)
                                    .asBitmap().load(banner)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new SimpleTarget<Bitmap>(){
                                        @Override
                                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                            // The bitmap is set one second after it is ready; the
                                            // Handler posts to the looper of the thread that
                                            // creates it.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imgBg.setImageBitmap(resource);
                                                }
                                            }, 1000);
                                        }
                                    });


                        }
                    }
                }

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a login or logout done elsewhere shows here;
        // loginOut also calls it directly after clearing the user.
        UserInformationUtil.User user = UserInformationUtil.get();
        if (user != null) {
            txt_nickname.setText(StrintUtil.formatNotNull(user.getMobile()));
            btnLogin.setText("退出登录");
        } else {
            txt_nickname.setText("未登录");
            btnLogin.setText("登录");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result (a cancelled or interrupted request) dials nothing and only shows the
        // hint. Otherwise only the first result decides. The request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // call checks the permission again, now granted, so this dials.
            call("400-000-0000");
        } else {
            Toast.makeText(this, "请允许拨号权限后重试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * One handler for all menu buttons, chosen by view id; the contact button dials while the
     * others open their screens.
     */
    public void btnsClick(View view) {
        if (view.getId() == R.id.mine_btn_serveragreement) {
            startActivity(new Intent(this,AgreementActivity.class));

        } else if (view.getId() == R.id.mine_btn_aboutus) {
            startActivity(new Intent(this,AboutActivity.class));

        } else if (view.getId() == R.id.mine_btn_contactus) {
            call("400-000-0000");

        } else if (view.getId() == R.id.mine_btn_mycar) {
            startActivity(new Intent(this,MyCarActivity.class));

        } else if (view.getId() == R.id.mine_btn_myorder) {
            startActivity(new Intent(this,OrderActivity.class));

        } else if (view.getId() == R.id.mine_btn_privacy) {
            startActivity(new Intent(this,PrivacyActivity.class));
        }
    }

    public void call(String number) {
        // Without CALL_PHONE nothing is dialed here; the request result reaches
        // onRequestPermissionsResult, which calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MineActivity.this.startActivity(intent);
        }
    }

    public void loginOut(View view) {
        // The label set by onResume tells the state: "登录" means no user is stored, so the login
        // screen opens instead of the dialog.
        if ("登录".equals(getBtnText())) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("退出登录")
                .setMessage(Html.fromHtml("是否确定退出当前账号?"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored user, then onResume is called directly to relabel the
                        // nickname and button without leaving the screen.
                        UserInformationUtil.clear();
                        onResume();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Text of the login button as a String, empty when the button has none.
     */
    private String getBtnText() {
        CharSequence text = this.btnLogin.getText();
        if (text == null) return "";
        return text.toString();
    }
}
