package vip.xxpay.wxface.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * //多级列表实体
 */
class TwoLevelLabelRvItemEntity02 extends SectionEntity {
    /**
     * Null for header rows; only content rows set it.
     */
    ConditionBean conditionBean;

    public ConditionBean getConditionBean() {
        return conditionBean;
    }

    public void setConditionBean(ConditionBean conditionBean) {
        this.conditionBean = conditionBean;
    }

    /**
     * Does the same as setConditionBean, replacing the single bean rather than adding to any list.
     */
    public void setConditionBeanlist(ConditionBean conditionBean) {
        this.conditionBean = conditionBean;
    }

    public TwoLevelLabelRvItemEntity02(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * Content-row constructor; the bean is stored as section payload and in this field.
     */
    public TwoLevelLabelRvItemEntity02(ConditionBean conditionBean) {

        super(conditionBean);
        this.conditionBean = conditionBean;
    }
}
