package vip.xxpay.wxface.MyView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vip.xxpay.wxface.Base.API_Interface;
import vip.xxpay.wxface.R;

/**
 * Shows the service agreement page (API_Interface.agreementUrl) with a "我知道了" button that
 * closes the dialog. The type argument is not used; the dialog looks the same for every value.
 */
public class StatementDialog extends Dialog {

    public StatementDialog(Context context, int type) {
        super(context, R.style.myview_Dialog);
        setContentView(R.layout.dialog_statement);

        WebView webView = (WebView) findViewById(R.id.statement_web);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(API_Interface.agreementUrl);

        findViewById(R.id.statement_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 宽度为屏幕的90%
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
