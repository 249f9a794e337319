/*
 * Lets the user pick one of two payment modes, stored under modelType as 1 or 2, with 1 when
 * unset. init marks the current choice with a green dot and the other with a gray dot. Each row's
 * click stores its value at once and redraws both dots, so leaving the screen needs no save step.
 */
package vip.xxpay.wxface.Setting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.SPUtils;

public class SettingMoldeActivity extends BaseActivity {

    private TextView back;
    private Context context;
    private RelativeLayout moldeRl;
    private ImageView point001;
    private RelativeLayout moldeRl2;
    private ImageView point002;

    @Override
    public int getLayoutId() {
        return R.layout.paymodle_setting_layout;
    }

    @Override
    public void init() {
        context = this;

        // The views must be looked up before the stored mode is drawn onto them.
        initView();

        int modelType= SPUtils.getData(context,"modelType",1);
        // Any stored value other than 1 or 2 leaves both dots as the layout draws them.
        if(modelType == 1){
            point001.setImageDrawable(getDrawable(R.mipmap.icon_point_green));
            point002.setImageDrawable(getDrawable(R.mipmap.icon_point_gray));
        }else if(modelType == 2){
            point001.setImageDrawable(getDrawable(R.mipmap.icon_point_gray));
            point002.setImageDrawable(getDrawable(R.mipmap.icon_point_green));
        }

        event();
    }

    private void event() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Both dots are set on every click, so exactly one shows green after a choice.
        moldeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.saveData(context,"modelType",1);
                point001.setImageDrawable(getDrawable(R.mipmap.icon_point_green));
                point002.setImageDrawable(getDrawable(R.mipmap.icon_point_gray));
            }
        });
        // Picks mode 2 and mirrors the mode 1 handler with the dot colours swapped.
        moldeRl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.saveData(context,"modelType",2);
                point001.setImageDrawable(getDrawable(R.mipmap.icon_point_gray));
                point002.setImageDrawable(getDrawable(R.mipmap.icon_point_green));
            }
        });
    }

    private void initView() {
        back = (TextView) findViewById(R.id.back);
        moldeRl = (RelativeLayout) findViewById(R.id.moldeRl);
        point001 = (ImageView) findViewById(R.id.point001);
        moldeRl2 = (RelativeLayout) findViewById(R.id.moldeRl2);
        point002 = (ImageView) findViewById(R.id.point002);
    }
}
