/*
 * Holds one page of past shift handovers: each entry has an id, the operator's name, the shift's
 * start and end text and its real total.
 */
package vip.xxpay.wxface.JavaBean;

import java.util.List;

/**
 * One page of handover records. sumRealAmount is in cents.
 */
public class ExchangDutyRecordBean {

    private int code;
    private String msg;
    /**
     * Null when the reply has no data array, so check it before iterating.
     */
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
        private int id;
        private String userName;
        private String workStartTime;
        private String workEndTime;
        /**
         * Cents as an int, e.g. 8050 is 80.50 yuan.
         */
        private int sumRealAmount;

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getWorkStartTime() {
            return workStartTime;
        }

        public String getWorkEndTime() {
            return workEndTime;
        }

        public int getSumRealAmount() {
            return sumRealAmount;
        }
    }
}
