package vip.xxpay.wxface.Base;

import java.io.Serializable;

/**
 * Reply of the QR code request; passed on to QRcodeShowActivity as an Intent extra.
 */
public class QRCodeBean implements Serializable {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String tradeOrderId;
        private String codeImgUrl;

        public String getTradeOrderId() {
            return tradeOrderId;
        }

        public String getCodeImgUrl() {
            return codeImgUrl;
        }
    }
}
