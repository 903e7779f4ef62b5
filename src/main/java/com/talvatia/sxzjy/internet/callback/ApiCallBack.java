/*
 * Retrofit callback for Call<String> endpoints that parses the body with fastjson into a
 * caller-supplied SxzBaseResult subclass, then routes the outcome. Success goes to the two
 * onSuccessResponse hooks. HTTP errors, unparsable bodies, a false status and network failures go
 * to onFailureResponse, which toasts a non-null message. A code of 404 opens LoginActivity
 * instead. onOk and onError are final, so subclasses customise only through these hooks.
 */
package com.talvatia.sxzjy.internet.callback;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.LoginActivity;
import com.talvatia.sxzjy.internet.SxzBaseResult;
import com.talvatia.sxzjy.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 处理已定义api返回值的项目
 */
public class ApiCallBack<T extends SxzBaseResult> extends BaseCallBack<String> {
    private Class<T> aClass;

    public ApiCallBack(Class<T> aClass) {
        this.aClass = aClass;
    }

    @Override
    public final void onOk(Call<String> call, Response<String> response) {
        if (!response.isSuccessful()) {
            onFailureResponse("请求数据失败");
        } else {
            String body = response.body() != null ? response.body() : null;
            T result = null;
            if (body != null) {
                try {
                    // Any parse error is swallowed and leaves result null, which leads to the
                    // format-conversion message.
                    result = JSON.parseObject(body, aClass);
                } catch (Exception e) {
                }
            }

            if (result == null) {
                onFailureResponse("数据格式转换异常");
            } else {
                // status is a Boolean, so a missing value counts as failure. With status true, the
                // call-and-response hook runs before the parsed-object hook.
                if (result.getStatus() != null && result.getStatus()) {
                    onSuccess(call, response, result);
                } else if ("404".equalsIgnoreCase(result.getCode())) {
                    //是否正在重新登录
                    if (!SxzApplication.IS_RELOGINING) {
                        // The shared IS_RELOGINING flag lets only the first 404 start
                        // LoginActivity. Later ones do nothing, and no failure hook runs for a
                        // 404.
                        SxzApplication.IS_RELOGINING = true;
                        Intent intent = new Intent(SxzApplication.context(), LoginActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SxzApplication.context().startActivity(intent);
                    }
                } else {
                    String data = result.getData();
                    onFailureResponse(data);
                }
            }
        }
    }

    @Override
    public final void onError(Call<String> call, Throwable t) {
        onFailureResponse("网络数据异常");
    }

    private void onSuccess(Call<String> call, Response<String> response, T t) {
        onSuccessResponse(call, response);
        onSuccessResponse(t);
    }

    public void onFailureResponse(String msg) {
        if (msg != null) {
            ToastUtil.showToast(msg);
        }
    }

    public void onSuccessResponse(Call<String> call, Response<String> response) {

    }

    public void onSuccessResponse(T t) {

    }
}
