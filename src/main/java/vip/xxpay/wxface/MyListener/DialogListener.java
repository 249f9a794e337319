package vip.xxpay.wxface.MyListener;

/**
 * Callback of the confirm popups; submit carries the text the popup collected, if any.
 */
public interface DialogListener {

    void submit(String text);

    void cancle();
}
