/*
 * Builds the Retrofit implementation of NetInterface once per process, and every caller gets it
 * from getApi. The holder class is loaded only on the first getApi call. That means the OkHttp
 * client and Retrofit instance are created lazily, and JVM class initialisation runs that creation
 * exactly once, even with concurrent callers.
 */
package com.talvatia.sxzjy.internet;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiServiceFactory {

    public static final String HOST = "https://api.service.example/";
    private final NetInterface mApiService;

    private ApiServiceFactory() {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)//设置超时时间
                .retryOnConnectionFailure(true)//设置出现错误进行重新连接。
                .cookieJar(new CookieJar() {

                    List<Cookie> mCookies = new ArrayList<>();

                    @Override
                    public void saveFromResponse(
                            HttpUrl url, List<Cookie> cookies) {
                    }

                    @Override public List<Cookie> loadForRequest(
                            HttpUrl url) {
                        return mCookies;
                    }
                })
                .addInterceptor(new LoggingInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                // callbacks touch views: deliver them on the main thread on any host, not only where Retrofit detects Android
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(System.getProperty("sxzjy.host", HOST))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mApiService = retrofit.create(NetInterface.class);
    }

    public static NetInterface getApi() {
        return ApiServiceFactoryHolder.INSTANCE.mApiService;
    }

    private static class ApiServiceFactoryHolder {
        private static final ApiServiceFactory INSTANCE = new ApiServiceFactory();
    }
}
