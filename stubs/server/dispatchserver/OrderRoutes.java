// Part of the server replacement (see DispatchServer): orders, destination centres, dispatched vehicles and arrivals.
package dispatchserver;

class OrderRoutes {

    static void register(DispatchServer s) {
    }
}
