// Part of the server replacement (see DispatchServer): the user's details, avatar upload.
package dispatchserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import static dispatchserver.DispatchServer.fail;
import static dispatchserver.DispatchServer.ok;
import static dispatchserver.DispatchServer.signedIn;

class MineRoutes {

    /** Where uploads go; the file name that fetch_url hands out follows it. */
    private static final String UPLOAD_PATH = "v1/media/file/upload/";

    static void register(DispatchServer s) {
        // An upload address for one file; "uploads" maps the handed-out name to the stored file ("" until uploaded).
        s.on("POST v1/media/file/fetch_url", signedIn(call -> {
            String name = call.param("biz_type") + "_" + UUID.randomUUID().toString().replace("-", "")
                    + "." + call.param("file_type");
            s.data("mine").getJSONObject("uploads").put(name, "");
            JSONObject data = new JSONObject();
            data.put("file_name", name);
            data.put("upload_url", "http://127.0.0.1:" + DispatchServer.PORT + "/" + UPLOAD_PATH + name);
            return ok(data);
        }));
        // The PUT at that address (multipart "file"); the file is then served as media.
        s.on("PUT " + UPLOAD_PATH + "*", call -> {
            String name = call.tail();
            byte[] file = call.files.get("file");
            JSONObject uploads = s.data("mine").getJSONObject("uploads");
            if (!uploads.containsKey(name)) {
                return fail("1404", "上传地址无效");
            }
            if (file == null || file.length == 0) {
                return fail("1400", "没有上传文件");
            }
            uploads.put(name, s.storeFile(file, name.substring(name.lastIndexOf('.'))));
            return ok(null);
        });
        // Updates the signed-in user: the avatar becomes the file uploaded under the given name.
        s.on("POST v1/users/id", signedIn(call -> {
            String stored = s.data("mine").getJSONObject("uploads").getString(call.param("user_avatar_file_name"));
            if (stored == null || stored.isEmpty()) {
                return fail("1404", "头像文件未上传");
            }
            call.user().put("photo_url", stored);
            return ok(null);
        }));
    }
}
