/*
 * Models a waybill detail reply as a mutable JavaBean tree: the outer object carries a status
 * code, an error message, a type string and one DataBean, and DataBean holds the waybill's fields
 * plus nested driver, truck, stop, note and phone-function objects. Every accessor reads or writes
 * one field directly with no validation, copying or conversion, so nulls pass straight through and
 * lists are shared by reference. Nearly all values, including counts, rates, flags and times, are
 * kept as Strings, so numeric or boolean use requires parsing at the point of use.
 */
package com.talnelin.dispatcher.bean;

import java.util.List;

public class WayBillDetailResponse {

    /**
     * Compare this status text with equals; == on Strings tests identity, not content.
     */
    public String code;
    public DataBean data;
    public String errmsg;
    /**
     * Stored as a String here, whereas WayBillResponse declares type as an int, so code handling
     * both replies must convert one side.
     */
    public String type;

    /**
     * Returns the status text as stored, or null if it was never set.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null when no data object was set, so callers check before reaching into DataBean.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * All fields are private, and each one has both a getter and a setter below; those accessors
     * store and return the field unchanged.
     */
    public static class DataBean {

        /**
         * cq_number holds one value while cq_numbers holds a list; the two are separate fields,
         * and setting one leaves the other as it was.
         */
        private String cq_number;
        private String create_time;
        private DriverBean driver;
        private String fk_driver_id;
        private String is_link;
        private String is_overtime;
        private String line_name;
        private String line_no;
        private String line_property;
        private String link_trans_number;
        /**
         * These count and rate fields are Strings, so arithmetic on them needs parsing first.
         */
        private String makeup_total_count;
        private String note;
        private String own_carrier_name;
        private String plate;
        private String relay_status;
        private String reporting_total_count;
        private String run_mode;
        private String service_order;
        /**
         * Declared as Object, so it may hold any type; check the runtime type with instanceof
         * before casting, or a ClassCastException follows.
         */
        private Object settlement_mode;
        private String status;
        private String status_time;
        private String trans_number;
        private TruckBean truck;
        private String package_count;
        private String package_rate;
        private String unload_total_count;
        private String unpackage_count;
        private String unpackage_rate;
        private String vehicle_type;
        /**
         * With the wildcard element type, elements read back only as Object, and the list
         * reference accepts no additions other than null.
         */
        private List<?> cq_numbers;
        private List<LocationsBean> locations;
        /**
         * drivers and the single driver field are independent, so updating one does not change the
         * other.
         */
        private List<DriverBean> drivers;
        private List<NoteBean> notes;
        private TelephoneFunctionsBean telephone_functions;
        private String trailer_head;
        private String shifts;
        private String carrier_name;
        private String carrier_code;
        /**
         * Its type declares no fields, so the value only records whether an object is present.
         */
        private IsBlankTruckBean is_blank_truck;

        public String getCq_number() {
            return cq_number;
        }

        public void setCq_number(String cq_number) {
            this.cq_number = cq_number;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * Returns the stored DriverBean itself, so changing its public fields through the result
         * changes this bean's driver.
         */
        public DriverBean getDriver() {
            return driver;
        }

        public void setDriver(DriverBean driver) {
            this.driver = driver;
        }

        public String getFk_driver_id() {
            return fk_driver_id;
        }

        public void setFk_driver_id(String fk_driver_id) {
            this.fk_driver_id = fk_driver_id;
        }

        /**
         * is_overtime is a String flag; compare its text with equals rather than treating it as a
         * boolean.
         */
        public String getIs_overtime() {
            return is_overtime;
        }

        public void setIs_overtime(String is_overtime) {
            this.is_overtime = is_overtime;
        }

        public String getLine_property() {
            return line_property;
        }

        public void setLine_property(String line_property) {
            this.line_property = line_property;
        }

        public String getLink_trans_number() {
            return link_trans_number;
        }

        public void setLink_trans_number(String link_trans_number) {
            this.link_trans_number = link_trans_number;
        }

        /**
         * Integer.parseInt on this text gives 12 for "12" but throws NumberFormatException for
         * null, empty or non-numeric content, so guard before parsing.
         */
        public String getMakeup_total_count() {
            return makeup_total_count;
        }

        public void setMakeup_total_count(String makeup_total_count) {
            this.makeup_total_count = makeup_total_count;
        }

        public String getVehicle_type() {
            return vehicle_type;
        }

        public void setVehicle_type(String vehicle_type) {
            this.vehicle_type = vehicle_type;
        }

        public String getOwn_carrier_name() {
            return own_carrier_name;
        }

        public void setOwn_carrier_name(String own_carrier_name) {
            this.own_carrier_name = own_carrier_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_time() {
            return status_time;
        }

        public void setStatus_time(String status_time) {
            this.status_time = status_time;
        }

        public String getTrans_number() {
            return trans_number;
        }

        public void setTrans_number(String trans_number) {
            this.trans_number = trans_number;
        }

        /**
         * is_link is a String here, while WayBillResponse keeps is_link as an int.
         */
        public String getIs_link() {
            return is_link;
        }

        public void setIs_link(String is_link) {
            this.is_link = is_link;
        }

        public String getRelay_status() {
            return relay_status;
        }

        public void setRelay_status(String relay_status) {
            this.relay_status = relay_status;
        }

        /**
         * The same text-to-number caveat as the makeup count applies: parse only after checking
         * for null.
         */
        public String getReporting_total_count() {
            return reporting_total_count;
        }

        public void setReporting_total_count(String reporting_total_count) {
            this.reporting_total_count = reporting_total_count;
        }

        public String getService_order() {
            return service_order;
        }

        public void setService_order(String service_order) {
            this.service_order = service_order;
        }

        /**
         * May return any type or null; callers decide how to interpret it by its runtime class.
         */
        public Object getSettlement_mode() {
            return settlement_mode;
        }

        public void setSettlement_mode(Object settlement_mode) {
            this.settlement_mode = settlement_mode;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        /**
         * The plate text is separate from the truck's vehicle_no, and this class never keeps the
         * two in step.
         */
        public String getPlate() {
            return plate;
        }

        public void setPlate(String plate) {
            this.plate = plate;
        }

        public String getRun_mode() {
            return run_mode;
        }

        public void setRun_mode(String run_mode) {
            this.run_mode = run_mode;
        }

        /**
         * Returns the stored TruckBean itself, so edits made through it change this bean.
         */
        public TruckBean getTruck() {
            return truck;
        }

        public void setTruck(TruckBean truck) {
            this.truck = truck;
        }

        public String getLine_no() {
            return line_no;
        }

        public void setLine_no(String line_no) {
            this.line_no = line_no;
        }

        public String getLine_name() {
            return line_name;
        }

        public void setLine_name(String line_name) {
            this.line_name = line_name;
        }

        /**
         * Returns the stored list itself, or null when none was set; elements come back as Object.
         */
        public List<?> getCq_numbers() {
            return cq_numbers;
        }

        public void setCq_numbers(List<?> cq_numbers) {
            this.cq_numbers = cq_numbers;
        }

        /**
         * Returns the stored list rather than a copy, so adding or removing stops through it
         * alters this bean; null when never set.
         */
        public List<LocationsBean> getLocations() {
            return locations;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up here.
         */
        public void setLocations(List<LocationsBean> locations) {
            this.locations = locations;
        }

        /**
         * Shares the stored reference in the same way as the stop list; null when no notes were
         * set.
         */
        public List<NoteBean> getNotes() {
            return notes;
        }

        public void setNotes(List<NoteBean> notes) {
            this.notes = notes;
        }

        /**
         * Returns null when no phone-function object was set; its setter is the separate
         * setTelephone_functions method.
         */
        public TelephoneFunctionsBean getTelephone_functions() {
            return telephone_functions;
        }

        public String getCarrier_code() {
            return carrier_code;
        }

        public void setCarrier_code(String carrier_code) {
            this.carrier_code = carrier_code;
        }

        public String getCarrier_name() {
            return carrier_name;
        }

        public void setCarrier_name(String carrier_name) {
            this.carrier_name = carrier_name;
        }

        public List<DriverBean> getDrivers() {
            return drivers;
        }

        /**
         * Stores the given list as is, with no null check and no copy.
         */
        public void setDrivers(List<DriverBean> drivers) {
            this.drivers = drivers;
        }

        /**
         * Since IsBlankTruckBean has no fields, the result is useful only for a null versus
         * non-null test.
         */
        public IsBlankTruckBean getIs_blank_truck() {
            return is_blank_truck;
        }

        public void setIs_blank_truck(IsBlankTruckBean is_blank_truck) {
            this.is_blank_truck = is_blank_truck;
        }

        public void setTelephone_functions(TelephoneFunctionsBean telephone_functions) {
            this.telephone_functions = telephone_functions;
        }

        public String getShifts() {
            return shifts;
        }

        public void setShifts(String shifts) {
            this.shifts = shifts;
        }

        public String getTrailer_head() {
            return trailer_head;
        }

        public void setTrailer_head(String trailer_head) {
            this.trailer_head = trailer_head;
        }

        /**
         * package_count is text; Integer.parseInt("7") gives 7, while null or blank text throws.
         */
        public String getPackage_count() {
            return package_count;
        }

        public void setPackage_count(String package_count) {
            this.package_count = package_count;
        }

        /**
         * A rate kept as text: Double.parseDouble("12.5") gives 12.5, whereas Integer.parseInt
         * would throw on the same text because of the decimal point.
         */
        public String getPackage_rate() {
            return package_rate;
        }

        public void setPackage_rate(String package_rate) {
            this.package_rate = package_rate;
        }

        /**
         * Unload count as text; parse before adding it to other counts, since + on Strings
         * concatenates, giving "34" for "3" + "4".
         */
        public String getUnload_total_count() {
            return unload_total_count;
        }

        public void setUnload_total_count(String unload_total_count) {
            this.unload_total_count = unload_total_count;
        }

        public String getUnpackage_count() {
            return unpackage_count;
        }

        public void setUnpackage_count(String unpackage_count) {
            this.unpackage_count = unpackage_count;
        }

        /**
         * The same decimal-text rule as package_rate applies to this rate.
         */
        public String getUnpackage_rate() {
            return unpackage_rate;
        }

        public void setUnpackage_rate(String unpackage_rate) {
            this.unpackage_rate = unpackage_rate;
        }

        /**
         * Fields are public and also have accessors, so either route reads and writes the same
         * storage; id has no accessor pair and is reached only as a public field.
         */
        public static class DriverBean {

            /**
             * driver_phone and telephone are separate fields; setting one never fills in the
             * other.
             */
            public String driver_phone;
            public String id;
            public String tpad_id;
            public String name;
            public String telephone;

            public String getDriver_phone() {
                return driver_phone;
            }

            public void setDriver_phone(String driver_phone) {
                this.driver_phone = driver_phone;
            }

            public String getTpad_id() {
                return tpad_id;
            }

            public void setTpad_id(String tpad_id) {
                this.tpad_id = tpad_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTelephone() {
                return telephone;
            }

            public void setTelephone(String telephone) {
                this.telephone = telephone;
            }
        }

        public static class TruckBean {

            /**
             * The String fields default to null when unset, while volume, a double, defaults to
             * 0.0.
             */
            private String container_type;
            private String vehicle_no;
            private double volume;

            public String getVehicle_no() {
                return vehicle_no;
            }

            public void setVehicle_no(String vehicle_no) {
                this.vehicle_no = vehicle_no;
            }


            public String getContainer_type() {
                return container_type;
            }

            public void setContainer_type(String container_type) {
                this.container_type = container_type;
            }


            /**
             * Returns 0.0 both when volume was never set and when it was set to zero, so the two
             * cases look the same.
             */
            public double getVolume() {
                return volume;
            }

            public void setVolume(double volume) {
                this.volume = volume;
            }
        }

        /**
         * All twenty-one fields are Strings, including coordinates, the reach flag, the stop index
         * and every time value, so any ordering or arithmetic needs parsing.
         */
        public static class LocationsBean {

            private String address;
            /**
             * The human-readable times are stored apart from reach_time and depart_time; this
             * class never derives one from the other.
             */
            private String arrival_time_by_human;
            private String code;
            private String contact;
            private String depart_time;
            private String depart_time_by_human;
            private String end_time;
            /**
             * if_reach is text here, while WayBillResponse.Data.Stops keeps it as an int.
             */
            private String if_reach;
            /**
             * Sorting stops by this text puts "10" before "2"; parse to int for numeric order.
             */
            private String index;
            /**
             * lat and lon need Double.parseDouble before any numeric or map use; null text makes
             * that call throw NullPointerException.
             */
            private String lat;
            private String lon;
            private String name;
            private String reach_time;
            private String start_time;
            private String telephone;
            private String line_shift;
            /**
             * The manual times are independent of start_time and end_time; setting one pair leaves
             * the other untouched.
             */
            private String manual_start_time;
            private String manual_end_time;
            /**
             * Relay arrival and leave times are kept as separate text values with their own
             * accessors.
             */
            private String relay_arrived_time;
            private String relay_leave_time;

            public String getManual_start_time() {
                return manual_start_time;
            }

            public void setManual_start_time(String manual_start_time) {
                this.manual_start_time = manual_start_time;
            }

            public String getManual_end_time() {
                return manual_end_time;
            }

            public void setManual_end_time(String manual_end_time) {
                this.manual_end_time = manual_end_time;
            }

            public String getLine_shift() {
                return line_shift;
            }

            public void setLine_shift(String line_shift) {
                this.line_shift = line_shift;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getArrival_time_by_human() {
                return arrival_time_by_human;
            }

            public void setArrival_time_by_human(String arrival_time_by_human) {
                this.arrival_time_by_human = arrival_time_by_human;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getContact() {
                return contact;
            }

            public void setContact(String contact) {
                this.contact = contact;
            }

            public String getDepart_time() {
                return depart_time;
            }

            public void setDepart_time(String depart_time) {
                this.depart_time = depart_time;
            }

            public String getDepart_time_by_human() {
                return depart_time_by_human;
            }

            public void setDepart_time_by_human(String depart_time_by_human) {
                this.depart_time_by_human = depart_time_by_human;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public String getIf_reach() {
                return if_reach;
            }

            public void setIf_reach(String if_reach) {
                this.if_reach = if_reach;
            }

            public String getIndex() {
                return index;
            }

            public void setIndex(String index) {
                this.index = index;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLon() {
                return lon;
            }

            public void setLon(String lon) {
                this.lon = lon;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getReach_time() {
                return reach_time;
            }

            public String getLocation_type() {
                return location_type;
            }

            public void setLocation_type(String location_type) {
                this.location_type = location_type;
            }

            /**
             * Declared after its accessors, which Java permits anywhere in the class body; it is
             * still private and starts as null.
             */
            private String location_type;

            public void setReach_time(String reach_time) {
                this.reach_time = reach_time;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getTelephone() {
                return telephone;
            }

            public void setTelephone(String telephone) {
                this.telephone = telephone;
            }

            public String getRelay_arrived_time() {
                return relay_arrived_time;
            }

            public void setRelay_arrived_time(String relay_arrived_time) {
                this.relay_arrived_time = relay_arrived_time;
            }

            public String getRelay_leave_time() {
                return relay_leave_time;
            }

            public void setRelay_leave_time(String relay_leave_time) {
                this.relay_leave_time = relay_leave_time;
            }
        }


        /**
         * Seven String fields, each with a getter and a setter, describe one operation record.
         */
        public static class NoteBean {

            private String line_property;
            private String location_name;
            private String note;
            /**
             * note_type is text here, while WayBillResponse.Data.Notes holds it as an int, so
             * comparisons across the two need conversion.
             */
            private String note_type;
            private String operator;
            private String transport;
            private String upload_time;

            public Object getLine_property() {
                return line_property;
            }

            public void setLine_property(String line_property) {
                this.line_property = line_property;
            }

            public String getLocation_name() {
                return location_name;
            }

            public void setLocation_name(String location_name) {
                this.location_name = location_name;
            }

            public String getNote() {
                return note;
            }

            public void setNote(String note) {
                this.note = note;
            }

            public String getNote_type() {
                return note_type;
            }

            public void setNote_type(String note_type) {
                this.note_type = note_type;
            }

            public String getOperator() {
                return operator;
            }

            public void setOperator(String operator) {
                this.operator = operator;
            }

            public String getTransport() {
                return transport;
            }

            public void setTransport(String transport) {
                this.transport = transport;
            }

            public String getUpload_time() {
                return upload_time;
            }

            public void setUpload_time(String upload_time) {
                this.upload_time = upload_time;
            }
        }

        /**
         * Five String entries, each null until set, with accessors named exactly after the
         * upper-case fields.
         */
        public static class TelephoneFunctionsBean {

            private String ABNORMAL_COMPLETION_AND_REPEAL;
            private String ADD_TEMPORARY_LINE;
            private String HEADQUARTERS_DISPATCHER;
            private String OTHER;
            private String SETTLEMENT_DATA_PROBLEM;

            /**
             * Returns the stored text, or null if the entry was never set.
             */
            public String getABNORMAL_COMPLETION_AND_REPEAL() {
                return ABNORMAL_COMPLETION_AND_REPEAL;
            }

            public void setABNORMAL_COMPLETION_AND_REPEAL(String ABNORMAL_COMPLETION_AND_REPEAL) {
                this.ABNORMAL_COMPLETION_AND_REPEAL = ABNORMAL_COMPLETION_AND_REPEAL;
            }

            public String getADD_TEMPORARY_LINE() {
                return ADD_TEMPORARY_LINE;
            }

            public void setADD_TEMPORARY_LINE(String ADD_TEMPORARY_LINE) {
                this.ADD_TEMPORARY_LINE = ADD_TEMPORARY_LINE;
            }

            public String getHEADQUARTERS_DISPATCHER() {
                return HEADQUARTERS_DISPATCHER;
            }

            public void setHEADQUARTERS_DISPATCHER(String HEADQUARTERS_DISPATCHER) {
                this.HEADQUARTERS_DISPATCHER = HEADQUARTERS_DISPATCHER;
            }

            public String getOTHER() {
                return OTHER;
            }

            public void setOTHER(String OTHER) {
                this.OTHER = OTHER;
            }

            public String getSETTLEMENT_DATA_PROBLEM() {
                return SETTLEMENT_DATA_PROBLEM;
            }

            public void setSETTLEMENT_DATA_PROBLEM(String SETTLEMENT_DATA_PROBLEM) {
                this.SETTLEMENT_DATA_PROBLEM = SETTLEMENT_DATA_PROBLEM;
            }
        }

        /**
         * Declares no members, so an instance carries no data of its own.
         */
        public static class IsBlankTruckBean {
        }
    }
}
