/*
 * Checks the settings screens reached by TAB on the cashier screen, and that what they store
 * changes the cashier screen: advert idle time, advert volume, keypad volume, brightness, pay mode
 * and autostart. The screen underneath is not paused on its own when another opens, so leave and
 * comeBack run the lifecycle calls by hand. Calling comeBack is what makes a screen redraw with a
 * value saved on the screen above it. drawn reads which mipmap an image was made from, so the
 * green and gray pay-mode points can be told apart.
 */
package vip.xxpay.wxface;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.Setting.OtherSettingActivity;
import vip.xxpay.wxface.Setting.SettingMoldeActivity;
import vip.xxpay.wxface.Setting.SettingNewActivity;
import vip.xxpay.wxface.Setting.SettingOldActivity;
import vip.xxpay.wxface.Setting.SettingTimeActivity;
import vip.xxpay.wxface.Util.SPUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu (TAB on the cashier screen), cashier settings, advert idle time, pay
 * mode, other settings; and the settings the cashier screen reads (GGTime, GuangGaoPower,
 * BroadcastPower). The barcode / QR switches are checked in CashierTest.
 */
public class SettingsTest extends PayTestBase {

    /** TAB opens the menu; cashier settings show the stored values; idle time and pay mode are kept. */
    @Test
    public void cashierSettingsKeepIdleTimeAndPayMode() {
        MainActivity main = login();
        key(main, KeyEvent.KEYCODE_TAB);
        SettingNewActivity menu = next(SettingNewActivity.class);
        assertTrue(texts(menu).toString(), texts(menu).contains("星星便利店") && texts(menu).contains("V1.0.0"));
        click(menu, R.id.CashRegisterSetting);
        SettingOldActivity cash = next(SettingOldActivity.class);
        // On a fresh install the idle-time row reads "10S", the stored 10 with an S, as the time
        // screen's field confirms below.
        assertTrue(texts(cash).toString(), texts(cash).containsAll(Arrays.asList("10S", "5", "10")));
        // a fresh install: both switches on, as the cashier screen reads them
        assertTrue(((Switch) cash.findViewById(R.id.isBarCode)).isChecked() && ((Switch) cash.findViewById(R.id.isQrCode)).isChecked());

        click(cash, R.id.timeRl);
        // cash is stopped before the time screen opens, so that restarting it later redraws the
        // row with the saved time.
        leave(cash);
        SettingTimeActivity time = next(SettingTimeActivity.class);
        assertEquals("10", ((EditText) time.findViewById(R.id.settime)).getText().toString());
        type(time, R.id.settime, "30");
        click(time, R.id.save);
        assertEquals("保存成功", lastToast());
        assertTrue(time.isFinishing());
        comeBack(cash);
        // The saved 30 shows as "30S" once cash is shown again.
        assertTrue(texts(cash).toString(), texts(cash).contains("30S"));
        // an emptied field means no idle adverts (0), not a fault
        click(cash, R.id.timeRl);
        leave(cash);
        time = next(SettingTimeActivity.class);
        type(time, R.id.settime, "");
        click(time, R.id.save);
        comeBack(cash);
        // The emptied field is stored as 0 and shown as "0S".
        assertTrue(texts(cash).toString(), texts(cash).contains("0S"));

        click(cash, R.id.PayModelRl);
        SettingMoldeActivity mode = next(SettingMoldeActivity.class);
        assertEquals(R.mipmap.icon_point_green, drawn(mode, R.id.point001));
        // Choosing the second mode turns point001 gray at once. Reopening the mode screen proves
        // the choice was stored, with point002 now green.
        click(mode, R.id.moldeRl2);
        assertEquals(R.mipmap.icon_point_gray, drawn(mode, R.id.point001));
        click(cash, R.id.PayModelRl);
        mode = next(SettingMoldeActivity.class);
        assertEquals(R.mipmap.icon_point_gray, drawn(mode, R.id.point001));
        assertEquals(R.mipmap.icon_point_green, drawn(mode, R.id.point002));

        click(cash, R.id.login_out);
        // Logout closes the cashier settings and opens the login screen in a new task.
        assertTrue(cash.isFinishing());
        assertOpenedInANewTask(next(LoginActivity.class));
    }

    /** The idle time and the advert volume set in the settings decide when and how loud the cashier screen's adverts play. */
    @Test
    public void idleTimeAndAdvertVolumeDriveTheAdverts() {
        MainActivity main = login();
        // Runs the looper past the two seconds after which the cashier screen offers an update,
        // which must be answered first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick(); // update declined: adverts armed

        key(main, KeyEvent.KEYCODE_TAB);
        leave(main);
        click(next(SettingNewActivity.class), R.id.OtherSetting);
        OtherSettingActivity other = next(OtherSettingActivity.class);
        ((SeekBar) other.findViewById(R.id.GuangGaoPower)).setProgress(7);
        // The seek bar above sets the advert volume to 7. The idle time of 1 second set here makes
        // the adverts due soon after the cashier screen is back.
        click(other, R.id.timeRl);
        SettingTimeActivity time = next(SettingTimeActivity.class);
        type(time, R.id.settime, "1");
        click(time, R.id.save);

        comeBack(main);
        View adverts = main.findViewById(R.id.activity_play_rl);
        // Right after coming back the advert layer is hidden. It shows only once the idle time has
        // passed, and it plays at the advert volume, 7 on STREAM_MUSIC.
        assertEquals(View.GONE, adverts.getVisibility());
        assertTrue(idleUntil(() -> adverts.getVisibility() == View.VISIBLE, 5000));
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // llback closes the advert layer again.
        click(main, R.id.llback);
        assertEquals(View.GONE, adverts.getVisibility());

        // idle time 0: no adverts at all
        leave(main);
        // The time screen is built directly here. The saved value is what counts, not the way the
        // screen was reached.
        time = Robolectric.buildActivity(SettingTimeActivity.class).setup().get();
        type(time, R.id.settime, "0");
        click(time, R.id.save);
        comeBack(main);
        // 2.5 seconds is well past the earlier 1-second idle time, yet with 0 the layer stays
        // hidden.
        idle(2500);
        assertEquals(View.GONE, adverts.getVisibility());
    }

    /** Other settings: volumes and autostart are kept; brightness goes to the system; the keypad sounds at the set volume. */
    @Test
    public void otherSettingsAreKeptAndUsed() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = login();
        key(main, KeyEvent.KEYCODE_TAB);
        leave(main);
        SettingNewActivity menu = next(SettingNewActivity.class);
        click(menu, R.id.OtherSetting);
        OtherSettingActivity other = next(OtherSettingActivity.class);
        assertTrue(texts(other).toString(), texts(other).containsAll(Arrays.asList("5", "10", "125", "( ) 开机自动启动")));
        ((SeekBar) other.findViewById(R.id.BroadcastPower)).setProgress(8);
        ((SeekBar) other.findViewById(R.id.ScreenBrightness)).setProgress(200);
        // The seek bars above set the broadcast volume to 8 and the brightness to 200. Brightness
        // is written to Settings.System at once, with no save step.
        click(other, R.id.autoStart);
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // The menu still sits under other settings. A new OtherSettingActivity opened from it
        // shows the kept values and the ticked autostart box.
        click(menu, R.id.OtherSetting);
        other = next(OtherSettingActivity.class);
        assertTrue(texts(other).toString(), texts(other).containsAll(Arrays.asList("8", "10", "200", "(x) 开机自动启动")));
        assertTrue(SPUtils.getData(app, "autoStart", false));

        comeBack(main);
        // A keypad key plays its own sound. The broadcast volume 8 reaches the pool as 0.8,
        // checked on the left channel.
        key(main, KeyEvent.KEYCODE_NUMPAD_7);
        // The cashier screen's sound pool, read by its field name.
        SoundPool pool = ReflectionHelpers.getField(main, "mSoundPoll");
        List<ShadowSoundPool.Playback> played = shadowOf(pool).getResourcePlaybacks(R.raw.x_num7);
        assertEquals(1, played.size());
        assertEquals(0.8f, played.get(0).leftVolume, 0.001f);
    }

    private static int drawn(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Instrumentation instrumentation() {
        return InstrumentationRegistry.getInstrumentation();
    }

    /** Another screen opened over this one. */
    private static void leave(Activity a) {
        // Pause, then stop: the order Android uses when a screen is covered.
        instrumentation().callActivityOnPause(a);
        instrumentation().callActivityOnStop(a);
    }

    /** The screen over this one closed. */
    private static void comeBack(Activity a) {
        // Restart, start and resume, in Android's order for a screen shown again. idle(50) lets
        // work posted by these calls run before the test reads the screen.
        instrumentation().callActivityOnRestart(a);
        instrumentation().callActivityOnStart(a);
        instrumentation().callActivityOnResume(a);
        idle(50);
    }
}
