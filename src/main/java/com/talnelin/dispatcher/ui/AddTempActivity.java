/*
 * Collects the details of a temporary vehicle on a form. Spinner picks for type, length and run
 * mode are turned into numeric fields by looking up the same index in the arrays held in Constant.
 * Tapping the company field opens SelectCompanyActivity with request code 4, and its result fills
 * carrier_type and content. The bind button checks both before closing the screen. The toolbar
 * back button and the hardware back key both go through one confirmation dialog.
 */
package com.talnelin.dispatcher.ui;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.constant.Constant;
import com.talnelin.dispatcher.ui.base.BaseActivity;
import com.talnelin.dispatcher.util.DialogUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_vehicle)
public class AddTempActivity extends BaseActivity{
    private static final String TAG = "AddTempActivity";
    @ViewInject(R.id.et_company)
    TextView et_company;
    @ViewInject(R.id.et_type)
    Spinner et_type;
    @ViewInject(R.id.et_length)
    Spinner et_length;
    @ViewInject(R.id.et_runmode)
    Spinner et_runmode;
    @ViewInject(R.id.et_volume)
    EditText et_volume;
    @ViewInject(R.id.view_switch)
    private LinearLayout view_switch;
    private ArrayAdapter types_adapter;
    private ArrayAdapter lengths_adapter;
    private ArrayAdapter modes_adapter;

    /**
     * Each of these holds the value picked in a spinner, read from a tag array at the spinner's
     * position rather than from the shown text.
     */
    private int type;
    private  float length;
    private float volume;
    private int mode;
    /**
     * Zero means no carrier has been chosen yet; summit relies on this.
     */
    private  int carrier_type = 0;
    private String content = "";
    /**
     * Remembers whether view_switch is currently shown, so showView can flip it on each call.
     */
    private boolean tag;
    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void initPages() {
        title.setText("添加临时车");
        setCarData();
    }

    @Event({R.id.back,R.id.et_company,R.id.et_company,R.id.tv_bind})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.tv_bind:
                summit();
                break;
            case R.id.back:
                quitAddTempActivity();
                break;
            case R.id.et_company:
                Intent intent = new Intent(mContext, SelectCompanyActivity.class);
                // Request code 4 must match the check in onActivityResult, or the chosen company
                // is dropped.
                startActivityForResult(intent, 4);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed with true so that only the dialog decides whether to leave.
        // Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitAddTempActivity();
            return true;
        }
        return false;
    }

    private void quitAddTempActivity() {
        // Confirming dismisses the dialog, starts SearchCarActivity and then goes back. Cancelling
        // only dismisses, so the typed input stays.
        DialogUtil.inform(mContext,"温馨提示", "确定放弃创建临时车辆？当前录入的内容将被清空", (dialog, which) -> {
            dialog.dismiss();
            startActivity(new Intent(mContext, SearchCarActivity.class));
            onBackPressed();
        }, (dialog, which) -> {
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data, a non-OK code or another request code are ignored.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 4) {
                    // A result without a "type" extra gives 0 here, which summit treats as no
                    // carrier chosen.
                    int type = data.getExtras().getInt("type");
                    String name = data.getExtras().getString("name");
                    et_company.setText(name);
                    carrier_type = type;
                    et_company.setTag(type);
                    content = name;
                }
            }
        }
    }

    private void summit() {
        // Both a non-zero carrier type and a non-empty name are needed. Otherwise a centred toast
        // is shown and the screen stays open.
        if (carrier_type == 0 || content.equals("")){
            toastCenter("请选择所属承运商");
            return;
        }
        // Closes the screen without setting a result for the caller.
        finish();
    }


    private void setCarData() {
        // Display arrays and tag arrays are matched by index, so position i in mlengths_str pairs
        // with mlengths_tag[i], mvolumes_tag[i] and mvolumes_str[i]. Those arrays need equal
        // lengths, or a selection can go out of bounds.
        types_adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, Constant.mtypes_str);
        lengths_adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, Constant.mlengths_str);
        modes_adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, new String[]{"单边"});
        et_type.setAdapter(types_adapter);
        et_length.setAdapter(lengths_adapter);
        et_runmode.setAdapter(modes_adapter);

        et_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                type = Constant.mtypes_tag[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                type = Constant.mtypes_tag[0];
            }
        });

        et_length.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // For example, picking position 2 sets length to mlengths_tag[2] and volume to
                // mvolumes_tag[2], and shows mvolumes_str[2] in the volume field.
                length = Constant.mlengths_tag[position];
                volume = Constant.mvolumes_tag[position];
                et_volume.setText(Constant.mvolumes_str[position]);
                // The volume field is made non-focusable once a length is picked, so the volume
                // derived from the length can't be typed over.
                et_volume.setFocusable(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                volume = Constant.mvolumes_tag[0];
                et_volume.setText(Constant.mvolumes_str[0]);
            }
        });

        et_runmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The mode adapter holds a single entry, so index 0 is the only position a user
                // can pick.
                mode = Constant.modes_tag[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                mode = Constant.modes_tag[0];
            }
        });
    }

    private void showView() {
        if(!tag){
            tag = true;
            view_switch.setVisibility(View.VISIBLE);
        }else {
            tag = false;
            view_switch.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a list of strings. Each cell is inflated from the given layout, which must contain a
     * TextView with id android.R.id.text1.
     */
    class MyGridAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        List<String> clarray;
        int Resource;
        Context context;
        public MyGridAdapter(Context context, int resource, List<String> clarray_res) {
            super(context, resource, clarray_res);
            clarray = clarray_res;
            Resource = resource;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * -1 means no cell is selected. getView does not read this value.
         */
        int mSelectedItemPosition = -1;

        public void setSelectedItemPosition(int selectedItemPosition) {
            mSelectedItemPosition = selectedItemPosition;
        }

        @Override
        public int getCount() {
            // The count and items come from the list passed to the constructor, not from the
            // superclass's copy.
            return clarray.size();
        }

        @Override
        public String getItem(int position) {
            return clarray.get(position);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            // Recycled views reuse their cached holder, so findViewById runs only when a cell is
            // first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(Resource, null);
                holder = new ViewHolder1();
                holder.name = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.name.setText(clarray.get(position));
            return convertView;
        }
    }
    public static class ViewHolder1 {
        public TextView name;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
