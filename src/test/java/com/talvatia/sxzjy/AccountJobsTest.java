/*
 * Robolectric tests for login, the personal centre, my orders, comments and the fixed screens, run
 * against the stub BackendServer. Each test takes a fresh number from newMobile and, where a user
 * is needed, signs in through login, so its users and orders stay apart on the server. Screens are
 * started with start and paced with waitFor, advance and settle, all from AppEnv. Started intents
 * are read through nextStarted, messages through lastToast and the latest AlertDialog. The private
 * helpers at the end place orders, answer dialogs, simulate a swipe and flatten list rows into
 * text.
 */
package com.talvatia.sxzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.talvatia.sxzjy.activity.*;
import com.talvatia.sxzjy.activity.adapter.OrderAdapter;
import com.talvatia.sxzjy.internet.ApiServiceFactory;
import com.talvatia.sxzjy.internet.model.Order;
import com.talvatia.sxzjy.util.SharedPreferencesUtils;
import com.talvatia.sxzjy.util.UserInformationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.backend.BackendServer;

/** Login, re-login, personal centre, my orders, comment, static screens. */
public class AccountJobsTest extends AppEnv {
    /**
     * Location string passed with every order placed by order(); the list rows and the address
     * dialog expect it back after 深圳市.
     */
    private static final String AT = "114.0579,22.5431";

    // a refused send leaves the button usable; the code countdown, a wrong code's message, a right one stores the user for a year and closes
    @Test
    public void loginCountsDownThenStoresTheUser() {
        String mobile = newMobile();
        LoginActivity login = start(LoginActivity.class);
        Button send = login.findViewById(R.id.login_btn_sengcode);
        send.performClick();
        waitFor("refused send", () -> "请输入手机号码".equals(lastToast()));
        assertTrue(send.isClickable());
        ((EditText) login.findViewById(R.id.login_txt_mobile)).setText(mobile);
        send.performClick();
        waitFor("countdown", () -> send.getText().toString().endsWith("秒后重新获取"));
        // One second in, the label counts 59 and the button is disabled. Another 59 seconds
        // restore the first label and re-enable it, sixty seconds in all.
        advance(1000);
        assertEquals("59秒后重新获取", send.getText().toString());
        assertFalse(send.isClickable());
        advance(59000);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isClickable());
        String code = BackendServer.smsCode(mobile);
        EditText codeText = login.findViewById(R.id.login_txt_code);
        // Wrong code one above the real one, wrapped and zero-padded to six digits: 123456 becomes
        // 123457 and 999999 becomes 000000, so it never matches.
        codeText.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        View loginBtn = login.findViewById(R.id.login_btn_loginbtn);
        loginBtn.performClick();
        waitFor("wrong code message", () -> "验证码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertTrue(loginBtn.isClickable());
        // No user may be stored after the wrong code.
        assertNull(UserInformationUtil.get());
        codeText.setText(code);
        long before = System.currentTimeMillis();
        loginBtn.performClick();
        waitFor("logged in", login::isFinishing);
        UserInformationUtil.User user = UserInformationUtil.get();
        assertEquals(mobile, user.getMobile());
        assertTrue(user.getToken().matches("[0-9a-f]{32}"));
        // Subtracting 365 days (31,536,000,000 ms) from the stored user_expirat must land between
        // the click and now, which puts the expiry at login time plus one year.
        long expiry = SharedPreferencesUtils.getLong("user_expirat", 0L) - 365L * 24 * 3600 * 1000;
        assertTrue(expiry >= before && expiry <= System.currentTimeMillis());
    }

    // two 404 answers open LoginActivity once; once it is destroyed a 404 opens it again
    @Test
    public void needLoginOpensLoginOnceUntilItCloses() {
        OrderActivity orders = start(OrderActivity.class);
        waitFor("orders closed", orders::isFinishing);
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Exactly one LoginActivity was started; a second nextStarted returns null.
        assertNull(nextStarted());
        Robolectric.buildActivity(LoginActivity.class).setup().destroy();
        CommentActivity comment = start(CommentActivity.class, new Intent().putExtra("orderNo", "1"));
        submit(comment);
        Intent[] next = new Intent[1];
        // The polled intent is kept in next[0] because the lambda can only write through an
        // effectively final array.
        waitFor("login again", () -> (next[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    // home's 我的 opens it (home is stopped, as when covered); 未登录, the first banner's image, the buttons open their screens, contact, tapped twice before the answer, dials once after CALL_PHONE; logged in, 退出登录 asks, 确定 clears the user
    @Test
    public void personalCentre() throws Exception {
        ActivityController<ThemeMainActivity> home = Robolectric.buildActivity(ThemeMainActivity.class).setup();
        byText(home.get().getWindow().getDecorView(), "我的").performClick();
        // MineActivity is built from the intent the tap started, and its setup runs only after
        // home has been paused and stopped.
        ActivityController<MineActivity> covered = Robolectric.buildActivity(MineActivity.class, nextStarted());
        home.pause().stop();
        MineActivity mine = covered.setup().get();
        assertEquals("未登录", ((TextView) mine.findViewById(R.id.mine_txt_nickname)).getText().toString());
        ImageView bg = mine.findViewById(R.id.mine_temp_img_userground);
        // Each poll advances 100 ms until the background image arrives.
        waitFor("banner image", () -> {
            advance(100);
            return bg.getDrawable() != null;
        });
        // The top-left pixel is compared with the same pixel of the first banner, fetched from the
        // sxzjy.host property, one channel at a time. Shifts 0, 8 and 16 pick blue, green and red,
        // alpha is skipped, and each channel may differ by 2 to allow for decoding or scaling.
        int shown = ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(0, 0);
        try (InputStream in = new URL(System.getProperty("sxzjy.host") + "img/banner1.png").openStream()) {
            int first = BitmapFactory.decodeStream(in).getPixel(0, 0);
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals(first >> shift & 0xff, shown >> shift & 0xff, 2);
            }
        }
        // buttons[i] must open screens[i], so the two arrays are kept in the same order.
        int[] buttons = {R.id.mine_btn_login, R.id.mine_btn_mycar, R.id.mine_btn_myorder,
                R.id.mine_btn_serveragreement, R.id.mine_btn_privacy, R.id.mine_btn_aboutus};
        Class<?>[] screens = {LoginActivity.class, MyCarActivity.class, OrderActivity.class,
                AgreementActivity.class, PrivacyActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            mine.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // The covered screen goes through stop, restart and resume before contact is tapped, so
        // the taps reach a resumed activity.
        covered.pause().stop().restart().resume();
        mine.findViewById(R.id.mine_btn_contactus).performClick();
        mine.findViewById(R.id.mine_btn_contactus).performClick();
        // Both taps happen before any permission answer, and the last request made must name
        // CALL_PHONE first.
        String[] asked = shadowOf(mine).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        nextStarted();
        // When the permission is denied, nothing is started and a toast asks for the permission.
        mine.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        assertEquals("请允许拨号权限后重试", lastToast());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is recorded on the application shadow, then the same request code 1 is
        // answered as granted. One ACTION_DIAL intent follows, and the null after it shows the
        // double tap dialled only once.
        mine.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertNull(nextStarted());
        String mobile = newMobile();
        login(mobile);
        mine = start(MineActivity.class);
        TextView name = mine.findViewById(R.id.mine_txt_nickname);
        Button btn = mine.findViewById(R.id.mine_btn_login);
        assertEquals(mobile, name.getText().toString());
        assertEquals("退出登录", btn.getText().toString());
        btn.performClick();
        // BUTTON_NEGATIVE must leave the user in place; only BUTTON_POSITIVE clears it and resets
        // the name and the button text.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(mobile, UserInformationUtil.get().getMobile());
        btn.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(UserInformationUtil.get());
        assertEquals("未登录", name.getText().toString());
        assertEquals("登录", btn.getText().toString());
        assertNull(nextStarted());
    }

    // tabs 进行中/已完成 (评价 opens CommentActivity), the address dialog, cancel with its cost
    @Test
    public void myOrdersTabsAddressAndCancel() throws Exception {
        String token = login(newMobile());
        String done = order(token);
        String open = order(token);
        BackendServer.setOrderStatus(open, "1");
        OrderActivity act = start(OrderActivity.class);
        ListView list = act.findViewById(R.id.order_list_orders);
        // Both orders load in 进行中 at first. The row for open, set to status "1", comes first,
        // flattened into label and value texts joined by |.
        waitFor("two orders", () -> count(list) == 2);
        // The row text is the failure message, so a mismatch shows what was actually displayed.
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("订单号：|" + open
                + "|状态：|已接单正在服务中|服务类型：|搭电|地址：|深圳市 " + AT + "|金额：|110元|"));
        // done is marked finished only now, after the first load, so the 已完成 tab has to fetch
        // fresh data to show it.
        BackendServer.setOrderStatus(done, "2");
        act.findViewById(R.id.order_ly_finish).performClick();
        waitFor("completed tab", () -> count(list) == 1 && rows(list).get(0).contains(done + "|状态：|订单已完成"));
        // back and forth while the 进行中 page is still loading: its late reply leaves the 已完成 list alone
        CountDownLatch late = BackendServer.holdNext("/order_app/getOrder");
        act.findViewById(R.id.order_ly_taking).performClick();
        waitFor("held request", () -> !BackendServer.holding("/order_app/getOrder"));
        act.findViewById(R.id.order_ly_finish).performClick();
        settle();
        late.countDown();
        settle();
        assertTrue(count(list) == 1 && rows(list).get(0).contains(done + "|状态：|订单已完成"));
        // The comment button passes the order number as the orderNo extra.
        list.getChildAt(0).findViewById(R.id.order_item_btn_comment).performClick();
        Intent comment = nextStarted();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(done, comment.getStringExtra("orderNo"));
        act.findViewById(R.id.order_ly_taking).performClick();
        waitFor("open tab", () -> count(list) == 1 && rows(list).get(0).contains(open));
        list.getChildAt(0).findViewById(R.id.order_item_txt_address).performClick();
        assertEquals("深圳市 " + AT, dialogText());
        list.getChildAt(0).findViewById(R.id.order_item_btn_cancel).performClick();
        waitFor("cost dialog", () -> dialogText().startsWith("取消当前订单需要支付空驶费40元"));
        // Confirming the cost dialog empties the 进行中 list.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("order gone", () -> count(list) == 0);
    }

    // my orders paging: 10 of 11 orders, page 2 at the end, then 没有更多数据了; a reload replaces the list
    @Test
    public void myOrdersComeInPagesOfTen() throws Exception {
        String token = login(newMobile());
        // Eleven orders make one full page of ten plus one order on the second page.
        for (int i = 0; i < 11; i++) {
            order(token);
        }
        OrderActivity act = start(OrderActivity.class);
        ListView list = act.findViewById(R.id.order_list_orders);
        TextView footer = act.loadmoreView.findViewById(R.id.loadmore_tv);
        waitFor("page 1", () -> count(list) == 10);
        settle();
        // While more pages are expected, the footer shows the loading text after page 1 settles.
        assertEquals("正在加载...", footer.getText().toString());
        // Each poll swipes again until the eleventh order is listed.
        waitFor("page 2", () -> {
            swipeUp(list);
            return count(list) == 11;
        });
        assertEquals("没有更多数据了", footer.getText().toString());
        // Selecting 进行中 again reloads from page 1. Seeing 10 rows rather than 21 shows the list
        // was replaced, not appended to.
        act.findViewById(R.id.order_ly_taking).performClick();
        waitFor("page 1 again", () -> count(list) == 10);
    }

    // OrderAdapter: status and service texts, price unit, buttons per status and appraisal, on one recycled row
    @Test
    public void orderRowsFollowStatusAndAppraisal() {
        // Each case holds status, isappraise and showphotos, then the expected row as status
        // text|service text|amount|buttons. buttons is empty when the button bar is hidden, c for
        // a visible cancel button and m for a visible comment button.
        String[][] cases = {{"0", "0", "1", "下单成功等待接单|拖车|99元|c"}, {"1", "0", "2", "已接单正在服务中|搭电|99元|c"},
                {"10", "0", "3", "已派单给司机|换胎|99元|c"}, {"20", "0", "4", "司机已接单|换电瓶|99元|c"},
                {"30", "0", "5", "救援师傅到达现场|开锁|99元|c"}, {"2", "0", "6", "订单已完成|快修|99元|m"},
                {"2", "1", "7", "订单已完成|送油|99元|"}, {"-1", "0", "8", "订单已取消||99元|"},
                {"3", "0", "1", "未支付|拖车|99元|c"}, {null, null, null, "|||c"}};
        List<Order> orders = new ArrayList<>();
        // The two click callbacks are overridden as no-ops; only the bound texts and visibilities
        // are checked.
        OrderAdapter adapter = new OrderAdapter(app, orders) {
            public void onCalcelClick(Order order) { }
            public void onCommentClick(Order order) { }
        };
        View row = null;
        for (String[] c : cases) {
            Order o = new Order();
            o.setStatus(c[0]);
            o.setIsappraise(c[1]);
            o.setShowphotos(c[2]);
            // The all-null case also drops the price, so its amount text must come out empty.
            o.setPrice(c[0] == null ? null : "99");
            orders.add(o);
            // The previous row is passed back as convertView, so each case must overwrite every
            // text and visibility left by the one before.
            row = adapter.getView(orders.size() - 1, row, new FrameLayout(app));
            String buttons = !visible(row, R.id.order_item_ly_btns) ? ""
                    : (visible(row, R.id.order_item_btn_cancel) ? "c" : "") + (visible(row, R.id.order_item_btn_comment) ? "m" : "");
            assertEquals(c[3], text(row, R.id.order_item_txt_status) + "|" + text(row, R.id.order_item_txt_type)
                    + "|" + text(row, R.id.order_item_txt_amount) + "|" + buttons);
        }
    }

    // rating tips, tags toggle, 确定 → 评价成功 and close; the server has the text and rating
    @Test
    public void commentIsSubmittedWithTagsAndRating() throws Exception {
        String no = order(login(newMobile()));
        BackendServer.setOrderStatus(no, "2");
        CommentActivity act = start(CommentActivity.class, new Intent().putExtra("orderNo", no));
        RatingBar bar = act.findViewById(R.id.comment_rating);
        TextView tip = act.findViewById(R.id.comment_txt_rating_tip);
        String[] tips = {"非常差，不会再来", "感觉很一般", "满意，感觉不错", "很满意，下次还要来", "非常棒，值得推荐给朋友"};
        // Ratings 1 to 5 map in order onto the five tips.
        for (int i = 1; i <= 5; i++) {
            bar.setRating(i);
            assertEquals(tips[i - 1], tip.getText().toString());
        }
        View root = act.findViewById(android.R.id.content);
        View fast = byText(root, "到达迅速");
        View warm = byText(root, "服务热情");
        // Tags toggle: fast and 技术专业 end selected, while warm is tapped twice and ends unselected.
        fast.performClick();
        warm.performClick();
        byText(root, "技术专业").performClick();
        warm.performClick();
        // Selection is judged by pixel (1,1) of the tag's background against the selected-tag
        // drawable.
        int selected = bgPixel(act.getResources().getDrawable(R.drawable.comment_tag_selected));
        assertEquals(selected, bgPixel(fast.getBackground()));
        assertFalse(selected == bgPixel(warm.getBackground()));
        ((EditText) act.findViewById(R.id.comment_txt_content)).setText("很好");
        bar.setRating(2);
        submit(act);
        waitFor("closed", act::isFinishing);
        assertEquals("评价成功", lastToast());
        // The stored comment is the selected tags in tap order, then the typed text, joined by
        // commas.
        assertEquals("到达迅速,技术专业,很好", BackendServer.lastComment(no));
        // Rating 2 is sent as "-1". Together with the next test, the mapping is 2 to -1, 3 to 1
        // and 4 to 0.
        assertEquals("-1", BackendServer.lastRating(no));
    }

    // comment: no orderNo → 页面发生错误无法提交; rating 3 sends "1", above 3 sends "0"
    @Test
    public void commentNeedsAnOrderAndMapsTheRating() throws Exception {
        CommentActivity none = start(CommentActivity.class);
        tap(none, "提交评价");
        assertEquals("页面发生错误无法提交", lastToast());
        // The refusal comes before any confirmation dialog, so none was ever shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String no = order(login(newMobile()));
        String[][] cases = {{"3", "1"}, {"4", "0"}};
        for (String[] c : cases) {
            // A fresh CommentActivity is started for each case on the same order, and lastRating
            // reads the latest value sent.
            CommentActivity act = start(CommentActivity.class, new Intent().putExtra("orderNo", no));
            ((RatingBar) act.findViewById(R.id.comment_rating)).setRating(Float.parseFloat(c[0]));
            submit(act);
            waitFor("closed", act::isFinishing);
            assertEquals(c[1], BackendServer.lastRating(no));
        }
    }

    // About, Agreement and PayResult close on their buttons, Privacy loads the policy, TextActivity opens
    @Test
    public void staticScreensOpenAndClose() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(AboutActivity.class, AgreementActivity.class)) {
            Activity act = start(type);
            tap(act, "我知道了");
            assertTrue(type.getName(), act.isFinishing());
        }
        PrivacyActivity privacy = start(PrivacyActivity.class);
        // The privacy WebView must have loaded exactly this page.
        assertEquals("https://mobile.rescue-app.example/user/privacyPolicy",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
        PayResultActivity result = start(PayResultActivity.class);
        tap(result, "返回首页");
        assertTrue(result.isFinishing());
        TextActivity text = start(TextActivity.class);
        // TextActivity only has to show the app name somewhere in its content.
        assertTrue(shownTexts(text.findViewById(android.R.id.content)).contains(app.getString(R.string.app_name)));
    }

    // BaseActivity: OrderActivity's action bar shows the drawable it set before super.onCreate
    @Test
    public void orderScreenActionBarUsesItsDrawable() throws Exception {
        login(newMobile());
        OrderActivity act = start(OrderActivity.class);
        Bitmap expected = ((BitmapDrawable) act.getResources().getDrawable(R.drawable.pub_nav_title_light_no_border)).getBitmap();
        List<Bitmap> drawn = new ArrayList<>();
        // Canvas that records the bitmaps handed to drawBitmap instead of drawing them; the 8×8
        // bitmap only gives it a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        };
        act.findViewById(R.id.action_bar_container).getBackground().draw(canvas);
        // Exactly one bitmap is drawn, and it equals the resource's bitmap, so the action bar
        // container's background is that drawable.
        assertEquals(1, drawn.size());
        assertTrue(expected.sameAs(drawn.get(0)));
    }

    /**
     * Places an order through the api synchronously and reads its number back from the server,
     * which assumes no other order is added in between.
     */
    private static String order(String token) throws Exception {
        ApiServiceFactory.getApi().appAddOrder(token, "2", AT, "", "ali", "").execute();
        return BackendServer.lastOrderNo();
    }

    /**
     * Taps 提交评价, then confirms the dialog that follows.
     */
    private static void submit(CommentActivity act) {
        tap(act, "提交评价");
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Clicks one button of the latest AlertDialog, then calls advance(0). With no dialog shown,
     * getLatestAlertDialog is null and this throws.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        advance(0);
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void tap(Activity act, String text) {
        byText(act.findViewById(android.R.id.content), text).performClick();
    }

    /**
     * Touch down at y 300, then 14 moves from 280 to 20 in 20 px steps, each 100 ms later in event
     * time, and up at 1500 ms. The result is an upward drag of 280 px that scrolls the list
     * towards its end.
     */
    private static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int y = 280; y >= 20; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 20, 0));
        advance(1000);
    }

    /**
     * Flattens each order row into its shown texts joined by |, skipping children without a status
     * view, such as the footer.
     */
    private static List<String> rows(ListView list) {
        advance(20);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.order_item_txt_status) != null) {
                out.add(String.join("|", shownTexts(list.getChildAt(i))));
            }
        }
        return out;
    }

    /**
     * Once a footer is added, the ListView's adapter count includes it, so footers are subtracted:
     * ten orders plus the load-more footer give 11 - 1 = 10.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads pixel (1,1) of a BitmapDrawable; any other drawable type fails the cast.
     */
    private static int bgPixel(android.graphics.drawable.Drawable d) {
        return ((BitmapDrawable) d).getBitmap().getPixel(1, 1);
    }
}
