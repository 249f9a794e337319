/*
 * Holds the parsed token reply: a result code, a message and a data object whose single field is
 * the token string.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Reply of the Baidu token request.
 */
public class BaiduTokenBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns null when the reply has no data object, so check it before reading the token.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String baidu_token;

        public String getBaidu_token() {
            return baidu_token;
        }
    }
}
