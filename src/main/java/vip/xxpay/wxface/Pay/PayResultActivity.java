/*
 * Shows a payment result from the "code" extra ("success" or "error") with a matching image, plus
 * the first cached ad item whose mediaType is 1. A one-second Timer posts ticks to a Handler that
 * counts down from 5 s and then closes the screen; the back button closes it sooner.
 */
package vip.xxpay.wxface.Pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.PayGuangGaoBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.MyGlideImageLoader;
import vip.xxpay.wxface.Util.SPUtils;

public class PayResultActivity extends BaseActivity {

    private ImageView resultImg;
    private TextView resultText;
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private TextView countDownText;
    /**
     * Remaining countdown in milliseconds; each tick shows it in seconds and then subtracts 1000.
     */
    long time = 5000;
    private ImageView payBanner;
    private LinearLayout back;

    @Override
    public int getLayoutId() {
        return R.layout.pay_result_layout;
    }

    /**
     * Left empty; all setup runs in onCreate after super.onCreate.
     */
    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        // Any code other than success or error calls finish, although the timer is still started
        // below.
        if(code.equals("success")){
            resultText.setText("支付成功");
            resultImg.setImageDrawable(context.getDrawable(R.mipmap.img_success_pay));
        }else if(code.equals("error")){
            resultText.setText("支付失败");
            resultImg.setImageDrawable(context.getDrawable(R.mipmap.img_fail_pay));
        }else {
            finish();
        }
        timerStart();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        resultImg = (ImageView) findViewById(R.id.result_img);
        resultText = (TextView) findViewById(R.id.result_text);
        countDownText = (TextView) findViewById(R.id.countDownText);
        payBanner = (ImageView) findViewById(R.id.payBanner);
        back = (LinearLayout) findViewById(R.id.back);
        // The ad list comes from JSON cached under this key; an empty value skips the banner.
        String bean = SPUtils.getData(context, "PayGuangGaoBeanJson", "");
        if(!TextUtils.isEmpty(bean)){
            PayGuangGaoBean payGuangGaoBean = new Gson().fromJson(bean, PayGuangGaoBean.class);
            List<PayGuangGaoBean.DataBean> data = payGuangGaoBean.getData();
            if(data !=null && data.size()>0){
                for (int i = 0; i < data.size(); i++) {
                    PayGuangGaoBean.DataBean dataBean = data.get(i);
                    // Only the first entry with mediaType 1 is loaded into the banner.
                    if(dataBean.getMediaType() == 1){
                        MyGlideImageLoader.getInstance().displayImage(context,dataBean.getMediaPath(),payBanner);
                        break;
                    }
                }
            }
        }
    }

    public void timerStart() {
        initTimer();
        countDownText.setText(time / 1000 + "s");
        // The first tick fires at once, then one tick per second.
        timer.schedule(timerTask, 0, 1000);
    }

    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
    }

    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handler != null) {
                // From 5000, the ticks show 5, 4, 3, 2, 1, 0; the sixth tick, at about 5 s, takes
                // time to -1000 and finishes the activity.
                countDownText.setText(time / 1000 + "S");
                time -= 1000;
                if (time < 0) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearTimer();
        // The handler is nulled after the timer is cancelled, so any tick already queued fails the
        // null check and does nothing.
        handler =null;

    }
}
