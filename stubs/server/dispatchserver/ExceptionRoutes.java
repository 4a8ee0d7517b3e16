// Part of the server replacement (see DispatchServer): reported exceptions, their types, route exceptions and their handling.
package dispatchserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.find;
import static dispatchserver.DispatchServer.ok;
import static dispatchserver.DispatchServer.pick;
import static dispatchserver.DispatchServer.signedIn;

/**
 * One store of exceptions (seed-exceptions.json) serves both lists: the reported list (v2) and the
 * route list by handling state (v1, app_status 1 open, 2 rejected, 3 transferred, 4 handled).
 */
class ExceptionRoutes {

    static void register(DispatchServer s) {
        s.on("GET v2/app/exception_types", signedIn(call -> ok(s.data("exceptions").getJSONArray("types"))));
        s.on("GET v2/app/exceptions", signedIn(call -> reported(s, call)));
        s.on("POST v2/app/exceptions", signedIn(call -> report(s, call)));
        s.on("GET v1/app/exceptions", signedIn(call -> routeList(s, call)));
        s.on("GET v1/app/exception/*", signedIn(call -> {
            JSONObject e = byId(s, call.tail());
            return e == null ? fail("1404", "异常不存在") : ok(detail(e));
        }));
        s.on("PUT v1/app/exception/*", signedIn(call -> handle(s, call)));
        s.on("GET v1/trucks/carriers", signedIn(call -> carriers(s, call)));
        s.on("GET v1/app/drivers", signedIn(call -> search(s.data("exceptions").getJSONArray("vehicles"),
                "driver_name", call.param("driver_name"), "driver_id", "driver_name")));
        s.on("GET v1/app/plates", signedIn(call -> search(s.data("exceptions").getJSONArray("vehicles"),
                "plate", call.param("plate").toUpperCase(), "plate")));
    }

    /** The exceptions, newest first; seeded ones get their report time from hours_ago on first use. */
    private static JSONArray exceptions(DispatchServer s) {
        JSONArray all = s.data("exceptions").getJSONArray("exceptions");
        for (Object o : all) {
            JSONObject e = (JSONObject) o;
            if (!e.containsKey("create_at")) {
                e.put("create_at", LocalDateTime.now().minusHours(e.getLongValue("hours_ago")).format(DispatchServer.TIME));
                e.putAll(vehicle(s, e.getString("plate")));
            }
        }
        return all;
    }

    /** The carrier and driver of a plate, empty for an unknown plate. */
    private static JSONObject vehicle(DispatchServer s, String plate) {
        JSONObject v = find(s.data("exceptions").getJSONArray("vehicles"), "plate", plate);
        return v == null ? new JSONObject() : v;
    }

    private static JSONObject byId(DispatchServer s, String id) {
        return find(exceptions(s), "id", id);
    }

    /** start and end may be shorter than the time ("yyyy-MM-dd HH:mm"): they compare on their length. */
    private static boolean inTime(String time, String start, String end) {
        return (start.isEmpty() || time.compareTo(start) >= 0)
                && (end.isEmpty() || time.substring(0, Math.min(time.length(), end.length())).compareTo(end) <= 0);
    }

    private static JSONObject listOf(JSONArray items, JSONArray all) {
        JSONObject data = new JSONObject();
        data.put("total", String.valueOf(all.size()));
        data.put("items", items);
        return data;
    }

    private static JSONArray photoUrls(JSONObject e) {
        JSONArray urls = new JSONArray();
        if (e.containsKey("photos")) {
            for (Object name : e.getJSONArray("photos")) {
                urls.add(DispatchServer.photoUrl(name));
            }
        }
        return urls;
    }

    /** The reported list: by report time, type and a keyword in the plate or tag number. */
    private static JSONObject reported(DispatchServer s, DispatchServer.Call call) {
        String chars = call.param("chars").toUpperCase();
        String type = call.param("exception_type");
        JSONArray found = new JSONArray();
        for (Object o : exceptions(s)) {
            JSONObject e = (JSONObject) o;
            if (inTime(e.getString("create_at"), call.param("start_at"), call.param("end_at"))
                    && (type.isEmpty() || type.equals(e.getString("exception_type")))
                    && (e.getString("plate").contains(chars) || e.getString("cq_number").contains(chars))) {
                JSONObject item = pick(e, "exception_type", "plate", "cq_number", "reportor", "create_at", "remark");
                item.put("exception_name", find(s.data("exceptions").getJSONArray("types"), "code",
                        e.getString("exception_type")).getString("name"));
                item.put("photo_urls", String.join(",", photoUrls(e).toJavaList(String.class)));
                found.add(item);
            }
        }
        return ok(listOf(DispatchServer.page(found, call, 10), found));
    }

    /** Stores a new open exception of the user's centre, with up to three pictures photo1..photo3. */
    private static JSONObject report(DispatchServer s, DispatchServer.Call call) {
        String type = call.param("exception_type");
        if (find(s.data("exceptions").getJSONArray("types"), "code", type) == null) {
            return fail("1001", "请选择异常类型");
        }
        if (call.param("remark").isEmpty()) {
            return fail("1001", "请填写异常描述");
        }
        JSONArray all = exceptions(s);
        JSONArray photos = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            if (call.files.containsKey("photo" + i)) {
                photos.add(s.storeFile(call.files.get("photo" + i), ".jpg"));
            }
        }
        JSONObject user = call.user();
        JSONObject e = new JSONObject();
        e.putAll(vehicle(s, call.param("plate")));
        e.put("id", String.valueOf(1001 + all.size()));
        e.put("exception_type", type);
        e.put("plate", call.param("plate"));
        e.put("cq_number", call.param("cq_number"));
        e.put("remark", call.param("remark"));
        e.put("reportor", user.getString("fullname"));
        e.put("create_at", DispatchServer.now());
        e.put("app_status", "1");
        e.put("location_code", user.getString("fk_location_code"));
        e.put("location_name", user.getString("location_name"));
        e.put("photos", photos);
        all.add(0, e);
        return ok(null);
    }

    /** The route list of one state, by the search key and the filter drawer's conditions. */
    private static JSONObject routeList(DispatchServer s, DispatchServer.Call call) {
        String types = "," + call.param("exception_type") + ",";
        JSONArray found = new JSONArray();
        for (Object o : exceptions(s)) {
            JSONObject e = (JSONObject) o;
            boolean match = e.getString("app_status").equals(call.param("app_status"))
                    && (types.equals(",,") || types.contains("," + e.getString("exception_type") + ","))
                    && inTime(e.getString("create_at"), call.param("start_at"), call.param("end_at"));
            for (String key : new String[]{"carrier_code", "location_code", "driver_id", "plate",
                    "carrier_duty", "location_duty", "driver_duty", "other_duty"}) {
                match &= call.param(key).isEmpty() || call.param(key).equals(e.getString(key));
            }
            if (match) {
                JSONObject item = pick(e, "id", "app_status", "location_name", "plate", "create_at");
                item.put("report_type", e.get("exception_type"));
                found.add(item);
            }
        }
        return ok(listOf(DispatchServer.page(found, call, 20), found));
    }

    private static JSONObject detail(JSONObject e) {
        JSONObject data = pick(e, "plate", "remark", "carrier_duty", "driver_duty", "location_duty", "other_duty",
                "content", "app_status", "carrier_name", "driver_name", "location_name");
        data.put("report_type", e.get("exception_type"));
        data.put("photo_urls", photoUrls(e));
        return data;
    }

    /** An open exception is transferred (operate 1), rejected (2) or handled with four duties (3). */
    private static JSONObject handle(DispatchServer s, DispatchServer.Call call) {
        JSONObject e = byId(s, call.tail());
        if (e == null) {
            return fail("1404", "异常不存在");
        }
        if (!"1".equals(e.getString("app_status"))) {
            return fail("1104", "该异常已处理");
        }
        String operate = call.param("operate");
        if (operate.equals("3")) {
            if (!call.param("duty_judgement").matches("[1-4](,[1-4]){3}")) {
                return fail("1001", "请判定各方责任");
            }
            String[] duties = call.param("duty_judgement").split(",");
            e.put("carrier_duty", duties[0]);
            e.put("driver_duty", duties[1]);
            e.put("location_duty", duties[2]);
            e.put("other_duty", duties[3]);
            e.put("app_status", "4");
        } else if (operate.equals("1") || operate.equals("2")) {
            e.put("app_status", operate.equals("1") ? "3" : "2");
        } else {
            return fail("1001", "操作类型错误");
        }
        e.put("content", call.param("note"));
        return ok(null);
    }

    /**
     * The carrier search of the exception filter (chars: a list of carriers); without chars, the
     * carriers the plate may be run under (its truck's carriers in seed-scans.json; TempCarMessageActivity:
     * data.carriers with their trucks).
     */
    private static JSONObject carriers(DispatchServer s, DispatchServer.Call call) {
        JSONArray all = s.data("exceptions").getJSONArray("carriers");
        if (call.params.containsKey("chars")) {
            return search(all, "carrier_name", call.param("chars"), "carrier_code", "carrier_name");
        }
        JSONObject truck = find(s.data("scans").getJSONArray("trucks"), "plate", call.param("plate"));
        JSONArray carriers = new JSONArray();
        for (Object o : all) {
            if (truck != null && truck.getJSONArray("carriers").contains(((JSONObject) o).getString("carrier_code"))) {
                carriers.add(pick((JSONObject) o, "carrier_name", "truck_id", "vehicle_no"));
            }
        }
        JSONObject data = new JSONObject();
        data.put("carriers", carriers);
        return ok(data);
    }

    /** The distinct entries whose field contains the text, each with only the given keys. */
    private static JSONObject search(JSONArray all, String field, String text, String... keys) {
        JSONArray found = new JSONArray();
        for (Object o : all) {
            JSONObject e = (JSONObject) o;
            if (e.getString(field).contains(text) && find(found, keys[0], e.getString(keys[0])) == null) {
                found.add(pick(e, keys));
            }
        }
        return ok(found);
    }
}
