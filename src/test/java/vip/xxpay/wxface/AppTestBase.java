package vip.xxpay.wxface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.AppStart;
import stub.Backend;
import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.Util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a device runs it: MyApplication, the backend stand-in, the face-pay stand-in.
 * The application is created on first use (after the backend is up), so its start-up requests reach it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() {
        System.clearProperty("wxpayface.openid");
        System.clearProperty("wxpayface.nickname");
        System.clearProperty("wxpayface.code");
        System.clearProperty("wxpayface.payresult");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static void idle(long ms) {
        try {
            AppStart.idle(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (as idle does) until the condition holds, for at most maxMs; returns it. */
    protected static boolean idleUntil(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(20);
        }
        return true;
    }

    protected static List<String> texts(Activity a) {
        return AppStart.texts(a.getWindow().getDecorView());
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity that the app started last (as the system would), or fails. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The device's rawdata, once the app start has stored it; the store is then emptied, as before that. */
    protected static String deviceRawdataWithNoneStored() {
        Context app = RuntimeEnvironment.getApplication();
        idleUntil(() -> !SPUtils.getData(app, "rawdata", "0").equals("0"), 5000);
        String rawdata = SPUtils.getData(app, "rawdata", "0");
        SPUtils.saveData(app, "rawdata", "0");
        return rawdata;
    }

    /** The screen was opened as the only one left: a new task with the old one cleared. */
    protected static void assertOpenedInANewTask(Activity a) {
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, a.getIntent().getFlags() & flags);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A key of the device keypad pressed and released (the screen counts both), typed into the amount field. */
    protected static void key(MainActivity a, int keyCode) {
        a.findViewById(R.id.price).requestFocus();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(50);
    }

    protected static int rowCount(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Row i of a list, scrolled into view. */
    protected static View row(Activity a, int listId, int i) {
        RecyclerView rv = a.findViewById(listId);
        rv.scrollToPosition(i);
        idle(50);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    /** The texts of every row of a list, one string per row, once scrolling to the end loads no more. */
    protected static List<String> rows(Activity a, int listId) {
        for (int n = -1; n != rowCount(a, listId); idle(300)) {
            n = rowCount(a, listId);
            row(a, listId, n - 1);
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rowCount(a, listId); i++) {
            out.add(String.join(" ", AppStart.texts(row(a, listId, i))));
        }
        return out;
    }

    /** Logs in through the login screen as the cashier and returns the cashier screen. */
    protected MainActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "cashier");
        type(login, R.id.login_password, "123456");
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing, 10000);
        MainActivity main = next(MainActivity.class);
        // face pay waits for the face authinfo that the cashier screen fetches as it opens
        idleUntil(() -> ReflectionHelpers.getField(main, "wxVoucherBean") != null, 10000);
        return main;
    }
}
