/*
 * The start harness, not a test: it launches the app as a device would, in Robolectric (the
 * Android host here), with the backend stand-in (stub.Backend) running, and prints what the
 * launcher screen (LoginActivity) shows. Run it with the README's start command.
 */
package stub;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vip.xxpay.wxface.Login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(1000);
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        for (String line : texts(login.getWindow().getDecorView())) {
            System.out.println(line);
        }
    }

    /** Runs the main looper, with the network's answers, for about ms milliseconds. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees in a view tree: shown texts, hints of empty fields, switch states. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (s.isEmpty() && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            } else if (v instanceof EditText) {
                boolean password = (t.getInputType() & 0xff0) == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || (t.getInputType() & 0xff0) == android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                s = "[" + (password ? s.replaceAll(".", "•") : s) + "]";
            }
            if (v instanceof CompoundButton) {
                s = (((CompoundButton) v).isChecked() ? "(x) " : "( ) ") + s;
            }
            if (!s.trim().isEmpty()) {
                out.add(s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
