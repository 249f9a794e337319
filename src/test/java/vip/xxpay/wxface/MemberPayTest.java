/*
 * Tests of the members button on the cashier screen and of the member pay screen it opens: coupon
 * choice, wallet and face payment, recharge rules and the closing countdown. faceAtMembers drives
 * the cashier screen up to the member lookup; memberScreen then waits until the recharge rules
 * list is filled. The chosen openid is put in the wxpayface.openid system property before the
 * button is pressed. Each openid leads to a different case in these tests: oMember0001 has 100.00
 * and coupons, oMember0002 has 3.00, oMember0003's face payment stays unpaid, and oGuest0001 gets
 * the non-member screen. Results are read from the backend's member, order and request records,
 * with amounts in cents.
 */
package vip.xxpay.wxface;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.Backend;
import vip.xxpay.wxface.Pay.MemberPayActivity;
import vip.xxpay.wxface.Pay.PayResultActivity;
import vip.xxpay.wxface.Pay.UnMemberPayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The members button, the member pay screen, its coupon and wallet rules. */
public class MemberPayTest extends AppTestBase {

    /** The cashier types the amount, the customer's face is at the camera, the members button. */
    static void faceAtMembers(Backend backend, MainActivity main, String openid, String amount) {
        // Waits up to 5 s for the authinfo request the app sends after login.
        idleUntil(() -> !backend.requests("/api/face_pay/get_wxpayface_authinfo").isEmpty(), 5000);
        idle(300); // its answer, the authinfo the face calls need
        type(main, R.id.price, amount);
        System.setProperty("wxpayface.openid", openid);
        // Counting earlier lookups lets the wait below work when this runs more than once in one
        // test, as the countdown test does.
        int asked = backend.requests("/api/member/memberInfoAndCoupons").size();
        click(main, R.id.members);
        idleUntil(() -> backend.requests("/api/member/memberInfoAndCoupons").size() > asked, 5000);
        // Gives the lookup's reply time to be handled before the caller looks for the next screen.
        idle(200);
    }

    /** The member pay screen as the members button opens it, with its lists loaded. */
    MemberPayActivity memberScreen(String openid, String amount) {
        faceAtMembers(backend, login(), openid, amount);
        MemberPayActivity screen = next(MemberPayActivity.class);
        // The recharge rules list being non-empty is taken as the sign that the screen's own
        // loading is done, instead of relying on a fixed delay.
        RecyclerView rules = screen.findViewById(R.id.RechargeRv);
        idleUntil(() -> rules.getAdapter().getItemCount() > 0, 5000);
        idle(100);
        return screen;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first row whose text starts with the prefix. The failure message lists every row
     * so a mismatch is easy to see.
     */
    static void clickRow(Activity a, int listId, String startsWith) {
        List<String> rows = rows(a, listId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(startsWith)) {
                row(a, listId, i).performClick();
                idle(50);
                return;
            }
        }
        throw new AssertionError("no row " + startsWith + " in " + rows);
    }

    /** A finger's tap, which (unlike performClick) does nothing on a view that is not clickable. */
    static void tap(View v) {
        // Down and up share the same down time t, with the up 50 ms later at the same point (1,
        // 1). Idling the main looper then runs the click the view posts.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void membersButtonLooksTheFaceUpAndOpensTheMemberOrNonMemberScreen() {
        MainActivity main = login();
        // With no amount typed, only "请输入金额" is shown. The 500 ms idle lets that toast pass before
        // the next step.
        click(main, R.id.members);
        assertEquals("请输入金额", lastToast());
        idle(500);
        type(main, R.id.price, "12.5");
        // No openid is set yet, so the face step ends in "用户取消支付" and no member lookup is made.
        click(main, R.id.members); // nobody at the camera
        idle(300);
        assertEquals("用户取消支付", lastToast());
        assertTrue(backend.requests("/api/member/memberInfoAndCoupons").isEmpty());

        faceAtMembers(backend, main, "oMember0001", "12.5");
        // The lookup carries the amount as typed, and the screen shows it the same way ("¥ 12.5",
        // not 12.50).
        assertEquals("12.5", backend.requests("/api/member/memberInfoAndCoupons").get(0).get("payAmount"));
        MemberPayActivity member = next(MemberPayActivity.class);
        assertEquals("李星星", text(member, R.id.name));
        assertEquals("100.00", text(member, R.id.moneyNum));
        assertEquals("¥ 12.5", text(member, R.id.originalPrice));

        // A face that is not a member opens the non-member screen, and the openid and price are
        // passed as string extras.
        faceAtMembers(backend, main, "oGuest0001", "8");
        UnMemberPayActivity guest = next(UnMemberPayActivity.class);
        assertEquals("oGuest0001", guest.getIntent().getStringExtra("openid"));
        assertEquals("8", guest.getIntent().getStringExtra("price"));
    }

    @Test
    public void walletPaysTheCouponPriceAndTheBackendTakesItFromTheBalance() {
        MemberPayActivity screen = memberScreen("oMember0001", "20");
        // at 20 yuan the "from 20" coupon is usable; the two equal 2-yuan coupons make one row
        assertEquals(List.of("满20元减5元", "立减2元 x2"), rows(screen, R.id.disCountCordRv));
        // Choosing the 20-minus-5 coupon gives 20 − 5 = 15.00 to pay and 5.00 off.
        clickRow(screen, R.id.disCountCordRv, "满20元减5元");
        assertEquals("¥ 15.00", text(screen, R.id.realPrice));
        assertEquals("¥ 5.00", text(screen, R.id.discountPrice));

        // The wallet takes 15.00 from 100.00, leaving 8500 cents, and marks the first coupon used.
        // The order keeps 2000 as the order amount and 1500 as paid, with productType 2 here
        // against 3 for the face payments below.
        tap(screen.findViewById(R.id.memberGoPay));
        idleUntil(screen::isFinishing, 5000);
        Backend.Member m = backend.member("oMember0001");
        assertEquals(8500, m.balance);
        assertTrue(m.coupons.get(0).used);
        Backend.Order o = backend.orders().get(0);
        assertEquals(2, o.productType);
        assertEquals(2000, o.orderAmount);
        assertEquals(1500, o.amount);
        assertTrue(screen.isFinishing());
        assertEquals("支付成功", text(next(PayResultActivity.class), R.id.result_text));
    }

    @Test
    public void faceRechargeByTheChosenRuleThenFacePay() {
        MemberPayActivity screen = memberScreen("oMember0001", "30");
        // The 500-yuan rule is refused with a toast, and nothing else is asserted to change.
        clickRow(screen, R.id.RechargeRv, "充值500.00元");
        assertEquals("此充值选项暂停使用", lastToast());

        // Once a recharge rule is chosen, the wallet button is no longer clickable, so only
        // FaceGoPay can proceed.
        clickRow(screen, R.id.RechargeRv, "首充 充值100.00元");
        assertFalse(screen.findViewById(R.id.memberGoPay).isClickable());
        click(screen, R.id.FaceGoPay);
        idleUntil(() -> text(screen, R.id.moneyNum).equals("210.00"), 5000);
        assertEquals("充值成功", lastToast());
        assertEquals(21000, backend.member("oMember0001").balance); // 100 + 100 + 10 given
        // The recharge order carries tradeType 2; the face payment that follows carries 1.
        assertEquals(2, backend.orders().get(0).tradeType);
        assertEquals("210.00", text(screen, R.id.moneyNum));

        click(screen, R.id.FaceGoPay); // no recharge chosen now: the face pays the amount
        idleUntil(screen::isFinishing, 5000);
        Backend.Order o = backend.orders().get(0);
        // The face payment takes the full 30 yuan as 3000 cents with productType 3. The balance
        // stays at 21000, so the wallet is not charged.
        assertEquals(1, o.tradeType);
        assertEquals(3, o.productType);
        assertEquals(3000, o.amount);
        assertEquals(21000, backend.member("oMember0001").balance);
        assertEquals("支付成功", text(next(PayResultActivity.class), R.id.result_text));
    }

    @Test
    public void faceSwipePaysTheCouponPriceWithTheDeviceRawdata() {
        // Whatever rawdata the base helper returns must come back in the authinfo request made for
        // this face payment.
        String rawdata = deviceRawdataWithNoneStored();
        MemberPayActivity screen = memberScreen("oMember0001", "20");
        clickRow(screen, R.id.disCountCordRv, "满20元减5元");
        // Indexing from this count picks the request sent after FaceGoPay, not the one sent at
        // login.
        int asked = backend.requests("/api/face_pay/get_wxpayface_authinfo").size();
        click(screen, R.id.FaceGoPay);
        idleUntil(screen::isFinishing, 5000);
        assertEquals(rawdata, backend.requests("/api/face_pay/get_wxpayface_authinfo").get(asked).get("rawdata"));
        Backend.Order o = backend.orders().get(0);
        assertEquals(3, o.productType);
        assertEquals(2000, o.orderAmount);
        assertEquals(1500, o.amount);
        assertTrue(backend.member("oMember0001").coupons.get(0).used);
        assertEquals("支付成功", text(next(PayResultActivity.class), R.id.result_text));
    }

    @Test
    public void faceSwipeLeftUnpaidOpensTheFailureAndAnnouncesNothing() {
        MemberPayActivity screen = memberScreen("oMember0003", "1000");
        click(screen, R.id.FaceGoPay);
        // For this member the face payment ends unpaid: a failure toast and result screen, and no
        // service is started.
        idleUntil(screen::isFinishing, 5000);
        assertEquals(1, backend.orders().get(0).status); // waiting for the customer
        assertEquals("支付失败", lastToast());
        assertEquals("支付失败", text(next(PayResultActivity.class), R.id.result_text));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void couponsBelowTheirLimitAreLeftOutAndTheChosenOneLowersThePrice() {
        MemberPayActivity screen = memberScreen("oMember0001", "19.99");
        // At 19.99 the coupon that needs 20 is left out, and the two equal 2-yuan coupons still
        // share one row.
        assertEquals(List.of("立减2元 x2"), rows(screen, R.id.disCountCordRv));
        clickRow(screen, R.id.disCountCordRv, "立减2元");
        // 19.99 − 2 = 17.99. Tapping the same row again gives the coupon up, and then the discount
        // reads "¥0.00" with no space.
        assertEquals("¥ 17.99", text(screen, R.id.realPrice));
        assertEquals("¥ 2.00", text(screen, R.id.discountPrice));
        clickRow(screen, R.id.disCountCordRv, "立减2元"); // chosen again: given up
        assertEquals("¥ 19.99", text(screen, R.id.realPrice));
        assertEquals("¥0.00", text(screen, R.id.discountPrice));
        // Chosen a third time, so the payment below uses it.
        clickRow(screen, R.id.disCountCordRv, "立减2元");

        tap(screen.findViewById(R.id.memberGoPay));
        idleUntil(screen::isFinishing, 5000);
        Backend.Member m = backend.member("oMember0001");
        // 10000 − 1799 = 8201 cents, and only one of the two 2-yuan coupons is used.
        assertEquals(10000 - 1799, m.balance);
        assertEquals(1, m.coupons.stream().filter(c -> c.used).count());
    }

    @Test
    public void walletIsRefusedWhenTheBalanceIsShort() {
        MemberPayActivity screen = memberScreen("oMember0002", "5");
        // A balance of 3.00 is below the 5-yuan amount, so the wallet button is not clickable and
        // the coupon list is hidden.
        assertEquals("3.00", text(screen, R.id.moneyNum));
        assertEquals(View.GONE, screen.findViewById(R.id.disCountCordRv).getVisibility());
        View pay = screen.findViewById(R.id.memberGoPay);
        assertFalse(pay.isClickable());
        // A real tap on the non-clickable button sends no balance request, and the balance stays
        // at 300 cents.
        tap(pay);
        idle(300);
        assertTrue(backend.requests("/api/memberPay/balance").isEmpty());
        assertEquals(300, backend.member("oMember0002").balance);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void memberAndNonMemberScreensCloseWhenTheirCountdownEnds() {
        MainActivity main = login();
        // Both screens are open at once, so they count down side by side.
        faceAtMembers(backend, main, "oMember0001", "10");
        MemberPayActivity member = next(MemberPayActivity.class);
        faceAtMembers(backend, main, "oGuest0001", "10");
        UnMemberPayActivity guest = next(UnMemberPayActivity.class);
        idle(1200);
        // After 1.2 s each countdown reads between 50S and 59S. Both screens must finish within 62
        // s of idle time.
        assertTrue(text(member, R.id.countDownText), text(member, R.id.countDownText).matches("5\\dS"));
        assertTrue(text(guest, R.id.countDownText), text(guest, R.id.countDownText).matches("5\\dS"));
        assertFalse(member.isFinishing() || guest.isFinishing());
        idleUntil(() -> member.isFinishing() && guest.isFinishing(), 62000);
        assertTrue(member.isFinishing());
        assertTrue(guest.isFinishing());
    }
}
