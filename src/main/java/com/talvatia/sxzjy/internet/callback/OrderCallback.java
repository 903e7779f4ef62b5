/*
 * String callback whose onOk reads the body and the success flag without acting on them, and whose
 * onError does nothing.
 */
package com.talvatia.sxzjy.internet.callback;

import retrofit2.Call;
import retrofit2.Response;

public class OrderCallback extends BaseCallBack<String> {

    @Override
    public void onOk(Call<String> call, Response<String> response) {
        String body = response.body();
        response.isSuccessful();



    }

    @Override public void onError(Call<String> call, Throwable t) {

    }
}
