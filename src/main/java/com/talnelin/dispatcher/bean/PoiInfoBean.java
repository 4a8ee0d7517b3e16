/*
 * A point-of-interest row with name, address, coordinates, an int distance and a selection flag,
 * usable as a single-type item in a BaseRecyclerViewAdapterHelper list.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PoiInfoBean implements MultiItemEntity {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public int distance;
    public boolean isSelected;

    @Override
    public String toString() {
        return "PoiInfoBean{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", isSelected=" + isSelected +
                '}';
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
