// Part of the server replacement (see DispatchServer): waybills, their details, remarks, closing, completion and the transport log; the plate OCR.
package dispatchserver;

class WaybillRoutes {

    static void register(DispatchServer s) {
    }
}
