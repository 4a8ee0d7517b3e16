/*
 * Shows a binding-success page with the driver phone and the transport number taken from intent
 * extras. Both the back button and the detail link leave the screen through onBackPressed.
 */
package com.talnelin.dispatcher.ui;

import android.view.View;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import java.text.SimpleDateFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sign_success_activity)
public class SignSuccessActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_driver_name)
    private TextView tv_driver_name;
    @ViewInject(R.id.tv_waybill_no)
    private TextView tv_waybill_no;
    @ViewInject(R.id.tv_detail)
    TextView tv_detail;

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void initPages() {
        title.setText("绑定成功");
        tv_driver_name.setText(getIntent().getStringExtra("driver_tel"));
        // Puts the 运单号 label in front of the transport number from the "trans_number" extra.
        tv_waybill_no.setText("运单号" + getIntent().getStringExtra("trans_number"));
    }

    @Event({R.id.back, R.id.tv_detail})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The detail link acts exactly like the back button.
            case R.id.tv_detail:
                onBackPressed();
                break;
        }

    }


    public String getName() {
        return "SignSuccessActivity";
    }
}
