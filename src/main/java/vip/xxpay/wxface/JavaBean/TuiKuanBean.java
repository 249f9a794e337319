/*
 * Holds a refund reply: code, message and the refund status code.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Reply of the refund request. data.status: 1 refunding, 2 done, 3 failed.
 */
public class TuiKuanBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;

        /**
         * Returns 0, none of the listed states, when the reply omits status.
         */
        public int getStatus() {
            return status;
        }
    }
}
