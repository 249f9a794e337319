/*
 * Shows one past handover record, read-only, on the same layout as the handover screen. onCreate
 * reads the token, storeId and storeName from SPUtils and recordId from the launching intent. It
 * then binds the views, fetches that record by id and wires the back button. A reply with code 0
 * and msg success is drawn by fillData with the same amount formatting as the handover screen.
 * gongneng and jiaoban are hidden, so no handover can be started or listed from here.
 */
package vip.xxpay.wxface.ExchangeDuty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

/**
 * 交班记录的详情
 */


public class ExchangeDutyDetailsActivity extends BaseActivity {

    /**
     * Views looked up in initView; only those written by fillData change after the record loads.
     */
    private TextView title, gongneng, jiaoban, shopName, workMan, startWorkTime, endWorkTime, exchangeDutyPrice, orderCount, shoudlPrice, realPrice, discountPrice, discountCoupon, rechargePrice, refundPrice, cashPrice;
    private ImageView back;
    private Context context;
    private String token, storeName;
    /**
     * Id of the history record to show, supplied by the launching intent.
     */
    private int recordId;
    private String currentUserName;//交班人名字
    private int currentUserid;//交班人id
    private int storeId;//门店id
    private LinearLayout parentLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");
        Intent intent = getIntent();
        // If the extra is missing, recordId is 0 and is still sent as id=0.
        recordId = intent.getIntExtra("recordId", 0);
        initView();
        initData();
        // event runs after initView because it needs the back view to already be found.
        event();

    }

    private void event() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * GET for a single history record; the id travels as a query parameter next to the
     * Authorization header.
     */
    private void initData() {
        final Map<String, String> params = new HashMap<>();
        params.put("Authorization", token);
        OkHttpUtils
                .get()
                .url("https://pay-api.example/api/handover_history/get")
                .headers(params)
                .addParams("id", recordId + "" )
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // A network failure only shows a toast; the layout's views stay as
                        // initView left them.
                        ToastUtil.show(context, "网络异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            ExchangDutyBean bean = gson.fromJson(response, ExchangDutyBean.class);
                            // Any code other than 0 or msg other than success leaves the screen
                            // unfilled without a message. The bean is local, so nothing keeps it
                            // after drawing.
                            if (bean != null && bean.getCode() == 0 && "success".equals(bean.getMsg())) {
                               fillData(bean);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same mapping as the handover screen: amounts are divided by 100f before NumUtils.format5.
     * The shop name comes from saved preferences, not from the record.
     */
    private void fillData(ExchangDutyBean bean) {
        // Kept only for the gongneng extras.
        currentUserName = bean.getData().getUserName();//交班人名字
        currentUserid = bean.getData().getUserId();//交班人id
        shopName.setText(storeName);
        workMan.setText(bean.getData().getUserName());
        startWorkTime.setText(bean.getData().getWorkStartTime());
        endWorkTime.setText(bean.getData().getWorkEndTime());
        orderCount.setText(bean.getData().getCountTotalOrder()+"");
        exchangeDutyPrice.setText("");
        rechargePrice.setText( "¥ "+NumUtils.format5(bean.getData().getSumRechargeAmount()/100f));
        refundPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumRefundAmount()/100f));
        realPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumRealAmount()/100f));
        discountPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumDiscountAmount()/100f));
        discountCoupon.setText("¥ "+NumUtils.format5(bean.getData().getSumDiscountAmount()/100f));
        cashPrice.setText("¥ "+NumUtils.format5(bean.getData().getSumCashAmount()/100f));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // Shares the handover screen's layout, which is why jiaoban and gongneng exist here and
        // must be hidden.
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


        title.setText("交班详情");
        // Hiding both buttons leaves back as the only action on this screen.
        gongneng.setVisibility(View.GONE);
        jiaoban.setVisibility(View.GONE);

        gongneng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExchangeDutyRecordActivity.class);
                intent.putExtra("currentUserName", currentUserName);
                intent.putExtra("currentUserid", currentUserid);
                intent.putExtra("storeId", storeId);
                intent.putExtra("storeName", storeName);
                startActivity(intent);
            }
        });

    }
}
