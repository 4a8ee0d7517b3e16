// Part of the server replacement (see DispatchServer): the workstation's figures, trucks to measure, measure records and configs.
package dispatchserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.ok;

/**
 * Trucks (seed "trucks": due today or not) get measure records ("records"); a record's audit_status:
 * 99 创建成功, 0 审核中, 1 审核通过, 2 审核驳回, 6 已废弃, 101 提交失败. A new or modified record is 99.
 */
class MeasureRoutes {

    /** The carriage codes (1, 2, 3) as the lists and the detail name them. */
    private static final String[] CARRIAGES = {"", "厢式", "高栏", "平板"};
    private static final String[] FIELDS = {"carriage_type", "high_hurdles_type", "inside_length", "inside_width",
            "inside_height", "inside_volume", "vehicle_type", "axle_num"};
    /** The picture every seeded record shows. */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEUlEQVR42mNwa9qCFTEMpAQAzOJHQfUeq94AAAAASUVORK5CYII=");

    private interface Handler {
        Object handle(JSONObject db, DispatchServer.Call call) throws Exception;
    }

    static void register(DispatchServer s) {
        s.on("GET v1/params/time", call -> ok(System.currentTimeMillis() / 1000));
        on(s, "GET v1/trucks/measure/statistic", (db, call) -> {
            if (!",1,22,".contains("," + call.user().getString("role_type") + ",")) {
                return fail("1204", "暂无权限");
            }
            JSONObject data = new JSONObject();
            data.put("statistic_measure", String.valueOf(today(db).size()));
            data.put("should_measure", String.valueOf(trucks(db, "due").size()));
            data.put("appointment", String.valueOf(trucks(db, "appointment").size()));
            return ok(data);
        });
        on(s, "GET v1/trucks/measure/measure_should", (db, call) -> {
            Set<String> measured = new HashSet<>();
            for (JSONObject r : today(db)) {
                measured.add(r.getString("plate"));
            }
            List<String> plates = new ArrayList<>();
            for (JSONObject t : trucks(db, "due")) {
                if (!measured.contains(t.getString("plate")) && matches(t.getString("plate"), call)) {
                    plates.add(t.getString("plate"));
                }
            }
            return ok(plates(plates));
        });
        // The plates measured today, or ever (history_flag 1).
        on(s, "GET v1/trucks/measure/plate", (db, call) -> {
            Set<String> plates = new LinkedHashSet<>();
            for (JSONObject r : "1".equals(call.param("history_flag")) ? records(db) : today(db)) {
                if (matches(r.getString("plate"), call)) {
                    plates.add(r.getString("plate"));
                }
            }
            return ok(plates(new ArrayList<>(plates)));
        });
        // Today's records, or those of year_month.
        on(s, "GET v1/trucks/measure/summary", (db, call) -> {
            String month = call.param("year_month");
            String status = call.param("measure_status");
            JSONArray rows = new JSONArray();
            for (JSONObject r : month.isEmpty() ? today(db) : records(db)) {
                if (r.getString("created_at").startsWith(month) && (status.isEmpty() || status.equals(r.getString("audit_status")))
                        && matches(r.getString("plate"), call)) {
                    rows.add(row(r, false));
                }
            }
            JSONObject data = new JSONObject();
            data.put("count", String.valueOf(rows.size()));
            data.put("data", DispatchServer.page(rows, call, 10));
            return ok(data);
        });
        on(s, "GET v1/trucks/measure/measure_detail", (db, call) -> {
            JSONObject r = record(db, call.param("audit_id"));
            return r == null ? fail("1603", "信息不存在") : ok(row(r, true));
        });
        on(s, "GET v1/trucks/measure/configs", (db, call) -> {
            JSONObject data = new JSONObject();
            data.put("truck_height_configs", db.getJSONArray("configs"));
            return ok(data);
        });
        // The settlement type: the first type whose length holds the carriage's inside length.
        on(s, "GET v1/trucks/type", (db, call) -> {
            double length = Double.parseDouble(call.param("inside_length"));
            for (Object o : db.getJSONArray("vehicle_types")) {
                JSONObject type = (JSONObject) o;
                if (length <= type.getDoubleValue("max_length")) {
                    JSONObject data = new JSONObject();
                    data.put("vehicle_type", type.getString("name"));
                    return ok(data);
                }
            }
            return fail("1605", "车厢长度超出结算车型范围");
        });
        // The plate's measure form: a record still open to change (99, 101) fills it, one under audit or passed refuses.
        on(s, "GET v2/truck/measure", (db, call) -> {
            JSONObject truck = truck(db, call.param("plate"));
            if (truck == null) {
                return fail("1603", "信息不存在");
            }
            JSONObject last = latest(db, truck.getString("plate"));
            String status = last == null ? "" : last.getString("audit_status");
            if (status.equals("0") || status.equals("1")) {
                return fail("1604", "车辆已测量");
            }
            JSONObject data = new JSONObject();
            data.put("plate", truck.getString("plate"));
            data.put("truck_type", truck.getString("truck_type"));
            data.put("axle_options", truck.getJSONArray("axle_options"));
            if (status.equals("99") || status.equals("101")) {
                for (String key : FIELDS) {
                    data.put(key, last.getString(key));
                }
                data.put("auditing_id", last.getString("audit_id"));
                data.put("photo_urls", photoUrls(last));
            }
            return ok(data);
        });
        on(s, "POST v2/truck/measure", (db, call) -> {
            JSONObject truck = truck(db, call.param("plate"));
            if (truck == null) {
                return fail("1603", "信息不存在");
            }
            JSONObject last = latest(db, truck.getString("plate"));
            if (last != null && ",0,1,99,".contains("," + last.getString("audit_status") + ",")) {
                return fail("1604", "车辆已测量");
            }
            JSONObject r = new JSONObject();
            int top = 0;
            for (JSONObject other : records(db)) {
                top = Math.max(top, other.getIntValue("audit_id"));
            }
            r.put("audit_id", String.valueOf(top + 1));
            r.put("plate", truck.getString("plate"));
            r.put("truck_type", truck.getString("truck_type"));
            r.put("created_at", DispatchServer.now());
            JSONObject refused = store(s, r, call);
            if (refused != null) {
                return refused;
            }
            db.getJSONArray("records").add(r);
            return ok(null);
        });
        // Modifies a created record or resubmits one whose submission failed.
        on(s, "PUT v2/truck/measure/*", (db, call) -> {
            JSONObject r = record(db, call.tail());
            if (r == null) {
                return fail("1603", "信息不存在");
            }
            if (!r.getString("audit_status").equals("99") && !r.getString("audit_status").equals("101")) {
                return fail("1607", "车辆审核状态已经发生变化");
            }
            JSONObject refused = store(s, r, call);
            return refused != null ? refused : ok(null);
        });
    }

    /** Answers only a signed-in user's call, over the measure data. */
    private static void on(DispatchServer s, String key, Handler handler) {
        s.on(key, DispatchServer.signedIn(call -> handler.handle(db(s), call)));
    }

    /** The data, its seeded photos stored on first use after a reset. */
    private static JSONObject db(DispatchServer s) {
        JSONObject db = s.data("measure");
        if (!db.containsKey("ready")) {
            for (JSONObject r : records(db)) {
                JSONArray photos = new JSONArray();
                for (String ignored : pictures(r)) {
                    photos.add(s.storeFile(PHOTO, ".png"));
                }
                r.put("photos", photos);
            }
            db.put("ready", true);
        }
        return db;
    }

    /**
     * Takes the form's fields and photos into the record, made 99 (创建成功); refuses, leaving the
     * record as it was, when the carriage type or a photo is missing.
     */
    private static JSONObject store(DispatchServer s, JSONObject r, DispatchServer.Call call) {
        String carriage = call.params.containsKey("carriage_type") ? call.param("carriage_type") : r.getString("carriage_type");
        if (!r.getString("truck_type").equals("2") && !",1,2,3,".contains("," + carriage + ",")) {
            return fail("1608", "车厢类型错误");
        }
        for (String name : pictures(r)) {
            if (!call.files.containsKey(name) || call.files.get(name).length == 0) {
                return fail("1606", "请上传测量照片");
            }
        }
        for (String key : FIELDS) {
            if (call.params.containsKey(key)) {
                r.put(key, call.param(key));
            }
        }
        JSONArray photos = new JSONArray();
        for (String name : pictures(r)) {
            photos.add(s.storeFile(call.files.get(name), ".jpg"));
        }
        r.put("photos", photos);
        r.put("audit_status", "99");
        return null;
    }

    /** The photos a record of this truck type has: the head, or the plate with the meter and the carriage. */
    private static String[] pictures(JSONObject r) {
        return r.getString("truck_type").equals("2") ? new String[]{"head_pic"} : new String[]{"plate_pic", "truck_pic"};
    }

    /** A record as the list rows (and, with the photos and the settlement type, the detail) show it. */
    private static JSONObject row(JSONObject r, boolean detail) {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"audit_id", "plate", "truck_type", "high_hurdles_type", "inside_length",
                "inside_width", "inside_height", "inside_volume", "axle_num", "audit_status", "created_at"}) {
            row.put(key, r.getString(key));
        }
        row.put("carriage_type", CARRIAGES[r.getIntValue("carriage_type")]);
        if (detail) {
            row.put("vehicle_type", r.getString("vehicle_type"));
            row.put("photo_urls", photoUrls(r));
        }
        return row;
    }

    private static String photoUrls(JSONObject r) {
        List<String> urls = new ArrayList<>();
        for (Object name : r.getJSONArray("photos")) {
            urls.add(DispatchServer.photoUrl(name));
        }
        return String.join(";", urls);
    }

    private static JSONObject plates(List<String> plates) {
        JSONObject data = new JSONObject();
        data.put("plates", plates);
        data.put("count", String.valueOf(plates.size()));
        return data;
    }

    /** Whether the plate starts with the province (shortname) and holds the typed characters (plate_char). */
    private static boolean matches(String plate, DispatchServer.Call call) {
        return plate.startsWith(call.param("shortname")) && plate.substring(1).contains(call.param("plate_char"));
    }

    /** The records, newest first. */
    private static List<JSONObject> records(JSONObject db) {
        List<JSONObject> records = new ArrayList<>();
        for (Object o : db.getJSONArray("records")) {
            records.add((JSONObject) o);
        }
        records.sort((a, b) -> b.getString("created_at").compareTo(a.getString("created_at")));
        return records;
    }

    private static List<JSONObject> today(JSONObject db) {
        List<JSONObject> today = new ArrayList<>();
        for (JSONObject r : records(db)) {
            if (r.getString("created_at").startsWith(LocalDate.now().toString())) {
                today.add(r);
            }
        }
        return today;
    }

    private static JSONObject record(JSONObject db, String auditId) {
        return DispatchServer.find(db.getJSONArray("records"), "audit_id", auditId);
    }

    private static JSONObject latest(JSONObject db, String plate) {
        for (JSONObject r : records(db)) {
            if (r.getString("plate").equals(plate)) {
                return r;
            }
        }
        return null;
    }

    /** The trucks with the flag set ("due": to be measured today, "appointment": booked for today). */
    private static List<JSONObject> trucks(JSONObject db, String flag) {
        List<JSONObject> trucks = new ArrayList<>();
        for (Object o : db.getJSONArray("trucks")) {
            if (((JSONObject) o).getBooleanValue(flag)) {
                trucks.add((JSONObject) o);
            }
        }
        return trucks;
    }

    private static JSONObject truck(JSONObject db, String plate) {
        return DispatchServer.find(db.getJSONArray("trucks"), "plate", plate);
    }
}
