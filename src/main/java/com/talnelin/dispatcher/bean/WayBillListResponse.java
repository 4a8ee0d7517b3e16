/*
 * Maps one page of the waybill list reply: a code and errmsg plus a list of waybills. Each
 * DataBean holds the waybill's numbers, its status code and its timestamps as strings, the truck
 * plate and trailer head, its driver and its locations. Each one reports itself to the multi-type
 * list adapters as a single item type. The getters return the public fields unchanged.
 */
package com.talnelin.dispatcher.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Reply of v1/transports/app: one page of waybills.
 */
public class WayBillListResponse {

    public String code;
    public String errmsg;
    /**
     * One entry per waybill on this page. It stays null unless the reply's data array is parsed
     * into it.
     */
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements MultiItemEntity {

        public String trans_number;
        public String cq_number;
        /**
         * Kept as text, so checks against these codes use string equality, not numeric order.
         */
        public String status; // e.g. "200", "300", "301", "500", "501", "502"
        public String status_time;
        public String create_time;
        /**
         * All the time fields use this same fixed-width pattern, so they compare as text in time
         * order.
         */
        public String start_time; // times "yyyy-MM-dd HH:mm:ss"
        public String depart_time;
        public String reach_time;
        public String end_time;
        public String plate;
        public String trailer_head;
        public DriverBean driver;
        /**
         * Each location gives its role in location_code_type.
         */
        public List<LocationsBean> locations;

        /**
         * Always BillListAdapter.WAY_BILL, the only type the list adapters register.
         */
        @Override
        public int getItemType() {
            return 2;
        }

        public String getTrans_number() {
            return trans_number;
        }

        public String getCq_number() {
            return cq_number;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_time() {
            return status_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getDepart_time() {
            return depart_time;
        }

        public String getReach_time() {
            return reach_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getPlate() {
            return plate;
        }

        public String getTrailer_head() {
            return trailer_head;
        }

        public DriverBean getDriver() {
            return driver;
        }

        public List<LocationsBean> getLocations() {
            return locations;
        }

        public static class DriverBean {
            public String username;
            public String telephone;
            public String tpad_id;

            public String getUsername() {
                return username;
            }

            public String getTelephone() {
                return telephone;
            }

            public String getTpad_id() {
                return tpad_id;
            }
        }

        public static class LocationsBean {
            public String location_code_type; // "at" start, "to" end
            public String name;

            public String getLocation_code_type() {
                return location_code_type;
            }

            public String getName() {
                return name;
            }
        }
    }
}
