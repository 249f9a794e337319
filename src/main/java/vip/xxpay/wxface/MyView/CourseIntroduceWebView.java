package vip.xxpay.wxface.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView placed in activity_hezuo; it adds nothing to the platform view.
 */
public class CourseIntroduceWebView extends WebView {

    public CourseIntroduceWebView(Context context) {
        super(context);
    }

    public CourseIntroduceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
