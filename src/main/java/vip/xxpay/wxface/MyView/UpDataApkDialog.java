/*
 * Shows an app-update prompt filled from a VersionBean, with a download progress bar that stays
 * hidden until the user accepts. After the constructor stores the bean and display, builder() must
 * run: it styles and hides the progress bar, copies the version fields into the text views, hides
 * cancel for forced updates, sizes the background and creates the Dialog. When the update button's
 * listener returns true, the button row is swapped for the progress bar. The caller then feeds
 * download progress through setProgress() as a fraction.
 */
package vip.xxpay.wxface.MyView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import vip.xxpay.wxface.JavaBean.VersionBean;
import vip.xxpay.wxface.R;

public class UpDataApkDialog {

    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private TextView title;
    private TextView cancle;
    private TextView update;
    private HorizontalProgressBar horizontalProgressBar;

    private Display display;

    private TextView txt_msg;

    private TextView mTxt_msg2;

    //大小
    private TextView packageSize;
    //版本号
    private TextView versionName;
    //更新时间
    private TextView updateTime;
    //更新内容
    private TextView updateContent;

    private NestedScrollView mScroll_view;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean showScroll = false;

    private long totalBytes = 100;
    private float numBytes = 1;

    private VersionBean versionBean;

    private TextView txt_title;
    private RelativeLayout rll;
    private LinearLayout lLayoutBg;

    /**
     * The bean is only read later in builder(), so its data must be populated by then.
     */
    public UpDataApkDialog(Context context, VersionBean versionBean) {
        this.context = context;
        this.versionBean = versionBean;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Reads versionBean.getData() several times, so the bean must carry data before this call.
     * Every other method depends on the fields set here.
     */
    public UpDataApkDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.updata_apk_diglog_layout, null);

        // 获取自定义Dialog布局中的控件
        lLayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        horizontalProgressBar = (HorizontalProgressBar) view.findViewById(R.id.progress_horizontal);
        rll = (RelativeLayout)view.findViewById(R.id.rll);
        title = (TextView) view.findViewById(R.id.title);
        versionName = (TextView) view.findViewById(R.id.versionName);
        packageSize = (TextView) view.findViewById(R.id.packageSize);
        updateContent = (TextView) view.findViewById(R.id.updateContent);
        updateTime = (TextView) view.findViewById(R.id.updateTime);
        cancle = (TextView) view.findViewById(R.id.cancle);
        update = (TextView) view.findViewById(R.id.update);

        horizontalProgressBar.setProgressBarBankgroundStyle(3);
        horizontalProgressBar.setProgressBankgroundColor(Color.parseColor("#0c78be"));
        horizontalProgressBar.setProgressColor(Color.parseColor("#76B2FC"));
        horizontalProgressBar.setProgressBarFrameHeight(3);

        // Hidden at first. Only a true result from the positive listener makes it visible.
        horizontalProgressBar.setVisibility(View.GONE);


        // The title is a fixed prefix followed directly by the version string, with no separator.
        title.setText("小新刷脸支付"+versionBean.getData().getVersionSN());

        versionName.setText(versionBean.getData().getVersionSN());
        // The size is shown as the raw value with an "M" suffix appended, e.g. 12.5 becomes
        // "12.5M".
        packageSize.setText(versionBean.getData().getFileSize()+"M");

        updateTime.setText(versionBean.getData().getUpdateTime());
        updateContent.setText(versionBean.getData().getVersionDesc());

        // Only a force-update value of exactly 1 hides cancel; any other value leaves it visible,
        // so the user can decline.
        if (versionBean.getData().getForceUpdate()==1) {
            cancle.setVisibility(View.GONE);
        }

        // 调整dialog背景大小
        lLayoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));


        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background was sized just above to 80% of the display width, e.g. 1080 px gives 864
        // px.
        dialog.setContentView(view);

        return this;
    }

    public UpDataApkDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Returning true means the update was accepted and progress should appear; false leaves the
     * dialog unchanged.
     */
    public interface FixClickListener{
        boolean FixClick(View v);
    }

    public UpDataApkDialog setPositiveButton(String text, final FixClickListener fixClickListener) {
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On true, the progress bar replaces the button row, so neither button can be
                // tapped again.
                if (fixClickListener.FixClick(v)){

                    horizontalProgressBar.setVisibility(View.VISIBLE);
                    rll.setVisibility(View.GONE);

                }
            }
        });
        return this;
    }

    public UpDataApkDialog setNegativeButton(String text, final View.OnClickListener listener) {
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }


    /**
     * The value is stored only after builder() has created the bar; earlier calls are ignored.
     */
    public void setMAX(long max) {
        if (horizontalProgressBar != null) {
                totalBytes=max;
        }
    }

    /**
     * a is a fraction where 1.0 means complete; the bar receives a*100, e.g. 0.456 becomes 45.6.
     */
    public void setProgress(float a){
        // Before builder() the bar is null and the call does nothing. The stored value is the
        // unscaled fraction.
        if (horizontalProgressBar != null) {
            this.numBytes=a;

            float num=a*100;

            horizontalProgressBar.setProgress(num);
        }
    }



    /**
     * Requires builder() to have run first, because the Dialog is created there.
     */
    public void show() {
        dialog.show();
    }
    public void dismiss() {
        dialog.dismiss();
    }


}
