// Part of the server replacement (see DispatchServer): the workstation's figures, trucks to measure, measure records and configs.
package dispatchserver;

class MeasureRoutes {

    static void register(DispatchServer s) {
    }
}
