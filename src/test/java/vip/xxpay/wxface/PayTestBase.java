package vip.xxpay.wxface;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import vip.xxpay.wxface.Pay.PayResultActivity;
import vip.xxpay.wxface.Service.MyIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the cashier-screen tests share: keypad keys, keypad sounds, the amount, the result of a payment. */
abstract class PayTestBase extends AppTestBase {

    /** How many times the cashier screen's sound pool played this sound. */
    protected static int played(MainActivity main, int rawId) {
        SoundPool pool = ReflectionHelpers.getField(main, "mSoundPoll");
        return shadowOf(pool).getResourcePlaybacks(rawId).size();
    }

    /** The deposit choice dialog (AuthorizationDialog) if it is showing, else null. */
    protected static Dialog depositChoice() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.authorization_check) != null ? d : null;
    }

    protected static String amount(MainActivity main) {
        return ((EditText) main.findViewById(R.id.price)).getText().toString();
    }

    /** The result screen the app opened: its "支付成功" or "支付失败". */
    protected static String result() {
        PayResultActivity result = next(PayResultActivity.class);
        return texts(result).contains("支付成功") ? "支付成功" : texts(result).contains("支付失败") ? "支付失败" : texts(result).toString();
    }

    /** The voice announcement the app asked for last: pay type + amount. */
    protected static Intent announced(String payType, String price) {
        Intent voice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no announcement", voice);
        assertEquals(MyIntentService.class.getName(), voice.getComponent().getClassName());
        assertEquals(payType, voice.getStringExtra("payTypeText"));
        assertEquals(price, voice.getStringExtra("priceText"));
        return voice;
    }
}
