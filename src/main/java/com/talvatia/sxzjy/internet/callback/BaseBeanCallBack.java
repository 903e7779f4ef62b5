/*
 * Retrofit callback for Call<String> endpoints whose JSON reply has status, code and data fields;
 * it turns data into an object of the given class. Unlike ApiCallBack, onOk and onError are not
 * final. It also adds overridable hooks for re-login (onNeedLoginResponse) and for server errors
 * that carry a code (onApiFailureResponse).
 */
package com.talvatia.sxzjy.internet.callback;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.LoginActivity;
import com.talvatia.sxzjy.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class BaseBeanCallBack<T> extends BaseCallBack<String> {

    private Class<T> aClass;

    public BaseBeanCallBack(Class<T> aClass) {
        this.aClass = aClass;
    }

    @Override
    public void onOk(Call<String> call, Response<String> response) {
        if (!response.isSuccessful()) {
            onFailureResponse("请求数据失败");
        } else {
            String body = response.body();
            // A missing or empty body is rejected before parsing, with a different message from
            // the one used when parsing fails.
            if (body == null || body.length() == 0) {
                onFailureResponse("数据格式转换异常");
                return;
            }
            JSONObject object = null;
            try {
                object = JSON.parseObject(body);
            } catch (Exception e) {
            }

            if (object == null) {
                onFailureResponse("解析数据格式失败");
            } else {
                // status is read as a string and compared ignoring case, so true, "true" and
                // "TRUE" all succeed. A missing status takes the failure branch.
                String status = object.getString("status");
                if ("TRUE".equalsIgnoreCase(status)) {
                    T data = null;
                    try {
                        // A data field that is missing, null or not convertible to aClass yields
                        // null. That case is reported as a parse failure instead of calling the
                        // success hooks.
                        data = object.getObject("data", aClass);
                    } catch (Exception e) {
                    }
                    if (data == null) {
                        onFailureResponse("解析数据格式失败");
                    } else {
                        onSuccess(call, response, data);
                    }
                } else {
                    String code = object.getString("code");
                    if (code != null && "404".equals(code)) {
                        onNeedLoginResponse();
                    } else {
                        // Example: {"status":false,"code":"500","data":"busy"} toasts busy, then
                        // calls onApiFailureResponse("busy","500"). With no code, only the toast
                        // happens.
                        String data = object.getString("data");
                        if (data == null) {
                            data = "解析数据格式失败";
                        }
                        onFailureResponse(data);
                        if (code != null) {
                            onApiFailureResponse(data, code);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onError(Call<String> call, Throwable t) {
        onFailureResponse("网络数据异常");
    }

    private void onSuccess(Call<String> call, Response<String> response, T t) {
        onSuccessResponse(call, response);
        onSuccessResponse(t);
    }

    public void onFailureResponse(String msg) {
        ToastUtil.showToast(msg);
    }

    public void onSuccessResponse(Call<String> call, Response<String> response) {

    }

    public void onSuccessResponse(T t) {

    }

    public void onNeedLoginResponse() {
        if (!SxzApplication.IS_RELOGINING) {
            SxzApplication.IS_RELOGINING = true;
            Intent intent = new Intent(SxzApplication.context(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SxzApplication.context().startActivity(intent);
        }
    }

    public void onApiFailureResponse(String msg, String code) {

    }
}
