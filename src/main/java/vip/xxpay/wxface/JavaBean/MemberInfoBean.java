/*
 * Describes a member found by the server: name, number, id, points, balance and the list of
 * received coupons. Every nested class is Serializable too, because Java serialization of the
 * outer object walks the whole object graph, and a non-serializable member would make serializing
 * it fail. Unlike the other replies it has no code or msg, only data.
 */
package vip.xxpay.wxface.JavaBean;

import java.io.Serializable;
import java.util.List;

/**
 * Member data with the member's coupons; passed on to MemberPayActivity as an Intent extra.
 * Amounts are in cents.
 */
public class MemberInfoBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String memberName;
        private String memberNo;
        private int memberId;
        private int points;
        /**
         * Balance in cents, e.g. 5000 is 50.00 yuan.
         */
        private int balance;
        /**
         * Null when the reply has no coupon list, so check it before iterating.
         */
        private List<ReceiveCouponListBean> receiveCouponList;

        public String getMemberName() {
            return memberName;
        }

        public String getMemberNo() {
            return memberNo;
        }

        public int getMemberId() {
            return memberId;
        }

        public int getPoints() {
            return points;
        }

        public int getBalance() {
            return balance;
        }

        public List<ReceiveCouponListBean> getReceiveCouponList() {
            return receiveCouponList;
        }

        /**
         * select and count are screen state: count is how many equal coupons the list row
         * stands for, so it starts at 1.
         */
        public static class ReceiveCouponListBean implements Serializable {
            private int couponId;
            private String couponNo;
            private String couponDesc;
            private int couponAmount;
            /**
             * Minimum payment in cents for the coupon to apply, kept as sent; nothing in this
             * class compares it with an amount.
             */
            private int payAmountLimit;
            private boolean usableFlag;
            private String unUsableMsg;
            /**
             * Not part of the reply: it starts false and changes only through setSelect.
             */
            private boolean select;
            private int count = 1;

            public int getCouponId() {
                return couponId;
            }

            public String getCouponNo() {
                return couponNo;
            }

            public String getCouponDesc() {
                return couponDesc;
            }

            public int getCouponAmount() {
                return couponAmount;
            }

            public int getPayAmountLimit() {
                return payAmountLimit;
            }

            public boolean isUsableFlag() {
                return usableFlag;
            }

            public String getUnUsableMsg() {
                return unUsableMsg;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public int getCount() {
                return count;
            }

            /**
             * No range check: 0 or a negative count is stored as given.
             */
            public void setCount(int count) {
                this.count = count;
            }
        }
    }
}
