/*
 * Carries one shift's handover summary as parsed from the server: a code, a message, and a data
 * object with the operator, the shift's start and end times as text, an order count and five cent
 * totals. Nothing here computes or checks the totals; they are read exactly as sent.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Handover totals of a shift (current shift or one record). Amounts are in cents.
 */
public class ExchangDutyBean {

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
        private String userName;
        private int userId;
        /**
         * Times stay as the server's text; no parsing or time zone handling is applied here.
         */
        private String workStartTime;
        private String workEndTime;
        private int countTotalOrder;
        /**
         * In cents, so 12345 means 123.45 yuan; divide by 100 before showing.
         */
        private int sumRechargeAmount;
        private int sumDiscountAmount;
        private int sumCashAmount;
        private int sumRefundAmount;
        private int sumRealAmount;

        public String getUserName() {
            return userName;
        }

        public int getUserId() {
            return userId;
        }

        public String getWorkStartTime() {
            return workStartTime;
        }

        public String getWorkEndTime() {
            return workEndTime;
        }

        public int getCountTotalOrder() {
            return countTotalOrder;
        }

        public int getSumRechargeAmount() {
            return sumRechargeAmount;
        }

        public int getSumDiscountAmount() {
            return sumDiscountAmount;
        }

        public int getSumCashAmount() {
            return sumCashAmount;
        }

        public int getSumRefundAmount() {
            return sumRefundAmount;
        }

        public int getSumRealAmount() {
            return sumRealAmount;
        }
    }
}
