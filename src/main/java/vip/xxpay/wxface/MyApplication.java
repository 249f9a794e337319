/*
 * Runs once when the process starts: it starts the face-payment SDK, configures two HTTP clients
 * and fetches advertising data into preferences. Face-pay setup is a chain of callbacks, where a
 * SUCCESS from initialization triggers the raw-data request, whose result is saved under
 * "rawdata". The ad refresh sends two requests with the stored token and caches each successful
 * JSON reply under its own key. timerStart can repeat that refresh every five minutes: a Timer
 * thread posts a message and the Handler runs UpdataGuangGao on the thread that created it.
 */
package vip.xxpay.wxface;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ansen.http.entity.HttpConfig;
import com.ansen.http.net.HTTPCaller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import vip.xxpay.wxface.Base.API_Interface;
import vip.xxpay.wxface.JavaBean.GuangGaoBean;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class MyApplication extends Application {


    /**
     * Copy of the stored login token, re-read on every UpdataGuangGao call; "0" when none has been
     * saved.
     */
    private String token;
    private Context context;


    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        initPayFace();
        // Must run before UpdataGuangGao, which sends its requests through OkHttpUtils and relies
        // on the client installed here.
        initHttp();
        UpdataGuangGao();

    }

    // 初始化网络
    private void initHttp() {

        HttpConfig httpConfig = new HttpConfig();
        httpConfig.setAgent(true);
        httpConfig.setDebug(true);
        httpConfig.setTagName("ansen");
        // HTTPCaller and OkHttpUtils are configured separately; the ad requests in this class use
        // only OkHttpUtils.
        HTTPCaller.getInstance().setHttpConfig(httpConfig);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        OkHttpUtils.initClient(okHttpClient);
    }

    // 初始化刷脸支付
    private void initPayFace() {
        Map<String,String> param = new HashMap<String,String>();
        // Passes an empty parameter map; only a non-null reply with return_code SUCCESS goes on to
        // fetch raw data.
        WxPayFace.getInstance().initWxpayface(this, param, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if(info == null){
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String)info.get("return_code");
                String return_msg = (String)info.get("return_msg");
                Log.d("MainActivity","response info :: " + return_code + " | " + return_msg);
                if(return_code != null && return_code.equals("SUCCESS")){
                    Log.d("MainActivity", "调用返回成功");
                    // Raw data is requested only after initialization succeeds; a failure is just
                    // logged and nothing is retried.
                    getWxpayfaceRawdata();
                }else{
                    new RuntimeException("调用返回非成功信息: " + return_msg).printStackTrace();
                }
            }
        });
    }

    // 获取刷脸原始数据
    private void getWxpayfaceRawdata() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {

                if(info == null){
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String)info.get("return_code");
                String return_msg = (String)info.get("return_msg");
                Object rawdataObj = info.get("rawdata");
                // The value may not be a String, so toString is used instead of a cast; a missing
                // value counts as failure below.
                String rawdata = rawdataObj == null ? null : rawdataObj.toString();
                if(return_code == null || rawdata == null || !return_code.equals("SUCCESS")){
                    new RuntimeException("调用返回非成功信息," + "return_msg:" + return_msg + "   ").printStackTrace();
                    return;
                }
                // Overwrites any earlier "rawdata"; a failed call leaves the old value in place.
                SPUtils.saveData(context,"rawdata",rawdata);
            }
        });
    }




    private void UpdataGuangGao() {
        // Read on each call, so a login after startup is picked up by the next refresh; without
        // one the header carries "0".
        token = SPUtils.getData(context,"token","0");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        // header不如意就在这儿加
        OkHttpUtils.get()
                .url(API_Interface.getGuangGao)//请求的url
                .addParams("showType", "4")//添加参数
                //头部加载
                .headers(headers)

                .build()//创建RequestCall
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context,"网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            GuangGaoBean fansBean = gson.fromJson(response, GuangGaoBean.class);
                            // Only code 0 with msg "success" is saved; any other reply, an empty one
                            // included, leaves the previously stored JSON in place.
                            if (fansBean != null && fansBean.getCode() == 0 && "success".equals(fansBean.getMsg())) {

                                SPUtils.saveData(context,"GuangGaoBeanJson",response);

                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context,"参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });

        // A second, independent request for showType 2, cached under "PayGuangGaoBeanJson"; it
        // does not wait for the first, so the two can finish in either order.
        Map<String, String> headers2 = new HashMap<String, String>();
        headers2.put("Authorization", token);
        // header不如意就在这儿加
        OkHttpUtils.get()
                .url(API_Interface.getGuangGao)
                .headers(headers2)
                .addParams("showType", "2")//添加参数
                .build()//创建RequestCall
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context,"网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            GuangGaoBean fansBean = gson.fromJson(response, GuangGaoBean.class);
                            if (fansBean != null && fansBean.getCode() == 0 && "success".equals(fansBean.getMsg())) {

                                SPUtils.saveData(context,"PayGuangGaoBeanJson",response);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context,"参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });

    }


    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handler != null) {
                UpdataGuangGao();
            }
        }
    };

    private Timer timer;
    private TimerTask timerTask;


    // 每5分钟刷新一次广告
    public void timerStart() {

        //开启定时器
        initTimer();
        // First run after 300000 ms (5 * 60 * 1000), then every 300000 ms; each call builds a new
        // Timer and TimerTask and replaces the fields.
        timer.schedule(timerTask, 5 * 60 * 1000, 5 * 60 * 1000);
    }



    //定时任务
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                //需要做的事:发送消息
                if (handler != null) {
                    // The task only posts a message; the network work happens in handleMessage on
                    // the handler's thread.
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }

    //停止定时任务
    private void clearTimer() {
        //清除计时字段
        if (timerTask != null) {
            // Cancels the task and then the timer so neither fires again; nulling the fields lets
            // the null checks make a repeated call do nothing.
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


}
