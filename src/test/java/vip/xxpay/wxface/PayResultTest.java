package vip.xxpay.wxface;

import android.widget.ImageView;

import org.junit.Test;

import vip.xxpay.wxface.Pay.PayResultActivity;
import vip.xxpay.wxface.Pay.UnMemberPayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vip.xxpay.wxface.MemberPayTest.faceAtMembers;
import static vip.xxpay.wxface.MemberPayTest.text;

/** The pay result screen (failure here; success is seen in the member and non-member tests). */
public class PayResultTest extends AppTestBase {

    @Test
    public void failedPaymentShowsTheFailureAndTheBannerAndClosesItself() {
        // 1000 yuan waits for the customer to confirm: the non-member face pay takes it as failed
        faceAtMembers(backend, login(), "oGuest0001", "1000");
        UnMemberPayActivity guest = next(UnMemberPayActivity.class);
        click(guest, R.id.facePay);
        assertTrue(idleUntil(guest::isFinishing, 5000));
        assertEquals(1, backend.orders().get(0).status);
        PayResultActivity result = next(PayResultActivity.class);
        assertEquals("支付失败", text(result, R.id.result_text));
        assertEquals(R.mipmap.img_fail_pay,
                shadowOf(((ImageView) result.findViewById(R.id.result_img)).getDrawable()).getCreatedFromResId());
        // the banner: the first picture of the pay-screen adverts the app saved at its start
        ImageView banner = result.findViewById(R.id.payBanner);
        assertTrue(idleUntil(() -> banner.getDrawable() != null, 3000));
        assertFalse(result.isFinishing());
        assertTrue(idleUntil(result::isFinishing, 7000));
    }
}
