// Part of the server replacement (see DispatchServer): the user's details, avatar upload.
package dispatchserver;

class MineRoutes {

    static void register(DispatchServer s) {
    }
}
