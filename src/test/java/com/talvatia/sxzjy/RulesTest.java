/*
 * Checks the callbacks that unwrap the backend's JSON envelope, the re-login path on code 404, the
 * saved-user and preference helpers, toast suppression and several small helpers, calling them
 * directly rather than through a screen. Envelope tests feed Retrofit responses straight into
 * onResponse and record each callback in seen, so both the order and the set of calls are
 * compared. The remaining tests read back preferences, count Robolectric toasts, measure a flow
 * layout and compare HTTP bodies fetched with and without the app's client.
 */
package com.talvatia.sxzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.talvatia.sxzjy.activity.LoginActivity;
import com.talvatia.sxzjy.comparent.XCFlowLayout;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.SxzBaseResult;
import com.talvatia.sxzjy.internet.callback.*;
import com.talvatia.sxzjy.internet.model.Rules;
import com.talvatia.sxzjy.internet.model.SxzPrice;
import com.talvatia.sxzjy.util.*;
import com.talvatia.sxzjy.util.location.LocationUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import stub.backend.BackendServer;

/** Re-login and public helpers: the envelope callbacks and the util classes. */
public class RulesTest extends AppEnv {
    /**
     * Events recorded by the anonymous callbacks, in call order. expect clears it before each
     * response.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Turns single quotes into double quotes so JSON can be written without escaping; for example,
     * {'status':false} becomes {"status":false}. A null body stays null, to test empty replies.
     */
    private static Response<String> ok(String body) {
        return Response.success(body == null ? null : body.replace('\'', '"'));
    }

    /**
     * A 500 answer that reaches each callback's HTTP-failure branch.
     */
    private static final Response<String> HTTP500 = Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "boom"));

    /**
     * The call argument is null, so the handling under test must not need it. The whole list is
     * compared, so a missing, extra or reordered event fails.
     */
    private void expect(BaseCallBack<String> cb, Response<String> response, String... expected) {
        seen.clear();
        cb.onResponse(null, response);
        assertEquals(Arrays.asList(expected), seen);
    }

    /**
     * Delivers the same 404 envelope twice and requires exactly one login start, flagged
     * FLAG_ACTIVITY_NEW_TASK. It also requires no second start and no new toast, and IS_RELOGINING
     * must still be true afterwards.
     */
    private void expectLoginOnceWithoutToast(BaseCallBack<String> cb, String... expected) {
        int toasts = ShadowToast.shownToastCount();
        expect(cb, ok("{'status':false,'code':'404','data':'请登录'}"), expected);
        expect(cb, ok("{'status':false,'code':'404','data':'请登录'}"), expected);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(nextStarted());
        assertTrue(SxzApplication.IS_RELOGINING);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // ApiCallBack: HTTP error, parse error, price body, failure with and without a message, network error, 404 → login once
    @Test
    public void apiCallBackEnvelope() {
        // Each override records its call, and the failure override then runs the base handling, so
        // the toasts it shows are still checked.
        ApiCallBack<SxzPrice> cb = new ApiCallBack<SxzPrice>(SxzPrice.class) {
            @Override public void onFailureResponse(String msg) { seen.add("fail:" + msg); super.onFailureResponse(msg); }
            @Override public void onSuccessResponse(retrofit2.Call<String> call, Response<String> r) { seen.add("raw"); }
            @Override public void onSuccessResponse(SxzPrice p) { seen.add("price:" + p.getPrice()); }
            @Override public void onFinally() { seen.add("finally"); }
        };
        // An HTTP error and an unparseable body each end in onFailureResponse with a fixed
        // message, followed by onFinally.
        expect(cb, HTTP500, "fail:请求数据失败", "finally");
        assertEquals("请求数据失败", lastToast());
        expect(cb, ok("<html>"), "fail:数据格式转换异常", "finally");
        assertEquals("数据格式转换异常", lastToast());
        // On success, the raw overload runs before the typed one. price is read from the top level
        // of the envelope, not from data.
        expect(cb, ok("{'status':true,'code':'200','data':'','price':'88.5'}"), "raw", "price:88.5", "finally");
        expect(cb, ok("{'status':false,'code':'500','data':'验证码错误'}"), "fail:验证码错误", "finally");
        assertEquals("验证码错误", lastToast());
        // A missing status counts as failure, with data as the message.
        expect(cb, ok("{'code':'200','data':'无状态'}"), "fail:无状态", "finally");
        int toasts = ShadowToast.shownToastCount();
        // A failure without data reaches onFailureResponse with null and shows no toast.
        expect(cb, ok("{'status':false}"), "fail:null", "finally");
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A network error is checked only by its toast.
        cb.onFailure(null, new IOException("down"));
        assertEquals("网络数据异常", lastToast());
        // Using SxzBaseResult as the type shows that the envelope's own code and data are decoded,
        // here as 200 and tok-1.
        new ApiCallBack<SxzBaseResult>(SxzBaseResult.class) {
            @Override public void onSuccessResponse(SxzBaseResult r) { seen.add(r.getCode() + "/" + r.getData()); }
        }.onResponse(null, ok("{'status':true,'code':'200','data':'tok-1'}"));
        assertEquals("200/tok-1", seen.get(seen.size() - 1));
        // The 404 case still calls onFinally, once per delivery.
        expectLoginOnceWithoutToast(cb, "finally");
    }

    // BaseBeanCallBack: status as text, data decoding, missing status, failure with code → toast then onApiFailureResponse, 404 → login once
    @Test
    public void baseBeanCallBackEnvelope() {
        BaseBeanCallBack<Rules> cb = new BaseBeanCallBack<Rules>(Rules.class) {
            @Override public void onFailureResponse(String msg) { seen.add("fail:" + msg); super.onFailureResponse(msg); }
            @Override public void onSuccessResponse(Rules r) { seen.add(r.getCityName() + "/" + r.getStartingPrice()); }
            @Override public void onApiFailureResponse(String msg, String code) { seen.add("api:" + msg + "/" + code + "/" + lastToast()); }
        };
        // onFinally is not overridden here, so only failure and success events are recorded.
        expect(cb, HTTP500, "fail:请求数据失败");
        // Unparseable text gets a different fixed message from ApiCallBack's.
        expect(cb, ok("not json"), "fail:解析数据格式失败");
        // A status given as the text TRUE is accepted, and data is decoded into Rules.
        expect(cb, ok("{'status':'TRUE','data':{'cityName':'深圳市','startingPrice':'50'}}"), "深圳市/50");
        // A true status with no data is treated as a parse failure.
        expect(cb, ok("{'status':true}"), "fail:解析数据格式失败");
        // When a code is present, the toast is already shown by the time onApiFailureResponse
        // runs, because its recorded lastToast equals the message.
        expect(cb, ok("{'status':false,'code':'300','data':'请先绑定车辆'}"), "fail:请先绑定车辆", "api:请先绑定车辆/300/请先绑定车辆");
        // Without a code, only onFailureResponse runs, and it still toasts.
        expect(cb, ok("{'status':false,'data':'暂无数据'}"), "fail:暂无数据");
        assertEquals("暂无数据", lastToast());
        // A missing status is a failure that carries data as the message.
        expect(cb, ok("{'data':'无状态'}"), "fail:无状态");
        expectLoginOnceWithoutToast(cb);
    }

    // BaseListBeanCallBack: list and empty list succeed, missing status, failure with and without code, 404 → login once
    @Test
    public void baseListBeanCallBackEnvelope() {
        BaseListBeanCallBack<Rules> cb = new BaseListBeanCallBack<Rules>(Rules.class) {
            @Override public void onFailureResponse(String msg) { seen.add("fail:" + msg); super.onFailureResponse(msg); }
            @Override public void onSuccessResponse(List<Rules> list) { for (Rules r : list) seen.add(r.getCityName()); seen.add("list"); }
            @Override public void onApiFailureResponse(String msg, String code) { seen.add("api:" + msg + "/" + code + "/" + lastToast()); }
        };
        expect(cb, HTTP500, "fail:请求数据失败");
        // Each decoded element is recorded, then list once. An empty array also succeeds, with
        // status given as the text true.
        expect(cb, ok("{'status':true,'data':[{'cityName':'深圳市'},{'cityName':'广州市'}]}"), "深圳市", "广州市", "list");
        expect(cb, ok("{'status':'true','data':[]}"), "list");
        // A bare array without the envelope, and an envelope without status, both fail with the
        // parse message. The bean callback instead used data as the message when status was
        // missing.
        expect(cb, ok("[{'cityName':'深圳市'}]"), "fail:解析数据格式失败");
        expect(cb, ok("{'data':[]}"), "fail:解析数据格式失败");
        // With a code, the toast comes first, then onApiFailureResponse. Without one, only the
        // toasting failure path runs.
        expect(cb, ok("{'status':false,'code':'350','data':'当前城市暂无电瓶'}"), "fail:当前城市暂无电瓶", "api:当前城市暂无电瓶/350/当前城市暂无电瓶");
        expect(cb, ok("{'status':false,'data':'服务繁忙'}"), "fail:服务繁忙");
        assertEquals("服务繁忙", lastToast());
        expectLoginOnceWithoutToast(cb);
    }

    // NomalCallBack: only the HTTP status counts; the body is handed on as it is, a network error toasts
    @Test
    public void nomalCallBackChecksOnlyHttpStatus() {
        NomalCallBack<String> cb = new NomalCallBack<String>() {
            @Override public void onFailureResponse(String msg) { seen.add("fail:" + msg); super.onFailureResponse(msg); }
            @Override public void onSuccessResponse(String body) { seen.add("body:" + body); }
        };
        expect(cb, HTTP500, "fail:请求数据失败");
        assertEquals("请求数据失败", lastToast());
        // The false status inside the body is ignored, and the body is passed on exactly as ok
        // produced it.
        expect(cb, ok("{'status':false}"), "body:{\"status\":false}");
        // A null body is handed on as null.
        expect(cb, ok(null), "body:null");
        cb.onFailure(null, new IOException("down"));
        assertEquals("网络数据异常", lastToast());
    }

    // UserInformationUtil + SharedPreferencesUtils: saved user, expiry, empty fields, clear, defaults
    @Test
    public void userIsSavedReadBackExpiredAndCleared() {
        // A fresh number keeps this user apart from users saved by other tests.
        String mobile = newMobile(), token = "tok-" + mobile;
        UserInformationUtil.User user = new UserInformationUtil.User();
        user.setMobile(mobile);
        user.setToken(token);
        // Expiry is an absolute time in milliseconds, here one minute ahead.
        UserInformationUtil.set(user, System.currentTimeMillis() + 60000L);
        assertEquals(mobile, UserInformationUtil.get().getMobile());
        assertEquals(token, UserInformationUtil.getToken());
        // The user is stored under user_token and user_mobile, which lets the later steps write
        // those keys directly.
        assertEquals(token, SharedPreferencesUtils.getString("user_token"));
        assertEquals(mobile, SharedPreferencesUtils.getString("user_mobile"));

        // After clear, reads fall back to the given default, and getLong without a default gives
        // null.
        UserInformationUtil.clear();
        assertNull(UserInformationUtil.get());
        assertNull(UserInformationUtil.getToken());
        assertEquals("none", SharedPreferencesUtils.getString("user_token", "none"));
        assertEquals(7L, (long) SharedPreferencesUtils.getLong("user_expirat", 7L));
        assertNull(SharedPreferencesUtils.getLong("user_expirat"));

        // Writing the three keys directly is enough for get to return the user, so get reads
        // preferences on every call.
        SharedPreferencesUtils.putString("user_token", "tok-2");
        SharedPreferencesUtils.putString("user_mobile", mobile);
        SharedPreferencesUtils.putLong("user_expirat", System.currentTimeMillis() + 60000L);
        assertEquals(mobile, UserInformationUtil.get().getMobile());
        assertEquals("tok-2", UserInformationUtil.getToken());
        // An expiry one second in the past makes get return null.
        SharedPreferencesUtils.putLong("user_expirat", System.currentTimeMillis() - 1000L);
        assertNull(UserInformationUtil.get());
        SharedPreferencesUtils.putLong("user_expirat", System.currentTimeMillis() + 60000L);
        // An empty token also makes get return null, even with a valid expiry.
        SharedPreferencesUtils.putString("user_token", "");
        assertNull(UserInformationUtil.get());
        SharedPreferencesUtils.putString("user_token", "tok-2");
        // An empty mobile makes getToken null too, so a token is returned only for a complete,
        // unexpired user.
        SharedPreferencesUtils.putString("user_mobile", "");
        assertNull(UserInformationUtil.getToken());
    }

    // ToastUtil: the same text within 3 s is suppressed and shown after; another text at once; the int overload likewise
    @Test
    public void toastRepeatsAreSuppressedForThreeSeconds() {
        // The identical second text within three seconds is dropped, so the count stays at 1.
        ToastUtil.showToast("已复制");
        ToastUtil.showToast("已复制");
        assertEquals(1, ShadowToast.shownToastCount());
        // A null text shows nothing, so the next distinct text brings the count only to 2.
        ToastUtil.showToast((String) null);
        long shown = System.currentTimeMillis();
        ToastUtil.showToast("已保存");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("已保存", lastToast());
        // Waits until the repeat shows again, as the third toast.
        showsAgainAfterThreeSeconds(shown, 3, () -> ToastUtil.showToast("已保存"));

        // The int overload is tracked the same way. The same resource twice counts once (4), a
        // different resource right after counts (5), and its repeat shows only after three seconds
        // (6).
        ToastUtil.showToast(R.string.app_name);
        ToastUtil.showToast(R.string.app_name);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("道路救援", lastToast());
        shown = System.currentTimeMillis();
        ToastUtil.showToast(android.R.string.ok);
        assertEquals(5, ShadowToast.shownToastCount());
        showsAgainAfterThreeSeconds(shown, 6, () -> ToastUtil.showToast(android.R.string.ok));
    }

    /**
     * Each poll calls repeat, which stays suppressed until the window has passed, and count is the
     * expected total once it shows. The final check uses the wall clock, so the toast must not
     * have returned within three seconds.
     */
    private static void showsAgainAfterThreeSeconds(long shown, int count, Runnable repeat) {
        waitFor("toast shown again", () -> {
            repeat.run();
            return ShadowToast.shownToastCount() == count;
        });
        assertTrue(System.currentTimeMillis() - shown > 3000);
    }

    // StrintUtil.formatNotNull and UrlFormat.getImgUrl (the image setting points at the stand-in)
    @Test
    public void textHelpers() {
        // null becomes an empty string, while blank or other text is returned unchanged.
        assertEquals("", StrintUtil.formatNotNull(null));
        assertEquals(" ", StrintUtil.formatNotNull(" "));
        assertEquals("市民中心", StrintUtil.formatNotNull("市民中心"));
        // getImgUrl prefixes the image base, which in this setup equals the URL that
        // BackendServer.start() returns; for example, base + img/brand/a.png.
        assertEquals(BackendServer.start() + "img/brand/a.png", UrlFormat.getImgUrl("img/brand/a.png"));
    }

    // LocationUtil.requestSingleFreshLocation: the listener gets the position on Android's LocationManager
    @Test
    public void singleFreshLocationReachesTheListener() {
        // Delivery is asynchronous, so the result is collected in a list and polled.
        setPosition(22.5431, 114.0579);
        List<String> got = new ArrayList<>();
        LocationUtil.requestSingleFreshLocation(new TencentLocationListener() {
            @Override public void onLocationChanged(TencentLocation at, int err, String reason) {
                got.add(err + ":" + at.getLatitude() + "," + at.getLongitude());
            }
            @Override public void onStatusUpdate(String name, int status, String desc) { }
        });
        waitFor("location", () -> !got.isEmpty());
        // The listener gets exactly one call, with ERROR_OK and the coordinates set above.
        assertEquals(Arrays.asList(TencentLocation.ERROR_OK + ":22.5431,114.0579"), got);
    }

    // LoggingInterceptor: calls through the app's client return the whole body, GET and form POST
    @Test
    public void loggingInterceptorPassesBodiesThrough() throws Exception {
        String base = BackendServer.start();
        // A client without the app's interceptors supplies the reference body for each call.
        OkHttpClient plain = new OkHttpClient();
        String photos = plain.newCall(new Request.Builder().url(base + "app/getAllImg").build()).execute().body().string();
        assertTrue(photos.contains("banner"));
        // The app's API must return the identical body, so the interceptor neither consumes nor
        // cuts it. This is checked for a GET here and a form POST below.
        assertEquals(photos, ApiServiceFactory.getApi().getAppPhotos().execute().body());
        String norm = plain.newCall(new Request.Builder().url(base + "price_app/getPriceNorm")
                .post(new FormBody.Builder().add("city", "深圳市").build()).build()).execute().body().string();
        assertTrue(norm.contains("深圳市"));
        assertEquals(norm, ApiServiceFactory.getApi().getPriceNorm("深圳市").execute().body());
    }

    // XCFlowLayout: children flow left to right and wrap when the width is used up
    @Test
    public void flowLayoutWrapsChildren() {
        XCFlowLayout flow = new XCFlowLayout(app);
        // Each entry is a width and height. Every child also gets 10 left and right and 5 top and
        // bottom margins.
        int[][] sizes = {{100, 40}, {100, 60}, {100, 40}, {60, 40}};
        for (int[] s : sizes) {
            MarginLayoutParams lp = new MarginLayoutParams(s[0], s[1]);
            lp.setMargins(10, 5, 10, 5);
            flow.addView(new View(app), lp);
        }
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Each child takes its width + 20: 120 + 120 = 240 fits in 300, but a third child would
        // make 360, so it wraps. Line heights are child height + 10, so line one is max(50, 70) =
        // 70 and line two is 50, for a total of 120.
        assertEquals(70 + 50, flow.getMeasuredHeight());
        flow.layout(0, 0, 300, 120);
        // Each left is the margin plus the widths before it on the line, giving 10 and 10 + 120 =
        // 130. Second-line tops are 70 + 5 = 75.
        int[][] expected = {{10, 5}, {130, 5}, {10, 75}, {130, 75}};
        for (int i = 0; i < expected.length; i++) {
            View child = flow.getChildAt(i);
            assertEquals(expected[i][0], child.getLeft());
            assertEquals(expected[i][1], child.getTop());
        }
    }
}
