/*
 * Shows a paged list of transaction records fetched from a remote list endpoint, with a side
 * drawer of filter options and a date-range picker. The static map ConMap is the shared filter
 * state: option clicks in the drawer and the date picker write into it, and initData reads it,
 * along with the order-number field, each time it builds a request. Search, the keyboard search
 * action, the drawer's submit button and onResume all restart at page 1 in normal mode, which
 * replaces the list. Scrolling to the end raises the page in more mode, which appends rows.
 * fillData and the error callback use requestType to choose between replacing, appending, rolling
 * back or ending paging.
 */
package vip.xxpay.wxface.ExchangeDuty;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.hutool.core.date.DateUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.FlowingWaterListBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;
import vip.xxpay.wxface.adapter.ConditionBean;
import vip.xxpay.wxface.adapter.ServiceLableRvAdapter;
import vip.xxpay.wxface.adapter.TwoLevelLabelRvItemEntity;

public class FlowingWaterRecordActivity extends BaseActivity {

    /**
     * Filter state keyed by status, tradeType, productType, depositMode, startTime and endTime,
     * where an empty string means no filter on that key. The keys equal the map keys carried by
     * the drawer's ConditionBean entries, so the option click handler writes into it directly.
     * Because the map is static, its values outlive this activity instance until init or
     * clearConData resets them.
     */
    public static HashMap<String, String> ConMap = new HashMap<>();
    private Rvadapter rvadapter;
    private Context context;
    private TextView title;    //标题栏标题
    private ImageView back;    //标题栏自定义返回键
    private TextView gongneng;   //标题栏自定义功能键
    private TextView search;  //搜索订单按钮
    private EditText orderNum;  //需要搜索的订单号
    private RecyclerView flowRecordRv;
    private RelativeLayout slideMenu;
    private DrawerLayout drawerLayout;
    private LinearLayout startTimell;
    private TextView startTimeText;
    private LinearLayout endTimell;
    private TextView endTimeText;
    private RecyclerView conditionRecordRv; //高级筛选列表
    private ServiceLableRvAdapter serviceLableRvAdapter;

    private TextView clear;
    private TextView submit;

    private int selectTime; //当前选择时间

    private String token;
    private int storeId;
    private String storeName;

    /**
     * Seeds all six filter keys with empty strings, so initData's ConMap.get calls return ""
     * rather than null and each parameter is still sent as an empty value.
     */
    @Override
    public void init() {
        ConMap.put("status", "");  //状态
        ConMap.put("tradeType", "");  //收款是1，充值是2
        ConMap.put("productType", "");  //支付渠道
        ConMap.put("depositMode", "");  //押金模式  1: 押金模式  0: 普通模式
        ConMap.put("startTime", "");  //查询的开始时间，时间格式为yyyy-MM-dd HH:mm:ss(例2017-06-20 12:12:12)
        ConMap.put("endTime", "");  //结束时间
    }

    /**
     * Resets the filter map and the two date labels and asks the option list to redraw, but sends
     * no request. The cleared filters take effect only when submit, search or onResume calls
     * initData.
     */
    private void clearConData() {

        ConMap.put("status", "");  //状态
        ConMap.put("tradeType", "");  //收款是1，充值是2
        ConMap.put("productType", "");  //支付渠道
        ConMap.put("depositMode", "");  //押金模式  1: 押金模式  0: 普通模式
        ConMap.put("startTime", "");  //查询的开始时间，时间格式为yyyy-MM-dd HH:mm:ss(例2017-06-20 12:12:12)
        ConMap.put("endTime", "");  //结束时间

        startTimeText.setText("");
        endTimeText.setText("");

        // The redraw is needed because the option chips are drawn from the entity list, which this
        // method does not touch.
        serviceLableRvAdapter.notifyDataSetChanged();
    }

    private String tradeType = "";  //收款是1，充值是2
    private String createTimeEnd = "";  //结束时间
    private String createTimeStart = ""; //查询的开始时间，时间格式为yyyy-MM-dd HH:mm:ss(例2017-06-20 12:12:12)
    private String tradeOrderId = "";  //订单号
    private String status = "";  //状态
    /**
     * payOrderId, memberId and productId are only ever "" in this class, so they go out as empty
     * query parameters on every request.
     */
    private String payOrderId = "";  //交易订单号
    private String memberId = "";  //会员ID
    private String productId = "";  //产品ID
    private String productType = ""; //支付渠道
    private String depositMode = "";  //押金模式 1: 押金模式  0: 普通模式

    /**
     * page is 1-based and limit caps each response at 5 rows, so page 3 asks for records 11 to 15.
     */
    private int page = 1;    //默认1，当前页
    private int limit = 5;   //每页记录数

    /**
     * requestType tells fillData whether to replace the list (normal) or append to it (more), and
     * tells onError whether to roll page back.
     */
    private final int normal = 101;    //首次加载
    private final int more = 102;      //加载更多
    private int requestType = normal;  //当前请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FlowingWaterRecordActivity.this;

        // The token defaults to "0" when nothing is stored and is later sent unchanged as the
        // Authorization header.
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");

        // The order matters. initView creates the views and rvadapter. initConditionData needs
        // conditionRecordRv and creates serviceLableRvAdapter. initTimePicker creates pvTime.
        // event then attaches listeners to all of these, and the date-row listeners need pvTime to
        // exist before they are clicked.
        initView();  //初始化控件
        initConditionData(); //初始化高级筛选选项
        initTimePicker();  //初始化TimePicker
        event();   //事件
    }

    /**
     * A flat list that mixes header entries, built with (true, title), and option entries. A list
     * index equals the adapter position, which the option click handler relies on to look up the
     * clicked entry.
     */
    private List<TwoLevelLabelRvItemEntity> levelLabelRvItemEntities;

    /**
     * Each option is a ConditionBean holding the ConMap key, the code sent to the server, the
     * label and an initial unchecked flag. For example, choosing the 支付成功 option stores status =
     * "2".
     */
    private void initConditionData() {

        levelLabelRvItemEntities = new ArrayList<>();

        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(true, "支付方式"));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("productType", "1", "现金收款", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("productType", "5", "云闪付", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("productType", "3", "微信", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("productType", "4", "支付宝", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("productType", "2", "会员账号", false)));

        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(true, "订单状态"));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("status", "2", "支付成功", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("status", "-1", "支付失败", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("status", "4", "部分退款", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("status", "5", "全额退款", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("status", "6", "押金未结算", false)));

        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(true, "押金模式"));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("depositMode", "0", "普通支付", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("depositMode", "1", "押金支付", false)));

        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(true, "支付类型"));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("tradeType", "1", "收款", false)));
        levelLabelRvItemEntities.add(new TwoLevelLabelRvItemEntity(new ConditionBean("tradeType", "2", "充值", false)));


        // The adapter gets one layout for option cells and one for headers. The three-column grid
        // it fills is set up in initView.
        serviceLableRvAdapter = new ServiceLableRvAdapter(context, R.layout.item_condition_content, R.layout.item_condition_headtext, levelLabelRvItemEntities);
        conditionRecordRv.setAdapter(serviceLableRvAdapter);
    }

    private void event() {
        gongneng.setOnClickListener(new View.OnClickListener() {    //筛选
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(slideMenu);
            }
        });

        startTimell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTime records which field the shared picker's callback should write: 1 is
                // the start date and 2 is the end date.
                selectTime = 1;
                pvTime.show();
            }
        });

        endTimell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTime = 2;
                pvTime.show();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(orderNum.getText().toString())) {
                    tradeOrderId = "";
                } else {
                    tradeOrderId = orderNum.getText().toString();
                }
                // A search always restarts at page 1 in normal mode so the result replaces the
                // current list, and then the keyboard is hidden.
                page = 1;
                requestType = normal;
                initData();
                shrinkCodeMap(v);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearConData();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies whatever ConMap holds now as a fresh first-page query, then closes the
                // drawer.
                page = 1;
                requestType = normal;
                initData();
                drawerLayout.closeDrawers();
            }
        });

        //点击流水记录详情
        rvadapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's data object supplies tradeOrderId, which is the only extra that
                // OrderDetailsActivity receives.
                FlowingWaterListBean.DataBean dataBean = (FlowingWaterListBean.DataBean) adapter.getData().get(position);
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("tradeOrderId", dataBean.getTradeOrderId());
                startActivity(intent);
            }
        });

        //上拉加载监听：加载下一页
        rvadapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is raised before the request. If the request fails, onError lowers it
                // again, so the next scroll retries the same page instead of skipping it.
                page++;
                requestType = more;
                initData();
            }
        }, flowRecordRv);


        serviceLableRvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any exception thrown in this block is caught, and the click then has no further
                // effect.
                try {
                    TwoLevelLabelRvItemEntity twoLevelLabelRvItemEntity = levelLabelRvItemEntities.get(position);
                    ConditionBean conditionBean = twoLevelLabelRvItemEntity.getConditionBean();
                    // check is true when ConMap already holds this option's code for its key.
                    // Clicking that option again clears the key, and clicking another option in
                    // the same group overwrites the key, so each group keeps at most one value.
                    // For example, with status "2" set, clicking the "-1" option gives check false
                    // and status becomes "-1".
                    boolean check = conditionBean.getCondition().equals(ConMap.get(conditionBean.getMapKey()));
                    twoLevelLabelRvItemEntity.getConditionBean().setCheck(!check);
                    if (check) {
                        ConMap.put(conditionBean.getMapKey(), "");
                    } else {
                        ConMap.put(conditionBean.getMapKey(), conditionBean.getCondition());
                    }

                    serviceLableRvAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });


        // Only open and close are handled. Both hide the keyboard through the order-number field's
        // window token, so it does not stay up over the drawer or the list.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                shrinkCodeMap(orderNum);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                shrinkCodeMap(orderNum);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Returning false means the drawer does not consume drag events.
        drawerLayout.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });

        // The keyboard is hidden only when focus leaves the field, not when it gains focus.
        orderNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    shrinkCodeMap(v);
                }
            }
        });

        orderNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是键盘上的搜索键时，执行搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EditorAction();
                    return true;
                }
                return false;
            }
        });
    }

    //隐藏键盘
    private void shrinkCodeMap(View v) {
        // The manager is null-checked before use. HIDE_NOT_ALWAYS hides the keyboard unless it was
        // opened explicitly by the user.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads page 1, including the first start and the return from the details
        // screen, so the list reflects the current filters and server state.
        page = 1;
        requestType = normal;
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Binds the title-bar, search and list views plus the drawer's controls, and sets up both
     * lists.
     */
    @SuppressLint("WrongConstant")
    private void initView() {

        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        gongneng = (TextView) findViewById(R.id.gongneng);
        search = (TextView) findViewById(R.id.search);
        orderNum = (EditText) findViewById(R.id.orderNum);
        flowRecordRv = (RecyclerView) findViewById(R.id.flowRecordRv);

        title.setText("流水记录");
        gongneng.setVisibility(View.VISIBLE);
        gongneng.setText("筛选");

        //设置RecyclerView基本配置，含item设置,界面设置，Adapter设置
        rvadapter = new Rvadapter(R.layout.item_flow_water_record, null);
        // The list starts with no data, and the empty_layout view is shown while the adapter holds
        // no rows.
        flowRecordRv.setLayoutManager(new LinearLayoutManager(context));
        flowRecordRv.setAdapter(rvadapter);
        View inflate = LayoutInflater.from(context).inflate(R.layout.empty_layout, null);
        rvadapter.setEmptyView(inflate);

        //slideMenu
        slideMenu = (RelativeLayout) findViewById(R.id.slide_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        startTimell = (LinearLayout) findViewById(R.id.startTimell);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimell = (LinearLayout) findViewById(R.id.endTimell);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        conditionRecordRv = (RecyclerView) findViewById(R.id.conditionRecordRv);
        clear = (TextView) findViewById(R.id.clear);
        submit = (TextView) findViewById(R.id.submit);
        // The filter options are laid out three per row, scrolling vertically.
        conditionRecordRv.setLayoutManager(new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false));
    }


    /**
     * 封装Rv数据类，设置Rv界面数据
     */
    private class Rvadapter extends BaseQuickAdapter<FlowingWaterListBean.DataBean, BaseViewHolder> {

        public Rvadapter(int layoutResId, @Nullable List<FlowingWaterListBean.DataBean> data) {
            super(R.layout.item_flow_water_record, data);
        }

        /**
         * Fills one record row: title from the trade type, amount, date, channel icon and a status
         * badge whose text and colour depend on the status code.
         */
        @Override
        protected void convert(@NonNull BaseViewHolder helper, FlowingWaterListBean.DataBean item) {

            helper.setText(R.id.flowingWaterName, item.getSubject());
            helper.setText(R.id.orderNum, "订单号：" + item.getTradeOrderId());
            helper.setText(R.id.date, item.getCreateTime());

            // The amount is divided by 100 after the cast to double so the fraction survives. For
            // example, 1250 becomes 12.5 before NumUtils.format5 formats it.
            double orderAmount = (double) item.getOrderAmount() / 100;

            helper.setText(R.id.price, "¥" + NumUtils.format5(orderAmount));
            // Each row starts with the green badge; statuses not matched below keep it with no text.
            helper.setBackgroundRes(R.id.recordType, R.drawable.solid_green_left_round);

            // This overwrites the subject set a few lines above. The subject is shown only for
            // trade types other than 1 and 2.
            if (item.getTradeType() == 1) {
                helper.setText(R.id.flowingWaterName, "收款");
            } else if (item.getTradeType() == 2) {
                helper.setText(R.id.flowingWaterName, "充值");
            } else {
                helper.setText(R.id.flowingWaterName, item.getSubject());
            }


            // The channel codes match the productType options in initConditionData: 1, 2, 3, 4 and
            // 5 each get their own icon, and any other code gets a plain white background.
            if (item.getProductType() == 3) {
                helper.setBackgroundRes(R.id.payTypePic, R.mipmap.img_record_weixin);
            } else if (item.getProductType() == 4) {
                helper.setBackgroundRes(R.id.payTypePic, R.mipmap.img_record_zhifubao);
            } else if (item.getProductType() == 1) {
                helper.setBackgroundRes(R.id.payTypePic, R.mipmap.img_record_xianjin);
            } else if (item.getProductType() == 2) {
                helper.setBackgroundRes(R.id.payTypePic, R.mipmap.img_record_vip);
            } else if (item.getProductType() == 5) {
                helper.setBackgroundRes(R.id.payTypePic, R.mipmap.img_record_cloud_pay);
            } else {
                helper.setBackgroundRes(R.id.payTypePic, R.drawable.solid_white_4dp);
            }

            // Codes -1, 2, 4, 5 and 6 match the drawer's status filters. Codes 1 and 7 only appear
            // here, and any other code gets an empty label.
            switch (item.getStatus()) {

                case -1:
                    helper.setText(R.id.recordType, "支付失败");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_gray_left_round);
                    break;
                case 1:
                    helper.setText(R.id.recordType, "处理中");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_yellow_left_round);

                    break;
                case 2:
                    helper.setText(R.id.recordType, "支付成功");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_green_left_round);
                    break;
                case 4:
                    helper.setText(R.id.recordType, "部分退款");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_orange_left_round);
                    break;
                case 5:
                    helper.setText(R.id.recordType, "全额退款");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_red_left_round);
                    break;
                case 6:
                    helper.setText(R.id.recordType, "押金未结算");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_yellow_left_round);
                    break;
                case 7:
                    helper.setText(R.id.recordType, "押金退还");
                    helper.setBackgroundRes(R.id.recordType, R.drawable.solid_blue_left_round);
                    break;
                default:
                    helper.setText(R.id.recordType, "");
                    break;

            }
        }
    }

    /**
     * 请求数据
     */
    private void initData() {

        // Each request copies the filters from ConMap and rereads the order-number field. Text
        // typed but never searched is therefore also applied on load-more and onResume.
        status = ConMap.get("status");
        tradeType = ConMap.get("tradeType");
        productType = ConMap.get("productType");
        depositMode = ConMap.get("depositMode");
        createTimeStart = ConMap.get("startTime");
        createTimeEnd = ConMap.get("endTime");
        tradeOrderId = orderNum.getText().toString();

        // The stored token is sent as the raw Authorization header value, with no scheme prefix.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        //请求网络
        GetBuilder tradeOrder_list = OkHttpUtils.get()
                .url("https://www.pay-service.example/api/trade_order/list")
                .addParams("queryEndDateTime", createTimeEnd)    //结束时间
                .addParams("queryStartDateTime", createTimeStart)   //查询开始时间
                .addParams("tradeOrderId", tradeOrderId)   //支付订单号
                .addParams("payOrderId", payOrderId)  //交易订单号
                .addParams("memberId", memberId)   //会员ID
                .addParams("productId", productId)    //产品ID
                .addParams("status", status)     //订单状态
                .addParams("tradeType", tradeType)   //收款类型
                .addParams("productType", productType)   //支付渠道
                .addParams("depositMode", depositMode)   //押金模式
                .addParams("page", String.valueOf(page))
                .addParams("limit", String.valueOf(limit))
                .headers(headers);

        // Every filter parameter is sent even when empty. Dates travel as "yyyy-MM-dd HH:mm:ss"
        // strings built by the picker callback.
        tradeOrder_list.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(context, "网络异常");
                // Only a failed load-more is rolled back, by lowering page and ending the loading
                // state so scrolling can retry. A failed first-page load leaves the current list
                // as it is.
                if (requestType == more) {
                    page--;
                    rvadapter.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(String orderDetail, int id) {
                Log.e("DevLog", "我的账户联网成功==" + orderDetail);
                try {
                    // The whole body is logged before parsing. A parse failure, a null message or
                    // a fillData exception lands in the catch block, which clears the list just
                    // like a non-success reply.
                    FlowingWaterListBean flowingWaterListBean = new Gson().fromJson(orderDetail, FlowingWaterListBean.class);
                    int code = flowingWaterListBean.getCode();
                    String msg = flowingWaterListBean.getMsg();

                    // Success requires both code 0 and the message "success". Any other reply
                    // clears the list, whether the request was for a first page or a later one.
                    if (code == 0 && msg.equals("success")) {
                        fillData(flowingWaterListBean);
                    } else {
                        rvadapter.setNewData(null);
                    }
                } catch (Exception e) {
                    rvadapter.setNewData(null);
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 请求到的数据进行处理
     */
    private void fillData(FlowingWaterListBean flowingWaterListBean) {

        // A non-empty page replaces the list in normal mode or is appended in more mode, then
        // loading is marked complete so the next scroll can fetch again. For example, with 12
        // records and limit 5, pages 1 to 3 return 5, 5 and 2 rows, and page 4 returns none, which
        // ends paging.
        List<FlowingWaterListBean.DataBean> data = flowingWaterListBean.getData();
        if (!data.isEmpty()) {  //判断是否有数据
            if (requestType == normal) {
                rvadapter.setNewData(data);
            } else if (requestType == more) {
                rvadapter.addData(data);
            }
            rvadapter.loadMoreComplete();
        } else {
            //首次加载无数据时清空旧列表
            if (requestType == normal) {
                // An empty page in normal mode means the filter matches nothing, so the old rows
                // are dropped. In either mode loadMoreEnd stops further load-more calls until
                // setNewData resets the list.
                rvadapter.setNewData(null);
            }
            //没有更多数据了
            rvadapter.loadMoreEnd();
        }
    }

    //--------------------------开始日期对话框--------------------------------------------

    private TimePickerView pvTime;

    //---------------------------------日期选择器---------------------------------------
    private void initTimePicker() {//Dialog 模式下，在底部弹出
        // Builds the single date-only picker dialog shared by the start-date and end-date rows. It
        // shows at the bottom of the screen and writes the chosen day into ConMap.
        Calendar startDate = Calendar.getInstance();
        // Selectable dates run from 1 January 2010 up to the moment the picker is built.
        startDate.set(2010, Calendar.JANUARY, 1);
        // The upper limit is the moment the activity builds the picker, so later days cannot be
        // selected until the activity is created again.
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The label shows just the day, while the map stores a full timestamp in the
                // format the request expects.
                String format = DateUtil.format(date, "yyyy-MM-dd");

                if (selectTime == 1) {
                    startTimeText.setText(format);
                    // The start is padded to 00:00:00 and the end, in the next branch, to
                    // 23:59:59, so choosing the same day for both covers that whole day.
                    ConMap.put("startTime", format + " 00:00:00");
                } else if (selectTime == 2) {
                    endTimeText.setText(format);
                    ConMap.put("endTime", format + " 23:59:59");
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() { //选中事件回调
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setRangDate(startDate, endDate)   //可选日期范围
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setSubmitColor(getResources().getColor(R.color.wx_green))
                .setCancelColor(getResources().getColor(R.color.gray_ccc))
                .isAlphaGradient(true)
                .build();

        // The picker opens on the current day.
        pvTime.setDate(endDate);

        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // The picker content spans the full width with no side margins and sits at the bottom
            // of its container.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            // The dialog window gets a slide animation, bottom gravity and a light dim of 0.3
            // behind it.
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    //软件盘回车键监听
    private void EditorAction() {
        // The keyboard is hidden through the window token of the view that currently has focus,
        // rather than through shrinkCodeMap.
        InputMethodManager inputMethodManager = (InputMethodManager) orderNum.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //点击搜索，按条件搜索
        page = 1;
        // The same first-page reset as the search button, so the result replaces the list.
        requestType = normal;
        initData();
    }

    @Override
    public int getLayoutId() {
        // Supplies the screen layout to BaseActivity. The ids that initView looks up come from
        // this layout.
        return R.layout.flowing_water_record_layout;
    }
}
