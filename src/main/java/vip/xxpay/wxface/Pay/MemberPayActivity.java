/*
 * Shows a member's checkout screen for a given price and lets the member pay from the stored
 * balance, pay by WeChat face recognition, or top up the balance by face, with an optional coupon
 * lowering the price. init reads store settings and intent extras, draws the member data it was
 * passed, then refreshes member info and recharge rules over HTTP. The two list click handlers
 * keep at most one coupon and one recharge option selected, in SelectCountBean and
 * SelectRechargeBean. The face path runs rawdata, then server authinfo, then the WxPayFace face
 * code, which then goes to either the recharge endpoint or the face payment endpoint depending on
 * whether a recharge option is selected. A one-second timer drives a 60-second countdown that
 * closes the screen, and onDestroy stops it and drops the handler so late ticks do nothing.
 */
package vip.xxpay.wxface.Pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.Base.PayResultBean;
import vip.xxpay.wxface.JavaBean.MemberInfoBean;
import vip.xxpay.wxface.JavaBean.RechargeRuleBean;
import vip.xxpay.wxface.JavaBean.WXVoucherBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Service.MyIntentService;
import vip.xxpay.wxface.Util.DeviceInfo;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class MemberPayActivity extends BaseActivity {
    private LinearLayout back;
    private TextView countDownText;
    private TextView topbarTextView;

    private TextView name;
    private TextView memberLv;
    private TextView moneyNum;
    private TextView integralNum;
    private TextView priceText;
    private TextView originalPrice;

    private RecyclerView disCountCordRv;
    private TextView discountPrice;
    private TextView realPrice;

    private RecyclerView RechargeRv;

    private TextView memberGoPay;
    private TextView FaceGoPay;

    private RvDisCountAdpater rvDisCountAdpater;
    private RvRechargeAdpater rvRechargeAdpater;

    /**
     * Price in yuan, as the text of the intent extra "price"; it is shown as-is and sent as
     * payAmount, and is parsed into d_price only when non-empty.
     */
    private String price;
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private String token;
    private String storeName;
    private int storeId;
    /**
     * Page and page size for the recharge rule list; only the first page of up to 20 rules is
     * requested.
     */
    private int page = 1;
    private int limit = 20;
    private KProgressHUD kProgressHUD;
    /**
     * Device rawdata for the authinfo request, loaded from preferences in init and replaced in
     * memory when getWxpayfaceRawdata succeeds.
     */
    private String rawdata;
    private String deviceID;
    /**
     * Member openid from the intent; doGetFaceCode overwrites it with the openid a face scan
     * returns, and the refresh after a top-up uses that value.
     */
    private String openid;
    private MemberInfoBean memberInfoBean;

    /**
     * The coupon currently chosen, or null; CalculationPrice_To_View and both payment requests
     * read it, and fillDataToView clears it.
     */
    private MemberInfoBean.DataBean.ReceiveCouponListBean SelectCountBean;
    /**
     * The recharge option currently chosen, or null; while it is set, balance payment is disabled
     * and a face scan tops up instead of paying.
     */
    private RechargeRuleBean.DataBean SelectRechargeBean;
    /**
     * Order price in yuan parsed from price; stays null when price is empty.
     */
    private Double d_price;
    /**
     * Amount to charge in yuan after the selected coupon; starts equal to d_price.
     */
    private Double realPriceNum;
    private int NormalFlag = 10;
    private int DisCountFlag = 11;
    private int RechargeFlag = 12;
    /**
     * Remaining countdown in milliseconds, lowered by 1000 on each tick.
     */
    private int time = 60 * 1000;
    /**
     * Runs each timer tick on the main thread: shows the remaining seconds, lowers time, and
     * finishes once time drops below zero. From 60000 the first tick shows 60, the sixtieth shows
     * 1 and leaves 0, and the sixty-first shows 0 and closes the screen. The null check makes
     * ticks that arrive after onDestroy cleared the field do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (handler != null) {
                countDownText.setText(time / 1000 + "S");
                time = time - 1000;
                if (time < 0) {
                    finish();
                }
            }
        }
    };
    /**
     * Face-pay credential saved by doGetFaceCode and sent again by updateWxpayfacePayResult, so a
     * result report needs a face code request in this screen first.
     */
    private String authinfo;
    private String facecode;
    /**
     * Sound pool of the last played clip; replaced on each playAudioFlie call and released in
     * onDestroy.
     */
    private SoundPool mSoundPoll;

    @Override
    public int getLayoutId() {
        return R.layout.member_pay_layout;
    }

    @Override
    public void init() {
        context = this;
        // initView creates the views and adapters that event and fillDataToView use, so it has to
        // run first.
        initView();
        // storeName is reread here with default "0", replacing the value initView read with
        // default "" for the title.
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "0");
        rawdata = SPUtils.getData(this, "rawdata", "0");
        deviceID = DeviceInfo.getDeviceID(this);
        Intent intent = getIntent();
        price = intent.getStringExtra("price");
        openid = intent.getStringExtra("openid");
        facecode = intent.getStringExtra("facecode");
        memberInfoBean = (MemberInfoBean) intent.getSerializableExtra("MemberInfoBean");
        // Only a non-empty price is parsed; otherwise d_price and realPriceNum stay null.
        if (!TextUtils.isEmpty(price)) {
            d_price = Double.parseDouble(price);
            realPriceNum = d_price;
        }
        event();
        timerStart();
        // The passed-in member data is drawn at once; getMemberInfo then redraws with the server's
        // data if its reply carries a member name.
        fillDataToView(memberInfoBean);
        getMemberInfo(openid);
        getMemberRechargeRule();
    }

    private void event() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A face scan first fetches rawdata, which chains to the authinfo request; the spinner
        // shown next is the one that request dismisses.
        FaceGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWxpayfaceRawdata();
                statrBrushFaceAnimation();
            }
        });
        memberGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberBalancePay();
            }
        });
        // A coupon is refused when it is marked unusable or when the price times 100 is below its
        // payAmountLimit: for price "30" and a limit of 5000, 3000 < 5000 shows the refusal toast.
        // With no price the click is ignored.
        rvDisCountAdpater.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<MemberInfoBean.DataBean.ReceiveCouponListBean> lists = adapter.getData();
                MemberInfoBean.DataBean.ReceiveCouponListBean bean = (MemberInfoBean.DataBean.ReceiveCouponListBean) adapter.getData().get(position);
                if (!bean.isUsableFlag()) {
                    ToastUtil.show(context, bean.getUnUsableMsg()
                    );
                    return;
                }
                if (!TextUtils.isEmpty(price)) {
                    float f_price = Float.parseFloat(price);
                    if (f_price * 100 < bean.getPayAmountLimit()) {
                        ToastUtil.show(context, "此优惠券不符合使用条件");
                        return;
                    }
                } else {
                    return;
                }
                // Clicking the selected coupon clears the choice; clicking another clears every
                // flag first so at most one coupon stays selected, and the whole list is redrawn.
                if (bean.isSelect()) {
                    SelectCountBean = null;
                    bean.setSelect(!bean.isSelect());
                    rvDisCountAdpater.notifyItemChanged(position);
                } else {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).setSelect(false);
                    }
                    lists.get(position).setSelect(true);
                    SelectCountBean = bean;
                    rvDisCountAdpater.notifyDataSetChanged();
                }
                // Recomputes the charged amount for the new choice; the early returns above leave
                // it unchanged.
                CalculationPrice_To_View();
            }
        });
        // Options with status 0 are refused. Selecting an option greys out and disables balance
        // payment, leaving only the face scan, which then tops up instead of paying. Clearing the
        // option re-enables balance payment only when the balance, in hundredths, covers d_price
        // times 100.
        rvRechargeAdpater.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<RechargeRuleBean.DataBean> datas = adapter.getData();
                RechargeRuleBean.DataBean bean = (RechargeRuleBean.DataBean) adapter.getData().get(position);
                if (bean.getStatus() == 0) {
                    ToastUtil.show(context, "此充值选项暂停使用");
                    return;
                }
                if (bean.isSelect()) {
                    SelectRechargeBean = null;
                    bean.setSelect(!bean.isSelect());
                    rvRechargeAdpater.notifyItemChanged(position);
                    if (memberInfoBean.getData().getBalance() >= d_price * 100) {
                        memberGoPay.setBackground(getDrawable(R.drawable.solid_orange2_round));
                        memberGoPay.setClickable(true);
                    }
                } else {
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).setSelect(false);
                    }
                    datas.get(position).setSelect(true);
                    SelectRechargeBean = bean;
                    rvRechargeAdpater.notifyDataSetChanged();
                    memberGoPay.setBackground(getDrawable(R.drawable.solid_gray_round));
                    memberGoPay.setClickable(false);
                }
            }
        });
    }


    /**
     * 计算优惠
     */
    private void CalculationPrice_To_View() {
        // Without a coupon the full price is charged. With one, couponAmount is divided by 100 and
        // subtracted after being narrowed to float: for d_price 30.0 and couponAmount 500,
        // calDouble is 5.0 and realPriceNum becomes 25.0.
        if (SelectCountBean == null) {
            realPriceNum = d_price;
            realPrice.setText("¥ " + NumUtils.format5(realPriceNum));
            discountPrice.setText("¥0.00");
        } else {
            double couponAmount = SelectCountBean.getCouponAmount();
            double calDouble = couponAmount / 100;
            realPriceNum = d_price - (float) calDouble;
            realPrice.setText("¥ " + NumUtils.format5(realPriceNum));
            discountPrice.setText("¥ " + NumUtils.format5(calDouble));
        }
    }

    /**
     * 获取充值列表
     */
    private void getMemberRechargeRule() {
        // Fetches the first page of recharge rules with the stored token; the list is filled only
        // when code is 0 and msg is "success", and any other reply is dropped without a message.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        OkHttpUtils.get()
                .url("https://api.payment.example/api/member_recharge_rule/list")
                .addParams("page", String.valueOf(page))
                .addParams("limit", String.valueOf(limit))
                .headers(headers)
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
                            RechargeRuleBean bean = new Gson().fromJson(response, RechargeRuleBean.class);
                            if (bean != null && bean.getCode() == 0 && "success".equals(bean.getMsg())) {
                                fillDataToRechargView(bean);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 会员钱包支付
     */
    private void MemberBalancePay() {
        // Pays realPriceNum from the member's balance; the spinner shown here is dismissed on both
        // network outcomes before the reply is parsed.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.show();
        // No selected coupon is sent as an empty couponNo.
        String couponNo = "";
        if (SelectCountBean != null) {
            couponNo = SelectCountBean.getCouponNo();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        // requiredAmount is sent as the Double's own string form (30.0 gives "30.0"), while
        // realAmount goes through NumUtils.format5.
        OkHttpUtils.get()
                .url("https://api.payment.example/api/memberPay/balance")
                .addParams("requiredAmount", String.valueOf(d_price))
                .addParams("realAmount", NumUtils.format5(realPriceNum))
                .addParams("memberNo", memberInfoBean.getData().getMemberNo())
                .addParams("memberPayCode", "")
                .addParams("couponNo", couponNo)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            PayResultBean bean = new Gson().fromJson(response, PayResultBean.class);
                            // Only code 0 with msg "success" and order status "2" counts as paid:
                            // MyIntentService gets the pay type and amount texts, the result
                            // screen opens with "success" and this screen closes. Code 0 otherwise
                            // opens the error screen; a non-zero code only shows the server's msg
                            // and leaves the screen open.
                            if (bean.getCode() == 0) {
                                if ("success".equals(bean.getMsg()) && bean.getData().getOrderStatus().equals("2")) {
                                    Intent succesIntent = new Intent(context, MyIntentService.class);
                                    succesIntent.putExtra("payTypeText", "会员钱包成功支付");
                                    succesIntent.putExtra("priceText", NumUtils.format5(realPriceNum) + "元");
                                    startService(succesIntent);
                                    Intent intent = new Intent(context, PayResultActivity.class);
                                    intent.putExtra("code", "success");
                                    startActivity(intent);
                                    ToastUtil.show(context, "支付成功");
                                    finish();
                                } else {
                                    ToastUtil.show(context, "支付失败");
                                    Intent intent = new Intent(context, PayResultActivity.class);
                                    intent.putExtra("code", "error");
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                ToastUtil.show(context, bean.getMsg());
                            }
                        } catch (
                                JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Tops up the balance with the selected rule, passing the face code as barCode; it reads
     * SelectRechargeBean and memberInfoBean, which doGetFaceCode has set before routing here.
     * amount is rechargeAmount divided by 100, so 10000 becomes 100.0 before formatting.
     */
    private void MemberRecharge(String barcode) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        OkHttpUtils.get()
                .url("https://api.payment.example/api/memberPay/recharge")
                .addParams("memberId", memberInfoBean.getData().getMemberId() + "")
                .addParams("ruleId", SelectRechargeBean.getRuleId() + "")
                .addParams("amount", NumUtils.format5(SelectRechargeBean.getRechargeAmount() / 100f) + "")
                .addParams("barCode", barcode)
                .headers(headers)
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
                            PayResultBean bean = new Gson().fromJson(response, PayResultBean.class);
                            if (bean.getCode() == 0) {
                                if ("success".equals(bean.getMsg())
                                ) {
                                    ToastUtil.show(context, "充值成功");
                                    Intent intent = new Intent(context, MyIntentService.class);
                                    intent.putExtra("payTypeText", "充值成功");
                                    intent.putExtra("priceText", NumUtils.format5(SelectRechargeBean.getRechargeAmount() / 100f) + "元");
                                    startService(intent);
                                    // After a successful top-up the member info and rule list are
                                    // refetched, so the new balance can re-enable balance payment
                                    // when it covers the price. SelectRechargeBean is cleared last
                                    // because the amount text above still reads it. A code-0 reply
                                    // with another msg changes nothing.
                                    getMemberInfo(openid);
                                    getMemberRechargeRule();
                                    SelectRechargeBean = null;
                                }
                            } else {
                                ToastUtil.show(context, "充值失败");
                            }
                        } catch (
                                JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取会员信息
     *
     * @param openid
     */
    private void getMemberInfo(String openid) {
        // Fetches member data and coupons for the openid and order amount; a reply without data or
        // with an empty member name is ignored, so the screen keeps what it shows.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        OkHttpUtils.get()
                .url("https://api.payment.example/api/member/memberInfoAndCoupons")
                .headers(headers)
                .addParams("wxOpenId", openid)
                .addParams("payAmount", price)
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
                            MemberInfoBean bean = new Gson().fromJson(response, MemberInfoBean.class);
                            if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getMemberName())
                            ) {
                                fillDataToView(bean);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 填充会员数据到界面
     *
     * @param bean
     */
    private void fillDataToView(MemberInfoBean bean) {
        memberInfoBean = bean; // the balance a later recharge choice is checked against

        name.setText(bean.getData().getMemberName());
        integralNum.setText(bean.getData().getPoints() + "");

        // Balance arrives in hundredths and is shown divided by 100, so 12345 becomes 123.45
        // before formatting.
        float f_money = (float) bean.getData().getBalance() / 100;
        moneyNum.setText(NumUtils.format5(f_money));

        // Both price labels show the raw price text because any coupon choice is dropped below.
        originalPrice.setText("¥ " + price);
        realPrice.setText("¥ " + price);
        discountPrice.setText("¥ 0.00");
        // the coupons are shown unchosen again, so none is used
        SelectCountBean = null;
        // realPriceNum returns to the full price to match. In the check below, a balance of 2500
        // against d_price 30.0 (3000) disables balance payment, and 3000 enables it.
        realPriceNum = d_price;
        // 余额以分为单位，价格以元为单位
        if (bean.getData().getBalance() >= d_price * 100) {
            memberGoPay.setBackground(getResources().getDrawable(R.drawable.solid_orange2_round));
            memberGoPay.setClickable(true);
        } else {
            memberGoPay.setBackground(getResources().getDrawable(R.drawable.solid_gray_round));
            memberGoPay.setClickable(false);
        }
        // A non-empty coupon list is filtered and merged by HandleData before display; an empty or
        // missing list hides the coupon row.
        if (bean.getData().getReceiveCouponList() != null && bean.getData().getReceiveCouponList().size() > 0) {
            List<MemberInfoBean.DataBean.ReceiveCouponListBean> lists = HandleData(bean.getData().getReceiveCouponList());
            rvDisCountAdpater.setNewData(lists);
        } else {
            disCountCordRv.setVisibility(View.GONE);
        }
    }

    /**
     * 数据 根据支付金额 筛选可用的优惠券，并合并相同优惠券计数
     *
     * @param allLists
     * @return
     */
    private List<MemberInfoBean.DataBean.ReceiveCouponListBean> HandleData(List<MemberInfoBean.DataBean.ReceiveCouponListBean> allLists) {
        // Keeps coupons whose payAmountLimit is at most price times 100, then merges coupons
        // sharing a couponId into the first one kept, adding one to its count per duplicate. For
        // price "50" and coupons (id 7, limit 3000), (id 7, limit 3000), (id 9, limit 8000), id 9
        // is dropped and one id-7 entry remains with its count raised by one. The kept entry is
        // what a click selects, so its couponNo is the one a payment sends.
        List<MemberInfoBean.DataBean.ReceiveCouponListBean> list = new ArrayList<>();
        List<MemberInfoBean.DataBean.ReceiveCouponListBean> lastList = new ArrayList<>();
        // Float.parseFloat throws on an empty or non-numeric price, so this needs a valid price.
        float f_price = Float.parseFloat(price);
        for (int i = 0; i < allLists.size(); i++) {
            MemberInfoBean.DataBean.ReceiveCouponListBean listBean = allLists.get(i);
            if (f_price * 100 >= listBean.getPayAmountLimit()) {
                list.add(listBean);
            }
        }
        // When nothing passes the filter an empty list is returned, and the adapter shows no
        // coupons while the row stays visible.
        if (list.size() <= 0) {
            return lastList;
        }
        for (int i = 0; i < list.size(); i++) {
            // The first kept coupon is added directly; each later one is matched by couponId
            // against the entries already kept.
            if (lastList.size() > 0) {
                int couponId = list.get(i).getCouponId();
                boolean add = true;
                for (int k = 0; k < lastList.size(); k++) {
                    if (couponId == lastList.get(k).getCouponId()) {
                        add = false;
                        lastList.get(k).setCount(lastList.get(k).getCount() + 1);
                        break;
                    }
                }
                if (add) {
                    lastList.add(list.get(i));
                }
            } else {
                lastList.add(list.get(i));
            }
        }
        return lastList;
    }

    /**
     * 进行填充 充值 数据
     *
     * @param bean
     */
    private void fillDataToRechargView(RechargeRuleBean bean) {
        // A missing or empty rule list hides the recharge row; otherwise the adapter's data is
        // replaced.
        if (bean.getData() == null || bean.getData().size() <= 0) {
            RechargeRv.setVisibility(View.GONE);
            return;
        } else {
            rvRechargeAdpater.setNewData(bean.getData());
        }
    }

    /**
     * 刷脸部分
     */
    private void getWXPingZheng() {
        // Requests the face-pay authinfo for this store and device with the current rawdata; both
        // outcomes dismiss the spinner from statrBrushFaceAnimation. Code 0 with a non-empty
        // authinfo continues to doGetFaceCode, code 0 with an empty one stops silently, and other
        // codes show a failure toast.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        OkHttpUtils.get()
                .url("https://api.payment.example/api/face_pay/get_wxpayface_authinfo")
                .headers(headers)
                .addParams("storeId", storeId + "")
                .addParams("storeName", storeName)
                .addParams("deviceId", deviceID)
                .addParams("rawdata", rawdata)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        Log.e("response", "response==" + response);
                        try {
                            WXVoucherBean bean = new Gson().fromJson(response, WXVoucherBean.class);
                            if (bean.getCode() == 0) {
                                if (!TextUtils.isEmpty(bean.getData().getAuthinfo())) {
                                    doGetFaceCode(bean);
                                }
                            } else {
                                ToastUtil.show(context, "获取刷脸凭证失败");
                            }
                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取 facecode
     *
     * @param bean
     * @return
     */
    public boolean doGetFaceCode(WXVoucherBean bean) {
        // authinfo is kept in the field because updateWxpayfacePayResult must send the same
        // credential when reporting the outcome.
        authinfo = bean.getData().getAuthinfo();
        Map data = new HashMap();
        data.put("appid", "YOUR_WX_APPID");
        data.put("mch_id", "YOUR_MCH_ID");
        data.put("store_id", storeId + "");
        data.put("out_trade_no", "");
        data.put("face_code_type", "1");
        // total_fee is in hundredths: a selected recharge option sends its rechargeAmount as is,
        // otherwise realPriceNum times 100 is rounded, so 19.99 gives 1999 rather than the
        // truncated 1998 its double product would give.
        data.put("total_fee", (SelectRechargeBean != null ? SelectRechargeBean.getRechargeAmount() : Math.round(realPriceNum * 100)) + "");
        data.put("face_authtype", "FACEPAY");
        data.put("ask_face_permit", "1");
        data.put("authinfo", authinfo);
        data.put("ask_ret_page", "0");
        WxPayFace.getInstance().getWxpayfaceCode(data, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                try {
                    String code = (String) info.get("return_code");
                    String msg = (String) info.get("return_msg");
                    // A user cancel shows a toast and plays the cancel clip, posted to the main
                    // thread through runOnUiThread.
                    if (code.equals("USER_CANCEL")) {
                        runOnUiThread(new Runnable() {           //切回主线程更新界面
                            @Override
                            public void run() {
                                ToastUtil.show(context, "取消支付");
                                playAudioFlie(R.raw.cancle_pay);
                            }
                        });
                        return;
                    }
                    facecode = info.get("face_code").toString();
                    openid = info.get("openid").toString();
                    String sub_openid = null;
                    if (info.get("sub_openid") != null) {
                        sub_openid = info.get("sub_openid").toString();
                    }
                    Integer telephone_used = null;
                    if (info.get("telephone_used") != null) {
                        telephone_used = Integer.parseInt(info.get("telephone_used").toString());
                    }
                    Integer underage_state = null;
                    if (info.get("underage_state") != null) {
                        underage_state = Integer.parseInt(info.get("underage_state").toString());
                    }
                    // Any return_code other than SUCCESS is only logged, and the screen stays as
                    // it is.
                    if (code == null || facecode == null || openid == null || !code.equals("SUCCESS")) {
                        new RuntimeException("调用返回非成功信息,return_msg:" + msg + "   ").printStackTrace();
                        return;
                    } else if (code.equals("SUCCESS")) {
                        // A selected recharge option turns the scan into a top-up; otherwise the
                        // face code pays the order with the selected coupon.
                        if (SelectRechargeBean != null) {
                            MemberRecharge(facecode);
                        } else {
                            getServerPay(facecode);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a missing return_code,
                    // face_code or openid hitting toString or equals, or a non-numeric
                    // telephone_used, is shown to the user as a cancel.
                    runOnUiThread(new Runnable() {           //切回主线程更新界面
                        @Override
                        public void run() {
                            ToastUtil.show(context, "取消支付");
                            playAudioFlie(R.raw.cancle_pay);
                        }
                    });
                }
            }
        });
        // Always returns true; the outcome arrives only through the callback.
        return true;
    }

    /**
     * 付给服务器，获取支付状态
     *
     * @param facecode
     */
    private void getServerPay(String facecode) {
        // Sends the face code so the server charges realAmount, with requiredAmount as the full
        // price and the selected coupon's number or an empty string. Every parsed reply, paid or
        // not, goes to updateWxpayfacePayResult so the face device is told the result; a network
        // error only shows a toast.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", token);
        OkHttpUtils.get()
                .url("https://api.payment.example/api/memberPay/bar")
                .headers(headers)
                .addParams("requiredAmount", NumUtils.format5(d_price))
                .addParams("realAmount", NumUtils.format5(realPriceNum))
                .addParams("barCode", facecode)
                .addParams("couponNo", SelectCountBean == null ? "" : SelectCountBean.getCouponNo())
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
                            PayResultBean bean = new Gson().fromJson(response, PayResultBean.class);
                            updateWxpayfacePayResult(bean);
                        } catch (
                                JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Maps the server reply to SUCCESS only for code 0 and order status "2", reports it to
     * WxPayFace with the saved authinfo, and opens the success screen only when both the mapped
     * result and the SDK's return_code are SUCCESS; a server success whose report the SDK rejects
     * still opens the error screen.
     */
    private void updateWxpayfacePayResult(PayResultBean bean) {
        String payResult;
        if (bean.getCode() == 0) {
            if (bean.getData().getOrderStatus().equals("2")) {
                payResult = "SUCCESS";
            } else {
                payResult = "ERROR";
            }
        } else {
            payResult = "ERROR";
        }
        Map data = new HashMap();
        data.put("appid", "YOUR_WX_APPID");
        data.put("mch_id", "YOUR_MCH_ID");
        data.put("store_id", storeId + "");
        data.put("authinfo", authinfo);
        data.put("payresult", payResult);
        WxPayFace.getInstance().updateWxpayfacePayResult(data, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    return;
                }
                String code = (String) info.get("return_code");
                String msg = (String) info.get("return_msg");
                if (payResult.equals("SUCCESS") && code != null && code.equals("SUCCESS")) {
                    Intent succesIntent = new Intent(context, MyIntentService.class);
                    succesIntent.putExtra("payTypeText", "微信成功支付");
                    succesIntent.putExtra("priceText", NumUtils.format5(realPriceNum) + "元");
                    startService(succesIntent);
                    Intent intent = new Intent(context, PayResultActivity.class);
                    intent.putExtra("code", "success");
                    startActivity(intent);
                    ToastUtil.show(context, "支付成功");
                    finish();
                } else {
                    new RuntimeException("调用返回非成功信息,return_msg:" + msg + "   ").printStackTrace();
                    ToastUtil.show(context, "支付失败");
                    Intent intent = new Intent(context, PayResultActivity.class);
                    intent.putExtra("code", "error");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 刷脸动画
     */
    private void statrBrushFaceAnimation() {
        // The spinner is stored in kProgressHUD so the authinfo reply can dismiss it; it is
        // cancellable, and cancelling only hides it without stopping the requests under way.
        kProgressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("开始刷脸...")
                .setCancellable(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        kProgressHUD.show();
    }

    /**
     * 初始化view id
     */
    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        countDownText = (TextView) findViewById(R.id.countDownText);
        topbarTextView = (TextView) findViewById(R.id.topbar);
        name = (TextView) findViewById(R.id.name);
        memberLv = (TextView) findViewById(R.id.memberLv);
        moneyNum = (TextView) findViewById(R.id.moneyNum);
        integralNum = (TextView) findViewById(R.id.integralNum);
        priceText = (TextView) findViewById(R.id.priceText);
        originalPrice = (TextView) findViewById(R.id.originalPrice);
        disCountCordRv = (RecyclerView) findViewById(R.id.disCountCordRv);
        discountPrice = (TextView) findViewById(R.id.discountPrice);
        realPrice = (TextView) findViewById(R.id.realPrice);
        RechargeRv = (RecyclerView) findViewById(R.id.RechargeRv);
        memberGoPay = (TextView) findViewById(R.id.memberGoPay);
        FaceGoPay = (TextView) findViewById(R.id.FaceGoPay);

        // Both lists scroll horizontally and start empty; their data arrives from fillDataToView
        // and fillDataToRechargView.
        disCountCordRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        RechargeRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvDisCountAdpater = new RvDisCountAdpater(R.layout.item_discount_layout, null);
        disCountCordRv.setAdapter(rvDisCountAdpater);
        rvRechargeAdpater = new RvRechargeAdpater(R.layout.item_recharge_layout, null);
        RechargeRv.setAdapter(rvRechargeAdpater);

        // The title uses storeName from preferences with an empty default, falling back to a fixed
        // title when none is stored.
        storeName = SPUtils.getData(context, "storeName", "");
        if (!TextUtils.isEmpty(storeName)) {
            topbarTextView.setText("付款给" + storeName);
        } else {
            topbarTextView.setText("小新刷脸支付");
        }
    }

    /**
     * 进行计时
     */
    public void timerStart() {
        initTimer();
        countDownText.setText(time / 1000 + "s");
        // The task runs with no delay and a one-second period, so the first handler tick follows
        // the starting text at once.
        timer.schedule(timerTask, 0, 1000);
    }

    private void initTimer() {
        // Each call creates a fresh Timer and task; the task only posts message 1 to handler, so
        // all screen updates happen on the main thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // onDestroy may clear the handler while this runs on the timer thread
                Handler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(1);
                }
            }
        };
    }

    /**
     * 清除计时器
     */
    private void clearTimer() {
        // Cancels and nulls the task and the Timer; a second call finds both null and does
        // nothing.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 清除handler
     */
    @Override
    protected void onDestroy() {
        // Stops the ticks, then clears handler so messages already queued, or posted by a task
        // still running, are ignored, and frees the sound pool.
        super.onDestroy();
        clearTimer();
        handler = null;
        if (mSoundPoll != null) {
            mSoundPoll.release();
        }
    }

    /**
     * 支付结果语音
     *
     * @param resId
     */
    private void playAudioFlie(int resId) {
        // Builds a fresh SoundPool for each clip after releasing the previous one, loads the clip,
        // and plays it from the load listener, since load returns before the sample is ready.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        if (mSoundPoll != null) {
            mSoundPoll.release();
        }
        mSoundPoll = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(attributes)
                .build();
        // Volume is the BroadcastPower preference divided by 10; the default 5 plays at 0.5 on
        // both channels.
        final int broadcastPower = SPUtils.getData(context, "BroadcastPower", 5);
        final int loadID = mSoundPoll.load(context, resId, 1);   //指定音频文件，会返回一个ID
        mSoundPoll.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays once (loop 0) at normal rate with priority 1.
                mSoundPoll.play(loadID, broadcastPower / 10f, broadcastPower / 10f, 1, 0, 1);
            }
        });
    }
    /**
     * 请求获取商户的设备rawdata，再以它（失败时以已存的）请求刷脸凭证
     */
    private void getWxpayfaceRawdata() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) throws RemoteException {
                if (info == null) {
                    new RuntimeException("调用返回为空").printStackTrace();
                    getWXPingZheng();
                    return;
                }
                String code = (String) info.get("return_code");
                String msg = (String) info.get("return_msg");
                String rawdata = (String) info.get("rawdata");
                // A good rawdata replaces only the in-memory value, not the stored preference;
                // after a failed or incomplete reply the earlier value is kept, and getWXPingZheng
                // runs in every case.
                if (code != null && rawdata != null && code.equals("SUCCESS")) {
                    MemberPayActivity.this.rawdata = rawdata;
                } else {
                    new RuntimeException("调用返回非成功信息,return_msg:" + msg + "   ").printStackTrace();
                }
                getWXPingZheng();

            }
        });
    }


    /**
     * 会员充值
     */
    private class RvRechargeAdpater extends BaseQuickAdapter<RechargeRuleBean.DataBean, BaseViewHolder> {
        public RvRechargeAdpater(int layoutResId, @Nullable List<RechargeRuleBean.DataBean> data) {
            super(R.layout.item_recharge_layout, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, RechargeRuleBean.DataBean item) {

            // The tit label shows only for rules with firstFlag 1, and selected rules get the
            // green border.
            if (item.getFirstFlag() == 1) {
                helper.setVisible(R.id.tit, true);
            } else {
                helper.setVisible(R.id.tit, false);
            }
            if (item.isSelect()) {
                helper.setBackgroundRes(R.id.borderLL, R.drawable.border_wxgreen_5dp);
            } else {
                helper.setBackgroundRes(R.id.borderLL, R.drawable.border_gray_c0_5dp);
            }
            // Amounts are in hundredths, so a rechargeAmount of 10000 reads as a recharge of 100
            // yuan.
            helper.setText(R.id.rechargeText, "充值" + NumUtils.format5(item.getRechargeAmount() / 100f) + "元");
            // ruleType 1 treats givePoints as a money bonus in hundredths, type 2 as points shown
            // unscaled, type 3 as a coupon; other types leave integralText unchanged.
            if (item.getRuleType() == 1) {
                helper.setText(R.id.integralText, "送" + NumUtils.format5(item.getGivePoints() / 100f) + "元");
            } else if (item.getRuleType() == 2) {
                helper.setText(R.id.integralText, "送" + item.getGivePoints() + "积分");
            } else if (item.getRuleType() == 3) {
                helper.setText(R.id.integralText, "送优惠券");
            }
        }
    }


    /**
     * 优惠券
     */
    private class RvDisCountAdpater extends BaseQuickAdapter<MemberInfoBean.DataBean.ReceiveCouponListBean, BaseViewHolder> {
        public RvDisCountAdpater(int layoutResId, @Nullable List<MemberInfoBean.DataBean.ReceiveCouponListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MemberInfoBean.DataBean.ReceiveCouponListBean item) {
            // A selected coupon gets the orange background; a count above 1, raised by HandleData
            // merging duplicates, shows as x and the count, such as x3, and otherwise the count
            // text is blanked.
            helper.setText(R.id.discountText, item.getCouponDesc());
            helper.setBackgroundRes(R.id.Bgll, R.mipmap.img_discount_gray);
            if (item.isSelect()) {
                helper.setBackgroundRes(R.id.Bgll, R.mipmap.img_discount_orange);
            } else {
                helper.setBackgroundRes(R.id.Bgll, R.mipmap.img_discount_gray);
            }
            if (item.getCount() <= 1) {
                helper.setText(R.id.count, "");
            } else {
                helper.setText(R.id.count, "x" + item.getCount());
            }
        }
    }

}
