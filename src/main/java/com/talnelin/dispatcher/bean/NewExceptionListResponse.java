/*
 * Holds a paged exception-report list: data wraps a total string and items, each an Item for one
 * reported exception with type, plate, cq number, reporter, time, photo URLs and remark, shown as
 * single-type rows in a BaseRecyclerViewAdapterHelper adapter.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class NewExceptionListResponse {

    public String title;
    public String errmsg;
    public String code;
    public int type;
    public NewExceptionListItem data;

    public static class NewExceptionListItem {

        /**
         * total is a String and is not derived from items.size().
         */
        public String total;
        public List<Item> items;

        public static class Item implements MultiItemEntity {
            public String exception_type;   //异常类型
            public String plate;
            public String cq_number;
            public String exception_name; //中文名称
            public String reportor;   //上报人
            public String create_at;  //上报时间
            public String photo_urls;   //异常上报图片url
            public String remark;  //备注

            @Override
            public int getItemType() {
                return 0;
            }
        }
    }
}
