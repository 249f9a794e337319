package vip.xxpay.wxface.Base;

/**
 * Reply of a payment request (face pay, bar code, member balance pay, recharge).
 * data.orderStatus arrives as a string: "2" paid, "1" pending.
 */
public class PayResultBean {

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
        private String orderStatus;
        private String tradeOrderId;

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getTradeOrderId() {
            return tradeOrderId;
        }
    }
}
