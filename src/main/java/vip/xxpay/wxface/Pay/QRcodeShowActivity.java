/*
 * Shows a payment QR code for an order that already exists: init reads the QRCodeBean and price
 * from the intent, displays the code image and the price, and starts a Timer. Every Task tick
 * queries the order status with the saved token. Status 2 sets isOrderSuccess, opens the success
 * result page, queues a voice announcement and cancels the timer. The back button plays a cancel
 * sound and closes the screen. Unlike the barcode screen, polling has no time limit and lasts
 * until success or onDestroy.
 */
package vip.xxpay.wxface.Pay;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.Base.OrderCheckBean;
import vip.xxpay.wxface.Base.QRCodeBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Service.MyIntentService;
import vip.xxpay.wxface.Util.MyGlideImageLoader;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class QRcodeShowActivity extends BaseActivity {


    private TextView back;
    private String token;
    private Context context;
    private ImageView QrCodeImg;
    private TextView ShowPrice;
    private String price;
    private TextView text1;
    private TextView text2;
    private Timer timer;
    /**
     * The repeating poll task; it is cancelled together with the timer in onDestroy.
     */
    private Task task;
    private String tradeOrderId;
    /**
     * Set on the first status-2 reply so later replies from overlapping polls are ignored.
     */
    private boolean isOrderSuccess = false;

    @Override
    public void init() {
        context = this;
        initView();
        Intent intent = getIntent();
        token = SPUtils.getData(context, "token", "0");
        // The QR data and trade order id come from the launching intent; the image URL is loaded
        // into QrCode_img.
        QRCodeBean qrCodeBean = (QRCodeBean) intent.getSerializableExtra("QRCodeBean");
        price = intent.getStringExtra("price");
        tradeOrderId = qrCodeBean.getData().getTradeOrderId();
        ShowPrice.setText("¥"+price);
        MyGlideImageLoader.getInstance().displayImage(context,qrCodeBean.getData().getCodeImgUrl(),QrCodeImg);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    playAudioFlie(R.raw.cancle_pay);
                    ToastUtil.show(context, "用户取消支付");
                finish();
            }
        });
        timer = new Timer();
        task = new Task();
        // The first poll runs 5 s after the screen opens, then every 3 s (5, 8, 11 s …).
        timer.schedule(task,5000,3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.qrcode_show_layout;
    }

    private void initView() {
        QrCodeImg = (ImageView) findViewById(R.id.QrCode_img);
        ShowPrice = (TextView) findViewById(R.id.showPrice);
        text2 = (TextView) findViewById(R.id.text2);
        back = (TextView) findViewById(R.id.back);
    }

    /**
     * Queries the server once for this order; only a code 0 with status 2 changes the screen.
     */
    private void getOrderStatesCheck(String tradeOrderId) {
        Map<String,String> header = new HashMap<>();
        header.put("Authorization",token);
        GetBuilder getBuilder = OkHttpUtils.get().url("https://pay-backend.example/api/memberPay/queryStatus");
        getBuilder.headers(header);
        getBuilder.addParams("tradeOrderId", ""+tradeOrderId);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(context, "网络异常");
            }

            @Override
            public void onResponse(String response, int id) {
                if(isOrderSuccess ){
                    return;
                }
                Log.e("PayLog", "我的账户联网成功==" + response);
                try {
                    OrderCheckBean orderCheckBean = new Gson().fromJson(response, OrderCheckBean.class);
                    // Every other status, including failure values, is ignored here, so polling
                    // simply continues.
                    if (orderCheckBean.getCode() == 0 && orderCheckBean.getData().getOrderStatus()==2) {
                        isOrderSuccess = true;
                            Intent intent = new Intent(context, PayResultActivity.class);
                            intent.putExtra("code", "success");
                            startActivity(intent);
                            //成功结果返回到队列服务进行语音播放
                            Intent intentService = new Intent(context, MyIntentService.class);
                            intentService.putExtra("payTypeText","扫描二维码成功支付");
                            intentService.putExtra("priceText",price+"元");
                            startService(intentService);
                        // The timer is cancelled before finish so no further queries are sent.
                        if(timer !=null){
                            timer.cancel();
                            timer = null;
                        }
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    ToastUtil.show(context, "参数解析失败");
                    e.printStackTrace();
                }
            }
        });

    }

    public class Task extends TimerTask {
        @Override
        public void run() {
            Log.e("AAA","开始执行执行timer定时任务...");
            getOrderStatesCheck(tradeOrderId);
        }
    }

    private void playAudioFlie(int AudioFlie) {
        final MediaPlayer finalMediaPlayer = MediaPlayer.create(getApplicationContext(), AudioFlie);
        finalMediaPlayer.setVolume(0.5f, 0.5f);
        finalMediaPlayer.start();
        finalMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finalMediaPlayer.stop();
                finalMediaPlayer.release();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer and the task, so polling stops even when no payment arrived.
        if(timer !=null){
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

    }


}
