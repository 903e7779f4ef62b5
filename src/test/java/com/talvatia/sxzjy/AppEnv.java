/*
 * Each test class here extends this base, which runs under Robolectric with PayTask shadowed.
 * Before each test it restarts BackendServer and clears the app's cached statics. Tests start
 * activities with setup, then poll with waitFor or settle while network answers from other threads
 * are posted back to the main looper. advance instead moves the looper's clock so that timed work
 * runs. login and newMobile create server-side users, and shownTexts and byText search the view
 * tree that is shown.
 */
package com.talvatia.sxzjy;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.util.SharedPreferencesUtils;
import com.talvatia.sxzjy.util.ToastUtil;
import com.talvatia.sxzjy.util.UserInformationUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Test base: the backend stand-in on loopback, the app's static state reset, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppEnv.PaidPayTask.class)
public abstract class AppEnv {
    /** Lets a test have the Alipay stand-in answer paid (9000); otherwise it answers as written. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Static, so it applies to every PayTask in the test. resetApp sets it back to false, so a
         * test sets it in its own body, which runs after that reset.
         */
        static boolean paid;
        @RealObject
        private PayTask real;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            if (!paid) {
                // Calling real.payV2 here would land in this shadow again. The Direct reflector
                // skips the shadow and runs PayTask's own code.
                return reflector(Direct.class, real).payV2(orderInfo, showLoading);
            }
            // The paid answer holds only resultStatus, so a caller reading any other key from it
            // gets null.
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }

        /**
         * Reflector interface naming the method to be called past the shadow; ForType binds it to
         * PayTask.
         */
        @ForType(PayTask.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            Map<String, String> payV2(String orderInfo, boolean showLoading);
        }
    }


    protected Application app;

    @Before
    public void resetApp() throws Exception {
        // Runs before the application is fetched and statics are cleared, so BackendServer is up
        // before any test code reaches it.
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // the app keeps these in statics, which outlive one test's application
        setStatic(SharedPreferencesUtils.class, "_SP", null);
        // setStatic throws NoSuchFieldException if one of these names is not declared on that
        // exact class, which fails every test at setup.
        setStatic(UserInformationUtil.class, "_USER", null);
        setStatic(ToastUtil.class, "oldMsg", null);
        // 0 and 0L are boxed here, and Field.set must be able to unbox them into the field's
        // primitive type.
        setStatic(ToastUtil.class, "oldMsgid", 0);
        setStatic(ToastUtil.class, "time", 0L);
        // Public statics are reset directly. Otherwise the relogin flag and the pay mode would
        // carry one test's outcome into the next.
        SxzApplication.IS_RELOGINING = false;
        PaidPayTask.paid = false;
    }

    /**
     * getDeclaredField finds only fields declared on type itself, not inherited ones.
     * setAccessible opens private fields, and the null receiver requires a static field.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (network answers, posted work) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, 10,000 ms from the call, not the looper's clock, so
        // advance calls inside a condition do not shorten it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs every task already due on the main looper before testing the
            // condition, so answers posted since the last round are applied first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            // The short sleep gives background threads time to post network answers. An interrupt
            // becomes a test failure.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run for ms, as the user would wait. */
    public static void advance(long ms) {
        // idleFor moves the looper clock forward by ms and runs tasks that fall due on the way;
        // for example, advance(3000) runs a task posted with a 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets pending network calls finish: waits until the main looper had nothing to do for a while. */
    public static void settle() {
        // The queue state is not checked. It always does 30 rounds of idle plus a 10 ms sleep, at
        // least about 300 ms of wall time, then one last idle for what arrived during the final
        // sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a position on Android's LocationManager (gps). */
    protected void setPosition(double lat, double lng) {
        // Only the gps provider gets a fix, so this must run before the activity asks for a
        // location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Logs a mobile in through the app's own API, as LoginActivity would, and stores the user. */
    protected static String login(String mobile) throws Exception {
        // Asks BackendServer to issue a code first, and smsCode then reads that code back for the
        // login call. execute runs each call on the test thread and waits for its answer.
        ApiServiceFactory.getApi().getSMSCode(mobile).execute();
        String body = ApiServiceFactory.getApi().login(mobile, BackendServer.smsCode(mobile)).execute().body();
        UserInformationUtil.User user = new UserInformationUtil.User();
        user.setMobile(mobile);
        // The login answer's data field becomes the token; if the field is missing, fastjson gives
        // null.
        user.setToken(JSON.parseObject(body).getString("data"));
        // The user stays valid for 3,600,000 ms, one hour past now.
        UserInformationUtil.set(user, System.currentTimeMillis() + 3600000L);
        return user.getToken();
    }

    /** A new mobile, not in any data file. */
    protected static String newMobile() {
        // Takes eight zero-padded digits from the microsecond clock. For example, nanoTime
        // 123456789012345 gives 123456789012, which mod 10^8 is 56789012, so the mobile is
        // 13956789012.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views exist when it is returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected Intent nextStarted() {
        // Pops the oldest intent the app asked to start, so each call consumes one, and it returns
        // null when none are left. Robolectric records started activities but does not launch
        // them.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> shownTexts(View view) {
        // Collects in depth-first pre-order, so a parent's text comes before its children's.
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown view whose text is exactly this. */
    public static View byText(View root, String text) {
        // Requires an exact match on the full text; the first match in depth-first order wins.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers that chain performClick fail with a NullPointerException when this returns null.
        return null;
    }
}
