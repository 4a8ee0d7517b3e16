// Part of the server replacement (see DispatchServer): the message list that the message tab asks for.
package dispatchserver;

class MessageRoutes {

    static void register(DispatchServer s) {
    }
}
