/*
 * Lets the user pick a carrier kind and returns it to the caller as "name" and "type" extras. The
 * kinds are an individual (type 1), a company (type 2), or a named carrier typed into et_company
 * (type 3). The radio group listener keeps type and name in step with the checked button, and the
 * OK button reads them.
 */
package com.talnelin.dispatcher.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_company)
public class SelectCompanyActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.rg_select)
    RadioGroup rg_select;
    @ViewInject(R.id.et_company)
    EditText et_company;
    /**
     * The starting value of 3 means a name must be typed unless another radio button has been
     * checked.
     */
    int type = 3;//承运商
    String name = "";

    @Event(value = {R.id.tv_ok})
    private void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_ok:
                Intent intent = new Intent();
                String nameText = et_company.getText().toString().trim();
                // For type 3 the name comes from the trimmed text. If that is blank, a toast asks
                // for it and the screen stays open.
                if (type == 3) {
                    if (nameText.equals("")) {
                        toastCenter("请输入承运商名称");
                    } else {
                        name = nameText;
                        intent.putExtra("name", nameText);
                        intent.putExtra("type", type);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // For types 1 and 2, the fixed name set by the radio listener is returned.
                    intent.putExtra("name", name);
                    intent.putExtra("type", type);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initPages() {
        title.setText("选择承运商");
        // Reads the checked id from the group rather than the checkedId argument.
        rg_select.setOnCheckedChangeListener((((group, checkedId) -> {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.rd_person:
                    type = 1;
                    name = "个人";
                    et_company.setVisibility(View.GONE);
                    break;
                case R.id.rd_company:
                    type = 2;
                    name= "公司";
                    et_company.setVisibility(View.GONE);
                    break;
                case R.id.rd_accept_company:
                    type = 3;
                    // The text field appears only for type 3. name is left unchanged here because
                    // OK reads the typed text instead.
                    et_company.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        })));
    }

    public String getName() {
        return "SelectCompanyActivity";
    }
}
