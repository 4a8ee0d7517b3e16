// Part of the server replacement (see DispatchServer): scans, driver bindings, tags, notes, lines and temporary trucks.
package dispatchserver;

class ScanRoutes {

    static void register(DispatchServer s) {
    }
}
