// Part of the server replacement (see DispatchServer): the message list that the message tab asks for.
package dispatchserver;

import com.alibaba.fastjson.JSONArray;

import static dispatchserver.DispatchServer.ok;

class MessageRoutes {

    /** Messages reach the app by MQTT and push; the list call only tells the tab to reload its own store. */
    static void register(DispatchServer s) {
        s.on("GET v1/messages/", DispatchServer.signedIn(call -> ok(new JSONArray())));
    }
}
