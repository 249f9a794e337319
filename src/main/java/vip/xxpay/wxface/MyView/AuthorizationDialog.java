package vip.xxpay.wxface.MyView;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import vip.xxpay.wxface.R;

/**
 * Builder-style wrapper around a Dialog asking, after a code was scanned, whether to pay in
 * deposit mode. builder() must be called before any setter, show() or dismiss(). Both buttons
 * dismiss the dialog after calling their listener.
 */
public class AuthorizationDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView btn_cancel;
    private TextView btn_submit;
    private CheckBox checkBox;

    private Display display;

    public AuthorizationDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the layout, binds the controls, and sizes the background to 85% of the display
     * width.
     */
    public AuthorizationDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_authorization, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        btn_cancel = (TextView) view.findViewById(R.id.cancel);
        btn_submit = (TextView) view.findViewById(R.id.submit);
        checkBox = (CheckBox) view.findViewById(R.id.authorization_check);

        dialog = new Dialog(context, R.style.myview_Dialog);
        dialog.setContentView(view);

        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AuthorizationDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * An empty text keeps the layout's word. The listener gets the checkbox state.
     */
    public AuthorizationDialog setPositiveButton(String text,
                                                 final AuthorizationDialog.FixClickListener fixClickListener) {
        if (text != null && !text.isEmpty()) {
            btn_submit.setText(text);
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fixClickListener != null) {
                    fixClickListener.FixClick(checkBox.isChecked());
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * An empty text keeps the layout's word. A null listener only dismisses the dialog.
     */
    public AuthorizationDialog setNegativeButton(String text,
                                                 final View.OnClickListener listener) {
        if (text != null && !text.isEmpty()) {
            btn_cancel.setText(text);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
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

    public interface FixClickListener {
        void FixClick(boolean isChecked);
    }
}
