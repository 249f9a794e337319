/*
 * Shows one trade order's details, fetched by the id passed in the intent, and offers refund,
 * cloud printing and, for deposit orders, deposit reversal or deposit consumption. onCreate reads
 * the saved token from preferences, binds the views, starts the load request and wires the click
 * handlers. The load callback stores the parsed order in flowingWaterOrderBean and calls fillData,
 * which first lets UIVisibility pick the buttons for a normal or deposit order and then writes the
 * texts. Each action posts the same Authorization header and tradeOrderId to its own endpoint. The
 * refund, deposit-reversal and deposit-consume flows close this screen when they succeed.
 */
package vip.xxpay.wxface.ExchangeDuty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.FlowingWaterOrderBean;
import vip.xxpay.wxface.MyListener.DialogListener;
import vip.xxpay.wxface.MyView.ConsumptionRequestPopupWindow;
import vip.xxpay.wxface.MyView.SubmitPopupWindow;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.Util.mWindowUtil;

public class OrderDetailsActivity extends BaseActivity {
    //声明控件
    private ImageView back;
    private TextView title;
    private TextView gongneng;
    private ImageView payTypeIcon;
    private TextView incomePrice;
    private TextView priceTit;
    private TextView tuikuanBt;
    private TextView orderPrice;
    private TextView orderNum;
    private TextView orderTime;
    private TextView payType;
    private TextView orderState;
    private TextView discount;
    private TextView givePoints;
    private TextView shopName;
    private TextView handlerManName;
    private TextView discountAmount;
    private TextView amount;
    private TextView Printing;
    private RelativeLayout discountRl;

    private Context context;
    /**
     * Read from preferences with the default "0"; sent as the Authorization header on every
     * request this screen makes.
     */
    private String token;
    private int storeId;
    private String storeName;
    /**
     * Comes from the "tradeOrderId" intent extra. Every request adds it with ""+, so a missing
     * extra is sent as the text "null".
     */
    private String tradeOrderId;
    private RelativeLayout jifenRl;
    /**
     * Set only by the load callback in initData. The print, reverse and consume callbacks parse
     * into locals of the same name, so they never overwrite it.
     */
    private FlowingWaterOrderBean flowingWaterOrderBean;
    private LinearLayout yajinLL;
    private TextView YJCX;
    private TextView YJJS;
    /**
     * Kept as a field so the callbacks of onDepositConsume can dismiss the consume popup. The
     * reversal popup uses a local of the same name and never touches this field.
     */
    private ConsumptionRequestPopupWindow submitPopupWindow;
    /**
     * Anchor view under which both deposit popups drop down.
     */
    private RelativeLayout Rl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Fallbacks if nothing is stored: token "0", storeId 0, storeName "".
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");
        tradeOrderId = getIntent().getStringExtra("tradeOrderId");
        // Views must be bound before initData, because its callback writes to them. The handlers
        // are wired last.
        initView();
        initData();
        event();
    }

    private void event() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The refund screen is started for a result with request code 0. onActivityResult closes
        // this screen when that result is 101.
        tuikuanBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TuiKuanDetailsActivity.class);
                intent.putExtra("tradeOrderId",tradeOrderId);
                startActivityForResult(intent,0);
            }
        });
        Printing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudPringting();
            }
        });

        YJCX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDepositReversePop();
            }
        });
        YJJS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the loaded order, so it depends on initData having succeeded. It passes
                // the order amount in yuan, as fillData shows it, since the amount is typed in yuan.
                showDepositConsumePop(flowingWaterOrderBean.getData().getOrderAmount() / 100);
            }
        });
    }

    private void initData(){


        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", token);
        // Form POST carrying the Authorization header and the order id. The callback runs later,
        // so the screen shows its layout defaults until the reply arrives.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.payserver.example/api/trade_order/get");
        postFormBuilder.headers(mHeaders).addParams("tradeOrderId", ""+tradeOrderId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            flowingWaterOrderBean =gson.fromJson(response, FlowingWaterOrderBean.class);
                            // Only code 0 with msg "success" fills the screen. Any other reply is
                            // ignored without a message, leaving the layout values in place.
                            if (flowingWaterOrderBean != null && flowingWaterOrderBean.getCode() == 0 && "success".equals(flowingWaterOrderBean.getMsg())){
                                fillData(flowingWaterOrderBean);
                           }

                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }
    //填充数据
    private void fillData(FlowingWaterOrderBean flowingWaterOrderBean) {
        // Both values come from the same loaded order that UIVisibility also reads from the field.
        int depositMode =flowingWaterOrderBean.getData().getDepositMode();
        int orderStatus = flowingWaterOrderBean.getData().getStatus();
        //判断是否是预付金账单
        UIVisibility(depositMode,orderStatus);
        // Amounts are divided by 100 as floats before formatting. For example, 1234 becomes 12.34f
        // before NumUtils.format5 turns it into text.
        incomePrice.setText("¥"+NumUtils.format5(flowingWaterOrderBean.getData().getAmount()/100f));
        orderNum.setText(flowingWaterOrderBean.getData().getTradeOrderId());
        orderTime.setText(flowingWaterOrderBean.getData().getCreateTime());
        orderPrice.setText("¥"+NumUtils.format5(flowingWaterOrderBean.getData().getOrderAmount()/100f));
        // Product type sets the payment label and icon: 1 cash, 2 member account, 3 WeChat, 4
        // Alipay, 5 UnionPay cloud pay. The branches are exclusive, so testing 5 before 4 changes
        // nothing.
        if (flowingWaterOrderBean.getData().getProductType() == 1){
            payType.setText("现金收款");
            payTypeIcon.setBackgroundResource(R.mipmap.img_record_xianjin);
        }else if (flowingWaterOrderBean.getData().getProductType() == 2){
            payType.setText("会员账户");
            payTypeIcon.setBackgroundResource(R.mipmap.img_record_vip);
        }else if (flowingWaterOrderBean.getData().getProductType() == 3){
            payType.setText("微信");
            payTypeIcon.setBackgroundResource(R.mipmap.img_record_weixin);
        }else if (flowingWaterOrderBean.getData().getProductType() == 5){
            payType.setText("云闪付");
            payTypeIcon.setBackgroundResource(R.mipmap.img_record_cloud_pay);
        }else if (flowingWaterOrderBean.getData().getProductType() == 4){
            payType.setText("支付宝");
            payTypeIcon.setBackgroundResource(R.mipmap.img_record_zhifubao);
        }else {
            // Any other type only clears the icon to a plain white background. The payType text
            // keeps its layout value.
            payTypeIcon.setBackgroundResource(R.drawable.solid_white_4dp);
        }
        discount.setText("¥"+NumUtils.format5(flowingWaterOrderBean.getData().getDiscountAmount()/100f));
        // Concatenating with "" turns each value into a string before setText.
        givePoints.setText(""+flowingWaterOrderBean.getData().getGivePoints());
        shopName.setText(""+flowingWaterOrderBean.getData().getStoreName());
        handlerManName.setText(""+flowingWaterOrderBean.getData().getOperatorName());

        discountAmount.setText("¥"+NumUtils.format5(flowingWaterOrderBean.getData().getDiscountAmount()/100f));
        amount.setText("¥"+NumUtils.format5(flowingWaterOrderBean.getData().getAmount()/100f));
        // Status text comes from the mapping below. Unmapped codes leave the field blank.
        String Str = TransformationOrderState(flowingWaterOrderBean);
        orderState.setText(Str);
    }
    //订单状态码转为显示文字
    private String TransformationOrderState(FlowingWaterOrderBean flowingWaterOrderBean) {
        String Str = "";
        switch (flowingWaterOrderBean.getData().getStatus()){
            case -1:
                Str = "支付失败";
                break;
            case 1:
                Str = "处理中";
                break;
            case 2:
                Str = "支付成功";
                break;
            case 4:
                Str = "部分退款";
                break;
            case 5:
                Str = "全额退款";
                break;
            case 6:
                Str = "押金未结算";
                break;
            case 7:
                Str = "押金退还";
                break;
        }
        return Str;
    }

    /**
     * Asks the server to push this order to the store's cloud printer. Success shows a toast. Any
     * other reply shows the server's msg.
     */
    private void cloudPringting() {
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", token);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.payserver.example/api/mch_store_printer/pushmsgToPrinter");
        postFormBuilder.headers(mHeaders).addParams("tradeOrderId", ""+tradeOrderId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            FlowingWaterOrderBean flowingWaterOrderBean =gson.fromJson(response, FlowingWaterOrderBean.class);
                            if (flowingWaterOrderBean != null && flowingWaterOrderBean.getCode() == 0 && "success".equals(flowingWaterOrderBean.getMsg())){
                                ToastUtil.show(context, "打印成功");
                            }else {
                                ToastUtil.show(context, flowingWaterOrderBean.getMsg());
                            }

                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * 押金撤销
     */
    private void onDepositReverse() {
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", token);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.payserver.example/api/memberPay/depositReverse");
        postFormBuilder.headers(mHeaders).addParams("tradeOrderId", ""+tradeOrderId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            FlowingWaterOrderBean flowingWaterOrderBean =gson.fromJson(response, FlowingWaterOrderBean.class);
                            if (flowingWaterOrderBean != null && flowingWaterOrderBean.getCode() == 0 && "success".equals(flowingWaterOrderBean.getMsg())){
                                ToastUtil.show(context, "撤销成功");
                                finish();
                            }else {
                                ToastUtil.show(context, flowingWaterOrderBean.getMsg());
                            }

                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 押金消费
     */
    private void onDepositConsume(String consumeAmount) {
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", token);
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("https://www.payserver.example/api/memberPay/depositConsume");
        postFormBuilder.headers(mHeaders).addParams("tradeOrderId", ""+tradeOrderId).
                addParams("consumeAmount", ""+consumeAmount).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                        if (submitPopupWindow != null){
                            submitPopupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            FlowingWaterOrderBean flowingWaterOrderBean =gson.fromJson(response, FlowingWaterOrderBean.class);
                            if (flowingWaterOrderBean != null && flowingWaterOrderBean.getCode() == 0 && "success".equals(flowingWaterOrderBean.getMsg())){
                                ToastUtil.show(context, "押金消费成功");
                                if (submitPopupWindow != null){
                                    submitPopupWindow.dismiss();
                                }
                                // Closing after success means the caller sees the changed order
                                // only when it reloads its own data.
                                finish();
                            } else {
                                ToastUtil.show(context, flowingWaterOrderBean.getMsg());
                            }

                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            if (submitPopupWindow != null){
                                submitPopupWindow.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    //判断是否是预付金账单  1-预授权 0-即时支付
    private void UIVisibility(int depositMode, int orderStatus) {
        if (depositMode == 0){
            priceTit.setText("实收金额");
            // Same value as orderStatus, because fillData is handed the field itself.
            int status = flowingWaterOrderBean.getData().getStatus();
            // The refund button is shown for paid (2) and partly refunded (4). For other statuses
            // it keeps its layout visibility.
            switch (status){
                case 2:
                    tuikuanBt.setVisibility(View.VISIBLE);

                    break;
                case 4:
                    tuikuanBt.setVisibility(View.VISIBLE);
                    break;
            }
            // The discount, points and print views are shown only for normal orders. The deposit
            // action row is hidden for them.
            discount.setVisibility(View.VISIBLE);
            givePoints.setVisibility(View.VISIBLE);
            Printing.setVisibility(View.VISIBLE);
            yajinLL.setVisibility(View.GONE);
            // A fully refunded order hides the refund button again, after the switch above may
            // have shown it.
            if (orderStatus == 5){
                tuikuanBt.setVisibility(View.GONE);
            }
        }else if (depositMode == 1){
            priceTit.setText("押金总额");
            tuikuanBt.setVisibility(View.GONE);
            discount.setVisibility(View.GONE);
            givePoints.setVisibility(View.GONE);
            Printing.setVisibility(View.GONE);
            yajinLL.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A confirmation popup whose submit calls onDepositReverse and whose cancel does nothing. The
     * screen is dimmed after the popup is shown and brightened again by its dismiss listener, so
     * every way of closing it restores the brightness.
     */
    private void showDepositReversePop(){
        SubmitPopupWindow  submitPopupWindow = new SubmitPopupWindow(context, "押金撤销","确定押金撤销支付",R.color.rou_blue,R.drawable.solid_blue_8dp,new DialogListener(){
            @Override
            public void cancle() {

            }

            @Override
            public void submit(String str) {
                onDepositReverse();

            }
        });
        submitPopupWindow.showAsDropDown(Rl, 0, 0);
        mWindowUtil.lightoff(this);
        submitPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mWindowUtil.lightOn((Activity) context);
            }
        });
    }
    /**
     * Opens the consume popup with orderAmount as the ceiling. Submit parses the input and
     * compares it with that same value. For example, with 100, the input "150" only shows a toast
     * and keeps the popup open, while "80" sends the request.
     */
    private void showDepositConsumePop(float orderAmount){
        submitPopupWindow = new ConsumptionRequestPopupWindow(context,orderAmount, new DialogListener(){
            @Override
            public void cancle() {
                // Dismissing also fires the listener below, which undoes the dimming.
                submitPopupWindow.dismiss();
            }

            @Override
            public void submit(String  str) {
                if (Float.parseFloat(str) > orderAmount){
                    ToastUtil.show(context, "不能超过押金消费金额");
                }else {
                    onDepositConsume(str);
                }


            }
        });
        submitPopupWindow.showAsDropDown(Rl, 0, 0);
        mWindowUtil.lightoff(this);
        submitPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mWindowUtil.lightOn((Activity) context);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the layout for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.order_details_layout;
    }

    /**
     * Left empty. All setup for this screen happens in onCreate instead.
     */
    @Override
    public void init() {

    }

    /**
     * Looks up every view by id, then sets the fixed page title. Views the layout lacks would stay
     * null.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        gongneng = (TextView) findViewById(R.id.gongneng);
        payTypeIcon = (ImageView) findViewById(R.id.payTypeIcon);

        incomePrice = (TextView) findViewById(R.id.incomePrice);
        priceTit = (TextView) findViewById(R.id.priceTit);
        tuikuanBt = (TextView) findViewById(R.id.tuikuanBt);
        orderPrice = (TextView) findViewById(R.id.orderPrice);
        orderNum = (TextView) findViewById(R.id.orderNum);
        orderTime = (TextView) findViewById(R.id.orderTime);
        payType = (TextView) findViewById(R.id.payType);
        orderState = (TextView) findViewById(R.id.orderState);
        discount = (TextView) findViewById(R.id.discount);
        givePoints = (TextView) findViewById(R.id.givePoints);
        shopName = (TextView) findViewById(R.id.shopName);
        handlerManName = (TextView) findViewById(R.id.handlerManName);
        discountAmount = (TextView) findViewById(R.id.discountAmount);
        amount = (TextView) findViewById(R.id.amount);
        Printing = (TextView) findViewById(R.id.Printing);
        yajinLL = (LinearLayout) findViewById(R.id.yajinLL);
        jifenRl = (RelativeLayout) findViewById(R.id.jifenRl);
        Rl = (RelativeLayout) findViewById(R.id.Rl);
        discountRl = (RelativeLayout) findViewById(R.id.discountRl);

        YJCX = (TextView) findViewById(R.id.YJCX);
        YJJS = (TextView) findViewById(R.id.YJJS);
        title.setText("订单详情");
    }
    /**
     * The request code is not checked. Result 101 from the refund screen closes this one. Any
     * other result, cancel included, keeps it open without reloading the order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101){
            finish();
        }
    }
}
