/*
 * Holds the login result: code and message, plus the access token and the store's id and name in
 * the data object.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Reply of the login request.
 */
public class LoginBean {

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
        /**
         * Kept as received; a missing token reads as null and a missing storeId as 0.
         */
        private String access_token;
        private int storeId;
        private String storeName;

        public String getAccess_token() {
            return access_token;
        }

        public int getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }
    }
}
