package vip.xxpay.wxface.Base;

/**
 * Reply of the order status query. Here data.orderStatus is a number: 2 paid, -1 failed.
 */
public class OrderCheckBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int orderStatus;

        public int getOrderStatus() {
            return orderStatus;
        }
    }
}
