/*
 * Tests of the flow records list and the order details screen, both reached from the settings
 * menu. They cover refunds through the password dialog, printing, deposit reversal and
 * consumption, and the kind, status and channel texts for each sort of order. Orders come from
 * scanPay through the UI or from pay and api calls, and are checked through backend.order(id):
 * status, amounts in cents and print count. The list shows the newest order first, so row 0 is the
 * order made last. As asserted here, status 2 is paid, 4 partly refunded, 5 fully refunded, 6 an
 * unsettled deposit and 7 a reversed one.
 */
package vip.xxpay.wxface;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vip.xxpay.wxface.ExchangeDuty.FlowingWaterRecordActivity;
import vip.xxpay.wxface.ExchangeDuty.OrderDetailsActivity;
import vip.xxpay.wxface.ExchangeDuty.TuiKuanDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailsTest extends OrdersTestBase {

    /**
     * The flow records RecyclerView read by rows and row.
     */
    private static final int LIST = R.id.flowRecordRv;

    @Test
    public void refundWithTheRefundPassword() {
        MainActivity main = login();
        String id = scanPay(main, "12.5", false);
        OrderDetailsActivity details = details(flowRecords(main), 0);
        // The details show the order id, 12.50, the paid text and the refund button.
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList(id, "¥12.50", "支付成功", "退款")));

        click(details, R.id.tuikuanBt);
        TuiKuanDetailsActivity refund = next(TuiKuanDetailsActivity.class);
        idle(300);
        // The refund screen shows 12.50 in total and 0.00 refunded so far.
        assertTrue(texts(refund).toString(), texts(refund).containsAll(Arrays.asList("¥12.50", "¥0.00")));
        // A wrong password is refused and the order stays at status 2.
        assertEquals("退款密码错误", refund(refund, "5", "顾客退货", "123123"));
        assertEquals(2, backend.order(id).status);

        // The right password refunds 5: the screen returns result code 101 and finishes, the order
        // moves to status 4, and refundTotalAmount becomes 500. Passing that result code back to
        // the details screen makes it finish too.
        assertEquals("退款成功", refund(refund, "5", "顾客退货", "888888"));
        assertEquals(101, shadowOf(refund).getResultCode());
        assertTrue(refund.isFinishing());
        assertEquals(4, backend.order(id).status);
        assertEquals(500, backend.order(id).refundTotalAmount);
        shadowOf(details).receiveResult(refund.getIntent(), 101, null);
        assertTrue(details.isFinishing());
    }

    @Test
    public void refundChecksAmountLeftAndReason() {
        MainActivity main = login();
        String id = scanPay(main, "12.5", false);
        FlowingWaterRecordActivity records = flowRecords(main);
        click(details(records, 0), R.id.tuikuanBt);
        TuiKuanDetailsActivity refund = next(TuiKuanDetailsActivity.class);
        idle(300);
        // Tapping the total fills the amount field with everything still refundable.
        click(refund, R.id.totalPrice);
        assertEquals("12.50", ((EditText) refund.findViewById(R.id.inputPrice)).getText().toString());
        // Each bad input gets its own toast and sends no refund request. 12.51 is 0.01 over 12.50,
        // and "." is not a number.
        assertEquals("请输入退款金额", refund(refund, "", "顾客退货", "888888"));
        assertEquals("输入金额，超出可退金额", refund(refund, "12.51", "顾客退货", "888888"));
        assertEquals("请输入退款原因", refund(refund, "5", "", "888888"));
        assertEquals("请输入正确的退款金额", refund(refund, ".", "顾客退货", "888888"));
        assertTrue(backend.requests("/api/memberPay/refund2").isEmpty());
        assertEquals("退款成功", refund(refund, "5", "顾客退货", "888888"));
        assertEquals("the password goes in a form body", "POST", backend.requests("/api/memberPay/refund2").get(0).get("_method"));

        // what is left after a part refund: 7.50
        click(details(records, 0), R.id.tuikuanBt);
        // After 5 is refunded, 7.50 is left: the screen shows 5.00 refunded, 7.51 is refused, and
        // 7.50 refunds the rest, giving status 5.
        refund = next(TuiKuanDetailsActivity.class);
        idle(300);
        assertTrue(texts(refund).toString(), texts(refund).contains("¥5.00"));
        click(refund, R.id.totalPrice);
        assertEquals("7.50", ((EditText) refund.findViewById(R.id.inputPrice)).getText().toString());
        assertEquals("输入金额，超出可退金额", refund(refund, "7.51", "顾客退货", "888888"));
        assertEquals("退款成功", refund(refund, "7.50", "顾客退货", "888888"));
        assertEquals(5, backend.order(id).status);
        // contains matches whole texts, so "全额退款" being present does not satisfy the check that
        // the "退款" button is gone.
        OrderDetailsActivity details = details(records, 0);
        assertTrue(texts(details).contains("全额退款"));
        assertFalse(texts(details).contains("退款"));
    }

    @Test
    public void printAndDepositReverseAndConsume() {
        MainActivity main = login();
        // Four orders; newest first, they land as row 0 pending (1000), 1 deposit to consume (30),
        // 2 normal (6) and 3 deposit to reverse (20).
        String reversed = scanPay(main, "20", true);
        String normal = pay("6", false, 0);
        String consumed = pay("30", false, 1);
        String pending = pay("1000", false, 0);
        FlowingWaterRecordActivity records = flowRecords(main);

        // Printing a paid order raises its print count to 1. Printing the unpaid one is refused
        // and its count stays at 0.
        click(details(records, 2), R.id.Printing);
        idle(300);
        assertEquals("打印成功", lastToast());
        assertEquals(1, backend.order(normal).printCount);
        click(details(records, 0), R.id.Printing);
        idle(300);
        assertEquals("订单未支付成功，无法打印", lastToast());
        assertEquals(0, backend.order(pending).printCount);

        // An unsettled deposit shows its deposit texts and buttons, without print or refund.
        OrderDetailsActivity details = details(records, 3);
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("押金总额", "¥20.00", "押金未结算", "押金撤销", "押金消费")));
        assertFalse(texts(details).contains("云打印") || texts(details).contains("退款"));
        // Cancelling the reverse popup keeps status 6. Submitting it finishes the screen and sets
        // status 7.
        click(details, R.id.YJCX);
        popupClick(R.id.cancel);
        assertEquals(6, backend.order(reversed).status);
        click(details, R.id.YJCX);
        popupClick(R.id.submit);
        idle(300);
        assertEquals("撤销成功", lastToast());
        assertTrue(details.isFinishing());
        assertEquals(7, backend.order(reversed).status);

        details = details(records, 1);
        // The consume popup's hint gives the 30.0 maximum. 40 is refused and the status stays 6.
        // 18 is accepted, setting status 2 with a paid amount of 1800.
        click(details, R.id.YJJS);
        EditText amount = popup().getContentView().findViewById(R.id.consume_amount);
        assertEquals("最多可消费30.0元", amount.getHint().toString());
        amount.setText("40");
        popupClick(R.id.submit);
        assertEquals("不能超过押金消费金额", lastToast());
        assertEquals(6, backend.order(consumed).status);
        amount.setText("18");
        popupClick(R.id.submit);
        idle(300);
        assertEquals("押金消费成功", lastToast());
        assertTrue(details.isFinishing());
        assertEquals(2, backend.order(consumed).status);
        assertEquals(1800, backend.order(consumed).amount);
    }

    @Test
    public void orderStatusAndChannelTexts() {
        MainActivity main = login();
        // A LinkedHashMap keeps the orders in the order they were made, so the walk below can
        // match them against the rows from the bottom up.
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put(pay("1000", false, 0), Arrays.asList("收款", "处理中", "微信"));
        expected.put(pay("3", true, 0), Arrays.asList("收款", "支付成功", "支付宝"));
        String part = pay("4", false, 0);
        api("/api/memberPay/refund2", "tradeOrderId", part, "refundAmount", "1", "refundDesc", "退货", "refundPassword", "888888");
        expected.put(part, Arrays.asList("收款", "部分退款", "微信"));
        String full = pay("5", true, 0);
        api("/api/memberPay/refund2", "tradeOrderId", full, "refundAmount", "5", "refundDesc", "退货", "refundPassword", "888888");
        expected.put(full, Arrays.asList("收款", "全额退款", "支付宝"));
        expected.put(pay("6", false, 1), Arrays.asList("收款", "押金未结算", "微信"));
        String back = pay("7", false, 1);
        api("/api/memberPay/depositReverse", "tradeOrderId", back);
        expected.put(back, Arrays.asList("收款", "押金退还", "微信"));
        // A QR order paid by the customer through the backend shows 云闪付 as its channel.
        String qr = (String) api("/api/mch_qrcode/view_code_amount", "payAmount", "8").get("tradeOrderId");
        backend.customerPay(qr);
        expected.put(qr, Arrays.asList("收款", "支付成功", "云闪付"));
        // A wallet payment for member M3001 shows 会员账户 as its channel.
        String wallet = (String) api("/api/memberPay/balance", "requiredAmount", "9", "realAmount", "9.00",
                "memberNo", "M3001", "memberPayCode", "", "couponNo", "").get("tradeOrderId");
        expected.put(wallet, Arrays.asList("收款", "支付成功", "会员账户"));
        // A recharge by Alipay under rule 2 is listed as 充值 rather than 收款.
        String recharge = (String) api("/api/memberPay/recharge", "memberId", "3001", "ruleId", "2",
                "amount", "50.00", "barCode", code(true)).get("tradeOrderId");
        expected.put(recharge, Arrays.asList("充值", "支付成功", "支付宝"));

        FlowingWaterRecordActivity records = flowRecords(main);
        List<String> rows = rows(records, LIST);
        assertEquals(rows.toString(), expected.size(), rows.size());
        // i starts at the row count and is decreased before each use, so the first order made is
        // checked against the last row. Each row must hold the order id, start with the kind and
        // end with the status; the details must show the id, status and channel.
        int i = rows.size();
        for (Map.Entry<String, List<String>> e : expected.entrySet()) {
            String row = rows.get(--i);
            List<String> want = e.getValue();
            assertTrue(row, row.contains(e.getKey()) && row.startsWith(want.get(0)) && row.endsWith(want.get(1)));
            List<String> shown = texts(details(records, i));
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList(e.getKey(), want.get(1), want.get(2))));
        }
    }

    /** Taps row i of the flow records: the order details with the order loaded. */
    private static OrderDetailsActivity details(FlowingWaterRecordActivity records, int i) {
        // Opens row i, then waits for the details screen to load its order.
        row(records, LIST, i).performClick();
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        idle(300);
        return details;
    }

    /** Fills the refund screen, taps the refund button, gives the password in the dialog: the toast. */
    private static String refund(TuiKuanDetailsActivity refund, String amount, String reason, String password) {
        type(refund, R.id.inputPrice, amount);
        type(refund, R.id.inputRemark, reason);
        // Toasts are reset before the tap, so the toast returned belongs to this attempt.
        ShadowToast.reset();
        click(refund, R.id.tuikuan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(password);
        dialog.findViewById(R.id.submit).performClick();
        idle(300);
        // If the dialog is still open after submitting, cancel closes it, so the next attempt
        // finds a fresh dialog.
        if (dialog.isShowing()) {
            dialog.findViewById(R.id.cancel).performClick();
        }
        return lastToast();
    }

    private static void popupClick(int id) {
        // Acts on the latest popup window, then idles 50 ms so its click is handled.
        View button = popup().getContentView().findViewById(id);
        button.performClick();
        idle(50);
    }
}
