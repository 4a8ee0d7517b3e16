package com.talnelin.dispatcher.events;

import com.talnelin.dispatcher.bean.PlateBean;

/**
 * EventBus event carrying the temporary truck just filled in.
 */
public class TempCarNumEvent {

    public final PlateBean plate;

    public TempCarNumEvent(PlateBean plate) {
        this.plate = plate;
    }
}
