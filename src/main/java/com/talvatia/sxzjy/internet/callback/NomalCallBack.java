/*
 * Callback for endpoints whose converted body is used as is. Any 2xx response passes the call and
 * response, then response.body(), to the onSuccessResponse hooks without checking the content,
 * even when the body is null. HTTP errors and network failures toast a fixed message.
 */
package com.talvatia.sxzjy.internet.callback;

import com.talvatia.sxzjy.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 处理返回值为http数据的项目
 */
public class NomalCallBack<T> extends BaseCallBack<T> {
    @Override public final void onOk(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            onFailureResponse("请求数据失败");
        } else {
            onSuccess(call, response);
        }
    }

    @Override
    public final void onError(Call<T> call, Throwable t) {
        onFailureResponse("网络数据异常");
    }

    private void onSuccess(Call<T> call, Response<T> response) {
        onSuccessResponse(call, response);
        onSuccessResponse(response.body());
    }

    public void onFailureResponse(String msg) {
        ToastUtil.showToast(msg);
    }

    public void onSuccessResponse(Call<T> call, Response<T> response) {

    }

    public void onSuccessResponse(T t) {

    }
}
