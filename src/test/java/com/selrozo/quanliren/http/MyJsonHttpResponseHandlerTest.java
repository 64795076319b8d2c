/*
 * Feeds MyJsonHttpResponseHandler a series of responses directly, with no network involved. It
 * records which of them reach onSuccessRetCode and counts the toasts shown for the rest.
 */
package com.selrozo.quanliren.http;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Status 0 goes to onSuccessRetCode, another status shows its info, anything unreadable tells of the network. */
@RunWith(RobolectricTestRunner.class)
public class MyJsonHttpResponseHandlerTest {

    @Test
    public void splitsSuccessFromFailure() throws Exception {
        List<JSONObject> ok = new ArrayList<>();
        MyJsonHttpResponseHandler h = new MyJsonHttpResponseHandler(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                ok.add(jo);
                // The throw checks that an exception from the subclass callback does not escape
                // onSuccess. If it did, the test would fail at that call.
                throw new Exception("caught and logged");
            }
        };
        JSONObject success = new JSONObject("{\"status\":0,\"responses\":{}}");
        h.onSuccess(200, null, success);
        assertEquals(List.of(success), ok);
        h.onSuccess(200, null, new JSONObject("{\"status\":1,\"info\":\"验证码错误\"}"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        h.onSuccess(200, null, new JSONArray());
        h.onSuccess(200, null, "<html>");
        h.onFailure(500, null, new Exception(), (JSONObject) null);
        assertEquals(1, ok.size());
        // The four toasts match the four calls that never reached the callback: status 1, the JSON
        // array, the HTML string and the 500 failure. So the status-0 call is expected to show no
        // toast.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
