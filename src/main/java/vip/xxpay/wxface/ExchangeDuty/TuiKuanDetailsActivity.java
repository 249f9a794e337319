/*
 * Shows one trade order's paid and already-refunded amounts and lets the user submit a refund for
 * part or all of what remains. onCreate reads the stored token and the order id from the launching
 * intent, starts the order-details request, then binds views and listeners. The details callback
 * stores the amounts in cents and fills the two price labels. Tapping the refund button opens a
 * password dialog whose confirm button calls postTuikuan, which checks the typed amount and reason
 * against the stored amounts before posting the refund with the password; a completed refund
 * returns result code 101 and closes the page.
 */
package vip.xxpay.wxface.ExchangeDuty;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.FlowingWaterOrderBean;
import vip.xxpay.wxface.JavaBean.TuiKuanBean;
import vip.xxpay.wxface.MyView.TuiKuanPwdDialog;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class TuiKuanDetailsActivity extends BaseActivity {
    private TextView title;
    private ImageView back;
    private Context context;
    private int storeId;
    private String storeName;
    private String token;
    private TextView incomePrice;
    private TextView outPrice;
    private EditText inputPrice;
    private TextView totalPrice;
    private EditText inputRemark;
    private TextView tuikuan;
    /**
     * Order id taken from the intent extra "tradeOrderId"; it is sent with both the details
     * request and the refund request.
     */
    private String tradeOrderId;
    private boolean isTuiKuanPwd;
    private String refundAmount;
    private String refundDesc;
    /**
     * Replaced on every refund-button tap; the refund callbacks dismiss whichever dialog is
     * current at that moment.
     */
    private TuiKuanPwdDialog tkDialog;
    private float orderAmount;
    /**
     * Amount actually paid, in cents, set by fillData; it stays 0 until the details response
     * arrives, so before then any positive refund exceeds the limit.
     */
    private float realAmount;
    /**
     * Sum already refunded, in cents; subtracted from realAmount to get what can still be
     * refunded.
     */
    private float refundTotalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");
        tradeOrderId = getIntent().getStringExtra("tradeOrderId");
        // The request is asynchronous and its callback writes to views, so it relies on initView
        // having assigned them before the response is delivered.
        initData();
        initView();
        event();
    }

    private void event() {
        tuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuiKuanDialog();
            }
        });
        // Both inputs hide the soft keyboard as soon as they lose focus.
        inputPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        inputRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        // Tapping the total fills the input with the whole refundable amount in yuan: with
        // realAmount 1000 and refundTotalAmount 300 it passes 7.0 to NumUtils.format5.
        totalPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float price = realAmount - refundTotalAmount;
                inputPrice.setText(NumUtils.format5(price / 100));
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
     * A failed check in postTuikuan only shows a toast and leaves this dialog open; it closes on
     * the negative button or when the refund request returns, whether with an error or a response.
     */
    private void TuiKuanDialog() {
        tkDialog = new TuiKuanPwdDialog(context).builder();
        tkDialog
                .setCancelable(false)
                .setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tkDialog.dismiss();
                    }
                })
                .setPositiveButton("", new TuiKuanPwdDialog.FixClickListener() {
                    @Override
                    public void FixClick(String name) {
                        postTuikuan(name);
                    }
                });
        tkDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void init() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tuikuan_details_layout;
    }

    private void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        incomePrice = findViewById(R.id.incomePrice);
        outPrice = findViewById(R.id.outPrice);
        inputPrice = findViewById(R.id.inputPrice);
        totalPrice = findViewById(R.id.totalPrice);
        inputRemark = findViewById(R.id.inputRemark);
        tuikuan = findViewById(R.id.tuikuan);
        title.setText("订单详情");
    }

    /**
     * Checks run in order: amount present, amount parses as a float, amount within the refundable
     * limit, reason present; the first failure shows a toast and returns without sending anything.
     */
    private void postTuikuan(String name) {
        String Remark = inputRemark.getText().toString();
        String Price = inputPrice.getText().toString();
        if (TextUtils.isEmpty(Price)) {
            ToastUtil.show(context, "请输入退款金额");
            return;
        }
        // amounts are held in cents, the input is in yuan; at most what was paid less what was refunded
        float refundPrice;
        try {
            refundPrice = Float.parseFloat(Price);
        } catch (NumberFormatException e) {
            ToastUtil.show(context, "请输入正确的退款金额");
            return;
        }
        // Example: realAmount 1000 and refundTotalAmount 200 give a limit of 8.0, so 7.5 passes
        // and 8.5 is rejected; the text Price, not the parsed float, is what gets sent.
        if (refundPrice > (realAmount - refundTotalAmount) / 100) {
            ToastUtil.show(context, "输入金额，超出可退金额");
            return;
        }
        if (TextUtils.isEmpty(Remark)) {
            ToastUtil.show(context, "请输入退款原因");
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        OkHttpUtils   //退款申请
                .post()
                .url("https://pay.example/api/memberPay/refund2")
                .addParams("tradeOrderId", tradeOrderId)
                .addParams("refundAmount", Price)
                .addParams("refundDesc", Remark)
                .addParams("refundPassword", name)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                        tkDialog.dismiss();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        tkDialog.dismiss();
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            TuiKuanBean tuiKuanBean = new Gson().fromJson(response, TuiKuanBean.class);
                            // Status 2 is the only outcome that closes the page, and result 101
                            // tells the caller the refund went through; statuses 1 and 3 only show
                            // a toast and keep the page open.
                            if (tuiKuanBean.getCode() == 0 && tuiKuanBean.getData().getStatus() == 2) {
                                ToastUtil.show(context, "退款成功");
                                setResult(101);
                                finish();
                            } else if (tuiKuanBean.getCode() == 0 && tuiKuanBean.getData().getStatus() == 1) {
                                ToastUtil.show(context, "退款中");
                            } else if (tuiKuanBean.getCode() == 0 && tuiKuanBean.getData().getStatus() == 3) {
                                ToastUtil.show(context, "退款失败");
                            } else {
                                ToastUtil.show(context, tuiKuanBean.getMsg());
                            }
                        } catch (Exception e) {
                            // Catching Exception also covers a success code with no data object,
                            // where the status lookup throws instead of returning.
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initData() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        OkHttpUtils
                .post()
                .url("https://pay.example/api/trade_order/get")
                .headers(headers)
                .addParams("tradeOrderId", tradeOrderId + "")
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
                            FlowingWaterOrderBean flowingWaterOrderBean = new Gson().fromJson(response, FlowingWaterOrderBean.class);
                            // Only a code of 0 together with msg "success" fills the labels; any
                            // other reply leaves the labels and stored amounts untouched without a
                            // toast.
                            if (flowingWaterOrderBean != null && flowingWaterOrderBean.getCode() == 0 && "success".equals(flowingWaterOrderBean.getMsg())) {
                                fillData(flowingWaterOrderBean);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the three amounts in cents and shows the paid and refunded sums divided by 100; the
     * refundable balance is not displayed but derived later from realAmount and refundTotalAmount.
     */
    private void fillData(FlowingWaterOrderBean flowingWaterOrderBean) {
        orderAmount=flowingWaterOrderBean.getData().getOrderAmount();
        realAmount = flowingWaterOrderBean.getData().getAmount();
        refundTotalAmount = flowingWaterOrderBean.getData().getRefundTotalAmount();
        incomePrice.setText("¥" + NumUtils.format5(realAmount / 100));
        outPrice.setText("¥" + NumUtils.format5(refundTotalAmount / 100));
    }

}
