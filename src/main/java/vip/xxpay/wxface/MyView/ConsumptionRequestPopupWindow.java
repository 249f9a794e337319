package vip.xxpay.wxface.MyView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import vip.xxpay.wxface.MyListener.DialogListener;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.ToastUtil;

/**
 * Popup asking for the amount to consume from a deposit; the hint shows orderAmount. Submit
 * passes the typed text to listener.submit only when it is a number (so the caller can parse it),
 * otherwise it shows a toast. Cancel calls listener.cancle(); neither button dismisses the popup
 * itself.
 */
public class ConsumptionRequestPopupWindow extends PopupWindow {

    public ConsumptionRequestPopupWindow(final Context context, float orderAmount,
                                         final DialogListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_consumption_request, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText amount = (EditText) view.findViewById(R.id.consume_amount);
        amount.setHint("最多可消费" + orderAmount + "元");

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancle();
            }
        });

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = amount.getText().toString().trim();
                try {
                    Float.parseFloat(text);
                } catch (NumberFormatException e) {
                    ToastUtil.show(context, "请输入消费金额");
                    return;
                }
                listener.submit(text);
            }
        });
    }
}
