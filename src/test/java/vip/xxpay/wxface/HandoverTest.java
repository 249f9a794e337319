/*
 * Robolectric tests of the shift handover screen, which is opened from the settings menu. Each
 * test logs in, makes orders through the cashier screen or through direct API calls, and checks
 * three things: the shift totals shown, the confirm popup, and the handover records list. The
 * backend object records every handover and request, so assertions can read both what the app sent
 * and what was stored. The records test depends on two behaviours: the list fetching pages of five
 * rows, and the date pickers plus the query button reloading the list.
 */
package vip.xxpay.wxface;

import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stub.Backend;
import vip.xxpay.wxface.ExchangeDuty.ExchangeDutyActivity;
import vip.xxpay.wxface.ExchangeDuty.ExchangeDutyDetailsActivity;
import vip.xxpay.wxface.ExchangeDuty.ExchangeDutyRecordActivity;
import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.Util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HandoverTest extends OrdersTestBase {

    /**
     * The records RecyclerView, read through the base class's rows, row and rowCount helpers.
     */
    private static final int LIST = R.id.recordRv;

    @Test
    public void shiftTotalsAndConfirmBackToLogin() {
        MainActivity main = login();
        // Three paid orders: 12.50 by scan, 3 by Alipay and 2 by WeChat. The 2-yuan one is then
        // refunded in full, so the screen should show 3 orders, 15.50 real (12.50 + 3 + 2 less the
        // 2 refunded) and 2.00 refunded.
        scanPay(main, "12.5", false);
        pay("3", true, 0);
        String refunded = pay("2", false, 0);
        // 888888 is the refund password the backend accepts; the refund tests show 123123 being
        // refused.
        api("/api/memberPay/refund2", "tradeOrderId", refunded, "refundAmount", "2", "refundDesc", "退货", "refundPassword", "888888");
        ExchangeDutyActivity duty = handover(main);
        assertText(duty, R.id.workMan, "张小收");
        assertText(duty, R.id.shopName, "星星便利店");
        assertText(duty, R.id.orderCount, "3");
        assertText(duty, R.id.realPrice, "¥ 15.50");
        assertText(duty, R.id.refundPrice, "¥ 2.00");

        // Cancelling the confirm popup must neither post a handover nor close the screen. The 300
        // ms idle gives a request time to appear if one were sent.
        click(duty, R.id.jiaoban);
        popup().getContentView().findViewById(R.id.cancel).performClick();
        idle(300);
        assertTrue(backend.handovers().isEmpty());
        assertFalse(duty.isFinishing());

        // Submitting shows the toast, finishes the screen and opens login in a new task. The
        // stored handover holds the same totals in cents, and the confirm request sends
        // sumRealAmount as the string 1550.
        click(duty, R.id.jiaoban);
        popup().getContentView().findViewById(R.id.submit).performClick();
        idle(300);
        assertEquals("完成交班", lastToast());
        assertTrue(duty.isFinishing());
        assertOpenedInANewTask(next(LoginActivity.class));
        Backend.Handover h = backend.handovers().get(0);
        assertEquals(3, h.countTotalOrder);
        assertEquals(1550, h.sumRealAmount);
        assertEquals(200, h.sumRefundAmount);
        assertEquals("1550", backend.requests("/api/handover/confirm").get(0).get("sumRealAmount"));
    }

    @Test
    public void noShiftTotalsNoHandover() {
        MainActivity main = login();
        SPUtils.saveData(main, "token", "expired"); // the preInfo reply is a refusal without data
        // Without totals, submitting only shows "未获取到交班统计": no confirm request is sent and the
        // screen stays open.
        ExchangeDutyActivity duty = handover(main);
        click(duty, R.id.jiaoban);
        popup().getContentView().findViewById(R.id.submit).performClick();
        idle(300);
        assertEquals("未获取到交班统计", lastToast());
        assertTrue(backend.requests("/api/handover/confirm").isEmpty());
        assertFalse(duty.isFinishing());
    }

    @Test
    public void handoverRecordsByDateWithPagingAndDetails() {
        MainActivity main = login();
        // One 4-yuan order, then seven confirms made through the API. Only the last row (index 6)
        // is asserted to carry the 4.00.
        pay("4", false, 0);
        for (int i = 0; i < 7; i++) {
            api("/api/handover/confirm", "remark", "");
        }
        click(handover(main), R.id.gongneng);
        ExchangeDutyRecordActivity records = next(ExchangeDutyRecordActivity.class);
        idle(300);
        // Both date fields start at today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertText(records, R.id.startTimeText, today);
        assertText(records, R.id.endTimeText, today);
        // Seven rows with a page limit of five means the list also fetched page 2, which the check
        // on the second request confirms.
        List<String> rows = rows(records, LIST);
        assertEquals(rows.toString(), 7, rows.size());
        assertTrue(rows.get(6), rows.get(6).startsWith("张小收 ¥ 4.00"));
        Map<String, String> first = backend.requests("/api/handover_history/list").get(0);
        // The first query covers today from 00:00:00 to 23:59:59 for user 2001 and store 1001.
        assertEquals(Arrays.asList("1", "5", "2001", "1001", today + " 00:00:00", today + " 23:59:59"), Arrays.asList(
                first.get("page"), first.get("limit"), first.get("userId"), first.get("storeId"), first.get("workStartTime"), first.get("workEndTime")));
        assertEquals("2", backend.requests("/api/handover_history/list").get(1).get("page"));

        // Moving the start back three days and querying sends page 1 with the new start. The
        // result is seven rows again, not fourteen, so the new result replaces the list.
        String before = new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(3).getTime());
        click(records, R.id.startTimell);
        pickDate(daysAgo(3));
        assertText(records, R.id.startTimeText, before);
        int sent = backend.requests("/api/handover_history/list").size();
        click(records, R.id.gongneng);
        idle(300);
        Map<String, String> query = backend.requests("/api/handover_history/list").get(sent);
        assertEquals(Arrays.asList("1", before + " 00:00:00"), Arrays.asList(query.get("page"), query.get("workStartTime")));
        rows = rows(records, LIST);
        assertEquals(rows.toString(), 7, rows.size());

        // The details of row 6 show one order of 4.00 and no "交班" text, so the handover button is
        // absent there.
        row(records, LIST, 6).performClick();
        ExchangeDutyDetailsActivity details = next(ExchangeDutyDetailsActivity.class);
        idle(300);
        assertText(details, R.id.title, "交班详情");
        assertText(details, R.id.orderCount, "1");
        assertText(details, R.id.realPrice, "¥ 4.00");
        assertFalse(texts(details).contains("交班"));

        // With the end at yesterday, no handover of today falls in the range.
        click(records, R.id.endTimell);
        pickDate(daysAgo(1));
        click(records, R.id.gongneng);
        idle(300);
        assertEquals(0, rowCount(records, LIST)); // no handover in that range: the old rows go
    }

    /** Settings menu, ShiftRecord row: the handover screen with the shift's totals. */
    private static ExchangeDutyActivity handover(MainActivity main) {
        click(settings(main), R.id.ShiftRecord);
        ExchangeDutyActivity duty = next(ExchangeDutyActivity.class);
        // Gives the screen's totals request time to be answered before the fields are read.
        idle(300);
        return duty;
    }

    /**
     * Exact match on the whole text, so the spacing in "¥ 15.50" matters.
     */
    private static void assertText(android.app.Activity a, int id, String text) {
        assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
    }
}
