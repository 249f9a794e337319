/*
 * Checks the screen that a customer who is not a member reaches. It shows the amount and a
 * registration QR code, and it refuses the "registered" check until the backend knows the
 * customer. From there the customer either pays by face or is handed over to the member screen.
 * Each case starts through MemberPayTest.faceAtMembers from a fresh login, with customer
 * oGuest0001 and amount 10.
 */
package vip.xxpay.wxface;

import android.widget.ImageView;

import org.junit.Test;

import stub.Backend;
import vip.xxpay.wxface.Pay.MemberPayActivity;
import vip.xxpay.wxface.Pay.PayResultActivity;
import vip.xxpay.wxface.Pay.UnMemberPayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vip.xxpay.wxface.MemberPayTest.faceAtMembers;
import static vip.xxpay.wxface.MemberPayTest.text;

/** The non-member screen (registration code, the "registered" check, face pay). */
public class UnMemberPayTest extends AppTestBase {

    @Test
    public void nonMemberSeesTheRegistrationCodeAndPaysByFace() {
        faceAtMembers(backend, login(), "oGuest0001", "10");
        UnMemberPayActivity screen = next(UnMemberPayActivity.class);
        ImageView qr = screen.findViewById(R.id.QrCode_img);
        // The registration code image appears only after the screen opens, hence the wait.
        assertTrue(idleUntil(() -> qr.getDrawable() != null, 5000));
        assertEquals("10", text(screen, R.id.priceView));
        assertEquals("微信扫一扫，注册成为会员", text(screen, R.id.tit3));
        assertEquals("注册后即可享受会员优惠", text(screen, R.id.tit4));

        click(screen, R.id.overRegister); // not registered yet
        // Before registration the check only warns, and the screen stays open.
        assertTrue(idleUntil(() -> "你尚未完成会员注册".equals(lastToast()), 5000));
        assertFalse(screen.isFinishing());

        click(screen, R.id.facePay);
        assertTrue(idleUntil(screen::isFinishing, 5000));
        Backend.Order o = backend.orders().get(0);
        assertEquals(3, o.productType);
        // The amount 10 is stored as 1000 with productType 3. The result screen shows success with
        // its success image.
        assertEquals(1000, o.amount);
        assertEquals(2, o.status);
        PayResultActivity result = next(PayResultActivity.class);
        assertEquals("支付成功", text(result, R.id.result_text));
        assertEquals(R.mipmap.img_success_pay,
                shadowOf(((ImageView) result.findViewById(R.id.result_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registeredCustomerGoesOnToTheMemberScreen() {
        faceAtMembers(backend, login(), "oGuest0001", "10");
        UnMemberPayActivity screen = next(UnMemberPayActivity.class);
        // Registering oGuest0001 as 小明 in the stub makes the same check pass. The screen closes,
        // and the member screen shows the name and a balance of 0.00.
        assertEquals(0L, backend.customerRegister("oGuest0001", "小明").get("code"));
        click(screen, R.id.overRegister);
        assertTrue(idleUntil(screen::isFinishing, 5000));
        MemberPayActivity member = next(MemberPayActivity.class);
        assertEquals("小明", text(member, R.id.name));
        assertEquals("0.00", text(member, R.id.moneyNum));
    }
}
