/*
 * Shows one relay stop: its address always, plus arrival and departure times unless the state is
 * "2". The constructor inflates the layout and caches the three TextViews that setTexts fills.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelin.dispatcher.R;

public class RelaysAddrView extends RelativeLayout {

    private final TextView relays_addr_start_addr, relays_addr_gotime, relays_addr_cometime;

    public RelaysAddrView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout, so the findViewById calls below search
        // it.
        inflater.inflate(R.layout.activity_addwaybill_relaysaddr, this);

        relays_addr_start_addr = (TextView) findViewById(R.id.relays_addr_start_addr);
        relays_addr_cometime = (TextView) findViewById(R.id.relays_addr_cometime);
        relays_addr_gotime = (TextView) findViewById(R.id.relays_addr_gotime);
    }

    public void setTexts(String relays_addr_start, String relays_addr_cometime_, String relays_addr_gotime_, String state) {
        relays_addr_start_addr.setText(relays_addr_start);
        // State "2" hides both time fields; the other branch does not make them visible again, so
        // once hidden on a reused view they stay gone.
        if ("2".equals(state)) {
            relays_addr_cometime.setVisibility(View.GONE);
            relays_addr_gotime.setVisibility(View.GONE);
        } else {
            // Each time is shown after its fixed label, and a null time would appear as the text
            // "null".
            relays_addr_cometime.setText("到车时间：  " + relays_addr_cometime_);
            relays_addr_gotime.setText("发车时间：  " + relays_addr_gotime_);
        }
    }

}
