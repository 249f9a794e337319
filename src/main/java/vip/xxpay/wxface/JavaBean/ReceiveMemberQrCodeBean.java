/*
 * Holds the reply for the member sign-up QR code: the image URL and two lines of text shown with
 * it.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Reply of the "become a member" QR code request.
 */
public class ReceiveMemberQrCodeBean {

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
         * A URL string to load, not image data; null if absent.
         */
        private String codeImgUrl;
        private String firstText;
        private String secondText;

        public String getCodeImgUrl() {
            return codeImgUrl;
        }

        public String getFirstText() {
            return firstText;
        }

        public String getSecondText() {
            return secondText;
        }
    }
}
