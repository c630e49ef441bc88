/*
 * Drives the game's MainActivity with the messages SDKTemplate handles and checks what they cause:
 * requests recorded by StandInServer, screens started, toasts, and the messages the game gets
 * back. The helpers build on each other: started polls for a screen of one class, and logIn uses
 * it to send StartGame, press QQ on Tencent_LoginActivity and wait for the login message. Tests
 * read static state that the code under test and the tests both set, such as StandInServer's
 * records, YSDKApi's account and lifecycle, and ZalleRen_SDK fields. Several tests depend on call
 * order, for example logging in before paying.
 */
package com.hy.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_SimResolve;
import com.mironia.activity.login.ZalleRen_GameCenter;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;
import com.tallaro.AppTestBase;
import com.tallaro.Define;
import com.tallaro.MainActivity;
import com.tallaro.SDKTemplate;
import com.tencent.ysdk.api.YSDKApi;
import com.zalleren.Tencent_LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubs.StandInServer;

/** What SDKTemplate asks of the SDK core, from the game's side, against the stand-ins. */
public class SdkCoreTest extends AppTestBase {

    /**
     * Fails unless exactly one request went to the path, so every caller also proves there was no
     * second or retried call; it returns that single request's parameters.
     */
    private static Map<String, String> only(String path) {
        assertEquals(path, 1, StandInServer.requests(path).size());
        return StandInServer.requests(path).get(0).params;
    }

    /**
     * Polls with idleUntil until nextStarted yields an activity of the given class. The one-slot
     * array lets the lambda keep the first hit, and the || stops further nextStarted calls once it
     * is set. The class's simple name is the failure message.
     */
    private <T extends Activity> T started(Class<T> type) {
        Object[] found = new Object[1];
        assertTrue(type.getSimpleName(), idleUntil(() -> found[0] != null || (found[0] = nextStarted(type)) != null));
        return type.cast(found[0]);
    }

    /** The game's StartGame, then QQ on the channel's login screen; the login message the game gets. */
    private JSONObject logIn(MainActivity game, boolean ownAccount) throws Exception {
        // The branch picks where the QQ account comes from: YSDKApi hands out the open id
        // "qq-open-1", which the channel request later carries as channelUserId.
        if (ownAccount) {
            StandInServer.setLoginSwitch(true); // the screen's QQ button then makes a one-key account
        } else {
            YSDKApi.giveAccount("qq-open-1", "QQ Player");
        }
        send(game, new JSONObject().put("type", "StartGame"));
        view(started(Tencent_LoginActivity.class), "btn_qq").performClick();
        // Callers read UserId and Token from this message; a null means no login message arrived
        // in time.
        return awaitMessage(game, Define.CALL_NATIVE_SDK_LOGIN);
    }

    /**
     * The cached IMEI in u9imei.txt ends in 1, while the device reports one ending in 2, and
     * u9device.txt is removed. Init therefore sends the cached value to /u9/init, makes a device
     * id starting with "D", saves it in both prefs and the file, and posts one /sdk/imeiChange
     * carrying the old and new IMEI.
     */
    @Test
    public void initRunsBothSdkInitsReconcilesTheIdsUploadsTheImeiChangeAndForwardsTheLifecycle() throws Exception {
        HY_Utils.saveFile("u9imei.txt", "860000000000001");
        new File(Environment.getExternalStorageDirectory(), "u9device.txt").delete();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The imeiChange upload is the last asynchronous step checked, so waiting for it lets
        // every other request be read directly with only.
        assertTrue(idleUntil(() -> StandInServer.requests("/sdk/imeiChange").size() == 1));

        Map<String, String> u9 = only("/u9/init");
        assertEquals("860000000000001", u9.get("imei"));
        assertEquals("10012", u9.get("app"));
        assertEquals("154", u9.get("channel"));
        assertEquals("10012", only("/sdk/init").get("app"));
        String device = HY_SimResolve.deviceId;
        assertTrue(device, device.startsWith("D"));
        assertEquals(device, HY_Utils.getData(app, "u9device", ""));
        assertEquals(device, HY_Utils.getFile("u9device.txt"));
        assertEquals("860000000000001", HY_Utils.getData(app, "u9imei", ""));
        Map<String, String> change = only("/sdk/imeiChange");
        assertEquals("860000000000002", change.get("imei"));
        assertEquals("860000000000001", change.get("cache_imei"));
        assertEquals(device, change.get("device_id"));

        // After init, lifecycle calls on SDKTemplate are passed on to YSDKApi, seen through the
        // last lifecycle name it recorded.
        assertFalse(ZalleRen_SDK.mIsLandscape); // SDKTemplate's applicationInit(…, false)
        SDKTemplate.getInstance(game).onStop();
        assertEquals("onStop", YSDKApi.getLastLifecycle());
        SDKTemplate.getInstance(game).onRestart();
        assertEquals("onRestart", YSDKApi.getLastLifecycle());
    }

    /**
     * The login goes through the channel loginRequest (YSDK open id, loginType "1") and then
     * validateLogin; the test ties the UserId and Token the game receives to the ones the server
     * checked.
     */
    @Test
    public void logOnReachesTheGameWithTheUserTheServerChecked() throws Exception {
        MainActivity game = startGame();
        JSONObject login = logIn(game, false);
        assertNotNull(login);
        Map<String, String> channel = only("/login/loginRequest");
        assertEquals("qq-open-1", channel.get("channelUserId"));
        assertEquals("1", channel.get("loginType"));
        Map<String, String> check = only("/validateLogin/index");
        assertEquals(login.getString("UserId"), check.get("userId"));
        assertEquals(login.getString("Token"), check.get("token"));
        assertEquals("hy", login.getString("sdkname"));
        assertEquals("验证登陆成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two failures in a row. With no YSDK account, the game gets login_cancel_failure. After
     * logoff the check URL points to a path the server does not answer, so only the failure toast
     * appears and no login message reaches the game. Constants.URL_CHECKLOGIN is a static, and
     * this test changes it.
     */
    @Test
    public void failedLogOnTellsTheGameAndAFailedCheckOnlyShowsTheToast() throws Exception {
        MainActivity game = startGame();
        send(game, new JSONObject().put("type", "StartGame")); // YSDK has no account to give
        view(started(Tencent_LoginActivity.class), "btn_qq").performClick();
        assertNotNull(awaitMessage(game, "login_cancel_failure"));

        Thread.sleep(510);
        YSDKApi.giveAccount("qq-open-1", "QQ Player");
        send(game, new JSONObject().put("type", "loginoff"));
        Constants.URL_CHECKLOGIN = Constants.URL_HOST + "/validateLogin/gone"; // the check gets no verdict
        view(started(Tencent_LoginActivity.class), "btn_qq").performClick();
        assertTrue(idleUntil(() -> "验证登陆失败".equals(ShadowToast.getTextOfLatestToast())));
        // One loginRequest across both attempts: the first attempt, having no account, ended
        // before the channel request.
        assertEquals(1, StandInServer.requests("/login/loginRequest").size());
        assertNull(lastMessage(game, Define.CALL_NATIVE_SDK_LOGIN));
    }

    /**
     * Every field of the pay message is fixed except gameOrderId, so each payment is told apart on
     * the server by its order id.
     */
    private static JSONObject pay(String gameOrderId) throws Exception {
        return new JSONObject().put("type", Define.CALL_NATIVE_SDK_PAY).put("data", new JSONObject()
                .put("amount", 100).put("productId", "p1").put("productName", "Gems").put("body", "60 gems")
                .put("callbackUrl", "http://cp.example/cb").put("gameOrderId", gameOrderId));
    }

    /**
     * Three payments in order. A logged-in account user orders and pays. After StandInServer.reset
     * the order is refused with pay_failure. After game_login_out a payment only shows the login
     * toast, and the order count of 1 after idle(200) proves no order was posted.
     */
    @Test
    public void payOfAnAccountUserOrdersOpensTheCashierAndReportsTheResult() throws Exception {
        MainActivity game = startGame();
        String u9uid = logIn(game, true).getString("UserId");
        send(game, pay("G1"));
        assertTrue(idleUntil(() -> StandInServer.requests("/payRequest/payRequest").size() == 1));
        Map<String, String> order = only("/payRequest/payRequest");
        assertEquals(u9uid, order.get("u9uid"));
        // The game sent an amount of 100; the order must carry "10".
        assertEquals("10", order.get("amount"));
        assertEquals("G1", order.get("app_order_id"));
        // G1 is marked paid before the cashier is inspected, so the /pay/check that follows finds
        // it paid, which leads to pay_success and the cashier finishing.
        assertTrue(StandInServer.markPaid("G1")); // the player pays in the cashier
        ZalleRen_GameCenter cashier = started(ZalleRen_GameCenter.class);
        String url = shadowOf((WebView) view(cashier, "u9pay_webview")).getLastLoadedUrl();
        // The cashier's WebView loads the game-center URL with G1 as the first query parameter.
        assertTrue(url, url.startsWith(HY_Constants.URL_GAMECENTER + "?order_id=G1&"));
        assertNotNull(awaitMessage(game, "pay_success"));
        assertEquals("G1", only("/pay/check").get("order_id"));
        assertTrue(cashier.isFinishing());

        StandInServer.reset(); // the server no longer knows the user: the order is refused
        send(game, pay("G2"));
        assertNotNull(awaitMessage(game, "pay_failure"));

        send(game, new JSONObject().put("type", "game_login_out"));
        send(game, pay("G3"));
        assertEquals("请登录账号", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals(1, StandInServer.requests("/payRequest/payRequest").size());
    }

    /**
     * Role data without CreateTime sends no role report. With CreateTime added, one report goes to
     * each of /user/roleReport and /cs/roleReport, and the role fields then travel on the next
     * StartGame's /u9/checkLogin.
     */
    @Test
    public void roleDataIsReportedTwiceAndRidesOnLaterRequestsButIncompleteDataSendsNothing() throws Exception {
        MainActivity game = startGame();
        JSONObject role = new JSONObject().put("TypeId", "1").put("RoleId", "r7").put("RoleName", "勇者 A")
                .put("RoleLevel", "9").put("ZoneId", "z2").put("ZoneName", "二区").put("Balance", "50")
                .put("Vip", "3").put("PartyName", "guild");
        send(game, new JSONObject().put("type", Define.CALL_NATIVE_SDK_SUBMIT_DATA).put("data", role));
        // Idling 300 ms gives any report time to go out before asserting that none did.
        idle(300);
        assertTrue(StandInServer.requests("/user/roleReport").isEmpty());
        assertTrue(StandInServer.requests("/cs/roleReport").isEmpty());

        role.put("CreateTime", "1700000000");
        send(game, new JSONObject().put("type", Define.CALL_NATIVE_SDK_SUBMIT_DATA).put("data", role));
        assertTrue(idleUntil(() -> StandInServer.requests("/cs/roleReport").size() == 1
                && StandInServer.requests("/user/roleReport").size() == 1));
        Map<String, String> report = only("/user/roleReport");
        assertEquals("r7", report.get("role_id"));
        assertEquals("勇者 A", report.get("role_name"));
        assertEquals("二区", report.get("zone_name"));
        assertEquals("50", report.get("balance"));
        assertEquals("guild", report.get("party_name"));
        Map<String, String> cs = only("/cs/roleReport");
        assertEquals("1", cs.get("type"));
        assertEquals("z2", cs.get("zone_id"));
        assertEquals("9", cs.get("role_level"));

        send(game, new JSONObject().put("type", "StartGame"));
        assertTrue(idleUntil(() -> StandInServer.requests("/u9/checkLogin").size() == 1));
        // In checkLogin the fields are renamed: Balance travels as left_coin and Vip as vip.
        Map<String, String> later = only("/u9/checkLogin");
        assertEquals("r7", later.get("role_id"));
        assertEquals("z2", later.get("zone_id"));
        assertEquals("勇者 A", later.get("role_name"));
        assertEquals("50", later.get("left_coin"));
        assertEquals("3", later.get("vip"));
    }

    /**
     * For a logged-in account user, back opens the quit screen, which is ZalleRen_Login_Activity
     * with type 13; its quit button must end the game, as exits checks.
     */
    @Test
    public void exitOfAnAccountUserGoesThroughTheQuitScreenThenEndsTheGame() throws Exception {
        MainActivity game = startGame();
        logIn(game, true);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ZalleRen_Login_Activity quit = started(ZalleRen_Login_Activity.class);
        assertEquals(13, quit.getIntent().getIntExtra("type", -1));
        assertTrue(exits(() -> view(quit, "hy_quite_btn").performClick()));
    }

    /**
     * Logoff sends the game a logout message with sdkname "hy". With no account, back shows the
     * game's own exit dialog instead of the quit screen, and its negative button ends the game.
     */
    @Test
    public void logOffTellsTheGameAndWithoutAnAccountExitAsksInTheGamesDialog() throws Exception {
        MainActivity game = startGame();
        send(game, new JSONObject().put("type", "game_login_out"));
        assertEquals("hy", awaitMessage(game, Define.CALL_NATIVE_SDK_LOGOUT).getString("sdkname"));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        assertTrue(exits(() -> { // 确定 (its listener runs from the looper)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(10);
        }));
    }
}
