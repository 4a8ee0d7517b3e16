/*
 * Tests the app's HTTP call helper against the local test server, and the account store that
 * supplies its token. The first test signs in and registers an echo route that returns the plate
 * parameter as data. It then sends the same request twice, once by GET with a bare path and once
 * by POST with a leading slash, checking the method, token header and body each time. The second
 * test checks that stored values are shared between AccountMgr instances and that clear empties
 * them.
 */
package com.talnelin.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.ApiCaller;
import com.talnelin.dispatcher.logic.UniqueKey;

import dispatchserver.DispatchServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's call to its server, and the account values it signs calls with. */
public class ApiCallerTest extends AppTestBase {

    @Test
    public void aCallCarriesTheTokenAndItsParametersAndHandsTheBodyToOnOk() {
        signIn("10000001", "1");
        String token = new AccountMgr(RuntimeEnvironment.getApplication()).getVal(UniqueKey.TOKEN);
        List<DispatchServer.Call> calls = new ArrayList<>();
        // Calls are recorded in arrival order, so calls.get(i) matches the i-th request; the
        // reply's code is overridden to "1101" and onOk is still expected to receive the body.
        server.on("v1/echo", call -> {
            calls.add(call);
            JSONObject reply = DispatchServer.ok(call.param("plate"));
            reply.put("code", "1101");
            return reply;
        });
        // An array is used because the anonymous handler can only capture effectively final
        // locals; n fixes the index for each round.
        String[] bodies = new String[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            ApiCaller.call(RuntimeEnvironment.getApplication(), i == 0 ? "v1/echo" : "/v1/echo",
                    new RequestParams("plate", "沪A12345"), i == 1, true, false,
                    new ApiCaller.AHandler(RuntimeEnvironment.getApplication(), false, null, null) {
                        @Override
                        protected void onOk(String body) {
                            bodies[n] = body;
                        }
                    });
            waitFor("the reply", () -> bodies[n] != null);
            DispatchServer.Call call = calls.get(i);
            assertEquals(i == 0 ? "GET" : "POST", call.method);
            assertEquals(token, call.headerToken);
            assertEquals("沪A12345", JSONObject.parseObject(bodies[n]).getString("data"));
        }
    }

    @Test
    public void theAccountOutlivesItsManagerUntilLogout() {
        new AccountMgr(RuntimeEnvironment.getApplication()).putString(UniqueKey.FULL_NAME, "张伟");
        AccountMgr mgr = new AccountMgr(RuntimeEnvironment.getApplication());
        assertEquals("张伟", mgr.getVal(UniqueKey.FULL_NAME));
        mgr.clear();
        // After clear, getVal yields "" while getString yields null for the same key.
        assertEquals("", mgr.getVal(UniqueKey.FULL_NAME));
        assertNull(mgr.getString(UniqueKey.FULL_NAME));
    }
}
