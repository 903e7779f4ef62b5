/*
 * Declares the HTTP endpoints that the Retrofit instance from ApiServiceFactory implements. Every
 * method except getBrand returns Call<String>, so the raw response text reaches one of the
 * callback classes, which parse it. getBrand returns a typed List<Brand> built by the Gson
 * converter. @FormUrlEncoded methods send their @Field values as a form body, while @GET methods
 * put @Query values in the URL. A path starting with a slash replaces any path in the base URL,
 * while the others are appended to it; with the default host, both forms reach the same place.
 */
package com.talvatia.sxzjy.internet;

import com.talvatia.sxzjy.internet.model.Brand;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NetInterface {

    @FormUrlEncoded
    @POST("/user_app/getCode")
    Call<String> getSMSCode(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("/user_app/login")
    Call<String> login(@Field("mobile") String mobile, @Field("code") String code);

    @GET("/app/getAllImg")
    Call<String> getAppPhotos();

    @GET("/price_app/getPrice")
    Call<String> getPrice(@Query("serverType") String serverType,
                          @Query("location") String location,
                          @Query("bourn") String bourn);

    @GET("/user/getQualityService")
    Call<String> getQualityService(@Query("lgn") String lgn,
                                   @Query("lat") String lat);

    /**
     * Form field names are sent exactly as written, including start_addriss and end_addriss, so
     * they must match what the server reads.
     */
    @FormUrlEncoded
    @POST("/order_app/bd_addOrder")
    Call<String> appAddOrder(@Field("token") String token,
                             @Field("service_type") String service_type,
                             @Field("start_addriss") String start_addriss,
                             @Field("end_addriss") String end_addriss,
                             @Field("payType") String payType,
                             @Field("storage") String storage);

    @GET("/price_app/getBattery")
    Call<String> getBattery(@Query("token") String token,
                            @Query("city") String city);

    @FormUrlEncoded
    @POST("/price_app/getPriceNorm")
    Call<String> getPriceNorm(@Field("city") String city);

    /**
     * This path has no leading slash, so it resolves relative to the base URL. The int parameters
     * start, size and status are sent as their decimal text.
     */
    @FormUrlEncoded
    @POST("order_app/getOrder")
    Call<String> getOrder(@Field("token") String token,
                          @Field("start") int start,
                          @Field("size") int size,
                          @Field("status") int status);

    @FormUrlEncoded
    @POST("order_app/cancelOrder")
    Call<String> cancelOrder(@Field("token") String token,
                             @Field("orderNo") String orderNo);

    @FormUrlEncoded
    @POST("order_app/evaluate")
    Call<String> evaluate(@Field("token") String token,
                          @Field("orderNo") String orderNo,
                          @Field("valuteMsg") String valuteMsg,
                          @Field("valuteStatus") String valuteStatus);

    @FormUrlEncoded
    @POST("order_app/cancelOrderCost")
    Call<String> cancelOrderCost(@Field("token") String token,
                                 @Field("orderNo") String orderNo);

    @FormUrlEncoded
    @POST("brand_app/getVehicle")
    Call<String> getVehicle(@Field("token") String token);

    @FormUrlEncoded
    @POST("brand_app/addBrand")
    Call<String> addBrand(@Field("factory") String factory,
                          @Field("type") String type ,
                          @Field("year") String year,
                          @Field("barandName") String barandName,
                          @Field("token") String token,
                          @Field("mark") String mark);

    /**
     * A POST with no form fields or body parameter. The JSON array reply is decoded by Gson
     * straight into Brand objects instead of reaching a string callback.
     */
    @POST("/brand_app/getBrand")
    Call<List<Brand>> getBrand();

    @FormUrlEncoded
    @POST("brand_app/getFactory")
    Call<String> getFactory(@Field("barand_Id") String barand_Id);

    @FormUrlEncoded
    @POST("brand_app/getType")
    Call<String> getType(@Field("factory") String factory);

    @FormUrlEncoded
    @POST("brand_app/getYear")
    Call<String> getYear(@Field("factory") String factory , @Field("type") String type);

    @FormUrlEncoded
    @POST("brand_app/getMarketName")
    Call<String> getMarketName(@Field("factory") String factory , @Field("type") String type ,  @Field("year") String year);
}
