/*
 * A settings screen for the announcement volume, a second volume stored under GuangGaoPower,
 * screen brightness, auto-start, and a link to the time setting. Each seek bar or switch change is
 * written through SPUtils at once, so the screen has no save step; the announcement service reads
 * BroadcastPower when it builds its request. onResume reloads all stored values into the controls.
 * Because setting a bar's progress fires its change listener, this reload also re-saves the values
 * and pushes brightness to the system setting. From Android M on, writing brightness needs the
 * write-settings grant.
 */
package vip.xxpay.wxface.Setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.CheckPermissionManager;
import vip.xxpay.wxface.Util.SPUtils;

public class OtherSettingActivity extends BaseActivity {

    private OtherSettingActivity context;
    private ImageView back;
    private TextView title,time;
    private RelativeLayout topbarll,timeRl;
    private SeekBar BroadcastPower;
    private TextView BroadcastPowerNum;
    private SeekBar GuangGaoPower;
    private TextView GuangGaoPowerNum;
    private SeekBar ScreenBrightness;
    private TextView ScreenBrightnessNum;
    private Switch autoStart;
    private String token;

    @Override
    public int getLayoutId() {
        return R.layout.other_setting;
    }

    @Override
    public void init() {
        context = this;
        token = SPUtils.getData(context, "token", "0");
        initView();
        event();
    }

    /**
     * Hands the brightness permission check to CheckPermissionManager, called as the user starts
     * dragging the brightness bar.
     */
    private void getPermission() {
        CheckPermissionManager checkPermissionManager = new CheckPermissionManager(this);
        checkPermissionManager.Check(this, CheckPermissionManager.BRIGHTNESS_CODE);
    }

    private void initView() {
        topbarll = (RelativeLayout) findViewById(R.id.topbarll);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        time = (TextView) findViewById(R.id.time);
        timeRl = (RelativeLayout) findViewById(R.id.timeRl);
        BroadcastPowerNum = (TextView) findViewById(R.id.BroadcastPowerNum);
        BroadcastPower = (SeekBar) findViewById(R.id.BroadcastPower);
        GuangGaoPowerNum = (TextView) findViewById(R.id.GuangGaoPowerNum);
        GuangGaoPower = (SeekBar) findViewById(R.id.GuangGaoPower);
        ScreenBrightnessNum = (TextView) findViewById(R.id.ScreenBrightnessNum);
        ScreenBrightness = (SeekBar) findViewById(R.id.ScreenBrightness);
        autoStart = (Switch) findViewById(R.id.autoStart);
        title.setText("其他设置");
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //时间
        timeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interval chosen on that screen appears in the time label when onResume runs
                // on return here.
                Intent intent = new Intent(context,SettingTimeActivity.class);
                startActivity(intent);
            }
        });
        //播报音量
        BroadcastPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                 // Saved on every step, including steps made by setProgress in onResume; the value
                 // becomes the vol parameter of the next announcement.
                 BroadcastPowerNum.setText(String.valueOf(i));
                SPUtils.saveData(context, "BroadcastPower", i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //广告音量
        GuangGaoPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                GuangGaoPowerNum.setText(String.valueOf(i));
                SPUtils.saveData(context, "GuangGaoPower", i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //屏幕亮度
        ScreenBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ScreenBrightnessNum.setText(String.valueOf(i));
                // Applies the value to the system while the bar moves, then stores it as the
                // fallback that onResume uses.
                setScreenlightNum(i);
                SPUtils.saveData(context, "ScreenBrightness", i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Runs before any brightness value is written from a drag.
                getPermission();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //上次关闭自动启动
        autoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stored as soon as the switch flips, including when setChecked in onResume
                // changes its state.
                SPUtils.saveData(context, "autoStart", b);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values load here rather than in init, so changes made on other screens, such as the
        // interval from the time screen, show on return. First-run defaults are broadcast 5,
        // second volume 10, interval 10 seconds, brightness 125 and auto-start off.
        int BroadcastPowerData = SPUtils.getData(context, "BroadcastPower", 5);
        int GuangGaoPowerData = SPUtils.getData(context, "GuangGaoPower", 10);
        int GGTime = SPUtils.getData(context, "GGTime", 10);
        int ScreenBrightnessData = SPUtils.getData(context, "ScreenBrightness", 125);
        boolean autoStartData = SPUtils.getData(context, "autoStart", false);
        time.setText(GGTime+"S");
        BroadcastPower.setProgress(BroadcastPowerData);
        GuangGaoPower.setProgress(GuangGaoPowerData);
        ScreenBrightness.setProgress(ScreenBrightnessData);
        autoStart.setChecked(autoStartData);
        //读取系统亮度，默认为保存的亮度
        ScreenBrightness.setProgress(Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                ScreenBrightnessData));
    }

    //亮度条
    private void setScreenlightNum(int num) {

        // Below Android M nothing is written. From M on, without the write-settings grant the user
        // is sent to the grant screen for this package and this value is dropped, so the bar must
        // be moved again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, num);
            }
        }
    }

    private void event() {
    }
}
