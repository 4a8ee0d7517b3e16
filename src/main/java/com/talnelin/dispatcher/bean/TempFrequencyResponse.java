/*
 * Holds the list of temporary frequency reasons, each an Item with id, label and a mutable
 * isSelected flag, shown as single-type rows in an adapter list.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TempFrequencyResponse {

    public String code;
    public String errmsg;
    public Data data;

    public static class Data {
        public List<Item> temporary_frequency_reasons;
    }

    public static class Item implements MultiItemEntity {

        public String id;
        public String label;
        public boolean isSelected;

        @Override
        public int getItemType() {
            return 0;
        }
    }
}
