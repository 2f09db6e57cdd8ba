/*
 * Pays for a seeded grab through PaymentPatternActivity with the stubbed Alipay PayTask. The tests
 * check the amount, the channel checks, and the failure and success result panels with their
 * retry. They also check the pay-log statistic and the detail screen the success panel opens. The
 * second test swaps the server's grab-result endpoint for one whose answer lacks data, then
 * restores it.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPayActivityTest;
import com.dormevio.zhiyue.apiserver.ApiServer;
import com.dormevio.zhiyue.apiserver.PayEndpoints;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentPatternActivityTest {

    @After
    public void tearDown() {
        PayTask.setAnswerPaid(false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static PaymentPatternActivity open(JsonNode grabNode) throws Exception {
        // The seeded grab node becomes an ArticleMeta. start only records an intent on the host,
        // and the screen under test is built from it.
        ArticleMeta grab = ZhiyueApi.MAPPER.treeToValue(grabNode, ArticleMeta.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentPatternActivity.start(host, grab, false);
        return Robolectric.buildActivity(PaymentPatternActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void paysAGrabAndOpensItsDetail() throws Exception {
        PaymentPatternActivity a = open(TestSupport.server().getState().seed.get("grabs").get(0));
        View confirm = a.findViewById(R.id.btn_confirm);
        TestSupport.waitFor(() -> confirm.getVisibility() == View.VISIBLE);
        assertEquals("支付金额：¥10.00", text(a, R.id.tv_pap_money));
        ViewGroup channels = a.findViewById(R.id.lay_pay_channel_select);
        assertFalse(channels.getChildAt(1).isEnabled());
        confirm.performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // A left-edge swipe from 5 to 300 leaves this screen open.
        OrderPayActivityTest.swipe(a, 5, 300);
        assertFalse(a.isFinishing());

        channels.getChildAt(0).performClick();
        confirm.performClick();
        View result = a.findViewById(R.id.lay_result);
        TestSupport.waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("支付失败", text(a, R.id.header_title));
        assertEquals("用户中途取消", text(a, R.id.text_reason));
        TestSupport.waitFor(() -> {
            for (JsonNode n : PayEndpoints.STATISTICS) {
                // The pay log for this grab carries goodId ";g1" with the cancel code "6001"; it
                // arrives asynchronously, hence the wait.
                if (";g1".equals(n.path("goodId").asText()) && "6001".equals(n.path("errCode").asText())) {
                    return true;
                }
            }
            return false;
        });

        PayTask.setAnswerPaid(true);
        // btn_single hides the result panel so the same confirm button can be tried again.
        a.findViewById(R.id.btn_single).performClick();
        assertEquals(View.GONE, result.getVisibility());
        confirm.performClick();
        TestSupport.waitFor(() -> "支付成功".equals(text(a, R.id.header_title)));
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("付款成功!", text(a, R.id.text_result));
        assertEquals("查看详情", text(a, R.id.btn_left));
        a.findViewById(R.id.btn_left).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(PaymentDetailActivity.class, detail).setup().get();
        assertEquals("周末抢楼", text(shown, R.id.text_detail));
        // Returning RESULT_OK from the detail screen finishes the pay screen.
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmedPayWithoutGrabInAnswerShowsPaid() throws Exception {
        ApiServer server = TestSupport.server();
        // A grab of its own, so that paying it leaves the seed grab unpaid for the other test.
        ArrayNode grabs = (ArrayNode) server.getState().seed.get("grabs");
        ObjectNode grab = grabs.get(0).deepCopy();
        // A fresh id from the server state keeps this grab apart from the seeded one.
        grabs.add(grab.put("id", "g" + server.getState().newId()));
        // answerWithout hands back the real endpoint. The finally block puts that endpoint back
        // and drops the added grab, so later tests see the full answer and the original seed list.
        ApiServer.Endpoint real = TestSupport.answerWithout("pay/grab/result", "data");
        try {
            PaymentPatternActivity a = open(grab);
            View confirm = a.findViewById(R.id.btn_confirm);
            TestSupport.waitFor(() -> confirm.getVisibility() == View.VISIBLE);
            PayTask.setAnswerPaid(true);
            ((ViewGroup) a.findViewById(R.id.lay_pay_channel_select)).getChildAt(0).performClick();
            confirm.performClick();
            TestSupport.waitFor(() -> "支付成功".equals(text(a, R.id.header_title)));
            a.findViewById(R.id.btn_left).performClick();
            Activity shown = Robolectric.buildActivity(PaymentDetailActivity.class,
                    shadowOf(a).getNextStartedActivity()).setup().get();
            // Even though the result answer lacks data, the detail screen still shows the grab's
            // title.
            assertEquals("周末抢楼", text(shown, R.id.text_detail));
        } finally {
            server.on("pay/grab/result", real);
            grabs.remove(grabs.size() - 1);
        }
    }
}
