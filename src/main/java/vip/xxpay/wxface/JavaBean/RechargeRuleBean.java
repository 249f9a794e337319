/*
 * Holds the list of recharge rules: each gives an id, the amount to pay, points given, a rule
 * type, a first-time flag and a status code.
 */
package vip.xxpay.wxface.JavaBean;

import java.util.List;

/**
 * Member recharge options. Amounts are in cents; ruleType 1 gives money, 2 points, 3 a coupon.
 * select is screen state only.
 */
public class RechargeRuleBean {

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
        private int ruleId;
        /**
         * Cents, e.g. 10000 is a 100.00 yuan recharge.
         */
        private int rechargeAmount;
        private int givePoints;
        private int ruleType;
        /**
         * firstFlag and status are plain int codes; no meaning is applied to them in this class.
         */
        private int firstFlag;
        private int status;
        /**
         * Starts false and changes only through setSelect; nothing here ensures that just one rule
         * is selected.
         */
        private boolean select;

        public int getRuleId() {
            return ruleId;
        }

        public int getRechargeAmount() {
            return rechargeAmount;
        }

        public int getGivePoints() {
            return givePoints;
        }

        public int getRuleType() {
            return ruleType;
        }

        public int getFirstFlag() {
            return firstFlag;
        }

        public int getStatus() {
            return status;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
