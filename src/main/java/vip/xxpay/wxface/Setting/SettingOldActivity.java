/*
 * Shows the cash-register settings: the GGTime value, the barcode and QR-code switches, the
 * BroadcastPower and GuangGaoPower sliders, the pay-mode screen, a version check and logout.
 * Values live in SPUtils preferences. onResume() reads them into the views each time the screen
 * comes back, and the listeners set in event() write any change straight back. SettingTimeActivity
 * edits GGTime, so returning from it re-runs onResume() and refreshes the seconds label. The
 * version row follows a fixed chain: AppVersion() may open the update dialog, whose confirm button
 * runs startUploadApk() to download and open the package.
 */
package vip.xxpay.wxface.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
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
import vip.xxpay.wxface.JavaBean.VersionBean;
import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.MyView.UpDataApkDialog02;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.Util.Utils;

public class SettingOldActivity extends BaseActivity {


    /**
     * Set to this activity in init(); onResume() and the listeners all depend on it.
     */
    private Context context;

    private TextView topbar, back, time, Modeltext, versionText;

    private LinearLayout ll1;

    private RelativeLayout topbarll, timeRl, BroadcastRl, seekbarRl1, GuangGaoRl, seekbarRl2, PayModelRl, VersionRl;

    private ImageView rightArrow, rightArrow2, rightArrow3;

    private TextView loginOut, GuangGaoPowerNum, BroadcastPowerNum, text2, text3;

    private SeekBar BroadcastPower, GuangGaoPower;

    private Switch isBarCode, isQrCode;

    /**
     * Created in updataAppDialog() and used later by the download callbacks; it stays null until
     * an update is offered.
     */
    private UpDataApkDialog02 upDataApkDiglog;
    /**
     * Read once in init() and sent as the Authorization header of the version request; it is "0"
     * when none is saved.
     */
    private String token;
    private RelativeLayout faceRl;

    @Override
    public void init() {
        context = this;

        token = SPUtils.getData(context, "token", "0");


        // initView() must run before event(), because event() attaches listeners to the views that
        // initView() finds.
        initView();
        event();
    }

    private void event() {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only disables the remembered password and auto-login; other saved data,
                // including the token, is kept.
                SPUtils.saveData(context, "rememberPwd", false);
                SPUtils.saveData(context, "autoLogin", false);
                Intent intent = new Intent(context, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so Back from the
                // login screen does not come back here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });


        timeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is returned; the new GGTime is picked up when onResume() runs on
                // return.
                Intent intent = new Intent(context, SettingTimeActivity.class);
                startActivity(intent);
            }
        });

        VersionRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppVersion();
            }
        });

        PayModelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingMoldeActivity.class);
                startActivity(intent);
            }
        });

        isBarCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately under isBarCode, and onResume() reads it back
                // with true as the default.
                SPUtils.saveData(context, "isBarCode", isChecked);

            }
        });

        isQrCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.saveData(context, "isQrCode", isChecked);
            }
        });

        BroadcastPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the number label and saves the value on every change. This includes
                // changes made by setProgress() in onResume(), which write the same value back.
                BroadcastPowerNum.setText(String.valueOf(progress));
                SPUtils.saveData(context, "BroadcastPower", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        GuangGaoPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Follows the BroadcastPower pattern: the label and the stored value both track
                // every progress change.
                GuangGaoPowerNum.setText(String.valueOf(progress));
                SPUtils.saveData(context, "GuangGaoPower", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



    }

    /**
     * Must run before event() and onResume(), which use these view references.
     */
    private void initView() {
        topbarll = (RelativeLayout) findViewById(R.id.topbarll);
        topbar = (TextView) findViewById(R.id.topbar);
        back = (TextView) findViewById(R.id.back);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        timeRl = (RelativeLayout) findViewById(R.id.timeRl);
        time = (TextView) findViewById(R.id.time);
        rightArrow = (ImageView) findViewById(R.id.rightArrow);
        isBarCode = (Switch) findViewById(R.id.isBarCode);
        isQrCode = (Switch) findViewById(R.id.isQrCode);
        BroadcastRl = (RelativeLayout) findViewById(R.id.BroadcastRl);
        text2 = (TextView) findViewById(R.id.text2);
        seekbarRl1 = (RelativeLayout) findViewById(R.id.seekbarRl1);
        BroadcastPower = (SeekBar) findViewById(R.id.BroadcastPower);
        BroadcastPowerNum = (TextView) findViewById(R.id.BroadcastPowerNum);
        GuangGaoRl = (RelativeLayout) findViewById(R.id.GuangGaoRl);
        GuangGaoPowerNum = (TextView) findViewById(R.id.GuangGaoPowerNum);
        text3 = (TextView) findViewById(R.id.text3);
        seekbarRl2 = (RelativeLayout) findViewById(R.id.seekbarRl2);
        GuangGaoPower = (SeekBar) findViewById(R.id.GuangGaoPower);
        PayModelRl = (RelativeLayout) findViewById(R.id.PayModelRl);
        Modeltext = (TextView) findViewById(R.id.Modeltext);
        rightArrow2 = (ImageView) findViewById(R.id.rightArrow2);
        VersionRl = (RelativeLayout) findViewById(R.id.VersionRl);
        versionText = (TextView) findViewById(R.id.versionText);
        rightArrow3 = (ImageView) findViewById(R.id.rightArrow3);
        loginOut = (TextView) findViewById(R.id.login_out);

    }


    @Override
    public int getLayoutId() {
        return R.layout.system_setting_layout;
    }

    @Override
    protected void onResume() {

        // Saved values, or the defaults (5 for BroadcastPower, 10 for GuangGaoPower, 10 for
        // GGTime, true for both switches), are pushed into the views on each resume so edits made
        // in other screens show up.
        int BroadcastPower = SPUtils.getData(context, "BroadcastPower", 5);
        int GuangGaoPower = SPUtils.getData(context, "GuangGaoPower", 10);
        int GGTime = SPUtils.getData(context, "GGTime", 10);
        boolean isBarCode = SPUtils.getData(context, "isBarCode", true);
        boolean isQrCode = SPUtils.getData(context, "isQrCode", true);
        // setChecked and setProgress fire the listeners from event() when the value differs from
        // the current one. That sets each slider's number label and rewrites the stored value
        // unchanged.
        this.isBarCode.setChecked(isBarCode);
        this.isQrCode.setChecked(isQrCode);
        this.BroadcastPower.setProgress(BroadcastPower);
        this.GuangGaoPower.setProgress(GuangGaoPower);
        // GGTime is displayed with an S suffix, so a stored 15 shows as 15S.
        time.setText(GGTime + "S");
        String versionName = Utils.versionName(context);
        versionText.setText("V" + versionName);
        super.onResume();

    }

    /**
     * Sends a GET with clientType FACE_CLIENT and the installed package code as currentVersionSN,
     * authorized with the saved token. The reply decides whether an update is offered.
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
                        // A network failure shows a toast and offers no update.
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("VersionCheck", "我的账户联网成功==" + response);

                        try {
                            VersionBean versionBean = new Gson().fromJson(response, VersionBean.class);
                            // Only code 0 with a non-empty download URL opens the dialog. A
                            // non-zero code or an empty URL shows the up-to-date toast, and code 0
                            // with null data shows nothing.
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
                            // Parse errors, including a null result that fails at getCode(), only
                            // print a stack trace; no message is shown on screen.
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void updataAppDialog(VersionBean versionBean) {

        // A new dialog is built for each offer and stored in the field so startUploadApk() can
        // drive its progress bar.
        upDataApkDiglog = new UpDataApkDialog02(context);
        // Non-cancelable, so the user must press cancel or update. The message is the version SN
        // and the creation time joined by a space.
        upDataApkDiglog.builder().setCancelable(false).setMsg(versionBean.getData().getVersionSN() + " " + versionBean.getData().getCreateTime()).setSVMsg(versionBean.getData().getVersionDesc()).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDataApkDiglog.dismiss();

            }

        }).setPositiveButton("马上更新(" + versionBean.getData().getFileSize() + "M)", new UpDataApkDialog02.FixClickListener() {
            @Override
            public boolean FixClick(View v) {

                // The download starts while the dialog stays open to show its progress.
                startUploadApk(versionBean.getData().getDownloadUrl());
                return true;
            }
        }).show();

    }


    private void startUploadApk(String url) {
        // The path comes from the URL via Utils and is reused in onUIProgressFinish to open the
        // same file.
        String fileSavePath = Utils.getSaveFilePath(url);
        HTTPCaller.getInstance().downloadFile(url, fileSavePath, null, new ProgressUIListener() {
            @Override
            public void onUIProgressStart(long totalBytes) {
                // Sets the progress maximum to the byte total before the first update arrives.
                upDataApkDiglog.setMAX(totalBytes);
                Log.i("onUIProgressStart", "totalBytes: " + totalBytes);
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // Progress is reported as a percent value, not as bytes.
                upDataApkDiglog.setProgress(percent);
                Log.i("onUIProgressChanged", "numBytes: " + numBytes + "percent:" + percent + "speed:" + speed + "-- num:");
            }

            @Override
            public void onUIProgressFinish() {
                Log.i("onUIProgressFinish", "下载完成: ");
                // After the file is complete, the dialog closes and the package is opened from the
                // saved path using the application context.
                upDataApkDiglog.dismiss();
                Utils.openAPK(getApplication(), fileSavePath);
            }
        });

    }


    //    清空本地缓存
    private void loginOut() {
        // Wipes the whole SPUtils preference file, including the switches, slider values and
        // GGTime; commit() finishes the write before returning.
        SharedPreferences share = context.getSharedPreferences(SPUtils.SNAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.clear();
        edit.commit();
    }

}
