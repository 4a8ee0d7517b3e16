package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One search hit for the exception filter: a carrier, a location, a driver or a plate. The
 * server sends no type, so it follows from the keys that are filled.
 */
public class ExceptionListItem implements MultiItemEntity, Serializable {

    public String carrier_code;
    public String carrier_name;
    public String code;
    public String name;
    public String driver_id;
    public String driver_name;
    public String plate;

    /**
     * 0 carrier, 1 location, 2 driver, 3 plate.
     */
    @Override
    public int getItemType() {
        if (driver_id != null || driver_name != null) {
            return 2;
        }
        if (plate != null) {
            return 3;
        }
        if (carrier_code != null || carrier_name != null) {
            return 0;
        }
        return 1;
    }

    /**
     * The text shown for this item, put back into the search box.
     */
    public String getKeyWord() {
        switch (getItemType()) {
            case 0:
                return carrier_name;
            case 2:
                return driver_name;
            case 3:
                return plate;
            default:
                return name;
        }
    }

    public String getCarrier_code() {
        return carrier_code;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getPlate() {
        return plate;
    }
}
