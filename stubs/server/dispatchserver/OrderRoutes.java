// Part of the server replacement (see DispatchServer): orders, destination centres, dispatched vehicles and arrivals.
package dispatchserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.now;
import static dispatchserver.DispatchServer.ok;
import static dispatchserver.DispatchServer.pick;
import static dispatchserver.DispatchServer.signedIn;

/**
 * An order may be completed once it is accepted (201) and none of its vehicles is still on the way;
 * an arrival beyond the trips the order plans ("frequency") is an extra trip, answered 2205 until it
 * comes with a reason.
 */
class OrderRoutes {

    private static final String[] SOLUTIONS = {"滞留场地", "兜底发出", "航空发运", "其他中心中转", "装车滞留"};
    private static final String[] ERR_REASONS = {"提大来小", "靠台延误", "提小来大", "包线承包商未提供车辆"};
    private static final String[] LIST_KEYS = {"order_number", "line_name", "order_status", "carrier_name",
            "antipate_arrive_time"};
    private static final String[] DETAIL_KEYS = {"order_number", "line_name", "order_status", "carrier_name",
            "settlement_type", "demand_carriage_type", "run_mode", "create_time", "update_time", "antipate_arrive_time",
            "demand_vehicle_amount", "require_total_volume", "carrier_send_vehicles", "operation_records"};

    static void register(DispatchServer s) {
        s.on("GET v1/orders/list", signedIn(call -> list(s, call)));
        s.on("GET v1/orders/detail", signedIn(call -> {
            JSONObject o = order(s, call.param("order_number"));
            if (o == null) {
                return fail("2201", "订单不存在");
            }
            JSONObject data = pick(o, DETAIL_KEYS);
            data.put("finish_enabled", finishable(o) ? "1" : "0");
            data.put("vehicles", vehicles(o));
            return ok(data);
        }));
        s.on("GET v1/orders/latest_vehicles", signedIn(call -> latestVehicles(s, call)));
        s.on("GET v1/orders/vehicle/unmasked", signedIn(call -> {
            JSONArray phones = new JSONArray();
            for (String id : call.param("vehicle_ids").split(",")) {
                for (Object o : orders(s)) {
                    JSONObject v = vehicle((JSONObject) o, id);
                    if (v != null) {
                        phones.add(new JSONObject().fluentPut("id", id).fluentPut("driver_telephone", v.get("phone")));
                        break;
                    }
                }
            }
            return phones.isEmpty() ? fail("2206", "车辆不存在") : ok(phones);
        }));
        s.on("POST v1/orders/vehicle/confirm_arrive", signedIn(call -> confirmArrive(s, call)));
        s.on("POST v1/orders/modify_status", signedIn(call -> complete(s, call)));
        s.on("GET v1/orders/config/temporary_frequency_reason", signedIn(call -> ok(new JSONObject()
                .fluentPut("temporary_frequency_reasons", s.data("orders").get("temporary_frequency_reasons")))));
        s.on("GET v1/locations/char", signedIn(call -> {
            JSONArray found = new JSONArray();
            for (Object c : s.data("orders").getJSONArray("centres")) {
                JSONObject centre = (JSONObject) c;
                if (centre.getString("name").contains(call.param("char")) || centre.getString("code").startsWith(call.param("char"))) {
                    found.add(centre);
                }
            }
            return ok(found);
        }));
    }

    /** The orders of one status ("all" for every one) created in the date range, filtered and newest first. */
    private static JSONObject list(DispatchServer s, DispatchServer.Call call) {
        String group = call.param("group_type");
        String from = call.param("start_date");
        String to = call.param("end_date");
        String plate = call.param("plate");
        String destination = call.param("destination_code");
        JSONArray found = new JSONArray();
        for (Object x : orders(s)) {
            JSONObject o = (JSONObject) x;
            String created = o.getString("create_time").substring(0, 16);
            if ((group.equals("all") || group.equals(o.getString("order_status")))
                    && created.compareTo(from) >= 0 && (to.isEmpty() || created.compareTo(to) <= 0)
                    && o.getString("order_number").contains(call.param("order_number"))
                    && (plate.isEmpty() || byPlate(o, plate) != null)
                    && (destination.isEmpty() || destination.equals(o.getString("destination_code")))) {
                found.add(pick(o, LIST_KEYS).fluentPut("create_date", o.get("create_time")));
            }
        }
        found.sort((a, b) -> ((JSONObject) b).getString("create_date").compareTo(((JSONObject) a).getString("create_date")));
        return ok(new JSONObject().fluentPut("trans_count", String.valueOf(found.size()))
                .fluentPut("orders", DispatchServer.page(found, call, 10)));
    }

    /** The vehicles of the order asked for, or else of the plate's latest dispatch, a page at a time. */
    private static JSONObject latestVehicles(DispatchServer s, DispatchServer.Call call) {
        JSONObject o = order(s, call.param("order_number"));
        if (call.param("order_number").isEmpty()) {
            String latest = "";
            for (Object x : orders(s)) {
                JSONObject v = byPlate((JSONObject) x, call.param("plate"));
                if (v != null && v.getString("dispatch_time").compareTo(latest) > 0) {
                    latest = v.getString("dispatch_time");
                    o = (JSONObject) x;
                }
            }
        }
        if (o == null) {
            return fail("2203", "没有该车辆的派车信息");
        }
        BigDecimal volume = BigDecimal.ZERO;
        for (Object v : o.getJSONArray("vehicles")) {
            volume = volume.add(new BigDecimal(((JSONObject) v).getString("volume")));
        }
        JSONObject data = pick(o, "order_number", "order_status", "require_total_volume");
        data.put("actual_total_volume", volume.toPlainString());
        data.put("vehicles", DispatchServer.page(vehicles(o), call, 10));
        return ok(data);
    }

    /** Arrival (arrive_status 2, JSON) or a vehicle exception (5, form with a remark) of a vehicle still on the way. */
    private static JSONObject confirmArrive(DispatchServer s, DispatchServer.Call call) {
        JSONObject o = order(s, call.param("order_number"));
        JSONObject v = o == null ? null : vehicle(o, call.param("vehicle_id"));
        if (v == null) {
            return fail("2206", "车辆不存在");
        }
        if (!"201".equals(o.getString("order_status")) || !"1".equals(v.getString("arrive_status"))) {
            return fail("2204", "该车辆已处理，不能再次操作");
        }
        String plate = v.getString("plate").isEmpty() ? v.getString("carriage_plate") : v.getString("plate");
        if (call.param("arrive_status").equals("5")) {
            if (call.param("remark").isEmpty()) {
                return fail("2207", "请填写异常说明");
            }
            v.put("arrive_status", "5");
            v.put("remark", call.param("remark"));
            record(o, call, "车辆异常", plate + "：" + call.param("remark"));
            return ok(null);
        }
        if (!call.param("arrive_status").equals("2")) {
            return fail("2202", "到车状态错误");
        }
        String reason = call.param("temporary_frequency_reason");
        if (count(o, "2") >= o.getIntValue("frequency")) {
            if (reason.isEmpty() || call.param("schedule").isEmpty()) {
                JSONObject reply = fail("2205", "今日班次已满，请选择临时加班原因");
                reply.put("data", pick(o, "order_number", "estimate_section_info"));
                return reply;
            }
            if (!s.data("orders").getJSONArray("temporary_frequency_reasons").toJSONString().contains("\"label\":\"" + reason + "\"")) {
                return fail("2208", "申请原因无效");
            }
        }
        v.put("arrive_status", "2");
        v.put("arrive_time", now());
        v.put("trans_number", "TR" + o.getString("order_number").substring(2) + v.getString("id").substring(1));
        record(o, call, "确认到车", plate + "已到达" + (reason.isEmpty() ? "" : "，临时加班：" + reason));
        return ok(null);
    }

    /** Completes an order (order_status 500) with the answers the app's form requires. */
    private static JSONObject complete(DispatchServer s, DispatchServer.Call call) {
        JSONObject o = order(s, call.param("order_number"));
        if (o == null) {
            return fail("2201", "订单不存在");
        }
        if ("500".equals(o.getString("order_status"))) {
            return fail("2212", "订单已完成");
        }
        if (!call.param("order_status").equals("500") || !finishable(o)) {
            return fail("2210", "订单还有车辆未处理，不能完成");
        }
        boolean met = call.param("is_satisfy_demand").equals("1");
        boolean transOk = call.param("is_trans_ok").equals("1");
        int solution = call.intParam("solution", 0);
        int reason = call.intParam("err_reason", 0);
        if (!met && !(call.param("is_satisfy_demand").equals("2") && positive(call.param("err_sq")) && solution >= 1 && solution <= SOLUTIONS.length)
                || !transOk && !(call.param("is_trans_ok").equals("2") && reason >= 1 && reason <= ERR_REASONS.length)) {
            return fail("2211", "完成信息不完整");
        }
        o.put("order_status", "500");
        record(o, call, "完成订单", (met ? "满足需求" : "未满足需求，缺口" + call.param("err_sq") + "方，" + SOLUTIONS[solution - 1])
                + "；" + (transOk ? "无运能异常" : "运能异常：" + ERR_REASONS[reason - 1]));
        return ok(null);
    }

    private static boolean positive(String number) {
        try {
            return Double.parseDouble(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean finishable(JSONObject o) {
        return "201".equals(o.getString("order_status")) && !o.getJSONArray("vehicles").isEmpty() && count(o, "1") == 0;
    }

    /** How many of the order's vehicles have this arrive_status. */
    private static int count(JSONObject o, String arriveStatus) {
        int n = 0;
        for (Object v : o.getJSONArray("vehicles")) {
            n += arriveStatus.equals(((JSONObject) v).getString("arrive_status")) ? 1 : 0;
        }
        return n;
    }

    /** Adds an operation record (newest first) by the signed-in user. */
    private static void record(JSONObject o, DispatchServer.Call call, String action, String description) {
        String now = now();
        o.getJSONArray("operation_records").add(0, new JSONObject(true).fluentPut("op_time", now).fluentPut("action", action)
                .fluentPut("action_description", description).fluentPut("operator_name", call.user().getString("fullname")));
        o.put("update_time", now);
    }

    private static JSONArray orders(DispatchServer s) {
        return s.data("orders").getJSONArray("orders");
    }

    private static JSONObject order(DispatchServer s, String number) {
        return DispatchServer.find(orders(s), "order_number", number);
    }

    private static JSONObject vehicle(JSONObject order, String id) {
        return DispatchServer.find(order.getJSONArray("vehicles"), "id", id);
    }

    private static JSONObject byPlate(JSONObject order, String plate) {
        for (Object v : order.getJSONArray("vehicles")) {
            JSONObject vehicle = (JSONObject) v;
            if (plate.equalsIgnoreCase(vehicle.getString("plate")) || plate.equalsIgnoreCase(vehicle.getString("carriage_plate"))) {
                return vehicle;
            }
        }
        return null;
    }

    /** The order's vehicles as the app sees them: the driver's telephone masked. */
    private static JSONArray vehicles(JSONObject order) {
        JSONArray rows = new JSONArray();
        for (Object v : order.getJSONArray("vehicles")) {
            JSONObject row = (JSONObject) ((JSONObject) v).clone();
            String phone = (String) row.remove("phone");
            row.put("driver_telephone", phone.substring(0, 3) + "****" + phone.substring(7));
            rows.add(row);
        }
        return rows;
    }
}
