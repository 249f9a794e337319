package vip.xxpay.wxface.JavaBean;

/**
 * Reply of the face pay voucher request; data.authinfo is handed to the face pay SDK.
 */
public class WXVoucherBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String authinfo;

        public String getAuthinfo() {
            return authinfo;
        }
    }
}
