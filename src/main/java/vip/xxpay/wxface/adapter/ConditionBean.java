package vip.xxpay.wxface.adapter;

import java.io.Serializable;

/**
 * One filter option of the flow record screen: the value {@code condition} for the query key
 * {@code mapKey}, shown as {@code title}.
 */
public class ConditionBean implements Serializable {

    private String mapKey;
    private String condition;
    private String title;
    private boolean check;

    public ConditionBean(String mapKey, String condition, String title, boolean check) {
        this.mapKey = mapKey;
        this.condition = condition;
        this.title = title;
        this.check = check;
    }

    public String getMapKey() {
        return mapKey;
    }

    public String getCondition() {
        return condition;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
