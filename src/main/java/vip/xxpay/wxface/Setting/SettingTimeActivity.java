/*
 * Edits the stored GGTime value. init() loads it, with a default of 10, into the text field, and
 * save writes the field back under the same key that SettingOldActivity reads on resume, then
 * closes the screen.
 */
package vip.xxpay.wxface.Setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vip.xxpay.wxface.Base.BaseActivity;
import vip.xxpay.wxface.R;
import vip.xxpay.wxface.Util.SPUtils;
import vip.xxpay.wxface.Util.ToastUtil;

public class SettingTimeActivity extends BaseActivity {
    private TextView back, text, save;
    private Context context;

    private EditText settime;

    @Override
    public void init() {
        context = this;
        initView();

        int GGTime = SPUtils.getData(context, "GGTime", 10);
        settime.setText("" + GGTime);

        event();
    }

    private void event() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is stored as 0; otherwise the text is parsed as a decimal int, so
                // "15" is saved as 15.
                if (TextUtils.isEmpty(settime.getText().toString())) {
                    SPUtils.saveData(context, "GGTime", 0);
                } else {
                    SPUtils.saveData(context, "GGTime", Integer.parseInt(settime.getText().toString()));
                }

                // finish() only schedules the close, so the toast call after it still runs.
                finish();
                ToastUtil.show(context, "保存成功");
            }
        });
    }


    private void initView() {
        back = (TextView) findViewById(R.id.back);
        settime = (EditText) findViewById(R.id.settime);
        text = (TextView) findViewById(R.id.text);
        save = (TextView) findViewById(R.id.save);
    }


    @Override
    public int getLayoutId() {
        return R.layout.guanggao_settime_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
