/*
 * List counterpart of BaseBeanCallBack: fastjson parses the JSON reply's data field into a List of
 * the given element class, which is handed to onSuccessResponse(List). Failures toast a message
 * through onFailureResponse. A 404 code goes to onNeedLoginResponse, and other coded errors also
 * reach onApiFailureResponse. onOk and every hook may be overridden.
 */
package com.talvatia.sxzjy.internet.callback;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvatia.sxzjy.SxzApplication;
import com.talvatia.sxzjy.activity.LoginActivity;
import com.talvatia.sxzjy.util.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BaseListBeanCallBack<T> extends BaseCallBack<String> {

    /**
     * Kept as a raw Class because the constructor accepts a subclass of T. parseArray then yields
     * elements of that subclass, typed as List<T>.
     */
    private Class aClass;

    public BaseListBeanCallBack(Class<? extends T> aClass) {
        this.aClass = aClass;
    }

    @Override
    public void onOk(Call<String> call, Response<String> response) {
        if (!response.isSuccessful()) {
            onFailureResponse("请求数据失败");
        } else {
            String body = response.body();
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
                String status = object.getString("status");
                // A missing status is treated as a parse failure here, whereas BaseBeanCallBack
                // routes it to the error branch.
                if (status != null) {

                    // data is read once as text. On success it is the JSON array to parse; on
                    // failure it is the message shown to the user.
                    String data = object.getString("data");
                    if ("TRUE".equalsIgnoreCase(status)) {
                        List<T> results = null;
                        try {
                            // Example: data "[{...},{...}]" yields a two-element list, and "[]"
                            // yields an empty list, which still counts as success. Text that does
                            // not parse as an array throws, which leaves results null and shows
                            // the parse-failure message.
                            results = JSON.parseArray(data, aClass);
                        } catch (Exception e) {
                        }
                        if (results == null) {
                            onFailureResponse("解析数据格式失败");
                        } else {
                            onSuccess(call, response, results);
                        }
                    } else {
                        String code = object.getString("code");
                        if (code != null && "404".equals(code)) {
                            onNeedLoginResponse();
                        } else {
                            if (data == null) {
                                data = "解析数据格式失败";
                            }
                            onFailureResponse(data);
                            if (code != null) {
                                onApiFailureResponse(data, code);
                            }
                        }
                    }
                } else {
                    onFailureResponse("解析数据格式失败");
                }
            }
        }
    }

    @Override
    public void onError(Call<String> call, Throwable t) {
        onFailureResponse("网络数据异常");
    }

    private void onSuccess(Call<String> call, Response<String> response, List<T> t) {
        onSuccessResponse(call, response);
        onSuccessResponse(t);
    }

    public void onFailureResponse(String msg) {
        ToastUtil.showToast(msg);
    }

    public void onSuccessResponse(Call<String> call, Response<String> response) {

    }

    public void onSuccessResponse(List<T> t) {

    }

    public void onNeedLoginResponse() {
        //是否正在重新登录
        if (!SxzApplication.IS_RELOGINING) {
            // LoginActivity opens only while the shared IS_RELOGINING flag is still false.
            // NEW_TASK is needed because the application context starts it.
            SxzApplication.IS_RELOGINING = true;
            Intent intent = new Intent(SxzApplication.context(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SxzApplication.context().startActivity(intent);
        }
    }

    public void onApiFailureResponse(String msg, String code) {

    }
}
