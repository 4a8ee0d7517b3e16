// Part of the server replacement (see DispatchServer): reported exceptions, their types, route exceptions and their handling.
package dispatchserver;

class ExceptionRoutes {

    static void register(DispatchServer s) {
    }
}
