/*
 * Shows the store settings screen and routes each tapped row to another screen, a version check or
 * logout. init() loads the saved token and store name from SPUtils, then initView() fills the
 * header and binds the clickable views to the single onClick switch. The version row runs
 * AppVersion(), whose network callback may open the update dialog built by updataAppDialog(). That
 * dialog's confirm button calls startUploadApk(), which drives the same dialog's progress bar and
 * opens the downloaded package when finished. The dialog is kept in a field because the download
 * callbacks reach it after updataAppDialog() has returned.
 */
package vip.xxpay.wxface.Setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ansen.http.net.HTTPCaller;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.ExchangeDuty.ExchangeDutyActivity;
import vip.xxpay.wxface.ExchangeDuty.FlowingWaterRecordActivity;
import vip.xxpay.wxface.JavaBean.VersionBean;
import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.MyView.UpDataApkDialog02;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.Util.Utils;

public class SettingNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so anonymous listeners and callbacks can use it as the Context; it is
     * only assigned in init().
     */
    private SettingNewActivity context;
    private ImageView back;
    private ImageView shopHead;
    private TextView shopName;
    private RelativeLayout CashRegisterSetting,
            FlowRecord, ShiftRecord, OtherSetting, VersionRl;
    private TextView versionText, loginOut;
    /**
     * Created by updataAppDialog() and later read by the download callbacks in startUploadApk();
     * it stays null until a newer version has been offered.
     */
    private UpDataApkDialog02 upDataApkDiglog;
    /**
     * Sent unchanged as the Authorization header of the version request; it is "0" when no token
     * has been saved.
     */
    private String token;
    private String storeName;
    private int storeId;

    @Override
    public void init() {
        context = this;
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");


        // Views must be found and the store name loaded before any listener can fire, so
        // initView() runs after the preference reads.
        initView();
        event();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        shopHead = (ImageView) findViewById(R.id.shopHead);
        shopName = (TextView) findViewById(R.id.shopName);
        versionText = (TextView) findViewById(R.id.versionText);

        CashRegisterSetting = (RelativeLayout) findViewById(R.id.CashRegisterSetting);
        FlowRecord = (RelativeLayout) findViewById(R.id.FlowRecord);
        ShiftRecord = (RelativeLayout) findViewById(R.id.ShiftRecord);
        OtherSetting = (RelativeLayout) findViewById(R.id.OtherSetting);
        VersionRl = (RelativeLayout) findViewById(R.id.VersionRl);
        loginOut = (TextView) findViewById(R.id.login_out);
        shopName.setText(storeName);
        // Shown with a V prefix, so a version name of 1.4.0 reads V1.4.0.
        String versionName = Utils.versionName(context);
        versionText.setText("V" + versionName);
        // These views share this activity as their listener, and onClick tells them apart by view
        // id.
        CashRegisterSetting.setOnClickListener(this);
        VersionRl.setOnClickListener(this);
        FlowRecord.setOnClickListener(this);
        ShiftRecord.setOnClickListener(this);
        OtherSetting.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        back.setOnClickListener(this);


    }

    @Override
    public int getLayoutId() {
        return R.layout.system_setting_v2_layout;
    }

    private void event() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Asks the server whether a newer client exists. The installed package code goes in as
     * currentVersionSN, so with code 12 the query carries currentVersionSN=12, and the server's
     * reply decides whether an update is offered.
     */
    private void AppVersion() {
        int versionCode = Utils.packageCode(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);

        OkHttpUtils
                .get()
                .url("https://pay.example/api/clientVersion")
                .headers(headers)
                .addParams("clientType", "FACE_CLIENT")
                .addParams("currentVersionSN", versionCode + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure ends here with a toast and no dialog.
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("VersionCheck", "我的账户联网成功==" + response);

                        try {
                            // Only code 0 with a non-empty download URL opens the update dialog. A
                            // non-zero code or an empty URL gives the up-to-date toast, and code 0
                            // with no data shows nothing.
                            VersionBean versionBean = new Gson().fromJson(response, VersionBean.class);
                            if (versionBean.getCode() == 0) {
                                if (versionBean.getData() != null) {
                                    if (!TextUtils.isEmpty(versionBean.getData().getDownloadUrl())) {
                                        updataAppDialog(versionBean);
                                    } else {
                                        ToastUtil.show(context, "已经是最新版本");
                                    }
                                }
                            } else {
                                ToastUtil.show(context, "已经是最新版本");
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void updataAppDialog(VersionBean versionBean) {

        // A fresh dialog replaces the field each time, so the download callbacks update the most
        // recently shown one.
        upDataApkDiglog = new UpDataApkDialog02(context);
        // Made non-cancelable so the user has to press one of the buttons. The message joins the
        // version SN and the creation time with a space, and the version description goes through
        // setSVMsg.
        upDataApkDiglog.builder().setCancelable(false).setMsg(versionBean.getData().getVersionSN() + " " + versionBean.getData().getCreateTime()).setSVMsg(versionBean.getData().getVersionDesc()).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDataApkDiglog.dismiss();

            }

        }).setPositiveButton("马上更新(" + versionBean.getData().getFileSize() + "M)", new UpDataApkDialog02.FixClickListener() {
            @Override
            public boolean FixClick(View v) {

                // Starts the download without closing the dialog, because its progress bar shows
                // the transfer.
                startUploadApk(versionBean.getData().getDownloadUrl());
                return true;
            }
        }).show();

    }


    private void startUploadApk(String url) {
        // The local target path is derived from the URL by Utils and reused at the end to open the
        // same file.
        String fileSavePath = Utils.getSaveFilePath(url);
        HTTPCaller.getInstance().downloadFile(url, fileSavePath, null, new ProgressUIListener() {
            @Override
            public void onUIProgressStart(long totalBytes) {
                // The progress maximum is set from the total byte count before any progress update
                // arrives.
                upDataApkDiglog.setMAX(totalBytes);
                Log.i("onUIProgressStart", "totalBytes: " + totalBytes);
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // Progress is passed as the listener's percent value, not as a byte count.
                upDataApkDiglog.setProgress(percent);
                Log.i("onUIProgressChanged", "numBytes: " + numBytes + "percent:" + percent + "speed:" + speed + "-- num:");
            }

            @Override
            public void onUIProgressFinish() {
                Log.i("onUIProgressFinish", "下载完成: ");
                // Once the file is complete, the dialog closes and the saved package is handed to
                // Utils.openAPK with the application context.
                upDataApkDiglog.dismiss();
                Utils.openAPK(getApplication(), fileSavePath);
            }
        });

    }


    //    清空本地缓存
    private void loginOut() {
        // Clears every entry of the SPUtils preference file, not just the login keys; commit()
        // writes synchronously before returning.
        SharedPreferences share = context.getSharedPreferences(SPUtils.SNAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.clear();
        edit.commit();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.CashRegisterSetting:
                startActivity(new Intent(context, SettingOldActivity.class));
                break;
            case R.id.FlowRecord:
                startActivity(new Intent(context, FlowingWaterRecordActivity.class));
                break;
            case R.id.ShiftRecord:
                Intent intent = new Intent(context, ExchangeDutyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.OtherSetting:
                Intent i = new Intent(context, OtherSettingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
            case R.id.VersionRl:
                AppVersion();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.login_out:
                // Logout only turns off the remembered password and auto-login; the token and
                // other saved values stay in place.
                SPUtils.saveData(context, "rememberPwd", false);
                SPUtils.saveData(context, "autoLogin", false);
                Intent in = new Intent(context, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing task's activities, so Back from
                // the login screen cannot return here.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
                break;
        }


    }
}
