/*
 * Drives the cashier screen's QR, scanner and barcode payments end to end against the stub
 * backend, then checks the stored order, the result screen and the voice announcement. A payment
 * starts only once the price field holds an amount, and amounts reach the backend in hundredths,
 * so "8.8" becomes 880 and "20" becomes 2000. Codes for the scanner are handed over through the
 * wxpayface.code system property. Where the app waits for the customer, the test first sees a
 * /api/memberPay/queryStatus poll and the screen still open, then pays through backend.customerPay
 * and waits for the screen to close.
 */
package vip.xxpay.wxface;

import android.widget.TextView;

import org.junit.Test;

import stub.Backend.Order;
import vip.xxpay.wxface.Pay.BarCodeShowActivity;
import vip.xxpay.wxface.Pay.QRcodeShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QrAndScannerPayTest extends PayTestBase {

    @Test
    public void qrPayShowsTheCodeAndPollsUntilTheCustomerPays() {
        MainActivity main = login();
        click(main, R.id.QrCode);
        idle(300);
        // With no amount the QR key only warns, and no order is created.
        assertEquals("请输入金额", lastToast());
        assertTrue(backend.orders().isEmpty());

        type(main, R.id.price, "8.8");
        click(main, R.id.QrCode);
        idle(500);
        QRcodeShowActivity qr = next(QRcodeShowActivity.class);
        assertTrue(texts(qr).toString(), texts(qr).contains("¥8.8"));
        Order o = backend.orders().get(0);
        assertEquals(5, o.productType);
        assertEquals(880, o.amount);
        // At least one status poll must have happened before paying, so the open screen below
        // proves that polling alone does not close it.
        idleUntil(() -> !backend.requests("/api/memberPay/queryStatus").isEmpty(), 7000);
        idle(300);
        assertFalse("still pending", qr.isFinishing());

        // Paying on the customer's side in the stub is what lets the next status poll close the QR
        // screen.
        assertEquals(0L, backend.customerPay(o.tradeOrderId).get("code"));
        assertTrue(idleUntil(qr::isFinishing, 4000));
        assertEquals("支付成功", result());
        announced("扫描二维码成功支付", "8.8元");
    }

    @Test
    public void codeAtTheScannerWithAnAmountAsksForDepositChoiceAndPays() {
        MainActivity main = login();
        System.setProperty("wxpayface.code", "134000000000000011");
        // Without an amount a scanned code starts nothing: no deposit choice appears.
        idle(600);
        assertNull("no amount yet: nothing starts", depositChoice());

        type(main, R.id.price, "20");
        System.setProperty("wxpayface.code", "134000000000000012");
        assertTrue(idleUntil(() -> depositChoice() != null, 2000));
        // Cancel in the deposit choice still pays, stored with depositMode 0.
        depositChoice().findViewById(R.id.cancel).performClick();
        idle(800);
        Order o = backend.orders().get(0);
        assertEquals("微信付款码支付", o.subject);
        assertEquals(2000, o.amount);
        assertEquals(0, o.depositMode);
        assertEquals(2, o.status);
        assertEquals("支付成功", result());
        announced("微信成功支付", "20元");
    }

    @Test
    public void scannerDepositChoiceAndRefusedCode() {
        MainActivity main = login();
        type(main, R.id.price, "66");
        System.setProperty("wxpayface.code", "2812345678901234567");
        assertTrue(idleUntil(() -> depositChoice() != null, 2000));
        // Submit stores depositMode 1; this code's order gets productType 4 and status 6 and still
        // ends in success.
        depositChoice().findViewById(R.id.submit).performClick();
        idle(800);
        Order o = backend.orders().get(0);
        assertEquals(4, o.productType);
        assertEquals(1, o.depositMode);
        assertEquals(6, o.status);
        assertEquals("支付成功", result());

        // A fresh login for the second payment. The code 99887766 adds no order, so the count
        // stays at one, and the result screen shows failure.
        main = login();
        type(main, R.id.price, "66");
        System.setProperty("wxpayface.code", "99887766");
        assertTrue(idleUntil(() -> depositChoice() != null, 2000));
        depositChoice().findViewById(R.id.cancel).performClick();
        idle(800);
        assertEquals(1, backend.orders().size());
        assertEquals("支付失败", result());
    }

    @Test
    public void barCodeScreenPaysAtOnceOrWaitsForTheCustomerFrom1000Yuan() {
        MainActivity main = login();
        click(main, R.id.barCode);
        assertEquals("请输入金额", lastToast());

        type(main, R.id.price, "30");
        click(main, R.id.barCode);
        BarCodeShowActivity bar = next(BarCodeShowActivity.class);
        System.setProperty("wxpayface.code", "134000000000000021");
        // At 30 the scanned code is paid at once: the screen closes within three seconds and still
        // shows the code it read.
        assertTrue(idleUntil(bar::isFinishing, 3000));
        assertEquals("134000000000000021", ((TextView) bar.findViewById(R.id.barCode)).getText().toString());
        assertEquals(3000, backend.orders().get(0).amount);
        assertEquals(2, backend.orders().get(0).status);
        assertEquals("支付成功", result());
        announced("扫码成功支付", "30元");

        type(main, R.id.price, "1000");
        click(main, R.id.barCode);
        bar = next(BarCodeShowActivity.class);
        System.setProperty("wxpayface.code", "134000000000000022");
        // At 1000 the order stays at status 1 and the screen polls for status instead of closing,
        // until the customer pays below.
        assertTrue(idleUntil(() -> !backend.requests("/api/memberPay/queryStatus").isEmpty(), 3000));
        idle(300);
        assertFalse("waits for the customer", bar.isFinishing());
        Order big = backend.orders().get(0);
        assertEquals(1, big.status);
        assertEquals(0L, backend.customerPay(big.tradeOrderId).get("code"));
        assertTrue(idleUntil(bar::isFinishing, 4000));
        assertEquals("支付成功", result());
        announced("扫码成功支付", "1000元");
    }
}
