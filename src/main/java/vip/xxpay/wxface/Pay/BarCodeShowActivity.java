/*
 * Runs a barcode payment: init starts the WxPayFace code scanner, and a successful scan shows the
 * code and sends it with the entered price to the bar-pay endpoint. A reply with status "2" opens
 * the success result page and queues a voice announcement through MyIntentService. A reply with
 * status "1" stores the trade order id and starts a Timer that polls the status endpoint every 3 s
 * through the main-thread Handler. Polling stops on a final status or once 120 s have passed since
 * it began. The Timer fields, isTimeStart, timerStartTime and isOrderSuccess are shared across
 * these callbacks and keep the timer from starting twice.
 */
package vip.xxpay.wxface.Pay;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;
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
import vip.xxpay.wxface.Base.PayResultBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Service.MyIntentService;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class BarCodeShowActivity extends BaseActivity {


    private TextView back;
    private TextView barCode;
    private TextView topbarTextView;
    /**
     * Both timer and timerTask are rebuilt by initTimer and nulled by clearTimer, so a cleared
     * timer cannot be rescheduled and must be recreated.
     */
    private Timer timer;
    private TimerTask timerTask;
    private BarCodeShowActivity context;
    /**
     * Holds the scanned barcode text; it also gates polling, because the Handler ignores ticks
     * while it is empty.
     */
    private String code_msg;
    /**
     * Set to true when polling starts and never reset, so later status-"1" replies cannot start a
     * second timer.
     */
    private boolean isTimeStart = false;
    private String token;
    private String storeName;
    /**
     * Wall-clock milliseconds when polling began; each poll compares it against the 120 s limit.
     */
    private long timerStartTime;
    private String priceStr;
    private String tradeOrderId;
    /**
     * Set by a poll that sees status 2, so replies still in flight after success are dropped.
     */
    private boolean isOrderSuccess = false;

    @Override
    public void init() {
        context = this;
        priceStr = getIntent().getStringExtra("price");
        initView();
        // Falls back to "0" when no token is saved; the value is sent as the Authorization header
        // on every request.
        token = SPUtils.getData(context, "token", "0");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    playAudioFlie(R.raw.cancle_pay);
                    ToastUtil.show(context, "用户取消支付");
                }
            });
        // The scanner starts last, so the views, price and token are ready before its callback can
        // arrive.
        startCodeSanner();
    }

    /**
     * Plays a raw sound at half volume; the player stops and releases itself on completion, so the
     * caller keeps no reference to it.
     */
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

    private void startCodeSanner() {
        WxPayFace.getInstance().startCodeScanner(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                // A null result returns early, without stopping the scanner or closing the screen.
                if (info == null) {
                    return;
                }

                String return_code = (String) info.get("return_code");
                code_msg = (String) info.get("code_msg");

                // The barcode text is posted to the UI thread before the TextView is touched, and
                // the server call is made from the callback itself.
                if (return_code.equals("SUCCESS")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            barCode.setText(code_msg);
                        }
                    });
                    getServerPay(code_msg);
                }else {
                    // Any return code other than SUCCESS closes the screen without contacting the
                    // server.
                    finish();
                }

                // Reached after every non-null result, so each screen handles at most one scan.
                WxPayFace.getInstance().stopCodeScanner();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends the scanned code to the server and branches on the reply: paid, pending (start
     * polling) or failed.
     */
    private void getServerPay(String code) {

        Map<String,String> header = new HashMap<>();
        header.put("Authorization",token);
        GetBuilder getBuilder = OkHttpUtils.get().url("https://pay-backend.example/api/memberPay/bar");
        getBuilder.headers(header);
        // Both the required and the real amount are the entered price, so no discount is applied
        // on this path.
        getBuilder.addParams("requiredAmount", priceStr);
        getBuilder.addParams("realAmount", priceStr);
        getBuilder.addParams("barCode", code);
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(context, "网络异常");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("PayLog", "我的账户联网成功==" + response);
                try {
                    PayResultBean payResultBean = new Gson().fromJson(response, PayResultBean.class);
                    // Here orderStatus is compared as a String, while the status query compares an
                    // int.
                    if (payResultBean.getCode() == 0 && payResultBean.getData().getOrderStatus().equals("2")) {
                        clearTimer();
                        Intent intent = new Intent(context, PayResultActivity.class);
                        intent.putExtra("code", "success");
                        startActivity(intent);
                        finish();
                        //成功结果返回到队列服务进行语音播放
                        Intent intentService = new Intent(context, MyIntentService.class);
                        intentService.putExtra("payTypeText","扫码成功支付");
                        intentService.putExtra("priceText",priceStr+"元");
                        startService(intentService);
                    } else if (payResultBean.getCode() == 0 && payResultBean.getData().getOrderStatus().equals("1")) {
                        tradeOrderId  = payResultBean.getData().getTradeOrderId();
                        if (!isTimeStart) {
                            timerStart();
                        }
                    } else {
                        Intent intent = new Intent(context, PayResultActivity.class);
                        intent.putExtra("code", "error");
                        startActivity(intent);
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    ToastUtil.show(context, "参数解析失败");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Gives up when 120 000 ms have passed since timerStart. With ticks every 3 s, queries go out
     * at about 0, 3, … 117 s, and the tick near 120 s shows the error page instead.
     */
    private void getOrderStatesCheck(String tradeOrderId) {
        long currentTimeMillis = System.currentTimeMillis();
        long timeStart =currentTimeMillis-timerStartTime;
        if(timeStart>=120*1000){
            clearTimer();
            ToastUtil.show(context, "状态不确定，等待商家确认");
            Intent intent = new Intent(context, PayResultActivity.class);
            intent.putExtra("code", "error");
            startActivity(intent);
            finish();
            return;
        }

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
                // Several polls can be in flight at once, so this check drops any reply that
                // arrives after success was handled.
                if(isOrderSuccess ){
                    return;
                }
                Log.e("PayLog", "我的账户联网成功==" + response);
                try {
                    OrderCheckBean orderCheckBean = new Gson().fromJson(response, OrderCheckBean.class);
                    if (orderCheckBean.getCode() == 0) {
                        // 2 means paid and -1 means failed; any other status leaves the timer
                        // running for the next tick.
                        if (orderCheckBean.getData().getOrderStatus()==2) {
                            clearTimer();
                            isOrderSuccess = true;
                            Intent intent = new Intent(context, PayResultActivity.class);
                            intent.putExtra("code", "success");
                            startActivity(intent);
                            finish();
                            //成功结果返回到队列服务进行语音播放
                            Intent intentService = new Intent(context, MyIntentService.class);
                            intentService.putExtra("payTypeText","扫码成功支付");
                            intentService.putExtra("priceText",priceStr+"元");
                            startService(intentService);
                        } else if (orderCheckBean.getData().getOrderStatus()==-1) {
                            Intent intent = new Intent(context, PayResultActivity.class);
                            intent.putExtra("code", "error");
                            startActivity(intent);
                            clearTimer();
                            finish();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    ToastUtil.show(context, "参数解析失败");
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The delay is 0 and the period is 3000 ms, so the first status query goes out at once and
     * then every 3 s.
     */
    public void timerStart() {
        timerStartTime = System.currentTimeMillis();
        isTimeStart = true;
        initTimer();
        timer.schedule(timerTask, 0, 3000);
    }

    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread and only posts a message, so the query
                // and UI work run on the Handler's thread.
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

    @Override
    public int getLayoutId() {
        return R.layout.bar_code_show_layout;
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper (the main
     * thread).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handler != null && !TextUtils.isEmpty(code_msg)) {
                getOrderStatesCheck(tradeOrderId);

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Polling and the scanner are both stopped however the screen closes, paid or not.
        clearTimer();
        WxPayFace.getInstance().stopCodeScanner();
        super.onDestroy();
    }

    private void initView() {
        back = (TextView) findViewById(R.id.back);
        barCode = (TextView) findViewById(R.id.barCode);
        topbarTextView = (TextView) findViewById(R.id.topbar);
        storeName = SPUtils.getData(context, "storeName", "");
        // The title uses the saved store name when one exists, and a fixed fallback otherwise.
        if (!TextUtils.isEmpty(storeName)) {
            topbarTextView.setText("付款给" + storeName);
        }else {
            topbarTextView.setText("示例刷脸支付");
        }

    }
}
