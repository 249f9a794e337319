/*
 * Shows a generic update dialog with optional message texts, a labelled positive button and a
 * close icon, without data binding. builder() must follow the constructor: it hides both message
 * views and the progress bar and creates the Dialog. setMsg and setSVMsg reveal their text views
 * on demand. When the positive listener returns true, the progress bar takes the positive button's
 * place. setProgress then updates both the bar and a percentage label.
 */
package vip.xxpay.wxface.MyView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import vip.xxpay.wxface.R;

public class UpDataApkDialog02 {

    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private ImageView btn_neg;
    private TextView btn_pos;
    private TextView progressTV;
    private HorizontalProgressBar horizontalProgressBar;

    private Display display;

    private TextView txt_msg;

    private TextView mTxt_msg2;

    private NestedScrollView mScroll_view;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean showScroll = false;

    private long totalBytes = 100;
    private float numBytes = 1;

    private TextView txt_title;

    /**
     * Only the display is captured here; views and the Dialog come from builder().
     */
    public UpDataApkDialog02(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must precede every other call, since they all use views or the Dialog assigned here.
     */
    public UpDataApkDialog02 builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.updata_apk_diglog_item, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        // Starts hidden; setMsg makes it visible.
        txt_msg.setVisibility(View.GONE);
        btn_neg = (ImageView) view.findViewById(R.id.btn_neg);
        btn_pos = (TextView) view.findViewById(R.id.btn_pos);
        progressTV=(TextView) view.findViewById(R.id.progressTV);
        mScroll_view = (NestedScrollView) view.findViewById(R.id.scroll_view);

        horizontalProgressBar = (HorizontalProgressBar) view.findViewById(R.id.progress_horizontal);
        horizontalProgressBar.setProgressBarBankgroundStyle(3);
        horizontalProgressBar.setProgressBankgroundColor(Color.parseColor("#A5A5A5"));
        horizontalProgressBar.setProgressColor(Color.parseColor("#17CE39"));
        horizontalProgressBar.setProgressBarFrameHeight(3);


        horizontalProgressBar.setVisibility(View.GONE);

        mScroll_view.setVisibility(View.VISIBLE);

        mTxt_msg2 = (TextView) view.findViewById(R.id.txt_msg2);
        // Starts hidden; setSVMsg makes it visible.
        mTxt_msg2.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        return this;
    }



    /**
     * An empty String gets a fixed placeholder text instead. Because String.equals matches only
     * String instances, an empty non-String CharSequence is set as is.
     */
    public UpDataApkDialog02 setMsg(CharSequence message) {
        txt_msg.setVisibility(View.VISIBLE);
        if ("".equals(message)) {
            txt_msg.setText("内容");
        } else {
            txt_msg.setText(message);
        }
        return this;
    }

    /**
     * Same empty-String placeholder rule as setMsg, but for the second text view.
     */
    public UpDataApkDialog02 setSVMsg(CharSequence message) {
        mTxt_msg2.setVisibility(View.VISIBLE);
        if ("".equals(message)) {
            mTxt_msg2.setText("内容");
        } else {
            mTxt_msg2.setText(message);
        }
        return this;
    }



    public UpDataApkDialog02 setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public interface FixClickListener{
        boolean FixClick(View v);
    }

    /**
     * Unlike the other dialogs, the button text is set from the argument here.
     */
    public UpDataApkDialog02 setPositiveButton(String text, 
                                            final FixClickListener fixClickListener) {
        btn_pos.setText(text);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On true, the button is removed and the progress bar is shown in its place.
                if (fixClickListener.FixClick(v)){

                    horizontalProgressBar.setVisibility(View.VISIBLE);
                    btn_pos.setVisibility(View.GONE);
                }
            }
        });
        return this;
    }

    public UpDataApkDialog02 setNegativeButton(String text,
                                            final View.OnClickListener listener) {

        // The negative control is an image, so the text argument is not displayed.
        btn_neg.setOnClickListener(new View.OnClickListener() {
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
     * Stored only once builder() has created the bar; earlier calls are ignored.
     */
    public void setMAX(long max) {
        if (horizontalProgressBar != null) {
            totalBytes=max;
        }
    }

    /**
     * Takes a fraction where 1.0 means complete. The label shows the percentage rounded to one
     * decimal, while the bar gets the unrounded value.
     */
    public void setProgress(float a){
        if (horizontalProgressBar != null) {
            this.numBytes=a;

            float num=a*100;

            // 保留一位小数
            float f = Math.round(num * 10) / 10f;

            // Only a value strictly above 100 switches to the fixed completion text. A fraction of
            // exactly 1.0 gives f 100.0, so the label shows "100.0%".
            if(f>100){

                progressTV.setText("完成");

            }else {
                progressTV.setText(f+"%");
            }

            Log.i("numBytesFF", "num: "+num+"----num111:"+f);

            horizontalProgressBar.setProgress(num);


        }
    }



    public void show() {
        dialog.show();
    }
    public void dismiss() {
        dialog.dismiss();
    }


}
