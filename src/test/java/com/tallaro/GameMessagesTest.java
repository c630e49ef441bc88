/*
 * Drives MainActivity through each message type the game sends through callNative and checks what
 * each one causes: replies recorded on nativeAndroid, requests reaching StandInServer, calls
 * recorded by YSDKApi, started intents, files on disk, logs and the clipboard. Each test begins
 * from the state AppTestBase.resetSession builds, opens the game with startGame, sends messages
 * built by msg and waits with the base class's bounded idling. Update downloads land under UPDATES
 * and APKs under external storage. The @After hook deletes UPDATES, and the sdcard root when this
 * test created it.
 */
package com.tallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ysdk.api.YSDKApi;
import com.zalleren.Tencent_LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import stubs.StandInServer;

/** Every message the game sends through callNative, played through the Egret stand-in. */
public class GameMessagesTest extends AppTestBase {
    private static final File SDCARD = new File("/sdcard"), UPDATES = new File(SDCARD, "bizbattlegame10012");
    /**
     * Read when JUnit builds the instance, which is once per test and before it runs, so the
     * cleanup removes /sdcard only if this test made it.
     */
    private final boolean sdcardExisted = SDCARD.exists();

    @After
    public void removeDownloadedUpdates() {
        deleteTree(UPDATES);
        // delete only removes an empty directory, so a /sdcard that gained other content stays.
        if (!sdcardExisted) SDCARD.delete();
    }

    @Test
    public void exitWithDataOneEndsTheGame() throws Exception {
        MainActivity game = startGame();
        // exits traps System.exit: data "0" must not end the game, and data "1" must.
        assertFalse(exits(() -> send(game, msg(Define.CALL_NATIVE_EXIT, "0"))));
        assertTrue(exits(() -> send(game, msg(Define.CALL_NATIVE_EXIT, "1"))));
    }

    @Test
    public void deviceInfoCarriesTheDevicesOwnValues() throws Exception {
        // Screen qualifiers, device id and Wi-Fi address are set before startGame so start-up
        // reads them. At mdpi the width and height come back in dp as 400 and 700, and the Mac key
        // is expected to carry the Wi-Fi IP address set below.
        RuntimeEnvironment.setQualifiers("w400dp-h700dp-mdpi");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.31.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        MainActivity game = startGame();
        send(game, msg(Define.CALL_NATIVE_GET_DEVICE_INFO));
        // Read with no idling: the reply is recorded while send runs.
        JSONObject info = lastMessage(game, Define.CALL_NATIVE_GET_DEVICE_INFO);
        String[] expected = {"width", "400", "height", "700", "os", "android", "os_ver", Build.VERSION.RELEASE,
                "phoneModel", Build.MODEL, "Mac", "192.168.31.7", "deviceid", "a1b2c3d4e5f60718", "channel", "tallaro",
                "debug", "0", "SocketUrl", "ws://config.example/s", "gameUrl", "https://config.example/game/",
                "logotype", "19", "faxing", "4", "ignore_update", "1", "nomal", "1", "need_loginout_btn", "1",
                "versioncode", "10012", "sdklogin", "1", "netState", "1", "AppID", "YOUR_APP_ID"};
        // expected holds key/value pairs, so the index steps by 2 and the key doubles as the
        // failure message.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], info.getString(expected[i]));
        }
        // 40 entries make 20 pairs, plus type, so exactly 21 keys; an extra or missing key fails.
        assertEquals(expected.length / 2 + 1, info.length()); // + type
    }

    @Test
    public void startGameAndLoginoffStartTheSdkLogin() throws Exception {
        MainActivity game = startGame();
        for (String type : new String[]{"StartGame", "loginoff"}) {
            // Counted before each message, so each type must add exactly one checkLogin request.
            // awaitStarted consumes the started intent, so the second round sees only its own.
            int asked = StandInServer.requests("/u9/checkLogin").size();
            send(game, msg(type));
            assertEquals(type, Tencent_LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
            assertEquals(asked + 1, StandInServer.requests("/u9/checkLogin").size());
        }
    }

    @Test
    public void roleDataReachesTheRoleReport() throws Exception {
        MainActivity game = startGame();
        // Sent with the game's capitalised keys, the role must come out under snake-case names in
        // the first roleReport request; TypeId and CreateTime are sent but not checked there.
        JSONObject role = new JSONObject().put("TypeId", "2").put("RoleId", "r42").put("RoleName", "Hero").put("RoleLevel", "7")
                .put("ZoneId", "3").put("ZoneName", "Zone3").put("Balance", "120").put("Vip", "1").put("PartyName", "Guild")
                .put("CreateTime", "1700000000");
        send(game, msg(Define.CALL_NATIVE_SDK_SUBMIT_DATA, role));
        assertTrue(idleUntil(() -> !StandInServer.requests("/user/roleReport").isEmpty()));
        Map<String, String> report = StandInServer.requests("/user/roleReport").get(0).params;
        String[] expected = {"role_id", "r42", "role_name", "Hero", "role_level", "7", "zone_id", "3", "zone_name", "Zone3",
                "balance", "120", "vip", "1", "party_name", "Guild"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], report.get(expected[i]));
        }
        // The role is also kept on the game side in userData.
        assertEquals("r42", game.userData.getString("RoleId"));
    }

    @Test
    public void payReachesTheSdkAndALoggedOutPlayerGetsPayFailure() throws Exception {
        MainActivity game = startGame();
        // No one is logged in after resetSession. The pay must still reach YSDKApi as one recharge
        // call with 1, the amount 600 and the game order id, and then end in a pay_failure reply.
        send(game, msg(Define.CALL_NATIVE_SDK_PAY, new JSONObject().put("amount", 600).put("productId", "p6")
                .put("productName", "60 gems").put("body", "gems").put("callbackUrl", "http://game.example/cb")
                .put("gameOrderId", "g-1001")));
        assertNotNull(awaitMessage(game, "pay_failure"));
        assertEquals("[recharge 1 600 g-1001]", YSDKApi.getCalls().toString());
    }

    @Test
    public void memoryInfoIsTheProcesssOwn() throws Exception {
        MainActivity game = startGame();
        send(game, msg(Define.CALL_NATIVE_SDK_CHECK_MEMORY));
        String info = lastMessage(game, Define.CALL_NATIVE_SDK_CHECK_MEMORY).getString("memoryinfo");
        // Compared with this JVM's Runtime: maxMemory in MB, that is bytes / 1048576, with two
        // decimals under Locale.US, so 268435456 bytes reads maxMemory:256.00MB. The other three
        // figures change between calls and are only checked for shape.
        assertTrue(info, info.startsWith(String.format(Locale.US, "maxMemory:%.2fMB,totalMemory:", Runtime.getRuntime().maxMemory() / 1048576f)));
        assertTrue(info, info.matches(".*,freeMemory:\\d+\\.\\d\\dMB,usedMemory:\\d+\\.\\d\\dMB"));
    }

    @Test
    public void reloadGameStartsTheGameAgain() throws Exception {
        MainActivity game = startGame();
        send(game, msg("reloadGame"));
        assertRestarted();
    }

    @Test
    public void hideLogoRemovesTheLoadingImage() throws Exception {
        MainActivity game = startGame();
        FrameLayout root = game.nativeAndroid.getRootFrameLayout();
        // Before hide_logo, the root's first child is the loading ImageView. The short idle then
        // runs whatever the message queued on the main looper, after which the root must be empty.
        assertTrue(root.getChildAt(0) instanceof ImageView);
        send(game, msg("hide_logo"));
        idle(10);
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void updateZipIsDownloadedUnzippedAndClearedOnRequest() throws Exception {
        MainActivity game = startGame();
        // The update tree under UPDATES mirrors the game URL's scheme, host and path below .res.
        File local = new File(UPDATES, ".res/https/config.example/game");
        send(game, msg("need_up", new JSONObject().put("oldver", "").put("newver", "1.0.1"))); // the host has no such zip: 404
        assertTrue(idleUntil(() -> !StandInServer.requests("/game/_1.0.1_up.zip").isEmpty()));
        assertNotNull(awaitMessage(game, "continuegame")); // told, not left waiting
        // The failed download must not report a finished load.
        assertNull(lastMessage(game, "loadGameComplete"));

        // With oldver 1.0.0, the zip named 1.0.0_1.0.1_up.zip exists. It must be unpacked into
        // local and then deleted, and the last downbar must show cur equal to a positive max.
        send(game, msg("need_up", new JSONObject().put("oldver", "1.0.0").put("newver", "1.0.1")));
        assertNotNull(awaitMessage(game, "loadGameComplete"));
        assertEquals("game resources 1.0.1\n", new String(Files.readAllBytes(new File(local, "resource/update_1.0.1.txt").toPath()), "UTF-8"));
        assertFalse(new File(local, "1.0.0_1.0.1_up.zip").exists());
        JSONObject bar = lastMessage(game, "downbar");
        assertEquals(bar.getString("max"), bar.getString("cur"));
        assertTrue(bar.getInt("max") > 0);

        // clearup "1" must delete the whole local tree before send returns, since it is checked
        // with no idling, and then relaunch the game.
        send(game, msg("need_up", new JSONObject().put("oldver", "1.0.0").put("newver", "1.0.1").put("clearup", "1")));
        assertFalse(local.exists());
        assertRestarted();
    }

    @Test
    public void apkDownloadsWithProgressThenInstallsThroughTheFileProvider() throws Exception {
        // A package installer that accepts VIEW of content URIs with the APK type is registered so
        // the install intent resolves. Allowing package installs first means no settings screen
        // comes before it.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Storage is mounted so the APK is written to the oil folder of external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity game = startGame();
        send(game, msg("down_apk", "https://downloads.example/apk/1.0.2/game.apk"));
        assertInstalls("game.apk");
        assertEquals(1, StandInServer.requests("/apk/1.0.2/game.apk").size());
        long size = new File(Environment.getExternalStorageDirectory(), "oil/game.apk").length();
        // At least one downbar reply must give the full file length as both max and cur, meaning
        // the download finished.
        assertTrue(all(game, "downbar").stream().anyMatch(m -> m.optLong("max") == size && m.optLong("cur") == size));

        // install_apk, in a new run (an install ends the process); first the player allows unknown sources
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity next = startGame();
        send(next, msg("install_apk", new JSONObject().put("versionname", "game_1.0.2.apk")
                .put("url", "https://downloads.example/apk/1.0.2/game.apk")));
        // With installs now disallowed, install_apk must first open the unknown-sources settings
        // screen.
        Intent allow = awaitStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Feeds RESULT_OK back for that same request. The APK is then fetched again under the
        // versionname file name and installed, making two requests in total.
        shadowOf(next).receiveResult(allow, android.app.Activity.RESULT_OK, null);
        assertInstalls("game_1.0.2.apk");
        assertEquals(2, StandInServer.requests("/apk/1.0.2/game.apk").size());
    }

    @Test
    public void updateConfigAndNoticeComeFromTheGameAddress() throws Exception {
        MainActivity game = startGame();
        send(game, msg("down_gengxinconfig"));
        send(game, msg("get_notice"));
        // Both replies carry their payload as a JSON string in data, so it is parsed a second
        // time. Each file must be fetched exactly once.
        JSONObject config = awaitMessage(game, "gengxinconfig"), notice = awaitMessage(game, "noticeconfig");
        assertEquals("1.0.1", new JSONObject(config.getString("data")).getString("newver"));
        assertEquals("Welcome to the game.", new JSONObject(notice.getString("data")).getString("content"));
        assertEquals(1, StandInServer.requests("/game/gengxinconfig.json").size());
        assertEquals(1, StandInServer.requests("/game/notice.json").size());
    }

    @Test
    public void platinterfacePostsTheDeviceIdAndTheAction() throws Exception {
        // Set before start-up so every platinterface post carries it. The wait looks for the one
        // with actid 7 because other posts may be recorded too.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity game = startGame();
        send(game, msg("platinterface", new JSONObject().put("actid", 7)));
        assertTrue(idleUntil(() -> StandInServer.requests("/stat/platinterface").stream().anyMatch(r -> "7".equals(r.params.get("actid")))));
        for (StandInServer.Request r : StandInServer.requests("/stat/platinterface")) {
            assertEquals("a1b2c3d4e5f60718", r.params.get("androidId"));
        }
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        MainActivity game = startGame();
        send(game, msg("Copy", new JSONObject().put("msg", "INVITE-8XK2")));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Read with no idling, so the copy must land before send returns.
        assertEquals("INVITE-8XK2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buglyIsSetUpAndGetsTheGamesLogsAndScriptErrors() throws Exception {
        MainActivity game = startGame();
        // Bugly must already be set up with the configured app id once startGame returns.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        send(game, msg("custom_log", "entered zone 3"));
        send(game, msg("custom_log_error", "texture missing"));
        List<String> logged = new ArrayList<>();
        // Both custom_log and custom_log_error must log under WJGAME at VERBOSE, in sending order;
        // the error variant gets no higher level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WJGAME")) {
            assertEquals(Log.VERBOSE, item.type);
            logged.add(item.msg);
        }
        assertEquals("[entered zone 3, texture missing]", logged.toString());
        // Called like the engine's script-error hook. The message must reach CrashReport's log
        // wrapped as a Throwable.
        game.nativeAndroid.callNative("@onJSError", "TypeError: hero is undefined");
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("CrashReport").stream()
                .anyMatch(l -> l.msg.contains("java.lang.Throwable: TypeError: hero is undefined"))));
    }

    @Test
    public void testCrashReportCrashesOnTheUiThread() throws Exception {
        MainActivity game = startGame();
        // Sent from another thread and joined, so the crash is only queued on the main looper; it
        // surfaces as a RuntimeException when the looper next runs.
        Thread engine = new Thread(() -> send(game, msg("test_crashReport"))); // the engine calls from its own thread
        engine.start();
        engine.join();
        RuntimeException crash = assertThrows(RuntimeException.class, () -> idle(10));
        assertTrue(crash.getMessage(), crash.getMessage().startsWith("This Crash create for Test!"));
    }

    @Test
    public void gameLoginOutLogsOutOfTheSdk() throws Exception {
        MainActivity game = startGame();
        send(game, msg("game_login_out"));
        // The logout reply names the sdk as hy, and YSDKApi records exactly one logout.
        assertEquals("hy", lastMessage(game, Define.CALL_NATIVE_SDK_LOGOUT).getString("sdkname"));
        assertEquals("[logout]", YSDKApi.getCalls().toString());
    }

    @Test
    public void messagesLackingAKeyAreCaughtAndTheGameGoesOn() throws Exception {
        MainActivity game = startGame();
        int before = game.nativeAndroid.getMessages().size();
        send(game, msg("show_ad", new JSONObject().put("aId", "ad7"))); // read, nothing else
        // Each of these messages lacks something its handler reads: no type, empty data, a role
        // with most fields missing, a pay without amount, an update without newver.
        send(game, new JSONObject().put("data", "1"));
        send(game, msg("show_ad", new JSONObject()));
        send(game, msg(Define.CALL_NATIVE_SDK_SUBMIT_DATA, new JSONObject().put("RoleId", "r1")));
        send(game, msg(Define.CALL_NATIVE_SDK_PAY, new JSONObject().put("productId", "p6")));
        send(game, msg("need_up", new JSONObject().put("oldver", "1.0.0")));
        // 300 ms of looper time lets any queued work run before the checks.
        idle(300);
        // None of them may add a reply, send a role report, reach YSDKApi, start anything but
        // permission requests, or create UPDATES.
        assertEquals(before, game.nativeAndroid.getMessages().size());
        assertTrue(StandInServer.requests("/user/roleReport").isEmpty());
        assertTrue(YSDKApi.getCalls().isEmpty());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        assertFalse(UPDATES.exists());
        // A later message must still be answered, showing the handler survived the bad ones.
        send(game, msg(Define.CALL_NATIVE_SDK_CHECK_NETWORK));
        assertNotNull(lastMessage(game, Define.CALL_NATIVE_SDK_CHECK_NETWORK));
    }

    /** The game's message: type, and data when given. */
    static JSONObject msg(String type, Object... data) {
        // Only the first data argument is used. The checked JSONException is rethrown unchecked so
        // msg can be called inside lambdas.
        try {
            JSONObject m = new JSONObject().put("type", type);
            return data.length == 0 ? m : m.put("data", data[0]);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every recorded message of the type, in the order received, unlike lastMessage, which gives
     * only the newest.
     */
    private static List<JSONObject> all(MainActivity game, String type) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String m : game.nativeAndroid.getMessages()) {
            JSONObject o = new JSONObject(m);
            if (type.equals(o.optString("type"))) out.add(o);
        }
        return out;
    }

    private void assertRestarted() {
        // A missing intent fails here with a NullPointerException. A match must be MainActivity
        // carrying the extra logo set to "0".
        Intent again = awaitStarted();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("0", again.getStringExtra("logo"));
    }

    private void assertInstalls(String name) {
        // The install must VIEW the file through the app's FileProvider authority under oil/, with
        // the APK MIME type, and the file on external storage must not be empty.
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.hyhh.jptzz.fileProvider/oil/" + name, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "oil/" + name).length() > 0);
    }
}
