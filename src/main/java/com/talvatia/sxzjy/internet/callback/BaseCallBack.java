/*
 * Splits Retrofit's two callbacks into onOk and onError, then runs onFinally after either one,
 * whether the request succeeded or failed. An exception thrown from onOk or onError skips
 * onFinally.
 */
package com.talvatia.sxzjy.internet.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallBack<T> implements Callback<T> {
    public abstract void onOk(Call<T> call, Response<T> response);

    public abstract void onError(Call<T> call, Throwable t);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        onOk(call, response);
        onFinally();
    }

    /**
     * 在onOk或onError之后执行
     */
    public void onFinally() {

    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        onError(call, t);
        onFinally();
    }
}
