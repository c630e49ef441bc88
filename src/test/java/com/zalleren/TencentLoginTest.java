/*
 * Covers the QQ and WeChat login through Tencent_LoginActivity and Tencent_LoginDialog, the
 * progress dialog that follows a sign-in, and the login-switch branches. The YSDKApi stub either
 * gives an account or refuses, and StandInServer holds the switch and the accounts it registers.
 * With the switch off, QQ and WeChat sign in through YSDK and reach the server with loginType 1
 * and 2. With it on, a stored token and userId are sent as they are, or a guest account is
 * registered through oneKeyRegister and logged in with loginType 3. The checks read the last login
 * request's parameters and the message the game received.
 */
package com.zalleren;

import static com.mironia.FloatCentreTest.ball;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_Utils;
import com.tallaro.Define;
import com.tallaro.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.StandInServer;

/** The QQ / WeChat login screen and dialog, the login progress, and the login switch branches. */
public class TencentLoginTest extends TencentTestBase {

    private static final String LOGIN = "/login/loginRequest";

    /**
     * Returns the most recent login request and assumes at least one was made.
     */
    private static Map<String, String> lastLogin() {
        List<StandInServer.Request> r = StandInServer.requests(LOGIN);
        return r.get(r.size() - 1).params;
    }

    @Test
    public void qqAndWechatSignInThroughYsdkAndTheGameGetsTheLogin() throws Exception {
        YSDKApi.giveAccount("open-7", "player 7");
        MainActivity game = startGame();
        Tencent_LoginActivity login = openLogin(game);
        // The login screen asks for RECEIVE_SMS among its permissions.
        assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECEIVE_SMS)); // the SMS code reaches the phone screens
        view(login, "btn_qq").performClick();
        // The screen closes as soon as a button is pressed, and the progress dialog takes over.
        assertTrue(login.isFinishing());
        idle(2900); // the login progress runs 3 s before the SDK server is asked
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // At 2900 ms the progress is still showing and the server has not been asked.
        assertTrue(StandInServer.requests(LOGIN).isEmpty());
        JSONObject msg = awaitMessage(game, Define.CALL_NATIVE_SDK_LOGIN);
        assertNotNull(msg);
        // The progress closes once the game has its login.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("open-7", lastLogin().get("channelUserId"));
        assertEquals("1", lastLogin().get("loginType"));
        // The game's UserId is the one the validation request carried.
        assertEquals(StandInServer.requests("/validateLogin/index").get(0).params.get("userId"), msg.getString("UserId"));

        Thread.sleep(510);
        view(openLogin(game), "btn_wx").performClick();
        assertTrue(idleUntil(() -> StandInServer.requests(LOGIN).size() == 2));
        assertEquals("2", lastLogin().get("loginType"));
        // The YSDK stub saw one QQ and one WeChat sign-in, in that order.
        assertEquals(Arrays.asList("login QQ", "login WX"), YSDKApi.getCalls());
    }

    @Test
    public void refusedSignInReportsLoginFailure() throws Exception {
        MainActivity game = startGame();
        view(openLogin(game), "btn_qq").performClick();
        // With no account given, YSDK refuses and the game is told the login failed, without
        // asking the server.
        assertNotNull(awaitMessage(game, "login_cancel_failure"));
        assertTrue(StandInServer.requests(LOGIN).isEmpty());
    }

    @Test
    public void withTheSwitchOnAStoredChannelUserLogsInWithoutTheSdk() throws Exception {
        StandInServer.setLoginSwitch(true);
        // These stored values under hy_sdk_data are what the switch branch logs in with.
        app.getSharedPreferences("hy_sdk_data", 0).edit().putString("token", "tok-1").putString("userId", "g-1").commit();
        MainActivity game = startGame();
        Tencent_LoginActivity login = openLogin(game);
        view(login, "btn_wx").performClick();
        assertTrue(login.isFinishing());
        assertNotNull(awaitMessage(game, Define.CALL_NATIVE_SDK_LOGIN));
        assertEquals("g-1", lastLogin().get("channelUserId"));
        assertEquals("tok-1", lastLogin().get("token"));
        // The stored user is used whichever button is pressed, and YSDK is never called.
        assertTrue(YSDKApi.getCalls().isEmpty());
    }

    @Test
    public void withTheSwitchOnAndNoStoredUserAGuestAccountIsMadeKeptAndLoggedIn() throws Exception {
        StandInServer.setLoginSwitch(true);
        MainActivity game = startGame();
        Tencent_LoginActivity login = openLogin(game);
        view(login, "btn_qq").performClick();
        view(login, "btn_qq").performClick();
        // A second press while the guest account is being made only shows a toast, so
        // oneKeyRegister is called once.
        assertEquals("正在登录请稍等...", ShadowToast.getTextOfLatestToast());
        String own = awaitMessage(game, Define.CALL_NATIVE_SDK_LOGIN).getString("UserId");
        assertTrue(login.isFinishing());
        assertEquals(1, StandInServer.requests("/user/oneKeyRegister").size());
        String name = HY_Utils.getData(app, "HyUserName", "");
        // The stored password matches the one the server keeps for the stored name.
        assertEquals(StandInServer.account(name).get("password"), HY_Utils.getData(app, "HyPsd", ""));
        assertEquals(name, ZalleRen_SDK.mUser.getUserName());
        assertEquals(StandInServer.account(name).get("guid"), lastLogin().get("channelUserId"));
        assertEquals("3", lastLogin().get("loginType"));
        assertTrue(YSDKApi.getCalls().isEmpty());
        // An own-server account gets the float ball.
        assertNotNull(ball(game));

        Thread.sleep(510); // switched to a QQ account: the own account's float ball goes
        StandInServer.setLoginSwitch(false);
        YSDKApi.giveAccount("open-5", "player 5");
        view(openLogin(game, "loginoff"), "btn_qq").performClick();
        // The test waits for a login message with a different UserId, which marks the QQ login as
        // done.
        assertTrue(idleUntil(() -> !own.equals(lastMessage(game, Define.CALL_NATIVE_SDK_LOGIN).optString("UserId"))));
        assertEquals("open-5", lastLogin().get("channelUserId"));
        assertNull(ZalleRen_SDK.mUser);
        // A QQ login clears the SDK user and removes the ball.
        assertNull(ball(game));

        Thread.sleep(510); // the next own login sends the kept name and password: the same account, and the ball
        StandInServer.setLoginSwitch(true);
        view(openLogin(game, "loginoff"), "btn_wx").performClick();
        assertTrue(idleUntil(() -> StandInServer.requests(LOGIN).size() == 3));
        // The second register call sends the stored name, so the server returns the same account's
        // guid.
        assertEquals(name, StandInServer.requests("/user/oneKeyRegister").get(1).params.get("username"));
        assertEquals(StandInServer.account(name).get("guid"), lastLogin().get("channelUserId"));
        assertTrue(idleUntil(() -> ball(game) != null));
    }

    @Test
    public void backAsksWhetherToQuitAndQuitEndsTheGame() throws Exception {
        MainActivity game = startGame();
        Tencent_LoginActivity login = openLogin(game);
        login.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(login.isFinishing());
        assertTrue(game.isFinishing());
        // Quitting from the login screen finishes both activities and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void loginDialogClosesItselfOnTheWechatAndGuestBranches() throws Exception {
        YSDKApi.giveAccount("open-8", "player 8");
        MainActivity game = startGame();
        // The game's login call is made first, and the dialog is then shown by hand.
        openLogin(game); // the game's login call; the dialog form is used instead of the screen
        Dialog dialog = Tencent_LoginDialog.getInstance(game);
        dialog.show();
        dialog.findViewById(HY_Utils.getId(app, "btn_wx")).performClick();
        // On the WeChat branch the dialog closes at once.
        assertFalse(dialog.isShowing());
        assertNotNull(awaitMessage(game, Define.CALL_NATIVE_SDK_LOGIN));
        assertEquals(Arrays.asList("login WX"), YSDKApi.getCalls());

        Thread.sleep(510);
        StandInServer.setLoginSwitch(true);
        openLogin(game);
        Dialog guest = Tencent_LoginDialog.getInstance(game);
        guest.show();
        guest.findViewById(HY_Utils.getId(app, "btn_qq")).performClick();
        // On the guest branch it stays open until the account is made.
        assertTrue(guest.isShowing()); // until the guest account is made
        assertTrue(idleUntil(() -> !guest.isShowing()));
        assertEquals(1, StandInServer.requests("/user/oneKeyRegister").size());
        assertTrue(idleUntil(() -> StandInServer.requests(LOGIN).size() == 2));
        assertEquals("3", lastLogin().get("loginType"));
    }

    @Test
    public void switchAccountOnTheProgressOpensTheAccountLoginInstead() throws Exception {
        YSDKApi.giveAccount("open-9", "player 9");
        MainActivity game = startGame();
        view(openLogin(game), "btn_qq").performClick();
        idle(100);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(HY_Utils.getId(app, "hy_tencent_switch_user")).performClick();
        // Switching account closes the progress and opens the account login with type 0.
        assertFalse(progress.isShowing());
        Intent next = awaitStarted();
        assertEquals(ZalleRen_Login_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        idle(3500);
        assertTrue(StandInServer.requests(LOGIN).isEmpty());
        // Past the 3 s progress nothing was sent, so the switch drops the pending login.
        assertNull(lastMessage(game, Define.CALL_NATIVE_SDK_LOGIN));
    }
}
