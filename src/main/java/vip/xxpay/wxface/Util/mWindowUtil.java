/*
 * Dims the whole activity window to half opacity while a popup shows and restores full opacity
 * afterwards, by rewriting the window's alpha attribute.
 */
package vip.xxpay.wxface.Util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dims the window behind a popup and restores it.
 */
public class mWindowUtil {

    public static void lightoff(Activity activity) {
        setAlpha(activity, 0.5f);
    }

    public static void lightOn(Activity activity) {
        setAlpha(activity, 1.0f);
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The changed alpha takes effect only once the attributes are set back on the window.
        activity.getWindow().setAttributes(lp);
    }
}
