/*
 * Shows the service agreement by inflating activity_hezuo, pointing its CourseIntroduceWebView at
 * API_Interface.agreementUrl, and dropping the view reference on destroy.
 */
package vip.xxpay.wxface;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import vip.xxpay.wxface.Base.API_Interface;
import vip.xxpay.wxface.MyView.CourseIntroduceWebView;
import vip.xxpay.wxface.MyView.StatementDialog;

public class HeZuoActivity extends AppCompatActivity {

    private CourseIntroduceWebView webView;

    private StatementDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hezuo);
        // Must follow setContentView, because findViewById in initView returns null until the
        // layout is inflated.
        initView();

    }

    private void initView() {
        webView =  findViewById(R.id.webView);
        webView.loadUrl(API_Interface.agreementUrl);


    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView = null;
    }
}
