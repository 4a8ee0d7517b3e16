/*
 * Renders ExceptionItemBean rows as rounded option chips in a single-choice list. Each bean's
 * isSelected flag holds the selection, so the data list itself is the selection state. Both
 * setSelect overloads rewrite those flags and redraw every row, and convert reads them to choose
 * colours and background. isSelect and getSelectCode scan the same flags to report the result to
 * the caller.
 */
package com.talnelin.dispatcher.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.bean.ExceptionItemBean;

import java.util.List;

public class AxleOptionAdapter extends BaseMultiItemQuickAdapter<ExceptionItemBean, BaseViewHolder> {
    private Context context;

    public AxleOptionAdapter(Context context, List<ExceptionItemBean> data) {
        super(data);
        this.context = context;
        // Only item type 0 is registered, so every bean must report type 0 to get a layout.
        addItemType(0, R.layout.layout_select_item_radius);
    }

    @Override
    protected void convert(BaseViewHolder holder, ExceptionItemBean bean) {
        switch (bean.getItemType()) {
            case 0:
                // Selected chips get white text on the blue background; unselected chips get the
                // grey text and background pair.
                if (bean.isSelected) {
                    holder.setTextColor(R.id.txt, context.getResources().getColor(R.color.white));
                    holder.setBackgroundRes(R.id.txt,R.drawable.bg_blue_radius_select);

                } else {
                    holder.setTextColor(R.id.txt, context.getResources().getColor(R.color.color33));
                    holder.setBackgroundRes(R.id.txt,R.drawable.bg_grey_radius_unselect);
                }
                holder.setText(R.id.txt, bean.name);
                break;
        }
    }

    /**
     * Suppose item 2 is selected. setSelect(2) clears all the others and flips item 2 to false, so
     * nothing is chosen. setSelect(1) clears item 2 and sets item 1. A position outside the list
     * throws from get.
     */
    public void setSelect(int position){
        //设置选中position
        for (int i = 0;i<getData().size();i++){
            if (i!=position){
                getData().get(i).isSelected = false;
            }
        }
        getData().get(position).isSelected= !getData().get(position).isSelected;
        notifyDataSetChanged();
    }

    /**
     * Compares against the name field, not code. Each item whose name equals the argument is
     * selected and all others are cleared, so duplicate names can leave several items selected.
     */
    public void setSelect(String code){
        //按名称设置选中项
        for (int i = 0;i<getData().size();i++){
            if (getData().get(i).name.equals(code)){
                getData().get(i).isSelected= true;
            }else  {
                getData().get(i).isSelected= false;
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelect(){
        boolean isSelect= false;
        for (int i = 0;i<getData().size();i++){
            if (getData().get(i).isSelected){
                isSelect= true;
            }
        }
        return isSelect;
    }

    /**
     * Returns the code of the last selected item in list order, or "" when nothing is selected.
     */
    public String getSelectCode(){
        String code= "";
        for (int i = 0;i<getData().size();i++){
            if (getData().get(i).isSelected){
                code= getData().get(i).code;
            }
        }
        return code;
    }
}
