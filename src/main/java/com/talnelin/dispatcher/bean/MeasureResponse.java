/*
 * Holds a page of measurement-audit records: Data carries a count string and a list of DataDTO
 * rows, each summarising one audit as a row for a BaseRecyclerViewAdapterHelper adapter.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MeasureResponse {

    public String code;
    public String errmsg;
    public Data data;
    public String type;

    public static class Data {

        /**
         * count is a String kept apart from the list, and nothing here ties it to data.size().
         */
        public String count;
        public List<DataDTO> data;

        public static class DataDTO implements MultiItemEntity {

            public String audit_id;
            public String plate;
            public String truck_type;
            public String carriage_type;
            public String high_hurdles_type;
            public String inside_height;
            public String inside_width;
            public String inside_length;
            public String inside_volume;
            public String axle_num;
            public String audit_status;
            public String created_at;

            /**
             * Every row reports view type 0, so a multi-type adapter shows all of them with one
             * layout.
             */
            @Override
            public int getItemType() {
                return 0;
            }
        }
    }
}
