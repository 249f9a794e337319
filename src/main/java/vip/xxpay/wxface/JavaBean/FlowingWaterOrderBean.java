/*
 * Holds the details of one order: id, creation time, status and deposit mode codes, product type,
 * several amounts, points given, and the store and operator names. Because the print and deposit
 * replies are parsed into this same class, their data part may be absent, in which case getData
 * returns null.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Details of one order; also parses the print and deposit replies, of which only code and msg
 * are read. Amounts are in cents.
 */
public class FlowingWaterOrderBean {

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
        private String tradeOrderId;
        private String createTime;
        private int status;
        private int depositMode;
        private int productType;
        /**
         * Amounts are floats holding cents, so 1999.0 means 19.99 yuan after dividing by 100.
         */
        private float amount;
        private float orderAmount;
        private float refundTotalAmount;
        private float discountAmount;
        /**
         * A whole number of points, 0 when the reply omits it.
         */
        private int givePoints;
        private String storeName;
        private String operatorName;

        public String getTradeOrderId() {
            return tradeOrderId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getStatus() {
            return status;
        }

        public int getDepositMode() {
            return depositMode;
        }

        public int getProductType() {
            return productType;
        }

        public float getAmount() {
            return amount;
        }

        public float getOrderAmount() {
            return orderAmount;
        }

        public float getRefundTotalAmount() {
            return refundTotalAmount;
        }

        public float getDiscountAmount() {
            return discountAmount;
        }

        public int getGivePoints() {
            return givePoints;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getOperatorName() {
            return operatorName;
        }
    }
}
