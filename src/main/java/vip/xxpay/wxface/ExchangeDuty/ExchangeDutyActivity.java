/*
 * Shows the current shift's handover totals and lets the cashier confirm the handover. onCreate
 * reads the token, store id and store name from SPUtils, binds the views, then initData fetches
 * the pre-handover summary with the token as the Authorization header. A parsed reply is kept in
 * exchangDutyBean and, on success, drawn by fillData. Tapping jiaoban opens a confirmation popup
 * whose submit calls submitExchangDuty; it sends the stored totals back and, on success, opens
 * LoginActivity and finishes this screen. gongneng opens ExchangeDutyRecordActivity with the user
 * and store values that fillData recorded.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.ExchangDutyBean;
import vip.xxpay.wxface.Login.LoginActivity;
import vip.xxpay.wxface.MyListener.DialogListener;
import vip.xxpay.wxface.MyView.SubmitPopupWindow;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.Util.mWindowUtil;

public class ExchangeDutyActivity extends BaseActivity {

    /**
     * Views of exchange_duty_layout, looked up in initView; fillData writes the fetched figures
     * into them.
     */
    private TextView title, gongneng, jiaoban, shopName, workMan, startWorkTime, endWorkTime, exchangeDutyPrice, orderCount, shoudlPrice, realPrice, discountPrice, discountCoupon, rechargePrice, refundPrice, cashPrice;
    private ImageView back;
    private Context context;
    private String token, storeName;
    private String currentUserName;//交班人名字
    private int currentUserid;//交班人id
    private int storeId;//门店id
    private LinearLayout parentLL;
    /**
     * Latest parsed preInfo reply, assigned before the code and msg check; submitExchangDuty reads
     * its totals from here.
     */
    private ExchangDutyBean exchangDutyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Defaults when nothing was saved: token "0", storeId 0, storeName empty. They are read
        // before initData because the request header needs the token.
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");
        // initView runs before initData so the views exist by the time the reply reaches fillData.
        initView();
        initData();

    }

    /**
     * Plain GET whose only input is the Authorization header built from the saved token.
     */
    private void initData() {
        final Map<String, String> params = new HashMap<>();
        params.put("Authorization", token);
        OkHttpUtils
                .get()
                .url("https://pay-api.example/api/handover/preInfo")
                .headers(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A network failure only shows a toast; the views keep whatever the layout
                        // and initView put there.
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        // Only JsonSyntaxException is caught here.
                        try {
                            Gson gson = new Gson();
                            exchangDutyBean = gson.fromJson(response, ExchangDutyBean.class);

                            // Both conditions must hold; any other code or msg leaves the screen
                            // unchanged without a message.
                            if (exchangDutyBean != null && exchangDutyBean.getCode() == 0 && "success".equals(exchangDutyBean.getMsg())) {
                                fillData(exchangDutyBean);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Echoes the six totals from exchangDutyBean back as query parameters, so the confirmation
     * carries exactly the figures that fillData displayed. remark is always sent empty.
     */
    private void submitExchangDuty() {
        if (exchangDutyBean == null || exchangDutyBean.getData() == null) {
            ToastUtil.show(context, "未获取到交班统计");
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("Authorization", token);
        OkHttpUtils
                .get()
                .url("https://pay-api.example/api/handover/confirm")
                .headers(params)
                .addParams("countTotalOrder", "" + exchangDutyBean.getData().getCountTotalOrder()) //交易总笔数 订单总数量
                .addParams("sumRechargeAmount", "" + exchangDutyBean.getData().getSumRechargeAmount())//交易总金额，单位为分
                .addParams("sumDiscountAmount", "" + exchangDutyBean.getData().getSumDiscountAmount())//交易总优惠
                .addParams("sumCashAmount", "" + exchangDutyBean.getData().getSumCashAmount())//交易总现金
                .addParams("sumRefundAmount", "" + exchangDutyBean.getData().getSumRefundAmount())//退款总金额
                .addParams("sumRealAmount", "" + exchangDutyBean.getData().getSumRealAmount())//净收总金额
                .addParams("remark", "")//备注
                .build()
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
                            // Parsed into a local bean so the stored exchangDutyBean keeps the
                            // displayed totals.
                            ExchangDutyBean bean = gson.fromJson(response, ExchangDutyBean.class);
                            // Only a reply with code 0 and msg success ends the shift. It then
                            // returns to LoginActivity and finishes this screen; any other reply
                            // leaves the user here with a failure toast.
                            if (bean != null && bean.getCode() == 0 && "success".equals(bean.getMsg())) {
                                ToastUtil.show(context, "完成交班");
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空整个栈
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtil.show(context, "交班失败");
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Saves the user name and id for the gongneng extras, then writes the figures. Amounts are
     * divided by 100f, following the cents note on the submit parameters. For example, 1234
     * becomes 12.34f before NumUtils.format5 and the "¥ " prefix.
     */
    private void fillData(ExchangDutyBean bean) {
        currentUserName = bean.getData().getUserName();//交班人名字
        currentUserid = bean.getData().getUserId();//交班人id
        shopName.setText(storeName);
        workMan.setText(bean.getData().getUserName());
        startWorkTime.setText(bean.getData().getWorkStartTime());
        endWorkTime.setText(bean.getData().getWorkEndTime());
        orderCount.setText(bean.getData().getCountTotalOrder()+"");
        // exchangeDutyPrice is always set to empty text.
        exchangeDutyPrice.setText("");
        rechargePrice.setText( "¥ "+NumUtils.format5(bean.getData().getSumRechargeAmount()/100f));
        refundPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumRefundAmount()/100f));
        realPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumRealAmount()/100f));
        discountPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumDiscountAmount()/100f));
        // discountCoupon shows the same sumDiscountAmount as discountPrice.
        discountCoupon.setText("¥ "+NumUtils.format5(bean.getData().getSumDiscountAmount()/100f));
        cashPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumCashAmount()/100f));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // ExchangeDutyDetailsActivity returns this same layout, so both screens share view ids.
        return R.layout.exchange_duty_layout;
    }

    @Override
    public void init() {

    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        gongneng = (TextView) findViewById(R.id.gongneng);

        shopName = (TextView) findViewById(R.id.shopName);
        workMan = (TextView) findViewById(R.id.workMan);
        startWorkTime = (TextView) findViewById(R.id.startWorkTime);
        endWorkTime = (TextView) findViewById(R.id.endWorkTime);
        exchangeDutyPrice = (TextView) findViewById(R.id.exchangeDutyPrice);
        orderCount = (TextView) findViewById(R.id.orderCount);
        shoudlPrice = (TextView) findViewById(R.id.shoudlPrice);
        realPrice = (TextView) findViewById(R.id.realPrice);
        discountPrice = (TextView) findViewById(R.id.discountPrice);
        discountCoupon = (TextView) findViewById(R.id.discountCoupon);
        rechargePrice = (TextView) findViewById(R.id.rechargePrice);
        refundPrice = (TextView) findViewById(R.id.refundPrice);
        cashPrice = (TextView) findViewById(R.id.cashPrice);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        jiaoban = (TextView) findViewById(R.id.jiaoban);


        title.setText("交班统计");
        // gongneng is shown here and hidden on the details screen.
        gongneng.setVisibility(View.VISIBLE);
        gongneng.setText("交班记录");
        shopName.setText(storeName);

        // jiaoban only opens the confirmation popup; submitting happens from the popup's submit
        // callback.
        jiaoban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpopu();
            }
        });

        gongneng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExchangeDutyRecordActivity.class);
                // These extras come from fields that fillData sets; if tapped before a successful
                // reply, the user name is null and the ids are 0.
                intent.putExtra("currentUserName", currentUserName);
                intent.putExtra("currentUserid", currentUserid);
                intent.putExtra("storeId", storeId);
                intent.putExtra("storeName", storeName);
                startActivity(intent);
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
     * Anchors the popup under parentLL with zero offset and dims the window through lightoff. The
     * dismiss listener calls lightOn, so the dimming is undone however the popup closes.
     */
    private void showpopu() {
        SubmitPopupWindow chooseTypePopupWindow = new SubmitPopupWindow(context,
                "交班",
                "确定交班",
                R.color.wechat_green,
                R.drawable.solid_rou_green_5dp, new DialogListener() {
            @Override
            public void submit(String text) {
                // The popup's confirm is the only path that reaches submitExchangDuty.
                submitExchangDuty();
            }

            @Override
            public void cancle() {

            }
        });
        chooseTypePopupWindow.showAsDropDown(parentLL, 0, 0);
        mWindowUtil.lightoff(ExchangeDutyActivity.this);

        //PopupWindow关闭事件监听
        chooseTypePopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mWindowUtil.lightOn(((Activity) context));
                    }
                });
    }
}
