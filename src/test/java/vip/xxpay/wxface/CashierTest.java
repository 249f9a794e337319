/*
 * Tests of the cashier screen: the rules of the amount field, the sounds of the device keypad and
 * the settings that hide the pay buttons. Each test logs in first. amount reads the field, and
 * played counts how often a raw sound was played.
 */
package vip.xxpay.wxface;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import vip.xxpay.wxface.Setting.SettingNewActivity;
import vip.xxpay.wxface.Setting.SettingOldActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CashierTest extends PayTestBase {

    @Test
    public void amountInputRules() {
        MainActivity main = login();
        // A lone dot is dropped and a leading 00 collapses to 0. Digits past the second decimal
        // are cut, not rounded: 12.345 becomes 12.34.
        type(main, R.id.price, ".");
        assertEquals("", amount(main));
        type(main, R.id.price, "00");
        assertEquals("0", amount(main));
        type(main, R.id.price, "0.5");
        assertEquals("0.5", amount(main));
        type(main, R.id.price, "12.345");
        assertEquals("12.34", amount(main));
        // 1000000 is the largest amount accepted and plays no warning. One cent more empties the
        // field, shows the toast and plays max_price once.
        type(main, R.id.price, "1000000");
        assertEquals("1000000", amount(main));
        assertEquals(0, played(main, R.raw.max_price));
        type(main, R.id.price, "1000000.01");
        assertEquals("", amount(main));
        assertEquals("不能超过100万", lastToast());
        assertEquals(1, played(main, R.raw.max_price));
    }

    @Test
    public void keypadPlaysOneSoundPerKeyAndDeleteClears() {
        MainActivity main = login();
        // Four keys, 7 . 0 7, give four sounds: num7 twice, the dot and 0 once each.
        key(main, KeyEvent.KEYCODE_NUMPAD_7);
        key(main, KeyEvent.KEYCODE_NUMPAD_DOT);
        key(main, KeyEvent.KEYCODE_NUMPAD_0);
        key(main, KeyEvent.KEYCODE_NUMPAD_7);
        assertEquals(2, played(main, R.raw.x_num7));
        assertEquals(1, played(main, R.raw.num_point));
        assertEquals(1, played(main, R.raw.num0));
        // DEL clears the whole amount, not one character, and plays its own sound.
        type(main, R.id.price, "7.07");
        key(main, KeyEvent.KEYCODE_DEL);
        assertEquals("", amount(main));
        assertEquals(1, played(main, R.raw.b_qing0));
    }

    @Test
    public void tabOpensSettingsAndPayButtonsFollowThem() {
        MainActivity main = login();
        assertEquals(View.VISIBLE, main.findViewById(R.id.QrCode).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.barCodelayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.YJPay).getVisibility());
        assertTrue(texts(main).toString(), texts(main).contains("付款给星星便利店"));

        key(main, KeyEvent.KEYCODE_TAB);
        assertEquals("设置", lastToast());
        click(next(SettingNewActivity.class), R.id.CashRegisterSetting);
        SettingOldActivity cashier = next(SettingOldActivity.class);
        click(cashier, R.id.isBarCode); // on as the cashier screen shows it: one tap turns it off
        // The QR code option is turned off the same way.
        click(cashier, R.id.isQrCode);

        // Logging in again builds a new cashier screen that reads the changed settings.
        main = login();
        assertEquals(View.GONE, main.findViewById(R.id.QrCode).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.barCodelayout).getVisibility());
        // With both buttons hidden, topbarText2 shows, and the deposit button stays.
        assertEquals(View.VISIBLE, main.findViewById(R.id.topbarText2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.YJPay).getVisibility());
        // with the scanner off, a code held to it starts nothing
        type(main, R.id.price, "5");
        System.setProperty("wxpayface.code", "134000000000000001");
        idle(600);
        // No deposit choice opens and no bar-code pay request is sent.
        assertNull(depositChoice());
        assertTrue(backend.requests("/api/memberPay/bar").isEmpty());
    }
}
