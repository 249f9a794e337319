/*
 * Shows a modal dialog with a password field and two text buttons, and hands the typed password to
 * the caller when the submit button is tapped. The constructor only records the context and
 * default display. builder() must run next: it inflates the layout, looks up the views and creates
 * the Dialog, and every other method uses the fields it sets. The caller then attaches listeners,
 * calls show(), and closes the dialog itself with dismiss().
 */
package vip.xxpay.wxface.MyView;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vip.xxpay.wxface.R;

public class TuiKuanPwdDialog {

    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private TextView title;
    private TextView btn_cancel;
    private TextView btn_submit;
    private TextView tit;

    private Display display;
    private float startCount=0;

private EditText etPwd;

    /**
     * Only the default display is captured here, so builder() can size the dialog from the screen
     * width; no views exist yet.
     */
    public TuiKuanPwdDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called before any setter, show() or dismiss(), because those use the views and the
     * Dialog assigned here.
     */
    public TuiKuanPwdDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.tuikuai_pwd_diglog_layout, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (RelativeLayout)view.findViewById(R.id.lLayout_bg);
        title = (TextView) view.findViewById(R.id.title);
        btn_cancel = (TextView) view.findViewById(R.id.cancel);
        btn_submit = (TextView) view.findViewById(R.id.submit);
        etPwd = (EditText) view.findViewById(R.id.et_pwd);
        tit=(TextView) view.findViewById(R.id.tit);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.MyDialog);
        // The next statement widens the background to 95% of the display width, truncated to int,
        // e.g. 1080 px gives 1026 px; height follows the content.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.95), FrameLayout.LayoutParams.WRAP_CONTENT));
        event();
        return this;
    }

    /**
     * Overrides whatever title text the inflated layout supplied.
     */
    public TuiKuanPwdDialog setTitle(CharSequence charSequence) {
        title.setText(charSequence);
        return this;
    }



    public TuiKuanPwdDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * The listener must be non-null, because it is invoked directly on click. The dialog stays
     * open after the call, so the listener decides whether to dismiss it.
     */
    public TuiKuanPwdDialog setPositiveButton(final String text,
                                          final TuiKuanPwdDialog.FixClickListener fixClickListener) {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so the listener gets what is currently typed,
                // and an empty string if the field is blank.
                String pwd=etPwd.getText().toString();
                fixClickListener.FixClick(pwd);
            }
        });
        return this;
    }

    /**
     * A null listener is allowed: the click is then ignored. Tapping cancel never dismisses the
     * dialog by itself.
     */
    public TuiKuanPwdDialog setNegativeButton(String text,
                                          final View.OnClickListener listener) {



        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Receives the raw password text from the submit button; no trimming or validation happens
     * first.
     */
    public interface FixClickListener {
        public void FixClick(String pwd);
    }

    private void event(){


    }



    /**
     * Being a non-static inner class, it can only be constructed through an existing
     * TuiKuanPwdDialog instance. It pairs a text with a float count.
     */
    public class EvaluateBean{
        String content;
        float startCount;
        public EvaluateBean(String content,float startCount){
            this.content=content;
            this.startCount=startCount;
        }



        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public float getStartCount() {
            return startCount;
        }

        public void setStartCount(float startCount) {
            this.startCount = startCount;
        }

    }

}
