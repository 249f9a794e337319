/*
 * Holds one page of the flow record list; each entry describes an order by id, subject, creation
 * time text, amount and three numeric codes for trade type, product type and status.
 */
package vip.xxpay.wxface.JavaBean;

import java.util.List;

/**
 * One page of the flow record list. orderAmount is in cents.
 */
public class FlowingWaterListBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String tradeOrderId;
        private String subject;
        private String createTime;
        /**
         * Cents as an int, e.g. 2550 is 25.50 yuan.
         */
        private int orderAmount;
        /**
         * tradeType, productType and status are numeric codes with no meaning applied in this
         * class; a missing field reads as 0.
         */
        private int tradeType;
        private int productType;
        private int status;

        public String getTradeOrderId() {
            return tradeOrderId;
        }

        public String getSubject() {
            return subject;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getOrderAmount() {
            return orderAmount;
        }

        public int getTradeType() {
            return tradeType;
        }

        public int getProductType() {
            return productType;
        }

        public int getStatus() {
            return status;
        }
    }
}
