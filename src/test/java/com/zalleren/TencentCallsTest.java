/*
 * Exercises the channel calls a logged-in game makes through Tencent_MethodManager and its
 * messages. The calls covered are role data kept in Tencent_RoleInfo and reported to two server
 * paths, SDK init, logout and exit, user calls over HTTP, and QQ group, friend and share calls
 * through the YSDKApi stub, which records each call by name. The record callback appends "ok
 * <data>" or "failed <code> <msg>" to results in arrival order. await(n) waits until n results
 * exist and returns the nth, so the calls are checked in the order they were made.
 */
package com.zalleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.hy.gametool.other.HY_HttpCallback;
import com.hy.gametools.utils.HY_UserInfoVo;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.manager.ZalleRen_Callback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_Utils;
import com.tallaro.Define;
import com.tallaro.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StandInServer;

/** Role data, logout, exit, SDK init and the other channel calls. */
public class TencentCallsTest extends TencentTestBase {

    /**
     * Synchronized because the callbacks may run off the test thread.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final HY_HttpCallback record = new HY_HttpCallback() {
        @Override
        public void onSuccess(String data) {
            results.add("ok " + data);
        }

        @Override
        public void onFailed(String code, String msg) {
            results.add("failed " + code + " " + msg);
        }
    };

    /**
     * n is 1-based, and the entry returned is the nth overall, so every earlier call must already
     * have answered.
     */
    private String await(int n) {
        assertTrue(idleUntil(() -> results.size() >= n));
        return results.get(n - 1);
    }

    @Test
    public void roleDataIsKeptAndReported() throws Exception {
        MainActivity game = loggedIn();
        JSONObject role = new JSONObject();
        String[] kv = {"TypeId", "2", "RoleId", "r-1", "RoleName", "Hero", "RoleLevel", "12", "ZoneId", "z3",
                "ZoneName", "Zone 3", "Balance", "40", "Vip", "1", "PartyName", "Clan", "CreateTime", "1700000000"};
        // The array alternates key and value, so the loop steps by two.
        for (int i = 0; i < kv.length; i += 2) {
            role.put(kv[i], kv[i + 1]);
        }
        send(game, new JSONObject().put("type", Define.CALL_NATIVE_SDK_SUBMIT_DATA).put("data", role));
        assertEquals("r-1", Tencent_RoleInfo.roleId);
        assertEquals("z3", Tencent_RoleInfo.zoneId);
        // Numeric strings such as "40" and "2" are kept as ints.
        assertEquals(40, Tencent_RoleInfo.balance);
        assertEquals(2, Tencent_RoleInfo.typeId);
        assertEquals("r-1", ZalleRen_SDK.roleActionReportInfo.getRole_id());
        // Both reports are sent in the background, so the test waits for both paths.
        assertTrue(idleUntil(() -> StandInServer.requests("/user/roleReport").size() == 1
                && StandInServer.requests("/cs/roleReport").size() == 1));
        Map<String, String> report = StandInServer.requests("/user/roleReport").get(0).params;
        // The report names the logged-in user as u9uid.
        assertEquals(HY_UserInfoVo.userId, report.get("u9uid"));
        assertEquals("12", report.get("role_level"));
        assertEquals("r-1", StandInServer.requests("/cs/roleReport").get(0).params.get("role_id"));
    }

    @Test
    public void initLogoutAndExitGoThroughTheChannel() throws Exception {
        StandInServer.setLoginSwitch(true); // a guest account of the SDK's own server
        MainActivity game = loggedIn();
        assertNotNull(ZalleRen_SDK.initCallback); // sdkInitBack kept the game's callback and ran the init
        assertEquals(1, StandInServer.requests("/u9/init").size());
        // Init leaves a non-empty u9imei in the stored data.
        assertTrue(HY_Utils.getData(app, "u9imei", "").length() > 0);

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent quit = awaitStarted();
        assertEquals(ZalleRen_Login_Activity.class.getName(), quit.getComponent().getClassName());
        // With an SDK account, back opens the SDK's screen with type 13 instead of the game's own
        // dialog.
        assertEquals(13, quit.getIntExtra("type", -1));
        // The screen is built from that intent and kept, so its quit button can be pressed at the
        // end.
        ZalleRen_Login_Activity screen = Robolectric.buildActivity(ZalleRen_Login_Activity.class, quit).setup().get();

        send(game, new JSONObject().put("type", "game_login_out"));
        assertNotNull(lastMessage(game, Define.CALL_NATIVE_SDK_LOGOUT));
        assertNull(ZalleRen_SDK.mUser);
        assertNull(HY_UserInfoVo.userId);
        // Logout clears the SDK user and the user id, calls YSDK's logout and tells the game.
        assertTrue(YSDKApi.getCalls().contains("logout"));

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog(); // no SDK account: the game's own question
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());

        Tencent_MethodManager.getInstance().doChannelExit(game, new ZalleRen_Callback() {
            public void onSuccess(String msg) { results.add("ok"); }
            public void onCannel() { results.add("cancel"); }
            public void onFaile(int code, String msg) { results.add("failed " + code); }
        });
        // doChannelExit answers through onFaile with code 1 and nothing else.
        assertEquals("[failed 1]", results.toString()); // no channel quit screen: the caller quits

        // The quit screen built before the logout still ends the game.
        assertTrue(exits(() -> view(screen, "hy_quite_btn").performClick())); // the quit screen ends the game
    }

    @Test
    public void userCallsPostToTheirAddressesAndReportTheAnswer() throws Exception {
        MainActivity game = loggedIn();
        Tencent_MethodManager channel = Tencent_MethodManager.getInstance();
        String u9uid = HY_UserInfoVo.userId;
        channel.gameSendCode(game, "13800000001", record);
        assertTrue(await(1).startsWith("ok "));
        Map<String, String> verify = new HashMap<>();
        verify.put("mobile", "13800000001");
        verify.put("code", StandInServer.smsCode("13800000001"));
        verify.put("u9uid", u9uid);
        channel.gamePhoneVerification(game, verify, record);
        assertTrue(await(2).startsWith("ok "));
        channel.gameIsAuthentication(game, u9uid, record);
        // substring(3) drops the "ok " prefix to leave the JSON answer.
        assertEquals(1, new JSONObject(await(3).substring(3)).getInt("is_verify"));
        channel.gameGetCSParams(game, u9uid, record);
        assertEquals("qq-open-1", new JSONObject(await(4).substring(3)).getString("channelUserId"));
        channel.qqVip(game, u9uid, record);
        // The returned address contains the user id.
        assertTrue(new JSONObject(await(5).substring(3)).getString("url").contains(u9uid));
        channel.gameGetCSParams(game, "u9-nobody", record);
        // An unknown user id fails with code 1 and the server's message.
        assertEquals("failed 1 用户不存在", await(6));
        for (String path : Arrays.asList("/verifyMobile/sendCode", "/verifyMobile/verify",
                "/verifyMobile/checkVerify", "/qqvip/getUrl")) {
            // Each path was asked exactly once, and the path is the assertion message.
            assertEquals(path, 1, StandInServer.requests(path).size());
        }
    }

    @Test
    public void qqGroupFriendAndShareCallsGoThroughYsdk() throws Exception {
        MainActivity game = loggedIn();
        Tencent_MethodManager channel = Tencent_MethodManager.getInstance();
        channel.qqGameJoinGroup(game, "u", "uid", "g1", record);
        channel.qqGameBindGroup(game, "u", "uid", "Guild", "g1", "pf", record);
        channel.qqUnBindGroup(game, "u", "uid", "g1", record);
        channel.qqCheckBindGroup(game, "u", "uid", "g1", record);
        channel.qqGameMakeFriend(game, "u", "uid", "f1", record);
        channel.qqShareTextImg(game, "u", record);
        channel.qqShareImg(game, record);
        channel.qqShareToQzone(game, "u", record);
        // Each of the eight calls adds one result, so waiting for the eighth waits for all.
        await(8);
        assertEquals(Collections.nCopies(8, "ok success"), results);
        // The first entry is the QQ login made by loggedIn, and the rest follow the calls in
        // order.
        assertEquals(Arrays.asList("login QQ", "joinQQGroup g1", "bindQQGroup g1 Guild null", "unbindQQGroup g1",
                "queryQQGroupInfo g1 null", "addGameFriendToQQ f1 Security", "sendToQQ Security", "sendToQQWithPhoto",
                "sendToQZone Security"), YSDKApi.getCalls());
    }
}
