// Part of the server replacement (see DispatchServer): agreements, parameters, sign-in and passwords.
package dispatchserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.ok;
import static dispatchserver.DispatchServer.signedIn;

class AuthRoutes {

    /** The roles that may use the dispatcher app. */
    private static final String DISPATCHER_ROLES = ",1,22,24,";

    static void register(DispatchServer s) {
        s.on("GET v1/params/agreements", call -> ok(s.data("auth").getJSONObject("agreements")));
        s.on("GET v1/params", call -> ok(s.data("auth").getJSONObject("params")));
        // An asked version older than the latest gets the latest with its description and the
        // address of its package (a stand-in file naming the version, stored and served as the
        // uploads are); others get nothing to download.
        s.on("GET v1/params/check/update", signedIn(call -> {
            JSONObject auth = s.data("auth");
            JSONObject data = new JSONObject();
            data.put("version_no", auth.getString("latest_version"));
            if (older(call.param("version_no"), auth.getString("latest_version"))) {
                String file = "dispatcher_" + auth.getString("latest_version") + ".apk";
                s.files.putIfAbsent(file, ("dispatcher " + auth.getString("latest_version")).getBytes(StandardCharsets.UTF_8));
                data.put("description", auth.getString("latest_description"));
                data.put("download_url", DispatchServer.photoUrl(file));
            }
            return ok(data);
        }));
        s.on("POST v1/auth/dispatcher/app", call -> signIn(s, call));
        s.on("POST v1/users/pwd/id", signedIn(call -> {
            JSONObject user = call.user();
            if (!user.getString("password").equals(call.param("old_pwd"))) {
                return fail("1102", "原密码错误");
            }
            user.put("password", call.param("new_pwd"));
            user.put("initial", false);
            return ok(null);
        }));
        s.on("GET v1/users/avatar", signedIn(call -> {
            String photo = call.user().getString("photo_url");
            JSONObject data = new JSONObject();
            data.put("avatar_oss_url", photo == null || photo.isEmpty() ? null : DispatchServer.photoUrl(photo));
            return ok(data);
        }));
    }

    private static JSONObject signIn(DispatchServer s, DispatchServer.Call call) {
        JSONObject user = userByNo(s, call.param("user_no"));
        if (user == null) {
            return fail("1100", "用户名或密码错误");
        }
        if (!user.getString("password").equals(call.param("password"))) {
            return fail("1102", "用户名或密码错误");
        }
        if (!"1".equals(user.getString("active"))) {
            return fail("1105", "账号已停用");
        }
        if (!DISPATCHER_ROLES.contains("," + user.getString("role_type") + ",")) {
            return fail("1204", "暂无登录权限");
        }
        JSONObject data = DispatchServer.pick(user, "user_no", "username", "fullname", "role_type", "telephone", "mobile",
                "fk_location_code", "location_name", "photo_url", "active");
        data.put("token", s.newSession(user.getString("user_no")));
        JSONObject reply = ok(data);
        if (user.getBooleanValue("initial")) {
            reply.put("code", "1201");
            reply.put("errmsg", "首次登录，请修改初始密码");
        }
        return reply;
    }

    /** Whether the dotted version a is older than b ("1.6.6" than "1.6.10"). */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    static JSONObject userByNo(DispatchServer s, String userNo) {
        return DispatchServer.find(s.data("auth").getJSONArray("users"), "user_no", userNo);
    }

    /** The reply to a call without a valid token. */
    static JSONObject sessionOver() {
        JSONObject reply = fail("1101", "登录已过期，请重新登录");
        reply.put("type", 2);
        return reply;
    }
}
