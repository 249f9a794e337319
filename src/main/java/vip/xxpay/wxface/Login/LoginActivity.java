/*
 * Logs a user in with a username and password and opens MainActivity on success. init loads the
 * saved token, the remember-password and auto-login flags and the saved credentials; onCreate
 * checks permissions, builds the views from those values and, when both flags are set, logs in at
 * once with the saved credentials. goLogin posts the credentials with the app version and device
 * id, and on success stores the token, the store details and the current checkbox choices before
 * moving on. The checkbox listeners only update the in-memory flags, which are written by the next
 * successful login.
 */
package vip.xxpay.wxface.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.LoginBean;
import vip.xxpay.wxface.MainActivity;
import vip.xxpay.wxface.MyView.StatementDialog;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.CheckPermissionManager;
import vip.xxpay.wxface.Util.DeviceInfo;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.Util.Utils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Whether the password is currently shown as plain text; toggled by the eye icon.
     */
    private boolean islook=false;
    private Button btnLogin;
    private String token;
    private KProgressHUD kProgressHUD;
    private EditText loginUsernameView;
    private EditText loginPasswordView;
    private CheckBox rememberPwdView;
    private CheckBox autoLoginView;
    private boolean isRememberPwd;
    private boolean isAutoLogin;
    private String loginUserName;
    private String loginPassWord;
    private Context context;
    private StatementDialog dialog;
    private TextView HeZuoXieYiView;
    private ImageView islookView;

    /**
     * Reads the saved values that onCreate and initView rely on; a missing username or password
     * comes back as "0" and missing flags as false.
     */
    @Override
    public void init() {
        context = this;
        token = SPUtils.getData(context, "token", "0");
        isRememberPwd = SPUtils.getData(context, "rememberPwd", false);
        isAutoLogin = SPUtils.getData(context, "autoLogin", false);
        loginUserName = SPUtils.getData(context, "loginUserName", "0");
        loginPassWord = SPUtils.getData(context, "loginPassWord", "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckPermissionManager checkPermissionManager = new CheckPermissionManager(this);
        checkPermissionManager.Check(this, 123);
        initView();
        event();
        // Auto-login needs both flags: ticking auto-login without remember-password saves
        // rememberPwd as false, so the next launch shows the form instead.
        if (isRememberPwd && isAutoLogin) {
            goLogin(loginUserName, loginPassWord);
        }
    }


    private void initView() {
        loginUsernameView = (EditText) findViewById(R.id.login_username);
        loginPasswordView = (EditText) findViewById(R.id.login_password);
        rememberPwdView = (CheckBox) findViewById(R.id.rememberPwd);
        autoLoginView = (CheckBox) findViewById(R.id.autoLogin);
        HeZuoXieYiView = (TextView) findViewById(R.id.HeZuoXieYi);
        btnLogin = (Button) findViewById(R.id.btn_login);
        islookView = (ImageView) findViewById(R.id.islook);
        HeZuoXieYiView.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        islookView.setOnClickListener(this);
        rememberPwdView.setChecked(isRememberPwd);
        autoLoginView.setChecked(isAutoLogin);
        // The fields are prefilled only when remember-password was saved; otherwise the form opens
        // blank.
        if (isRememberPwd) {
            loginUsernameView.setText(loginUserName);
            loginPasswordView.setText(loginPassWord);
        }
    }

    /**
     * Changes here are not saved on their own; only a successful goLogin writes them, so unticking
     * a box and leaving keeps the old setting.
     */
    public void event() {
        rememberPwdView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRememberPwd = isChecked;
            }
        });
        autoLoginView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAutoLogin = isChecked;
            }
        });
    }

    /**
     * Called both by the login button and by auto-login, so name and psw may be the saved values
     * rather than the field text. Cancelling the progress HUD only hides it; the request keeps
     * running.
     */
    private void goLogin(String name, String psw) {
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("登录中...")
                .setCancellable(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        kProgressHUD.show();
        String versionName = Utils.versionName(context);
        String deviceID = DeviceInfo.getDeviceID(context);
        OkHttpUtils
                .post()
                .url("https://pay.example/api/auth")
                .addParams("username", name)
                .addParams("password", psw)
                .addParams("loginType", "face-app")
                .addParams("version", versionName)
                .addParams("deviceNo", deviceID)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // the response carries the access token, so it is not logged
                        Log.e("FanJava", "我的账户联网成功");
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                            // Code 0 means success; any other code shows the server message and
                            // keeps the user on this screen.
                            if (loginBean.getCode() == 0) {
                                SPUtils.saveData(context, "token", loginBean.getData().getAccess_token());
                                SPUtils.saveData(context, "loginUserName", name);
                                // The password is kept only when remember-password is ticked;
                                // otherwise an empty string replaces any earlier saved one.
                                SPUtils.saveData(context, "loginPassWord", isRememberPwd ? psw : "");
                                SPUtils.saveData(context, "rememberPwd", isRememberPwd);
                                SPUtils.saveData(context, "autoLogin", isAutoLogin);
                                SPUtils.saveData(context, "storeId", loginBean.getData().getStoreId());
                                SPUtils.saveData(context, "storeName", loginBean.getData().getStoreName());
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen so Back from MainActivity
                                // does not return here.
                                finish();
                            } else {
                                ToastUtil.show(context, "" + loginBean.getMsg());
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }

                    }
                });

    }







    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                goLogin(loginUsernameView.getText().toString(), loginPasswordView.getText().toString());
                break;
            case R.id.islook:
                // The first tap (islook false) switches to plain text with the open-eye icon and
                // the next tap masks it again; each branch puts the cursor back at the end of the
                // text after the method change.
                if (islook) {
                    Drawable unlook=getResources().getDrawable(R.mipmap.icon_unlook1,null);
                    islookView.setImageDrawable(unlook);
                    loginPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    loginPasswordView.setSelection(loginPasswordView.getText().toString().length());
                }else {
                    Drawable look=getResources().getDrawable(R.mipmap.icon_look1,null);
                    islookView.setImageDrawable(look);
                    loginPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    loginPasswordView.setSelection(loginPasswordView.getText().toString().length());
                }
                islook=!islook;
                break;
            case R.id.HeZuoXieYi:
                // A new dialog is built on every tap and kept in the field.
                dialog = new StatementDialog(this, 2);
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

}
