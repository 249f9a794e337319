/*
 * Binds a two-level section list of filter labels. Header rows show the entry's header text, and
 * child rows show the ConditionBean title. A child is styled as selected (green, white text) only
 * when FlowingWaterRecordActivity.ConMap holds a non-empty value for the bean's map key that
 * equals its condition; otherwise it is styled gray. The adapter only reads that shared map, so
 * redraw the list after the map changes.
 */
package vip.xxpay.wxface.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import vip.xxpay.wxface.ExchangeDuty.FlowingWaterRecordActivity;
import vip.xxpay.wxface.R;

public class ServiceLableRvAdapter extends BaseSectionQuickAdapter<TwoLevelLabelRvItemEntity, BaseViewHolder> {
    /**
     * Used only to resolve colour resources in convert.
     */
    Context context;

    public ServiceLableRvAdapter(Context context, int layoutResId, int sectionHeadResId, List<TwoLevelLabelRvItemEntity> data) {
        super(layoutResId, sectionHeadResId, data);
        this.context = context;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TwoLevelLabelRvItemEntity item) {
        helper.setText(R.id.headText, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, TwoLevelLabelRvItemEntity item) {
        helper.setText(R.id.content, item.getConditionBean().getTitle());
        // Child items need a non-null ConditionBean, since getConditionBean() is dereferenced here
        // and on the line above.
        String dataBaseMapValue = FlowingWaterRecordActivity.ConMap.get(item.getConditionBean().getMapKey());
        // The isEmpty test also rules out null before equals. Example: ConMap maps the key to "2"
        // and the condition is "2", so the label turns green; a missing key or "3" leaves it gray.
        if (!TextUtils.isEmpty(dataBaseMapValue) && dataBaseMapValue.equals(item.getConditionBean().getCondition())) {
            helper.setBackgroundRes(R.id.content, R.drawable.solid_rou_green_round);
            helper.setTextColor(R.id.content, context.getResources().getColor(R.color.white));
        } else {
            helper.setBackgroundRes(R.id.content, R.drawable.solid_gray_20dp);
            helper.setTextColor(R.id.content, context.getResources().getColor(R.color.color_99));
        }
    }
}
