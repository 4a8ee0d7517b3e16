// Part of the server replacement (see DispatchServer): waybills, their details, remarks, closing, completion and the transport log; the plate OCR.
package dispatchserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.now;
import static dispatchserver.DispatchServer.ok;
import static dispatchserver.DispatchServer.signedIn;

/**
 * Waybills are of two kinds: line ("A", FragWaybillGX) and city (FragWaybill). A user sees those
 * that start, stop or end at his centre.
 */
class WaybillRoutes {

    private static final Pattern PLATE = Pattern.compile("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}");
    /** A grey 1×1 PNG served for the seeded event photos. */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** Waybill status → the status group the lists filter by (200 is 3 or 5, by whether a driver is bound). */
    private static final Map<String, String> GROUPS = new HashMap<>();

    static {
        String[] pairs = {"500", "1", "501", "2", "300", "4", "503", "6", "302", "7", "301", "8", "502", "9", "203", "10", "15", "11"};
        for (int i = 0; i < pairs.length; i += 2) {
            GROUPS.put(pairs[i], pairs[i + 1]);
        }
    }

    static void register(DispatchServer s) {
        s.on("GET v1/transports/app", signedIn(call -> ok(list(s, call))));
        s.on("GET v1/transports/id", signedIn(call -> withWaybill(s, call, w -> ok(detail(s, w)))));
        s.on("v1/transports/closeBC", signedIn(call -> withWaybill(s, call, w -> close(s, call, w))));
        s.on("POST v1/exception/human_done", signedIn(call -> withWaybill(s, call, w -> complete(s, call, w))));
        s.on("GET v1/transports/unmasked_telephone", signedIn(call -> {
            for (Object d : data(s).getJSONObject("drivers").values()) {
                if (((JSONObject) d).getString("tpad_id").equals(call.param("tpad_id"))) {
                    return ok(new JSONObject().fluentPut("driver_telephone", ((JSONObject) d).getString("telephone")));
                }
            }
            return fail("1404", "司机不存在");
        }));
        s.on("GET v1/transports/unmasked_driver", signedIn(call -> withWaybill(s, call, w -> {
            if (!w.getJSONArray("drivers").contains(call.param("driver_id"))) {
                return fail("1404", "司机不属于该运单");
            }
            String phone = data(s).getJSONObject("drivers").getJSONObject(call.param("driver_id")).getString("telephone");
            return ok(new JSONArray().fluentAdd(new JSONObject().fluentPut("driver_phone", phone)));
        })));
        s.on("GET v1/disinfo/app/telephone", signedIn(call -> ok(data(s).getJSONObject("hotlines"))));
        s.on("GET v1/reports", signedIn(call -> {
            String number = call.param("trans_number");
            // make-up records are also kept for waybills of the scan area (ConfirmationRecordActivity)
            if (waybill(s, number) == null && !data(s).getJSONObject("trans_makeup").containsKey(number)) {
                return fail("1404", "运单不存在");
            }
            return ok(new JSONObject().fluentPut("trans_logs", entries(s, "trans_logs", number))
                    .fluentPut("trans_makeup", entries(s, "trans_makeup", number)));
        }));
        s.on("GET v1/reports/unmasked_info", signedIn(call -> {
            boolean content = !call.param("content_id").isEmpty();
            String value = data(s).getJSONObject("unmasked").getString(call.param(content ? "content_id" : "operator_id"));
            return value == null ? fail("1404", "信息不存在") : ok(new JSONObject().fluentPut(content ? "content_info" : "operator_info", value));
        }));
        s.on("POST v1/trucks/measure/measure_ocr", signedIn(call -> {
            byte[] picture = call.files.get("plate_pic");
            String plate = picture == null ? null : readPlate(picture);
            return plate == null ? fail("1601", "未识别出车牌号，请重新拍照") : ok(new JSONObject().fluentPut("number", plate));
        }));
    }

    interface WaybillRoute {
        JSONObject handle(JSONObject waybill) throws Exception;
    }

    /** Answers for the waybill named by trans_number, when it exists. */
    private static JSONObject withWaybill(DispatchServer s, DispatchServer.Call call, WaybillRoute route) throws Exception {
        JSONObject waybill = waybill(s, call.param("trans_number"));
        return waybill == null ? fail("1404", "运单不存在") : route.handle(waybill);
    }

    private static JSONObject waybill(DispatchServer s, String number) {
        return DispatchServer.find(data(s).getJSONArray("waybills"), "trans_number", number);
    }

    /** The waybills data, its event photos stored on first use after a reset. */
    private static JSONObject data(DispatchServer s) {
        JSONObject data = s.data("waybills");
        if (data.put("ready", true) == null) {
            for (Object logs : data.getJSONObject("trans_logs").values()) {
                for (Object log : (JSONArray) logs) {
                    JSONArray urls = ((JSONObject) log).getJSONArray("photo_urls_path");
                    for (int i = 0; urls != null && i < urls.size(); i++) {
                        if (!urls.getString(i).endsWith(".mp4")) {
                            s.files.put(urls.getString(i).substring(urls.getString(i).indexOf("file=") + 5), PHOTO);
                        }
                    }
                }
            }
        }
        return data;
    }

    /** One page of the user's waybills of the asked kind, filtered as the list screens ask. */
    private static JSONArray list(DispatchServer s, DispatchServer.Call call) {
        String centre = call.user().getString("fk_location_code");
        String groups = "," + call.param("group_status") + ",";
        JSONArray found = new JSONArray();
        for (Object o : data(s).getJSONArray("waybills")) {
            JSONObject w = (JSONObject) o;
            String created = w.getString("create_time");
            if ("A".equals(call.param("create_type")) == "A".equals(w.getString("create_type"))
                    && w.getJSONArray("locations").stream().anyMatch(l -> centre.equals(((JSONObject) l).getString("code")))
                    && (groups.equals(",,") || groups.contains("," + group(w) + ","))
                    && (call.param("start_time").isEmpty() || created.compareTo(call.param("start_time")) >= 0)
                    && (call.param("end_time").isEmpty() || created.compareTo(call.param("end_time")) <= 0)
                    && matches(call, "trans_number", w.getString("trans_number"))
                    && matches(call, "cq_number", w.getString("cq_number"))
                    && (matches(call, "plate", w.getString("plate")) || matches(call, "plate", w.getString("trailer_head")))) {
                found.add(listItem(s, w));
            }
        }
        return DispatchServer.page(found, call, 10);
    }

    private static boolean matches(DispatchServer.Call call, String param, String value) {
        return call.param(param).isEmpty() || call.param(param).equalsIgnoreCase(value);
    }

    private static String group(JSONObject w) {
        if ("200".equals(w.getString("status"))) {
            return w.getJSONArray("drivers").isEmpty() ? "3" : "5";
        }
        return GROUPS.get(w.getString("status"));
    }

    private static JSONObject listItem(DispatchServer s, JSONObject w) {
        JSONObject item = DispatchServer.pick(w, "trans_number", "cq_number", "status", "status_time", "create_time", "plate", "trailer_head");
        JSONObject at = location(w, "at");
        JSONObject to = location(w, "to");
        item.put("start_time", at.get("start_time"));
        item.put("depart_time", at.get("depart_time"));
        item.put("end_time", to.get("end_time"));
        item.put("reach_time", to.get("reach_time"));
        JSONArray drivers = w.getJSONArray("drivers");
        item.put("driver", drivers.isEmpty() ? null : driver(s, drivers.getString(0)));
        JSONArray locations = new JSONArray();
        for (Object l : w.getJSONArray("locations")) {
            locations.add(new JSONObject().fluentPut("location_code_type", ((JSONObject) l).get("location_type"))
                    .fluentPut("name", centre(s, (JSONObject) l).get("name")));
        }
        item.put("locations", locations);
        return item;
    }

    /** A driver as the list and the detail read him: the telephone masked, the tpad id to unmask it. */
    private static JSONObject driver(DispatchServer s, String id) {
        JSONObject d = data(s).getJSONObject("drivers").getJSONObject(id);
        String phone = d.getString("telephone");
        return new JSONObject().fluentPut("id", id).fluentPut("name", d.get("name")).fluentPut("username", d.get("name"))
                .fluentPut("telephone", phone.substring(0, 3) + "****" + phone.substring(7)).fluentPut("tpad_id", d.get("tpad_id"));
    }

    private static JSONObject location(JSONObject w, String type) {
        for (Object l : w.getJSONArray("locations")) {
            if (type.equals(((JSONObject) l).getString("location_type"))) {
                return (JSONObject) l;
            }
        }
        return null;
    }

    private static JSONObject centre(DispatchServer s, JSONObject location) {
        return data(s).getJSONObject("centres").getJSONObject(location.getString("code"));
    }

    private static JSONObject detail(DispatchServer s, JSONObject w) {
        JSONObject detail = (JSONObject) w.clone();
        JSONArray drivers = new JSONArray();
        for (Object id : w.getJSONArray("drivers")) {
            drivers.add(driver(s, (String) id));
        }
        detail.put("drivers", drivers);
        detail.put("driver", drivers.isEmpty() ? new JSONObject() : driver(s, w.getJSONArray("drivers").getString(0)));
        JSONArray locations = new JSONArray();
        for (Object o : w.getJSONArray("locations")) {
            JSONObject l = (JSONObject) ((JSONObject) o).clone();
            l.putAll(centre(s, l));
            // the city detail reads the planned times under these names
            l.put("relay_leave_time", l.get("start_time"));
            l.put("relay_arrived_time", l.get("end_time"));
            // the times of a manual completion, empty until there is one
            l.putIfAbsent("depart_time_by_human", "");
            l.putIfAbsent("arrival_time_by_human", "");
            locations.add(l);
        }
        detail.put("locations", locations);
        detail.put("reporting_total_count", String.valueOf(entries(s, "trans_logs", w.getString("trans_number")).size()));
        return detail;
    }

    /** The waybill's transport log or make-up records, newest first (a new list when it has none). */
    private static JSONArray entries(DispatchServer s, String kind, String number) {
        return (JSONArray) data(s).getJSONObject(kind).computeIfAbsent(number, k -> new JSONArray());
    }

    private static boolean finished(JSONObject w) {
        return ",301,501,502,".contains("," + w.getString("status") + ",");
    }

    /** Closes the waybill with the reason as a note, and logs it. */
    private static JSONObject close(DispatchServer s, DispatchServer.Call call, JSONObject w) {
        if (finished(w)) {
            return fail("1410", "运单已结束，不能关闭");
        }
        String now = now();
        String operator = call.user().getString("fullname");
        w.put("status", "301");
        w.put("status_time", now);
        notes(w).add(new JSONObject().fluentPut("note", call.param("note")).fluentPut("upload_time", now).fluentPut("operator", operator));
        entries(s, "trans_logs", w.getString("trans_number")).add(0, new JSONObject().fluentPut("report_type", 301).fluentPut("create_at", now)
                .fluentPut("event_type", "0").fluentPut("operator", operator));
        return ok(null);
    }

    /** Completes the waybill by hand with the real times, kept as make-up records. */
    private static JSONObject complete(DispatchServer s, DispatchServer.Call call, JSONObject w) {
        if (finished(w)) {
            return fail("1411", "运单已结束，不能人工完成");
        }
        String depart = call.param("real_depart_time");
        String arrive = call.param("real_arrival_time");
        if (depart.isEmpty() || arrive.isEmpty()) {
            return fail("1412", "请选择实际发车时间和实际到车时间");
        }
        if (depart.compareTo(arrive) > 0) {
            return fail("1413", "实际到车时间不能早于实际发车时间");
        }
        String now = now();
        String operator = call.user().getString("fullname");
        w.put("status", "502");
        w.put("status_time", now);
        location(w, "at").put("depart_time_by_human", depart);
        location(w, "to").put("arrival_time_by_human", arrive);
        if (!call.param("note").isEmpty()) {
            notes(w).add(new JSONObject().fluentPut("note", call.param("note")).fluentPut("upload_time", now).fluentPut("operator", operator));
        }
        JSONArray makeup = entries(s, "trans_makeup", w.getString("trans_number"));
        makeup.add(0, makeup(s, location(w, "at"), "2", depart, now, operator));
        makeup.add(0, makeup(s, location(w, "to"), "1", arrive, now, operator));
        makeup.add(0, new JSONObject().fluentPut("create_at", now).fluentPut("report_type", "502").fluentPut("type", "")
                .fluentPut("location_name", "").fluentPut("status_time", now).fluentPut("operator", operator));
        return ok(null);
    }

    private static JSONObject makeup(DispatchServer s, JSONObject location, String type, String time, String now, String operator) {
        return new JSONObject().fluentPut("create_at", now).fluentPut("report_type", "1001").fluentPut("type", type)
                .fluentPut("location_name", centre(s, location).get("name")).fluentPut("status_time", time).fluentPut("operator", operator);
    }

    private static JSONArray notes(JSONObject w) {
        return (JSONArray) w.computeIfAbsent("notes", k -> new JSONArray());
    }

    /** Reads the plate from the picture with Debian's tesseract (chi_sim reads the province character). */
    private static String readPlate(byte[] picture) throws Exception {
        Path file = Files.createTempFile("plate", ".img");
        try {
            Files.write(file, picture);
            Process tesseract = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(DispatchServer.readAll(tesseract.getInputStream()), StandardCharsets.UTF_8);
            tesseract.waitFor();
            Matcher plate = PLATE.matcher(text.replaceAll("\\s", "").toUpperCase());
            return plate.find() ? plate.group() : null;
        } finally {
            Files.delete(file);
        }
    }
}
