/*
 * Handles sign-in by phone number and SMS code. sengSmsCode asks the server to text a code and, on
 * success, starts a 60-second countdown on the send button. login sends the number and code,
 * stores the returned token with the number for one year through UserInformationUtil, then closes
 * the screen. Each button is locked while its request runs, and the send button also stays locked
 * for the whole countdown. Leaving the screen stops the timer and clears
 * SxzApplication.IS_RELOGINING.
 */
package com.talvatia.sxzjy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvatia.sxzjy.R;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.base.BaseActivity;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.SxzBaseResult;
import com.talvatia.sxzjy.internet.callback.ApiCallBack;
import com.talvatia.sxzjy.util.UserInformationUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private CountDownTimer countDownTimer = null;
    private Button btn_sengcode = null;
    private EditText txt_mobile = null;
    private EditText txt_code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录 孙行者救援");
        btn_sengcode = findViewById(R.id.login_btn_sengcode);
        txt_mobile = findViewById(R.id.login_txt_mobile);
        txt_code = findViewById(R.id.login_txt_code);
        // 60000 ms in 1000 ms steps, so the label counts down about once a second before onFinish
        // restores it.
        countDownTimer = new CountDownTimer(1000*60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is the remaining time, so 59000 shows as 59.
                btn_sengcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                btn_sengcode.setText("发送验证码");
                // Unlocks the button that sengSmsCode locked when the code was sent successfully.
                btn_sengcode.setClickable(true);
            }
        };
    }

    /**
     * Routes both buttons by view id; any other view is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.login_btn_sengcode) {
            sengSmsCode(view);

        } else if (view.getId() == R.id.login_btn_loginbtn) {
            login(view);
        }
    }

    private void login(View view) {
        // Locked against repeat taps and unlocked again in onFinally, along with dismissing the
        // dialog.
        view.setClickable(false);
        final String mobile = txt_mobile.getText().toString();
        String smsCode = txt_code.getText().toString();
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading...", "正在登录系统");
        ApiServiceFactory.getApi().login(mobile, smsCode)
                .enqueue(new ApiCallBack<SxzBaseResult>(SxzBaseResult.class) {
                    @Override
                    public void onFinally() {
                        super.onFinally();
                        dialog.dismiss();
                        view.setClickable(true);
                    }

                    @Override
                    public void onSuccessResponse(SxzBaseResult result) {
                        super.onSuccessResponse(result);
                        String token = result.getData();
                        UserInformationUtil.User user = new UserInformationUtil.User();
                        user.setMobile(mobile);
                        user.setToken(token);
                        // The 1000L makes the product a long: 1000*60*60*24*365 is 31,536,000,000
                        // ms, one year, far past the int limit of about 2.1 billion.
                        UserInformationUtil.set(user, System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365);
                        // The screen closes only after the user and token are stored.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish no longer write to the button once the screen
        // is gone.
        countDownTimer.cancel();
        SxzApplication.IS_RELOGINING = false;
    }

    private void sengSmsCode(final View view) {
        String mobile = txt_mobile.getText().toString();
        // On success the button stays locked until the countdown's onFinish; only a failure
        // unlocks it at once.
        view.setClickable(false);
        final ProgressDialog dialog = ProgressDialog.show(this, "Loading...", "正在发送验证码");
        ApiServiceFactory.getApi().getSMSCode(mobile)
                .enqueue(new ApiCallBack<SxzBaseResult>(SxzBaseResult.class) {
                    @Override
                    public void onSuccessResponse(SxzBaseResult result) {
                        super.onSuccessResponse(result);
                        txt_code.requestFocus();
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailureResponse(String msg) {
                        super.onFailureResponse(msg);
                        // A refused or failed send starts no countdown, so the button is unlocked here.
                        view.setClickable(true);
                    }

                    @Override
                    public void onFinally() {
                        super.onFinally();
                        dialog.dismiss();
                    }
                });
    }
}
