/*
 * Tests face pay on the cashier screen: the unmembers button or ENTER starts a payment, and YJPay
 * starts a deposit payment. The wxpayface.openid property stands for a recognised face, and
 * without it the payment is cancelled. Each test checks the order the backend records, the result
 * shown and the voice announcement.
 */
package vip.xxpay.wxface;

import android.view.KeyEvent;

import org.junit.Test;

import stub.Backend.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FacePayTest extends PayTestBase {

    @Test
    public void facePayRecordsThePaymentShowsTheResultAndAnnouncesIt() {
        // The rawdata stored at app start is cleared, so login has to send the device's rawdata
        // again with the authinfo request.
        String rawdata = deviceRawdataWithNoneStored();
        MainActivity main = login();
        assertEquals(rawdata, backend.requests("/api/face_pay/get_wxpayface_authinfo").get(0).get("rawdata"));
        System.setProperty("wxpayface.openid", "oGuest0001");
        click(main, R.id.unmembers);
        // With no amount there is only a prompt and a sound, and no order.
        idle(300);
        assertEquals("请输入金额", lastToast());
        assertEquals(1, played(main, R.raw.action_input_price));
        assertTrue(backend.orders().isEmpty());

        type(main, R.id.price, "12.5");
        click(main, R.id.unmembers);
        idle(1000);
        assertEquals(1, backend.orders().size());
        Order o = backend.orders().get(0);
        assertEquals("刷脸支付", o.subject);
        assertEquals(3, o.productType);
        // Amounts reach the backend in cents: 12.5 becomes 1250.
        assertEquals(1250, o.amount);
        // The ordinary payment is recorded with status 2 and depositMode 0; the deposit below gets
        // status 6 and depositMode 1.
        assertEquals(2, o.status);
        assertEquals(0, o.depositMode);
        assertEquals("支付成功", result());
        assertEquals("the face device shows it too", "SUCCESS", System.getProperty("wxpayface.payresult"));
        announced("微信成功支付", "12.5元");
    }

    @Test
    public void enterKeyPaysDepositButtonHoldsADepositNoFaceCancels() {
        MainActivity main = login();
        type(main, R.id.price, "8");
        // ENTER pays, but with no openid set no face is found, so the payment is cancelled.
        key(main, KeyEvent.KEYCODE_ENTER);
        assertEquals("取消支付", lastToast());
        assertEquals(1, played(main, R.raw.cancle_pay));
        assertTrue(backend.orders().isEmpty());

        System.setProperty("wxpayface.openid", "oGuest0001");
        key(main, KeyEvent.KEYCODE_ENTER);
        idle(1000);
        assertEquals(800, backend.orders().get(0).amount);
        assertEquals(0, backend.orders().get(0).depositMode);
        assertEquals("支付成功", result());
        announced("微信成功支付", "8元");

        type(main, R.id.price, "50");
        click(main, R.id.YJPay);
        idle(1000);
        // The deposit order just made is at index 0, ahead of the earlier payment.
        Order deposit = backend.orders().get(0);
        assertEquals("押金刷脸支付", deposit.subject);
        assertEquals(5000, deposit.amount);
        assertEquals(1, deposit.depositMode);
        assertEquals(6, deposit.status);
        assertEquals("支付成功", result());
        announced("微信成功支付", "50元");
    }
}
