/*
 * Entry for the two-level label list: either a header row carrying text, or a child row wrapping a
 * ConditionBean whose title, map key and condition the adapter reads.
 */
package vip.xxpay.wxface.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * //多级列表实体
 */
public class TwoLevelLabelRvItemEntity extends SectionEntity {
    ConditionBean conditionBean;

    public ConditionBean getConditionBean() {
        return conditionBean;
    }

    public void setConditionBean(ConditionBean conditionBean) {
        this.conditionBean = conditionBean;
    }

    /**
     * Stores a single bean exactly like setConditionBean.
     */
    public void setConditionBeanlist(ConditionBean conditionBean) {
        this.conditionBean = conditionBean;
    }

    /**
     * Header rows leave conditionBean null.
     */
    public TwoLevelLabelRvItemEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Passes the bean to SectionEntity and keeps it in a typed field.
     */
    public TwoLevelLabelRvItemEntity(ConditionBean conditionBean) {
        super(conditionBean);
        this.conditionBean = conditionBean;
    }
}
