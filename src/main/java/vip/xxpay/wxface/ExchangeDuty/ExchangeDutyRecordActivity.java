/*
 * Shows a paged list of shift-handover records for the saved store and for the user passed in the
 * launching intent, filtered by a start day and an end day chosen from one shared bottom date
 * picker. onCreate sets today as both default days, builds the views, sends the first request and
 * then attaches the listeners. Every request reads the two day labels plus the page and
 * requestType fields, and the response callback uses requestType to decide whether fillData
 * replaces or appends the adapter rows. The query button restarts at page 1, the adapter's
 * load-more hook moves to the next page, and tapping a row opens the details screen with that
 * record's id.
 */
package vip.xxpay.wxface.ExchangeDuty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.JavaBean.ExchangDutyRecordBean;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.NumUtils;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class ExchangeDutyRecordActivity extends BaseActivity {

    private TextView title,gongneng;
    private ImageView back;
    private LinearLayout startTimell,endTimell;
    private RecyclerView recordRv;

    private TimePickerView pvTime;
    /**
     * Tells the shared picker which label to write on confirm: 1 for the start day, 2 for the end
     * day. The two row click handlers set it just before they show the picker.
     */
    int selectText=1;

    private Context context;
    private String workStartTime;
    private String workEndTime;
    private String token;
    private int storeId;
    private String storeName;
    private TextView startTimeText,endTimeText;

    /**
     * Page number sent with each request. It starts at 1, load-more raises it, and a failed
     * load-more lowers it again so that the same page is requested next time.
     */
    private int page=1;
    private int limit=5;

    private final int normal=101;
    private final int more=102;

    /**
     * Set by whatever starts a load before initData runs, and read again inside the asynchronous
     * callbacks to choose between replacing rows and appending them.
     */
    private int requestType=normal;//请求类型 101:刷新  102:更多

    @Override
    public void init() {
        // Both default days are today's date as yyyy-MM-dd, so the first query covers the whole
        // current day.
        Date date = new Date();
        workStartTime = DateUtil.format(date, "yyyy-MM-dd");
        workEndTime = DateUtil.format(date,"yyyy-MM-dd");
    }

    @Override
    public int getLayoutId() {
        return R.layout.exchange_duty_record_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // init must run before initView, which copies workStartTime and workEndTime into the day
        // labels.
        init();
        // When a preference is missing, the token falls back to "0" and the store id to 0; these
        // values are still sent in every request.
        token = SPUtils.getData(context, "token", "0");
        storeId = SPUtils.getData(context, "storeId", 0);
        storeName = SPUtils.getData(context, "storeName", "");
        Intent in = getIntent();
        // getStringExtra returns null when the extra is absent, and the user id then falls back to
        // 0.
        currentUserName = in.getStringExtra("currentUserName");
        currentUserid = in.getIntExtra("currentUserid",0);
        // initView must run before initData, which reads the day labels, and before event, which
        // attaches listeners to the adapter and picker created in initView.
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
        startTimell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both day rows share one picker, so selectText tells the confirm callback which
                // label to update.
                selectText = 1;
                pvTime.show();
            }
        });
        endTimell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectText = 2;
                pvTime.show();
            }
        });

        gongneng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new query starts from the first page and replaces the list instead of
                // appending to it.
                page=1;
                requestType=normal;
                initData();
            }
        });

        rvadapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, so the id sent belongs to the
                // row as it is displayed.
                ExchangDutyRecordBean.DataBean dataBean = (ExchangDutyRecordBean.DataBean) adapter.getData().get(position);
                Intent goDetailsIn = new Intent(context, ExchangeDutyDetailsActivity.class);
                goDetailsIn.putExtra("recordId",dataBean.getId());
                startActivity(goDetailsIn);
            }
        });

        rvadapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page moves forward before the request is sent; onError steps it back if this
                // load fails.
                page++;
                requestType=more;
                initData();
            }
        }, recordRv);
    }


    /**
     * 获取视图
     */
    private void initView() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        gongneng = findViewById(R.id.gongneng);
        startTimeText = findViewById(R.id.startTimeText);
        endTimeText = findViewById(R.id.endTimeText);

        startTimell = findViewById(R.id.startTimell);
        endTimell = findViewById(R.id.endTimell);

        recordRv = findViewById(R.id.recordRv);


        title.setText("交班记录");
        gongneng.setVisibility(View.VISIBLE);
        gongneng.setText("查询");

        startTimeText.setText(workStartTime);
        endTimeText.setText(workEndTime);

        initTimePicker();
        recordRv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no rows until the first response fills it through setNewData.
        rvadapter = new Rvadapter(R.layout.item_exchange_record,null);
        recordRv.setAdapter(rvadapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String currentUserName;
    private int currentUserid;

    /**
     * 网络请求交班记录
     */
    private void initData(){
        // Both labels hold yyyy-MM-dd days, so a start label X becomes "X 00:00:00" and an end
        // label Y becomes "Y 23:59:59". The range therefore includes all of the end day.
        String startTime = startTimeText.getText().toString()+" 00:00:00";
        String endTime = endTimeText.getText().toString()+" 23:59:59";

        Map<String, String> headMap = new HashMap<>();
        // The saved token goes unchanged into the Authorization header.
        headMap.put("Authorization", token);

        OkHttpUtils.post()
                .url("https://pay-api.example/api/handover_history/list")
                .headers(headMap)
                .addParams("page",page+"")
                .addParams("limit",limit+"")
                .addParams("userId",currentUserid+"")
                .addParams("userName",currentUserName)
                .addParams("storeId",storeId+"")
                .addParams("workStartTime",startTime)
                .addParams("workEndTime",endTime)
                .build()
                .execute(new StringCallback() {
                    @Override//网络异常
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(context, "网络异常");
                        // Only a failed load-more is rolled back: page returns to the last number
                        // loaded and the adapter's loading footer is released so the user can
                        // retry. A failed query leaves the rows from before as they were.
                        if (requestType == more) {
                            page--;
                            rvadapter.loadMoreComplete();
                        }
                    }

                    @Override//网络连接成功
                    public void onResponse(String response, int id) {
                        Log.e("FanJava", "我的账户联网成功==" + response);
                        try {
                            Gson gson = new Gson();
                            // A body that cannot be parsed into the bean ends up in the
                            // JsonSyntaxException branch below, which only shows a toast.
                            ExchangDutyRecordBean exchangDutyRecordBean = gson.fromJson(response, ExchangDutyRecordBean.class);
                            int nCode = exchangDutyRecordBean.getCode();//响应码
                            String nMsg = exchangDutyRecordBean.getMsg();//提示消息

                            // A record list is accepted only when the code is 0 and the message is
                            // exactly "success"; anything else, a missing message included, shows
                            // the no-data toast.
                            if (nCode == 0 && "success".equals(nMsg)) {
                                fillData(exchangDutyRecordBean);
                            } else {
                                ToastUtil.show(context, "未能查到符合条件的数据");
                            }

                        } catch (JsonSyntaxException e) {
                            ToastUtil.show(context, "参数解析失败");
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * In normal mode a page replaces the adapter data, in more mode it is appended. An empty page
     * ends load-more; an empty first page of a new query clears the previous rows.
     */
    private void fillData(ExchangDutyRecordBean bean) {
        List<ExchangDutyRecordBean.DataBean> data = bean.getData();
        if (!data.isEmpty()) {
            if (requestType == normal) {
                rvadapter.setNewData(data);
            } else if (requestType == more) {
                rvadapter.addData(data);
            }
            // loadMoreComplete lets the adapter ask for the next page the next time the list is
            // scrolled to its end.
            rvadapter.loadMoreComplete();
        } else {
            if (requestType == normal) {
                rvadapter.setNewData(null);
            }
            // loadMoreEnd stops further load-more requests, and a load-more page that comes back
            // empty leaves the existing rows in place.
            rvadapter.loadMoreEnd();
        }
    }

    private Rvadapter rvadapter;
    private class Rvadapter extends BaseQuickAdapter<ExchangDutyRecordBean.DataBean, BaseViewHolder>{
        public Rvadapter(int layoutResId, @Nullable List<ExchangDutyRecordBean.DataBean> data) {
            super(R.layout.item_exchange_record, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ExchangDutyRecordBean.DataBean item) {

            helper.setText(R.id.workMan,item.getUserName());
            helper.setText(R.id.startTime,item.getWorkStartTime());
            helper.setText(R.id.endTime,item.getWorkEndTime());
            // The amount is divided by 100 as a float before formatting, so a raw 1234 is passed
            // as 12.34 and shown after "¥ ".
            helper.setText(R.id.price, "¥ "+NumUtils.format5(item.getSumRealAmount()/100f));

        }
    }


    private void initTimePicker() {//Dialog 模式下，在底部弹出

        Calendar startData = Calendar.getInstance();
        Calendar endData = Calendar.getInstance();
        // The selectable range runs from this fixed lower bound to the moment the picker is built,
        // so later days cannot be chosen.
        startData.set(2010, Calendar.JANUARY, 1);
        endData.setTime(new Date());



        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is stored as yyyy-MM-dd text, the same form initData expects
                // when it appends the times of day.
                String selectData = DateUtil.format(date, "yyyy-MM-dd");
                // A selectText value other than 1 or 2 leaves both labels unchanged.
                if(selectText==1){
                    startTimeText.setText(selectData);
                }else if(selectText==2){
                    endTimeText.setText(selectData);
                }

            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//设置选择的类型（默认全部显示）
                .isDialog(true)//使用对话框模式显示
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setRangDate(startData, endData)
                .setItemVisibleCount(7)//滚轮显示的item个数
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(getResources().getColor(R.color.white))//标题背景颜色
                .setSubmitColor(getResources().getColor(R.color.wx_green))
                .setCancelColor(getResources().getColor(R.color.gray_ccc))
                .isAlphaGradient(true)
                .build();

        // The wheels open on the current day, which is the upper end of the range.
        pvTime.setDate(endData);//注：根据需求来决定是否使用该方法（一般是正对初始值）

        Dialog mDialog = pvTime.getDialog();
        // In dialog mode the picker content is pinned to the bottom of the screen at full width,
        // with no side margins.
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            // The window can be null, so the slide animation, bottom gravity and light dimming are
            // applied only when a window exists.
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }

    }

}
