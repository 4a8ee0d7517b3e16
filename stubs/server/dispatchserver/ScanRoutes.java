// Part of the server replacement (see DispatchServer): scans, driver bindings, tags, notes, lines and temporary trucks.
package dispatchserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.function.Predicate;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.ok;
import static dispatchserver.DispatchServer.signedIn;

class ScanRoutes {

    static void register(DispatchServer s) {
        s.on("POST v1/scans/id", signedIn(call -> scan(s, call)));
        s.on("GET v1/scans", signedIn(call -> {
            String userNo = call.user().getString("user_no");
            JSONArray scans = select(s, "scans", o -> userNo.equals(o.getString("user_no")));
            return ok(pick(DispatchServer.page(scans, call, 20), "trans_number", "scan_time", "scan_type", "driver"));
        }));
        s.on("POST v1/qdrelations/id", signedIn(call -> bind(s, call)));
        s.on("POST fences/id", signedIn(call -> {
            JSONObject waybill = openWaybill(s, "trans_number", call.param("trans_number"));
            if (waybill == null) {
                return fail("1300", "运单不存在或已完成");
            }
            if (!call.param("fence_type").matches("CQ(\\d{8}|\\d{10})")) {
                return fail("1300", "车签号不正确");
            }
            JSONObject fence = new JSONObject();
            fence.put("fence_type", call.param("fence_type"));
            fence.put("type", call.param("type"));
            fence.put("location_code", call.param("location_code"));
            waybill.getJSONArray("fences").add(fence);
            return ok(null);
        }));
        s.on("POST v1/transports/note/id", signedIn(call -> {
            JSONObject waybill = openWaybill(s, "trans_number", call.param("trans_number"));
            if (waybill == null) {
                JSONObject reply = fail("1402", "运单不存在或已完成，无法添加备注");
                reply.put("title", "提示");
                return reply;
            }
            JSONObject note = new JSONObject();
            for (String key : new String[]{"comt_type", "note", "upload_time", "location_code", "line_no"}) {
                note.put(key, call.param(key));
            }
            note.put("user_no", call.user().getString("user_no"));
            waybill.getJSONArray("notes").add(note);
            if ("5".equals(call.param("comt_type"))) {
                waybill.put("line_no", call.param("line_no"));
            }
            return ok(null);
        }));
        s.on("GET v1/lines", signedIn(call -> {
            String chars = call.param("chars").toUpperCase();
            return ok(DispatchServer.page(select(s, "lines", o -> o.getString("location_code").equals(call.param("location_code"))
                    && (o.getString("line_name").contains(chars) || o.getString("line_no").contains(chars))), call, 100));
        }));
        s.on("GET v1/trucks", signedIn(call -> {
            String line = call.param("line_no"), status = call.param("truck_status"), mode = call.param("run_mode");
            JSONArray trucks = select(s, "trucks", o -> o.getString("plate").contains(call.param("chars").toUpperCase())
                    && (line.isEmpty() || line.equals("null") || line.equals(o.getString("line_no")))
                    && (status.isEmpty() || o.getIntValue("is_temp_truck") == ("2".equals(status) ? 1 : 0))
                    && (mode.isEmpty() || mode.equals(o.getString("run_mode"))));
            return ok(pick(trucks, "plate", "is_onway"));
        }));
        s.on("GET v1/trucks/plate", signedIn(call -> {
            JSONArray truck = select(s, "trucks", o -> o.getString("plate").equals(call.param("plate")));
            return truck.isEmpty() ? fail("1300", "车辆不存在")
                    : ok(pick(truck, "plate", "container_type", "vehicle_type", "volume").get(0));
        }));
    }

    /** An arrival (scan_type 1) or departure (2) scan of a driver's code, kept for the records list. */
    private static JSONObject scan(DispatchServer s, DispatchServer.Call call) {
        JSONObject driver = driver(s, call);
        if (driver == null) {
            return refused("扫描失败", "未找到该司机，请司机刷新二维码后重试");
        }
        JSONObject waybill = openWaybill(s, "driver", driver.getString("telephone"));
        JSONObject record = new JSONObject();
        record.put("user_no", call.user().getString("user_no"));
        record.put("trans_number", waybill == null ? null : waybill.getString("trans_number"));
        record.put("scan_time", call.param("upload_time"));
        record.put("scan_type", call.intParam("scan_type", 0));
        record.put("driver", driver);
        record.put("longitude", call.param("longitude"));
        record.put("latitude", call.param("latitude"));
        s.data("scans").getJSONArray("scans").add(0, record);
        return ok(null);
    }

    /** Binds the driver of the code to the open waybill of the plate; a driver already on an open waybill is refused. */
    private static JSONObject bind(DispatchServer s, DispatchServer.Call call) {
        JSONObject driver = driver(s, call);
        if (driver == null) {
            return refused("绑定失败", "未找到该司机，请司机刷新二维码后重试");
        }
        JSONObject waybill = openWaybill(s, "plate", call.param("plate"));
        JSONObject bound = openWaybill(s, "driver", driver.getString("telephone"));
        if (waybill != null && bound == null) {
            waybill.put("driver", driver.getString("telephone"));
            return ok(null);
        }
        JSONObject reply = refused("绑定失败", waybill == null ? "该车辆没有可绑定的运单" : "该司机已绑定运单" + bound.getString("trans_number"));
        reply.put("code", "1703");
        return reply;
    }

    /** The driver whose phone number begins the code (phone_time). */
    private static JSONObject driver(DispatchServer s, DispatchServer.Call call) {
        String phone = call.param("driver_qr_code").split("_")[0];
        JSONArray found = select(s, "drivers", o -> o.getString("telephone").equals(phone));
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    /** The waybill not yet done whose key has the value, or null. */
    private static JSONObject openWaybill(DispatchServer s, String key, String value) {
        JSONArray found = select(s, "waybills", o -> value.equals(o.getString(key)) && !o.getBooleanValue("done"));
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    private static JSONObject refused(String title, String errmsg) {
        JSONObject reply = fail("1300", errmsg);
        reply.put("title", title);
        return reply;
    }

    /** Copies of the items with only the given fields (the ones the app reads). */
    private static JSONArray pick(JSONArray items, String... keys) {
        JSONArray copies = new JSONArray();
        for (Object o : items) {
            copies.add(DispatchServer.pick((JSONObject) o, keys));
        }
        return copies;
    }

    private static JSONArray select(DispatchServer s, String list, Predicate<JSONObject> test) {
        JSONArray found = new JSONArray();
        for (Object o : s.data("scans").getJSONArray(list)) {
            if (test.test((JSONObject) o)) {
                found.add(o);
            }
        }
        return found;
    }
}
