/*
 * Shows a single relay address line: the constructor inflates a one-TextView layout, and setTexts
 * writes the address into it.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelin.dispatcher.R;

public class RelaysAddrView2 extends RelativeLayout {

    private final TextView tv_relay_addr;

    public RelaysAddrView2(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.frag_temp_bill_item_relaysaddr, this);
        // Cached once after inflation so setTexts need not search the hierarchy again.
        tv_relay_addr = (TextView) findViewById(R.id.tv_relay_addr);
    }

    public void setTexts(String relays_addr_start) {
        tv_relay_addr.setText(relays_addr_start);
    }

}
