package vip.xxpay.wxface.MyView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import vip.xxpay.wxface.MyListener.DialogListener;
import vip.xxpay.wxface.R;

/**
 * Confirm popup with a title, a message and cancel/submit buttons. colorRes (a colour resource)
 * colours the cancel button's text and drawableRes (a drawable resource) is the submit button's
 * background, under white text. Submit calls listener.submit("") and cancel calls
 * listener.cancle(); both then dismiss the popup. A touch outside also dismisses it.
 */
public class SubmitPopupWindow extends PopupWindow {

    public SubmitPopupWindow(Context context, String title, String message, int colorRes,
                             int drawableRes, final DialogListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_submit, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.message)).setText(message);

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setTextColor(ContextCompat.getColor(context, colorRes));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancle();
                dismiss();
            }
        });

        TextView submit = (TextView) view.findViewById(R.id.submit);
        submit.setBackgroundResource(drawableRes);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.submit("");
                dismiss();
            }
        });
    }
}
