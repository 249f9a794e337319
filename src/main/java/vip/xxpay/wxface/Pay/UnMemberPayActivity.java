/*
 * Runs a payment screen for a customer who is not yet a member, showing the amount, a
 * member-registration QR code fetched from the server, and a 60-second countdown that closes the
 * screen when it runs out. The "finished registering" tap asks the server whether the current
 * openid now has a member number and, if so, hands over to MemberPayActivity. The face-pay tap
 * starts an asynchronous chain: SDK rawdata, then server authinfo, then SDK face code, then server
 * bar payment, then PayResultActivity. The fields rawdata, authinfo, facecode and openid are
 * shared along that chain and updated by its callbacks. A Timer thread posts one message per
 * second to the main-thread handler, and onDestroy cancels the timer and clears the handler.
 */
package vip.xxpay.wxface.Pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import vip.xxpay.wxface.Base.PayResultBean;
import vip.xxpay.wxface.JavaBean.MemberInfoBean;
import vip.xxpay.wxface.JavaBean.ReceiveMemberQrCodeBean;
import vip.xxpay.wxface.JavaBean.WXVoucherBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.DeviceInfo;
import vip.xxpay.wxface.Util.MyGlideImageLoader;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class UnMemberPayActivity extends BaseActivity {
    private LinearLayout back;
    private Context context;
    private TextView countDownText;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Sent unchanged as the Authorization header on every server request in this screen; it is "0"
     * when nothing was saved.
     */
    private String token;
    private int storeId;
    private String storeName;
    private String deviceID;
    /**
     * Starts as the saved value (default "0") and is replaced by the device's rawdata only when
     * getWxpayfaceRawdata gets a SUCCESS reply; getWXPingZheng sends whatever it holds at that
     * moment.
     */
    private String rawdata;
    private ImageView userHead;
    private TextView priceView;
    private TextView tit3;
    private TextView tit4;
    private RelativeLayout memberCodeRl;
    private ImageView QrCodeImg;
    private TextView overRegister;
    private TextView facePay;
    /**
     * Remaining countdown in milliseconds. Each tick shows it in whole seconds and then lowers it
     * by 1000, so ticks show 60S down to 0S, and the 61st tick takes it to -1000, which finishes
     * the screen.
     */
    private int time = 60 * 1000;
    /**
     * Comes from the Intent and is overwritten by a face scan that returns both face_code and
     * openid; it is read by the registration check and the payment step.
     */
    private String openid;
    private String price;
    /**
     * Set by doGetFaceCode from the server reply; updateWxpayfacePayResult sends it back to the
     * SDK, so that call needs doGetFaceCode to have run first.
     */
    private String authinfo;
    private String facecode;
    private TextView topbarTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        context = this;
        // The defaults ("0", 0) are what gets sent to the server when nothing was saved, because
        // none of these values is checked before use.
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "0");
        rawdata = SPUtils.getData(context, "rawdata", "0");
        deviceID = DeviceInfo.getDeviceID(context);
        Intent intent = getIntent();
        price = intent.getStringExtra("price");
        openid = intent.getStringExtra("openid");
        facecode = intent.getStringExtra("facecode");
        // initView has to run before event and timerStart, since both use the view fields it
        // fills; countDownText would still be null otherwise.
        initView();
        event();
        timerStart();
        // The request is asynchronous, so the QR code, price and texts appear only when the reply
        // arrives, while the countdown is already running.
        getMemberQrCodeImg();
    }

    private void event() {
        overRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses openid as it stands at tap time, either the Intent value or the one from
                // the latest successful face scan.
                getServerVerifyMember("", openid);
            }
        });

        facePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the face-pay chain. Each tap starts a new run, since nothing here blocks
                // repeated taps.
                getWxpayfaceRawdata();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取会员注册码
     */
    private void getMemberQrCodeImg() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get().url("https://api.pay-service.example/api/member/getCodeImg");
        builder.headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("UnMemberPay", "我的账户联网成功==" + response);
                        try {
                            ReceiveMemberQrCodeBean memberInfoBean = new Gson().fromJson(response, ReceiveMemberQrCodeBean.class);
                            // Any other reply, including a non-zero code or a msg other than
                            // "success", leaves the QR code and texts blank with no message. The
                            // null check covers an empty body, for which Gson returns null.
                            if (memberInfoBean != null && memberInfoBean.getCode() == 0 && "success".equals(memberInfoBean.getMsg())) {
                                fillDataToView(memberInfoBean);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void fillDataToView(ReceiveMemberQrCodeBean memberInfoBean) {
        MyGlideImageLoader.getInstance().displayImage(context, memberInfoBean.getData().getCodeImgUrl(), QrCodeImg);
        try {
            // The amount shown is the Intent's price string, not a value from the server reply.
            priceView.setText(price);
            tit3.setText(memberInfoBean.getData().getFirstText());
            tit4.setText(memberInfoBean.getData().getSecondText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否绑定会员
     */
    private void getServerVerifyMember(String phone, String openId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get().url("https://api.pay-service.example/api/member/memberInfoAndCoupons");
        builder.headers(headers)
                .addParams("wxOpenId", openId)
                .addParams("payAmount", price)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("UnMemberPay", "我的账户联网成功==" + response);
                        try {
                            MemberInfoBean memberInfoBean = new Gson().fromJson(response, MemberInfoBean.class);
                            // A member counts as registered only when data is present and memberNo
                            // is non-empty. Any other reply keeps the customer on this screen.
                            if (memberInfoBean.getData() != null && !TextUtils.isEmpty(memberInfoBean.getData().getMemberNo())) {
                                Intent intent = new Intent(context, MemberPayActivity.class);
                                intent.putExtra("price", price);
                                intent.putExtra("openid", openId);
                                // The whole bean travels in the Intent, so MemberInfoBean has to
                                // be Serializable or Parcelable for this putExtra overload to
                                // compile.
                                intent.putExtra("MemberInfoBean", memberInfoBean);
                                startActivity(intent);
                                // Finishing removes this screen, so going back from
                                // MemberPayActivity does not return here.
                                finish();
                            } else {
                                ToastUtil.show(context, "你尚未完成会员注册");
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }

                    }
                });
    }


    private void getWXPingZheng(int count) {
        // Sent from the rawdata callback, with the device's rawdata (or the stored one when it fails).
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get().url("https://api.pay-service.example/api/face_pay/get_wxpayface_authinfo");
        builder.headers(hashMap)
                .addParams("storeId", storeId + "")
                .addParams("storeName", storeName)
                .addParams("deviceId", deviceID)
                .addParams("rawdata", rawdata)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("response", "response==" + response);
                        try {
                            WXVoucherBean wxVoucherBean = new Gson().fromJson(response, WXVoucherBean.class);
                            // A reply with a non-zero code or an empty authinfo ends the chain
                            // silently, and the customer can tap face pay again. count is passed
                            // on unchanged.
                            if (wxVoucherBean.getCode() == 0 && !TextUtils.isEmpty(wxVoucherBean.getData().getAuthinfo())) {
                                doGetFaceCode(wxVoucherBean, count);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取刷脸码
     */
    public boolean doGetFaceCode(WXVoucherBean bean, int count) {
        // Kept in the field rather than a local so the later pay-result report can send the same
        // authinfo.
        authinfo = bean.getData().getAuthinfo();
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WX_APPID");
        params.put("mch_id", "YOUR_MCH_ID");
        params.put("store_id", storeId + "");
        params.put("out_trade_no", "");
        params.put("face_code_type", "1");
        // price is in yuan and total_fee is in fen: "12.34" gives 1234.0 and then 1234. Math.round
        // absorbs float error, as in "0.1" giving 10.000000000000002, which rounds to 10. A null
        // or non-numeric price makes parseDouble throw NumberFormatException.
        params.put("total_fee", Math.round(Double.parseDouble(price) * 100) + "");
        params.put("face_authtype", "FACEPAY");
        params.put("ask_face_permit", "1");
        params.put("authinfo", authinfo);
        params.put("ask_ret_page", "0");

        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                // Overwrites the facecode and openid fields taken from the Intent, so later
                // facePay or overRegister taps use the values from this scan; a cancelled or
                // failed scan brings neither and leaves both as they were.
                if (info.get("face_code") != null && info.get("openid") != null) {
                    facecode = info.get("face_code").toString();
                    openid = info.get("openid").toString();
                }
                if (null != info.get("sub_openid")) {
                    String sub_openid = info.get("sub_openid").toString();
                }
                if (null != info.get("telephone_used")) {
                    int telephone_used = Integer.parseInt(info.get("telephone_used").toString());
                }
                if (null != info.get("underage_state")) {
                    int underage_state = Integer.parseInt(info.get("underage_state").toString());
                }
                // facecode and openid here are the fields, so if this reply lacked them they may
                // still hold the Intent's values. The return_code check alone decides whether a
                // reply without them goes on to payment.
                if (return_code == null || facecode == null || openid == null || !return_code.equals("SUCCESS")) {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                    return;
                }
                if (return_code.equals("SUCCESS")) {
                    // The face code is what the server's bar-payment endpoint receives as barCode.
                    getServerPay(facecode);
                }
            }
        });

        // Returns before the SDK callback runs, so true says nothing about the scan or the
        // payment.
        return true;
    }

    //支付
    private void getServerPay(String barCode) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        GetBuilder builder = OkHttpUtils.get().url("https://api.pay-service.example/api/memberPay/bar");
        builder.headers(headers)
                .addParams("requiredAmount", price)//应付金额
                .addParams("realAmount", price)//扣除金额
                .addParams("barCode", barCode)//条码
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("UnMemberPay", "我的账户联网成功==" + response);
                        try {
                            PayResultBean payResultBean = new Gson().fromJson(response, PayResultBean.class);
                            // Only code 0 together with orderStatus "2" counts as paid. Every
                            // other parsed reply opens the error page, and both branches finish
                            // this screen.
                            if (payResultBean.getCode() == 0 && payResultBean.getData().getOrderStatus().equals("2")) {
                                ToastUtil.show(context, "支付成功");
                                Intent intent = new Intent(context, PayResultActivity.class);
                                intent.putExtra("code", "success");
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.show(context, "支付失败");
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

    private void updateWxpayfacePayResult(PayResultBean payResultBean) {
        // Uses the same rule as getServerPay: code 0 and orderStatus "2" give "SUCCESS", and
        // anything else gives "ERROR".
        String code = payResultBean.getCode() == 0 && payResultBean.getData().getOrderStatus().equals("2") ? "SUCCESS" : "ERROR";
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WX_APPID");
        params.put("mch_id", "YOUR_MCH_ID");
        params.put("store_id", storeId + "");
        // authinfo is whatever the last doGetFaceCode stored; it is null if no face code was
        // requested in this screen.
        params.put("authinfo", authinfo);
        params.put("payresult", code);

        WxPayFace.getInstance().updateWxpayfacePayResult(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                // A null or non-SUCCESS return_code opens the error page. Which page opens depends
                // only on this reply's return_code, not on the payresult that was sent.
                if (return_code == null || !return_code.equals("SUCCESS")) {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                    ToastUtil.show(context, "支付失败");
                    Intent intent = new Intent(context, PayResultActivity.class);
                    intent.putExtra("code", "error");
                    startActivity(intent);
                    return;
                }
                // Unlike getServerPay, neither branch here finishes this screen, so it stays under
                // the result page until the countdown ends.
                Intent intent = new Intent(context, PayResultActivity.class);
                intent.putExtra("code", "success");
                startActivity(intent);
                ToastUtil.show(context, "支付成功");
            }
        });
    }

    /**
     * 倒计时主线程
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy sets handler to null, and messages already queued can still arrive
            // afterwards; this check keeps them from touching views of a destroyed screen.
            if (handler == null) {
                return;
            } else {
                countDownText.setText(time / 1000 + "S");//设置倒计时
                time -= 1000;
                if (time < 0) {
                    // finish does not stop the Timer, so ticks may arrive until onDestroy runs
                    // clearTimer. time keeps going negative meanwhile, and finish is called again
                    // on each tick.
                    finish();
                }
            }
        }
    };

    //开启计时器
    public void timerStart() {
        /* 倒计时开启 */
        // 初始化Timer相关对象
        initTimer();
        /* 首先主动调用一次界面修改方法，使TextView显示默认数值 */
        countDownText.setText(time / 1000 + "s");
        //打开定时器执行操作
        timer.schedule(timerTask, 0, 1000);

    }


    /**
     * 初始化Timer相关对象
     */
    private void initTimer() {
        // A new Timer and task are made on every start, because a cancelled Timer or TimerTask
        // cannot be scheduled again.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                /* 发消息让主线程修改界面 */
                // onDestroy may clear the handler while this runs on the timer thread
                Handler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(1);
                }
            }
        };
    }

    /**
     * 清除Timer相关对象
     */
    private void clearTimer() {
        // Cancelling and then nulling each object makes a second call do nothing, and it stops
        // further ticks before the handler is cleared.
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
    protected void onDestroy() {
        super.onDestroy();
        /* 销毁定时器的操作 */
        clearTimer();
        // Cleared after clearTimer so that the timer thread, which reads handler into a local, and
        // any queued message both see null and stop.
        handler = null;
    }

    /**
     * 初始化View
     */

    private void initView() {
        back = findViewById(R.id.back);
        countDownText = findViewById(R.id.countDownText);
        userHead = findViewById(R.id.userHead);
        memberCodeRl = findViewById(R.id.memberCodeRl);
        QrCodeImg = findViewById(R.id.QrCode_img);
        overRegister = findViewById(R.id.overRegister);
        facePay = findViewById(R.id.facePay);
        priceView = findViewById(R.id.priceView);
        topbarTextView = findViewById(R.id.topbar);
        tit3 = findViewById(R.id.tit3);
        tit4 = findViewById(R.id.tit4);
        // Rereads storeName with an empty default, replacing the "0"-default value read in init;
        // this value is the one shown here and later sent to get authinfo.
        storeName = SPUtils.getData(context, "storeName", "");
        if (!TextUtils.isEmpty(storeName)) {
            topbarTextView.setText("付款给" + storeName);
        } else {
            topbarTextView.setText("示例刷脸支付");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.unmember_pay_layout;
    }

    private void getWxpayfaceRawdata() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                // With no reply, the chain still goes on with the saved or default rawdata instead
                // of stopping.
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    getWXPingZheng(0);
                    return;
                }
                String return_code = (String) info.get("return_code");
                String return_msg = (String) info.get("return_msg");
                String rawData = (String) info.get("rawdata");

                if (return_code == null || rawData == null || !return_code.equals("SUCCESS")) {
                    new RuntimeException("调用返回非成功信息,return_msg:" + return_msg + "   ").printStackTrace();
                } else {
                    rawdata = rawData;
                }
                // Runs for both success and failure, so authinfo is always requested, using fresh
                // rawdata only when the SDK returned it.
                getWXPingZheng(0);
            }
        });
    }

}
