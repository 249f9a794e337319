/*
 * Covers the app from its start to the cashier screen: the values the application stores at
 * launch, the login screen's refusal and success paths, the remember-password and auto-login
 * branches, and the agreement page. Login behaviour is read back from two places: the stub
 * backend's recorded /api/auth requests, whose count shows whether a login screen logged in by
 * itself, and SPUtils storage. In the lists texts returns, field contents appear in brackets and
 * check boxes as "( )" or "(x)", so one assertion checks a whole screen.
 */
package vip.xxpay.wxface;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import vip.xxpay.wxface.Base.API_Interface;
import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.Setting.SettingNewActivity;
import vip.xxpay.wxface.Util.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the login screen (remember / auto-login, show password), the agreement. */
public class StartLoginTest extends PayTestBase {

    /** The application starts face pay (rawdata kept) and keeps both advert lists; the login screen shows. */
    @Test
    public void startKeepsRawdataAndBothAdvertListsThenLoginShows() {
        Context app = RuntimeEnvironment.getApplication();
        // The application fetches and stores both advert lists by itself; the wait is for both
        // keys to become non-empty.
        assertTrue(idleUntil(() -> !SPUtils.getData(app, "GuangGaoBeanJson", "").isEmpty()
                && !SPUtils.getData(app, "PayGuangGaoBeanJson", "").isEmpty(), 10000));
        String rawdata = SPUtils.getData(app, "rawdata", "0");
        // rawdata must be a long hex or Base64 string, not the "0" that the read falls back to.
        assertTrue(rawdata, rawdata.matches("[0-9a-fA-F]{16,}|[A-Za-z0-9+/]{16,}=*"));
        String cashierAds = SPUtils.getData(app, "GuangGaoBeanJson", "");
        String payAds = SPUtils.getData(app, "PayGuangGaoBeanJson", "");
        // Each list holds only its own adverts, so the cashier list and the pay-screen list are
        // kept apart.
        assertTrue(cashierAds, cashierAds.contains("新品上市") && !cashierAds.contains("会员充值有礼"));
        assertTrue(payAds, payAds.contains("会员充值有礼") && !payAds.contains("新品上市"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh install shows empty fields with their hints and both boxes unticked.
        assertEquals(Arrays.asList("[用户名]", "[密码]", "( ) 记住密码", "( ) 自动登录", "登录", "《合作协议》"), texts(login));
    }

    /** A wrong password shows the server's message; the eye shows and hides it; the right one opens the cashier screen. */
    @Test
    public void refusalShowsServerMessageThenLoginOpensCashierScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.login_password);
        type(login, R.id.login_username, "cashier");
        type(login, R.id.login_password, "654321");
        // The stub refuses 654321. The toast carries the server's message, and the screen stays
        // open.
        click(login, R.id.btn_login);
        assertTrue(idleUntil(() -> lastToast() != null, 10000));
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(login.isFinishing());

        // The eye toggles between a visible and a masked password.
        click(login, R.id.islook);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.islook);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.login_password, "123456");
        click(login, R.id.btn_login);
        assertTrue(idleUntil(login::isFinishing, 10000));
        MainActivity main = next(MainActivity.class);
        assertTrue(texts(main).toString(), texts(main).contains("付款给星星便利店"));
        // Index 1 is the second auth request, the accepted one; the refused attempt is index 0.
        Map<String, String> sent = backend.requests("/api/auth").get(1);
        assertEquals("face-app", sent.get("loginType"));
        assertEquals("the password goes in a form body", "POST", sent.get("_method"));
        // The store id from the accepted login is kept in storage.
        assertEquals(1001, (int) SPUtils.getData(main, "storeId", 0));
    }

    /**
     * Remember password fills the next login screen; with auto-login too the next one logs in by
     * itself; logout stops that; auto-login without remember neither keeps the password nor logs in.
     */
    @Test
    public void rememberAndAutoLoginBranches() {
        // Remember only: the password is kept, but the next screen must not log in by itself.
        LoginActivity first = loginWith(true, false);
        assertTrue(idleUntil(first::isFinishing, 10000));

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(300);
        assertEquals(Arrays.asList("[cashier]", "[••••••]", "(x) 记住密码", "( ) 自动登录", "登录", "《合作协议》"),
                texts(second));
        // Still one auth request, so the second screen filled its fields without logging in.
        assertEquals(1, backend.requests("/api/auth").size());
        click(second, R.id.autoLogin);
        click(second, R.id.btn_login);
        assertTrue(idleUntil(second::isFinishing, 10000));

        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both boxes ticked, the third screen logs in unaided, making the third auth request.
        assertTrue(idleUntil(third::isFinishing, 10000));
        assertEquals(3, backend.requests("/api/auth").size());
        MainActivity main = next(MainActivity.class);

        key(main, KeyEvent.KEYCODE_TAB);
        SettingNewActivity menu = next(SettingNewActivity.class);
        click(menu, R.id.login_out);
        assertTrue(menu.isFinishing());
        LoginActivity fourth = next(LoginActivity.class);
        assertOpenedInANewTask(fourth);
        // After logout the new login screen stays open and sends no request, so logout ends
        // auto-login.
        idle(300);
        assertFalse(fourth.isFinishing());
        assertEquals(3, backend.requests("/api/auth").size());

        // Auto-login without remember.
        LoginActivity fifth = loginWith(false, true);
        assertTrue(idleUntil(fifth::isFinishing, 10000));
        // The stored password is emptied. The next screen has nothing to log in with and shows
        // empty fields, though auto-login stays ticked.
        assertEquals("", SPUtils.getData(main, "loginPassWord", "0"));
        LoginActivity sixth = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(300);
        assertFalse(sixth.isFinishing());
        assertEquals(Arrays.asList("[用户名]", "[密码]", "( ) 记住密码", "(x) 自动登录", "登录", "《合作协议》"), texts(sixth));
    }

    /** The login screen's agreement dialog and HeZuoActivity both show the agreement page. */
    @Test
    public void agreementDialogAndPageShowTheAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.HeZuoXieYi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.statement_web);
        // The dialog and the page below both load API_Interface.agreementUrl.
        assertEquals(API_Interface.agreementUrl, shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.statement_ok).performClick();
        assertFalse(dialog.isShowing());

        HeZuoActivity page = Robolectric.buildActivity(HeZuoActivity.class).setup().get();
        assertEquals(API_Interface.agreementUrl, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds a fresh login screen with the accepted credentials, ticks the chosen boxes and
     * presses login. Callers wait for it to finish.
     */
    private static LoginActivity loginWith(boolean remember, boolean auto) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "cashier");
        type(login, R.id.login_password, "123456");
        if (remember) {
            click(login, R.id.rememberPwd);
        }
        if (auto) {
            click(login, R.id.autoLogin);
        }
        click(login, R.id.btn_login);
        return login;
    }
}
