/*
 * Drives OrderPayActivity against the test server and the stubbed Alipay PayTask and WeChat
 * factory. The tests cover the amount lines, channel choice, and cancel confirmation by back key
 * or left-edge swipe. They also cover failure and success dialogs, pay-log statistics, and the
 * WeChat result that arrives when the screen resumes. Reflection reaches the private wxpay and
 * handlePayedFailed to check key picking and failure texts. Both stub flags are static and are
 * reset after each test.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.wxapi.WXPayEntryActivity;
import com.dormevio.zhiyue.apiserver.PayEndpoints;
import com.fasterxml.jackson.databind.JsonNode;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        PayTask.setAnswerPaid(false);
        WXAPIFactory.setWXAppInstalled(false);
    }

    static ActivityController<OrderPayActivity> start(String orderId, boolean shareDiscount) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startForResult only records an intent on the host, and the screen under test is built
        // from that intent. The amounts 88, 100 and 12 feed the total, turnover and discount
        // lines, and "meta-" + orderId later shows up as goodId.
        OrderPayActivity.startForResult(host, orderId, 88f, 100f, 12f, shareDiscount, 1, "meta-" + orderId, false);
        ActivityController<OrderPayActivity> controller = Robolectric.buildActivity(OrderPayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        View pay = controller.get().findViewById(R.id.btn_pay);
        // Returns only once btn_pay is visible, so every caller starts from a screen ready to pay.
        TestSupport.waitFor(() -> pay.getVisibility() == View.VISIBLE);
        return controller;
    }

    static AlertDialog dialogAfter(AlertDialog before) {
        // Waits for a dialog other than before, because the shadow keeps returning the last dialog
        // shown.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the button click posted, so the next check sees its effects.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Matches every field on its text form. Jackson's path turns an absent field into "", which
     * fails the match rather than throwing.
     */
    static boolean payLogSent(String channel, String code, String goodId) {
        for (JsonNode n : PayEndpoints.STATISTICS) {
            if ("payLog".equals(n.path("kind").asText()) && channel.equals(n.path("channel").asText())
                    && code.equals(n.path("errCode").asText()) && goodId.equals(n.path("goodId").asText())) {
                return true;
            }
        }
        return false;
    }

    /** A swipe from x fromX to toX, as the left-edge slide-back reads it. */
    public static void swipe(Activity a, float fromX, float toX) {
        // Press at fromX and release at toX 50 ms later, both at y 100.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void paysAnOrderThroughAlipayAndWeChat() {
        OrderPayActivity a = start("o1", true).get();
        assertEquals("¥88.00", text(a, R.id.text_order_total));
        assertEquals("¥100.00", text(a, R.id.text_order_turn_over));
        assertEquals("- ¥12.00", text(a, R.id.text_order_discount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_order_discount).getVisibility());
        ViewGroup channels = a.findViewById(R.id.lay_pay_channel_select);
        assertEquals("支付宝", ((TextView) channels.getChildAt(0)).getText().toString());
        // With the WeChat stub reporting not installed, the WeChat channel is disabled.
        assertFalse(channels.getChildAt(1).isEnabled());
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog cancel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定放弃支付吗？", shadowOf(cancel).getTitle().toString());
        click(cancel, AlertDialog.BUTTON_NEGATIVE);
        // A swipe that starts away from the edge, or a short edge swipe from 5 to 40, raises no
        // prompt. Only 5 to 300 asks to give up.
        swipe(a, 100, 300);
        swipe(a, 5, 40);
        assertSame(cancel, ShadowAlertDialog.getLatestAlertDialog());
        swipe(a, 5, 300);
        AlertDialog swiped = dialogAfter(cancel);
        assertEquals("确定放弃支付吗？", shadowOf(swiped).getTitle().toString());
        click(swiped, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());

        channels.getChildAt(0).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        // By default the PayTask stub answers as a user cancel. The dialog reads "用户中途取消", and a
        // payLog with channel "101", code "6001" and goodId "meta-o1" reaches the server.
        AlertDialog failed = dialogAfter(swiped);
        assertEquals("失败原因:用户中途取消", shadowOf(failed).getMessage().toString());
        TestSupport.waitFor(() -> payLogSent("101", "6001", "meta-o1"));

        PayTask.setAnswerPaid(true);
        // The positive button on the failure dialog is pressed. The next pay, now with the stub
        // answering paid, leads to the success dialog.
        click(failed, AlertDialog.BUTTON_POSITIVE);
        a.findViewById(R.id.btn_pay).performClick();
        AlertDialog paid = dialogAfter(failed);
        assertEquals("支付成功", shadowOf(paid).getTitle().toString());
        click(paid, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        WXAPIFactory.setWXAppInstalled(true);
        ActivityController<OrderPayActivity> controller = start("o2", true);
        OrderPayActivity b = controller.get();
        ViewGroup channelsB = b.findViewById(R.id.lay_pay_channel_select);
        channelsB.getChildAt(1).performClick();
        b.findViewById(R.id.btn_pay).performClick();
        Intent[] answer = new Intent[1];
        TestSupport.waitFor(() -> (answer[0] = shadowOf(b).getNextStartedActivity()) != null);
        // WXPayEntryActivity finishes at once. The failure dialog appears only after the pay
        // screen pauses and resumes.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup().get().isFinishing());
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        controller.pause().resume();
        AlertDialog wxFailed = dialogAfter(before);
        assertEquals("失败原因:用户取消微信支付", shadowOf(wxFailed).getMessage().toString());
        // A second pause and resume raises no new dialog, and the screen stays open.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(wxFailed, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(b.isFinishing());
    }

    @Test
    public void failedParameterFetchSaysSo() {
        OrderPayActivity a = start("unknown", false).get();
        // The turnover and discount rows are hidden in this case, and fetching pay parameters for
        // the unknown order ends in a toast.
        assertEquals(View.GONE, a.findViewById(R.id.lay_order_turn_over).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_order_discount).getVisibility());
        ((ViewGroup) a.findViewById(R.id.lay_pay_channel_select)).getChildAt(0).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(() -> "获取支付参数失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    static OrderPayParams params(String... kv) throws Exception {
        // Builds {"code":0,"queryParams":[{"k":..,"v":..},..]} from alternating keys and values.
        // Nothing is escaped, so no argument may contain a quote.
        StringBuilder json = new StringBuilder("{\"code\":0,\"queryParams\":[");
        for (int i = 0; i < kv.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"k\":\"").append(kv[i]).append("\",\"v\":\"").append(kv[i + 1])
                    .append("\"}");
        }
        return ZhiyueApi.MAPPER.readValue(json.append("]}").toString(), OrderPayParams.class);
    }

    @Test
    public void orderInfoJoinsPairsInOrder() throws Exception {
        OrderPayActivity a = new OrderPayActivity();
        // Pairs are joined as k="v" with & in list order, and the space in "x y" is kept as is. An
        // empty list gives "".
        assertEquals("a=\"1\"&b=\"x y\"", a.getOrderInfo(params("a", "1", "b", "x y")));
        assertEquals("", a.getOrderInfo(params()));
    }

    @Test
    public void weChatFieldsArePickedByExactKeyAndAllNeeded() throws Exception {
        WXAPIFactory.setWXAppInstalled(true);
        OrderPayActivity a = start("o2", true).get();
        Method wxpay = OrderPayActivity.class.getDeclaredMethod("wxpay", String.class, OrderPayParams.class);
        wxpay.setAccessible(true);
        // prepayid appears twice and the last value wins. The differently cased PrepayId is not
        // taken, and extData carries the order id.
        wxpay.invoke(a, "o2", params("appid", "wx1", "partnerid", "p", "prepayid", "first", "package", "Sign=WXPay",
                "noncestr", "n", "timestamp", "1", "sign", "s", "PrepayId", "other", "prepayid", "last"));
        PayReq req = (PayReq) WXAPIFactory.lastReq;
        assertEquals("last", req.prepayId);
        assertEquals("o2", req.extData);

        WXAPIFactory.lastReq = null;
        // A timestamp of only a space counts as missing: no request is sent and the
        // parameter-fetch toast is shown.
        wxpay.invoke(a, "o2", params("appid", "wx1", "partnerid", "p", "prepayid", "x", "package", "Sign=WXPay",
                "noncestr", "n", "timestamp", " ", "sign", "s"));
        assertNull(WXAPIFactory.lastReq);
        assertEquals("获取支付参数失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureCodesPickTheirTexts() throws Exception {
        OrderPayActivity a = start("o2", true).get();
        Method failed = OrderPayActivity.class.getDeclaredMethod("handlePayedFailed", String.class, String.class);
        failed.setAccessible(true);
        // Each row holds a code, a channel and the expected text. Codes map only within their own
        // channel, so "-2" under 101 and "6001" under 102 or 103 give "未知错误".
        String[][] cases = {{"8000", "101", "正在处理中"}, {"4000", "101", "订单支付失败"}, {"6002", "101", "网络连接出错"},
                {"-1", "102", "微信支付出错"}, {"-2", "102", "用户取消微信支付"}, {"-2", "101", "未知错误"},
                {"6001", "102", "未知错误"}, {"6001", "103", "未知错误"}};
        for (String[] c : cases) {
            failed.invoke(a, c[0], c[1]);
            // Code plus channel is used as the assertion message, so a failure names its row.
            assertEquals(c[0] + c[1], "失败原因:" + c[2],
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
