/*
 * Robolectric tests of the idle advert screen and the payment voice service. The first test sets
 * the idle time to 1 through the settings screens and declines the update offer. It then checks
 * the picture and clip cycle, the mute button and the back button. The second test starts
 * MyIntentService by hand and checks the speech request it sends, the audio file it saves and the
 * state of its shared MediaPlayer. It covers a first play, an overlapping announcement and an
 * unplayable reply.
 */
package vip.xxpay.wxface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import vip.xxpay.wxface.Service.MyIntentService;
import vip.xxpay.wxface.Setting.SettingNewActivity;
import vip.xxpay.wxface.Setting.SettingOldActivity;
import vip.xxpay.wxface.Setting.SettingTimeActivity;
import vip.xxpay.wxface.Util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertVoiceTest extends PayTestBase {

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that time, so delayed
     * timers such as the advert switches fire without real waiting.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void idleScreenPlaysImageAndVideoAdvertsWithMuteAndBack() {
        MainActivity main = login();
        // TAB on the cashier screen opens settings, and each settings screen is then started with
        // next, as the system would.
        key(main, KeyEvent.KEYCODE_TAB);
        click(next(SettingNewActivity.class), R.id.CashRegisterSetting);
        click(next(SettingOldActivity.class), R.id.timeRl);
        SettingTimeActivity time = next(SettingTimeActivity.class);
        type(time, R.id.settime, "1");
        click(time, R.id.save);
        key(main, KeyEvent.KEYCODE_DEL);
        later(2000); // the update check; declining the update starts the idle timer
        idle(500);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btn_neg).performClick();

        View adverts = main.findViewById(R.id.activity_play_rl);
        View picture = main.findViewById(R.id.FullImgGuangGao);
        // The adverts must appear within 3 s of looper time once the idle time has run out.
        assertTrue(idleUntil(() -> adverts.getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.VISIBLE, picture.getVisibility());
        later(10000); // the picture's time is up: the clip plays
        assertEquals(View.GONE, picture.getVisibility());
        later(200); // the clip ends: the first picture again
        assertEquals(View.VISIBLE, picture.getVisibility());

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // While adverts play the music volume is 10. Mute drops it to 0 and a second tap restores
        // 10.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(main, R.id.MuteBt);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(main, R.id.MuteBt);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(main, R.id.llback);
        assertEquals(View.GONE, adverts.getVisibility());
        // Leaving the adverts hides them and sets the music volume to 15.
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        type(main, R.id.price, "5");
        idle(2500);
        assertEquals("an amount is typed", View.GONE, adverts.getVisibility());
    }

    @Test
    public void voiceServiceFetchesSpeechForThePaidAmountAndPlaysIt() {
        // no speech token before the first sign-in: nothing is fetched
        Intent early = new Intent(RuntimeEnvironment.getApplication(), MyIntentService.class)
                .putExtra("payTypeText", "微信成功支付").putExtra("priceText", "1元");
        Robolectric.buildService(MyIntentService.class, early).create().startCommand(0, 1);
        // a sticky restart brings no intent: nothing to announce
        Robolectric.buildService(MyIntentService.class).create().get().onStartCommand(null, 0, 2);
        idle(500);
        // Neither start reached the speech endpoint.
        assertTrue(backend.requests("/text2audio").isEmpty());

        MainActivity main = login();
        System.setProperty("wxpayface.openid", "oGuest0001");
        type(main, R.id.price, "12.5");
        click(main, R.id.unmembers);
        idle(1000);
        // voice carries the pay type and amount texts of this payment. The test starts the service
        // with it by hand.
        Intent voice = announced("微信成功支付", "12.5元");
        Robolectric.buildService(MyIntentService.class, voice).create().startCommand(0, 2);
        MediaPlayer[] player = new MediaPlayer[1];
        // mediaPlayer is a static field of the service, read by reflection. The one-slot array
        // lets the lambda keep the player once the download is done and a player exists.
        assertTrue(idleUntil(() -> (player[0] = ReflectionHelpers.getStaticField(MyIntentService.class, "mediaPlayer")) != null, 5000));

        Map<String, String> asked = backend.requests("/text2audio").get(0);
        // The spoken text is the pay type followed by the amount, tok is the stored baiduToken and
        // vol is 5.
        assertEquals("微信成功支付12.5元", asked.get("tex"));
        assertEquals(SPUtils.getData(main, "baiduToken", ""), asked.get("tok"));
        assertEquals("5", asked.get("vol"));
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        File[] saved = download.listFiles();
        assertEquals(1, saved.length);
        assertEquals(104 * (8 + 8 * 11), saved[0].length()); // 11 characters of silent speech
        // The player was given the one saved file and started.
        assertEquals(DataSource.toDataSource(saved[0].getPath()), shadowOf(player[0]).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // the next payment is announced while this one still plays (a wrong state fails as on a device)
        shadowOf(player[0]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The first file, kept so the test can see the player switch to the next one.
        DataSource first = shadowOf(player[0]).getDataSource();
        Robolectric.buildService(MyIntentService.class, new Intent(voice).putExtra("priceText", "3元")).create().startCommand(0, 3);
        // The second announcement reuses the same static player. The test waits for its data
        // source to change to the new file, and the player must be started again.
        assertTrue(idleUntil(() -> !first.equals(shadowOf(player[0]).getDataSource()), 5000));
        assertEquals("微信成功支付3元", backend.requests("/text2audio").get(1).get("tex"));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // an expired speech token: the service answers with an error body, which no player can open
        SPUtils.saveData(main, "baiduToken", "24.expired");
        Robolectric.buildService(MyIntentService.class, voice).create().startCommand(0, 4);
        // Waits in real time without running the main looper. The third file is then saved but not
        // yet opened by the player before its exception is registered.
        long end = System.currentTimeMillis() + 5000;
        while (download.listFiles().length < 3 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // The file that is neither the first nor the one now playing is the error reply. Making
        // the shadow throw IOException for it acts as a device refusing a non-MP3.
        for (File f : download.listFiles()) {
            DataSource ds = DataSource.toDataSource(f.getPath());
            if (!ds.equals(first) && !ds.equals(shadowOf(player[0]).getDataSource())) {
                ShadowMediaPlayer.addException(ds, new IOException("not an MP3"));
            }
        }
        idle(500);
        assertEquals(3, backend.requests("/text2audio").size());
        // The failed open leaves the shared player in IDLE rather than STARTED.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player[0]).getState());
    }
}
