/*
 * Collects the fields of an order to create: carriers, line and frequency numbers, truck, plate,
 * start date and flags. Every field is a public String with a getter and setter that read or write
 * that same field, so direct access and the accessors are interchangeable.
 */
package com.talnelin.dispatcher.bean;

public class CreateOrderBean {
    /**
     * Carrier name and code are set separately, and nothing here keeps them consistent with each
     * other; the same holds for the team carrier pair below.
     */
    public String carrier_name;
    public String carrier_code;

    public String team_carrier_name;
    public String team_carrier_code;

    /**
     * own_carrier_code has no name counterpart, unlike the two pairs above.
     */
    public String own_carrier_code;

    /**
     * Flag-like values such as is_temp_truck and is_overtime are kept as strings. The accepted
     * values are whatever the caller puts in, and no check is made.
     */
    public String is_temp_truck;
    public String content;
    public String cq_number;
    public String line_no;
    public String line_frequency_no;
    public String vehicle_type;
    public String run_mode;
    public String fk_truck_id;
    public String cd_type;
    public String create_type;
    public String plate;
    /**
     * start_date is a plain string with no enforced format.
     */
    public String start_date;
    public String is_overtime;

    /**
     * voucher is declared apart from the rest but is handled the same way, as a public string with
     * accessors.
     */
    public String voucher;


    public String getVoucher() {
        return voucher;
    }

    /**
     * Setters store the argument as given, including null or an empty string, with no validation
     * or trimming.
     */
    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getIs_overtime() {
        return is_overtime;
    }

    public void setIs_overtime(String is_overtime) {
        this.is_overtime = is_overtime;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public void setCarrier_name(String carrier_name) {
        this.carrier_name = carrier_name;
    }

    public String getCarrier_code() {
        return carrier_code;
    }

    public void setCarrier_code(String carrier_code) {
        this.carrier_code = carrier_code;
    }

    public String getTeam_carrier_name() {
        return team_carrier_name;
    }

    public void setTeam_carrier_name(String team_carrier_name) {
        this.team_carrier_name = team_carrier_name;
    }

    public String getTeam_carrier_code() {
        return team_carrier_code;
    }

    public void setTeam_carrier_code(String team_carrier_code) {
        this.team_carrier_code = team_carrier_code;
    }

    public String getOwn_carrier_code() {
        return own_carrier_code;
    }

    public void setOwn_carrier_code(String own_carrier_code) {
        this.own_carrier_code = own_carrier_code;
    }

    public String getIs_temp_truck() {
        return is_temp_truck;
    }

    public void setIs_temp_truck(String is_temp_truck) {
        this.is_temp_truck = is_temp_truck;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCq_number() {
        return cq_number;
    }

    public void setCq_number(String cq_number) {
        this.cq_number = cq_number;
    }

    public String getLine_no() {
        return line_no;
    }

    public void setLine_no(String line_no) {
        this.line_no = line_no;
    }

    public String getLine_frequency_no() {
        return line_frequency_no;
    }

    public void setLine_frequency_no(String line_frequency_no) {
        this.line_frequency_no = line_frequency_no;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getRun_mode() {
        return run_mode;
    }

    public void setRun_mode(String run_mode) {
        this.run_mode = run_mode;
    }

    public String getFk_truck_id() {
        return fk_truck_id;
    }

    /**
     * fk_truck_id and plate are independent fields; setting one does not update the other.
     */
    public void setFk_truck_id(String fk_truck_id) {
        this.fk_truck_id = fk_truck_id;
    }

    public String getCd_type() {
        return cd_type;
    }

    public void setCd_type(String cd_type) {
        this.cd_type = cd_type;
    }

    public String getCreate_type() {
        return create_type;
    }

    public void setCreate_type(String create_type) {
        this.create_type = create_type;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }
}
