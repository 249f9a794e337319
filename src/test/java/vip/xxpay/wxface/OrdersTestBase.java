package vip.xxpay.wxface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import vip.xxpay.wxface.ExchangeDuty.FlowingWaterRecordActivity;
import vip.xxpay.wxface.Setting.SettingNewActivity;
import vip.xxpay.wxface.Util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the records, order details and handover tests share: orders made, lists read, pickers and popups used. */
abstract class OrdersTestBase extends AppTestBase {

    /** The cashier presses TAB on the keypad (down, up): the settings menu opens. */
    protected static SettingNewActivity settings(MainActivity main) {
        key(main, KeyEvent.KEYCODE_TAB);
        return next(SettingNewActivity.class);
    }

    /** Settings menu, FlowRecord row: the flow records with their first page. */
    protected static FlowingWaterRecordActivity flowRecords(MainActivity main) {
        click(settings(main), R.id.FlowRecord);
        FlowingWaterRecordActivity records = next(FlowingWaterRecordActivity.class);
        idle(500);
        return records;
    }

    /** A payment code never shown before: WeChat (18 digits from 13) or Alipay (18 digits from 28). */
    protected static String code(boolean alipay) {
        return (alipay ? "28" : "13") + String.format("%016d", ThreadLocalRandom.current().nextLong(10_000_000_000_000_000L));
    }

    /** The amount typed on the cashier screen, a code held to the scanner, normal or deposit chosen: the new order's id. */
    protected String scanPay(MainActivity main, String amount, boolean deposit) {
        int before = backend.orders().size();
        Dialog old = ShadowDialog.getLatestDialog();
        type(main, R.id.price, amount);
        System.setProperty("wxpayface.code", code(false));
        assertTrue("no deposit choice after the scan", idleUntil(() -> ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(deposit ? R.id.submit : R.id.cancel).performClick();
        idleUntil(() -> backend.orders().size() > before, 5000);
        System.clearProperty("wxpayface.code");
        assertEquals(before + 1, backend.orders().size());
        return backend.orders().get(0).tradeOrderId;
    }

    /** Setup only: a call to the backend stand-in with the cashier's token, as the app makes it; the reply's data. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> api(String path, String... params) {
        HttpUrl.Builder url = HttpUrl.get("https://www.payhost.example" + path).newBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        String token = SPUtils.getData(RuntimeEnvironment.getApplication(), "token", "0");
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url.build())
                .header("Authorization", token).build()).execute()) {
            Map<String, Object> reply = new Gson().fromJson(r.body().string(), Map.class);
            assertEquals(reply.toString(), 0.0, reply.get("code"));
            return (Map<String, Object>) reply.get("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Setup only: a code payment (deposit 0 or 1) as the cashier screen sends it; the order id. */
    protected static String pay(String amount, boolean alipay, int deposit) {
        return (String) api("/api/memberPay/bar", "requiredAmount", amount, "realAmount", amount,
                "barCode", code(alipay), "isDepositMode", "" + deposit).get("tradeOrderId");
    }

    /** The view under root showing exactly this text. */
    protected static TextView withText(View root, String text) {
        return find(root, TextView.class, t -> text.equals(t.getText().toString()));
    }

    /** In the date picker the app opened: this day, confirmed. */
    protected static void pickDate(Calendar day) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DatePicker picker = find(root, DatePicker.class, p -> true);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        withText(root, "确定").performClick();
        idle(50);
    }

    private static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, match);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The drawer slides (Robolectric draws no frames, so its scroller is stepped). */
    protected static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }
}
