/*
 * Shows a dialog with one wheel of strings and reports the chosen string and its position through
 * an OnAddressCListener. The index field is shared state: setData or setIndex set it, onCreate and
 * onStart scroll the wheel to it, the changing listener updates it while the wheel turns, and the
 * sure button hands it out. Any button click closes the dialog.
 */
package com.talnelin.dispatcher.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.customview.wheelview.OnWheelChangedListener;
import com.talnelin.dispatcher.customview.wheelview.WheelView;
import com.talnelin.dispatcher.customview.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class WheelDialog extends Dialog implements View.OnClickListener
{
    /**
     * The list is kept as passed; index and the wheel positions refer to positions in it.
     */
    private final ArrayList<String> arrs;

    private WheelView wvWheel;
    private WheelAdapter wheelAdapter;

    private TextView btnCancel;
    private TextView btnSure;
    private OnAddressCListener onAddressCListener;
    private TextView tvTitle;

    private final Context context;
    private final String Title;
    private TextView btnLastStep;

    public WheelDialog(Context context, String title, ArrayList<String> arrs)
    {

        super(context, R.style.ShareDialog);
        this.context = context;
        this.arrs = arrs;
        this.Title = title;
    }

    /**
     * Text sizes in dip: the centred item uses maxsize and the other items use minsize, as applied
     * in moveChange.
     */
    private final int maxsize = 16;
    private final int minsize = 14;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel);

        wvWheel = (WheelView) findViewById(R.id.wv_wheel);
        tvTitle = (TextView) findViewById(R.id.tv_share_title);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
        btnLastStep = (TextView) findViewById(R.id.btn_last_step);

        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        tvTitle.setText(Title);

        // Requires arrs to hold an item at index when the dialog is first created.
        strProvince = arrs.get(index);

        wheelAdapter = new WheelAdapter(context, arrs, index,maxsize , minsize);
        wvWheel.setVisibleItems(3);
        wvWheel.setViewAdapter(wheelAdapter);

        wvWheel.setCurrentItem(index);

        // Keeps strProvince and index in step with the wheel, so the sure button reports whatever
        // item is centred.
        wvWheel.addChangingListener(new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                String currentText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
                strProvince = currentText;
                index = wheel.getCurrentItem();
            }
        });

    }

    /**
     * Runs each time the dialog is shown, so an index set by setData or setIndex after the first
     * show still reaches the wheel.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (wvWheel != null)
        {
            strProvince = arrs.get(index);
            wvWheel.setCurrentItem(index);
        }
    }

    private int index = 0;


    private String strProvince;

    /**
     * Sure passes the current string and index to the listener before the dialog closes; cancel
     * and any other clicked view only close it.
     */
    @Override
    public void onClick(View v)
    {
        if (v == btnSure)
        {
            if (this.onAddressCListener != null)
            {
                this.onAddressCListener.onClick(strProvince, index);
            }
        } else if (v == btnCancel)
        {

        } else
        {
            dismiss();
        }
        dismiss();
    }


    public void setAddresskListener(OnAddressCListener onAddressCListener)
    {
        this.onAddressCListener = onAddressCListener;
    }

    public interface OnAddressCListener
    {
        public void onClick(String province, int index);
    }


    /**
     * Builds its item views from item_birth_year and reads the item text from its tempValue view.
     */
    private class WheelAdapter extends AbstractWheelTextAdapter
    {
        ArrayList<String> list;

        /**
         * Constructor
         */
        protected WheelAdapter(Context context,ArrayList<String> list, int current,  int maxsize, int minsize)
        {
            super(context, R.layout.item_birth_year, 0, current, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, int cycleNumber, View convertView, ViewGroup parent)
        {

            View item = super.getItem(index, cycleNumber, convertView, parent);
            return item;
        }

        @Override
        public int getItemsCount()
        {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return list.get(index) + "";
        }

        /**
         * Expects each child's tag to hold that child's item index as an Integer. The child whose
         * tag equals currentItem gets maxsize and #008EF1; every other child gets minsize and
         * #333333.
         */
        @Override
        public void moveChange(ViewGroup parent, int currentItem)
        {
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                TextView textvew = null;
                View currentView = parent.getChildAt(i);
                if (currentView instanceof TextView)
                {
                    textvew = (TextView) currentView;
                } else if (itemTextResourceId > 0)
                {
                    textvew = (TextView) currentView.findViewById(itemTextResourceId);
                }
                if (textvew != null)
                {
                    textvew.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (Integer) (currentView.getTag()) == currentItem ? maxsize : minsize);
                    textvew.setTextColor(Color.parseColor((Integer) (currentView.getTag()) == currentItem ? "#008EF1" : "#333333"));
                }
            }
        }

    }

    /**
     * Picks the position of the matching string; if the list holds duplicates the last match wins,
     * and with no match index is left unchanged.
     */
    public void  setData(String shiXiao){
        for (int i=0;i<arrs.size();i++){
            if (arrs.get(i).equals(shiXiao)){
                index = i;
            }
        }
    }

    /**
     * The value should be a valid position in arrs, because onCreate and onStart read
     * arrs.get(index).
     */
    public void setIndex(int index){
        this.index = index;
    }

}
