/*
 * Holds a list of rows with id, code and name plus two driver phone fields, each row being a
 * view-type-0 item for a BaseRecyclerViewAdapterHelper list.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SimpleListResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public List<Data> data;

    public static class Data implements MultiItemEntity {

        public String id;
        public String code; //承运商代码
        public String name;
        public String driver_phone;
        public String driver_telephone;

        @Override
        public int getItemType() {
            return 0;
        }
    }
}
