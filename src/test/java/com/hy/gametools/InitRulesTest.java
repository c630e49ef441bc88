/*
 * Robolectric tests of the rules the SDK init follows. The imei and the device id each come from a
 * fixed order of sources, the chosen value is written back to both the external-storage file and
 * the "hy_sdk_data" preferences, and missing game and channel ids default to "1000" and "100".
 * given seeds the four sources, init runs HY_LoginInit_Http against a URL and waits for its
 * callback, and stored checks both copies. Every round calls given again because files and
 * preferences persist between init calls.
 */
package com.hy.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.hy.gametools.manager.HY_GameProxy;
import com.hy.gametools.manager.HY_LoginInit_Http;
import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_SimResolve;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;
import com.tallaro.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import stubs.StandInServer;

/** The rules the SDK init rests on: where the imei and device id come from, and the fallback ids. */
public class InitRulesTest extends AppTestBase {
    /**
     * A live Activity built with Robolectric, because HY_LoginInit_Http and applicationInit take
     * one.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** u9imei.txt, pref u9imei, u9device.txt, pref u9device (null = none). */
    private void given(String imeiFile, String imeiPref, String deviceFile, String devicePref) {
        // Even indexes are files and odd indexes are preferences. A null file is deleted and a
        // null preference value removes the key, so each call resets all four sources.
        String[] values = {imeiFile, imeiPref, deviceFile, devicePref};
        for (int i = 0; i < 4; i++) {
            String name = i < 2 ? "u9imei" : "u9device";
            if (i % 2 == 1) {
                app.getSharedPreferences("hy_sdk_data", 0).edit().putString(name, values[i]).commit();
            } else if (values[i] == null) {
                new File(Environment.getExternalStorageDirectory(), name + ".txt").delete();
            } else {
                HY_Utils.saveFile(name + ".txt", values[i]);
            }
        }
    }

    /** HY_LoginInit_Http's request to url and its reconciling of the ids; the imei it sends is "W". */
    private void init(String url) {
        // Reset on every call, because init replaces HY_SimResolve.imei with the value it settles
        // on.
        HY_SimResolve.imei = "W";
        // An array so the anonymous callback can set it; success and failure both count as
        // finished, and the test fails if idleUntil gives up first.
        boolean[] done = {false};
        new HY_LoginInit_Http().startWork(activity, url, new ZalleRen_HttpCallback() {
            @Override
            public void onSuccess(ZalleRen_User user, String data) {
                done[0] = true;
            }

            @Override
            public void onFailed(String code, String msg) {
                done[0] = true;
            }
        });
        assertTrue(idleUntil(() -> done[0]));
    }

    private void stored(String name, String value) throws Exception {
        // Both copies must match: the file under external storage and the preference with the same
        // name.
        assertEquals(value, HY_Utils.getFile(name + ".txt"));
        assertEquals(value, HY_Utils.getData(app, name, ""));
    }

    @Test
    public void imeiComesFromTheFileThenStorageThenTheServerAndIsWrittenBack() throws Exception {
        // Three rounds each drop the highest source: the file beats the preference, which beats
        // the server, and each winner is written back to both places.
        given("F", "S", null, null);
        init(Constants.U9_INIT); // the server echoes the imei it was sent: "W"
        assertEquals("F", HY_SimResolve.imei);
        stored("u9imei", "F");

        given(null, "S", null, null);
        init(Constants.U9_INIT);
        assertEquals("S", HY_SimResolve.imei);
        stored("u9imei", "S");

        given(null, null, null, null);
        init(Constants.U9_INIT);
        assertEquals("W", HY_SimResolve.imei);
        stored("u9imei", "W");
    }

    @Test
    public void deviceIdComesFromTheServerThenStorageThenTheFileAndIsWrittenBack() throws Exception {
        // The device id has the reverse order: the server's value, which starts with "D", beats
        // both the preference and the file.
        given(null, null, "FD", "SD");
        init(Constants.U9_INIT);
        String server = HY_SimResolve.deviceId;
        assertTrue(server, server.startsWith("D") && !server.equals("SD") && !server.equals("FD"));
        stored("u9device", server);

        String noIds = HY_Constants.URL_LOGOUT; // a status-0 answer with no imei or device in its data
        given(null, null, "FD", "SD");
        init(noIds);
        // With no id from the server, the preference wins over the file.
        assertEquals("SD", HY_SimResolve.deviceId);
        stored("u9device", "SD");

        given(null, null, "FD", null);
        init(noIds);
        // Only the file remains, so it supplies the id and is copied into the preference.
        assertEquals("FD", HY_SimResolve.deviceId);
        stored("u9device", "FD");
    }

    @Test
    public void withoutGameAndChannelIdsBothInitsUse1000And100() {
        Constants.HY_GAME_CONFIG = "absent.json"; // hy_game.json without gameId / channelCode
        try {
            // Runs both inits and waits until each path on the test server has received exactly
            // one request.
            HY_GameProxy.getInstance().applicationInit(activity, false);
            assertTrue(idleUntil(() -> StandInServer.requests("/u9/init").size() == 1
                    && StandInServer.requests("/sdk/init").size() == 1));
        } finally {
            // Restored even if the wait fails, so later tests read the normal config.
            Constants.HY_GAME_CONFIG = "hy_game.json";
        }
        // Both init requests must carry the default app and channel values.
        for (String path : new String[] {"/u9/init", "/sdk/init"}) {
            Map<String, String> params = StandInServer.requests(path).get(0).params;
            assertEquals(path, "1000", params.get("app"));
            assertEquals(path, "100", params.get("channel"));
        }
        assertNull(ShadowDialog.getLatestDialog()); // channel "100" shows no init progress
    }
}
