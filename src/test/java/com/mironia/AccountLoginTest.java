/*
 * Exercises ZalleRen_Login_Activity's account screens through AccountTestBase. open(type) starts a
 * screen, type and click drive its views, and each result lands in the shared calls list as
 * "ok:name", "fail:code:msg" or "logout", with lastUser holding the reported user. StandInServer
 * keeps the accounts and records every request, so tests check what the screen shows, what was
 * posted and what was saved. Saved prefs such as Account, AccountInfo, isLogin and isFirstRegister
 * choose the path a screen takes, so tests set them before opening it.
 */
package com.mironia;

import static com.mironia.utils.HY_Utils.getMD5Hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hy.gametools.utils.HY_UserInfoVo;
import com.mironia.activity.floats.ZalleRen_ServiceTermActivity;
import com.mironia.activity.login.ZalleRen_Adapter;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;
import com.tallaro.Define;
import com.tallaro.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubs.StandInServer;

/** ZalleRen_Login_Activity types 0, 1, 3, 5 and 7, the terms page, and the way a login reaches the game. */
public class AccountLoginTest extends AccountTestBase {

    /**
     * With isFirstRegister set, login skips the terms page. Empty fields give a toast and no call.
     * A wrong password gives "fail:1:…" and the screen stays open. Back reports code 2. The right
     * password reports ok, sets isLogin and saves the account.
     */
    @Test
    public void accountLoginShowsTheServersRefusalThenLogsIn() {
        StandInServer.addAccount("player01", "secret1", null);
        HY_Utils.storageData(app, "isFirstRegister", true);
        ZalleRen_Login_Activity login = open(0);
        click(login, "hy_login_btn");
        assertEquals("请输入账号密码", toast());
        type(login, "hy_edit_user", "player01");
        type(login, "hy_edit_password", "wrong12");
        click(login, "hy_login_btn");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("fail:1:密码错误", calls.get(0));
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertEquals("fail:2:取消登录", calls.get(1));

        login = accountLogin("player01", "secret1");
        assertTrue(idleUntil(() -> calls.size() == 3));
        assertEquals("ok:player01", calls.get(2));
        assertEquals(StandInServer.account("player01").get("guid"), lastUser.getUserId());
        assertTrue(login.isFinishing());
        assertTrue(HY_Utils.getData(app, "isLogin", false));
        assertEquals("player01", pref("Account"));
        // AccountInfo maps the user name to the MD5 hex of the password, not the typed text.
        assertEquals("{\"player01\":\"" + getMD5Hex("secret1") + "\"}", pref("AccountInfo"));
    }

    /**
     * Without isFirstRegister, the login button first asks for the terms page. A cancelled result
     * and a disagree both leave /user/login unposted; only agreeing logs in, and it also sets
     * isFirstRegister.
     */
    @Test
    public void untickedAgreementOpensTheTermsAndOnlyAgreeingLogsIn() {
        StandInServer.addAccount("player02", "secret2", null);
        ZalleRen_Login_Activity login = open(0);
        type(login, "hy_edit_user", "player02");
        type(login, "hy_edit_password", "secret2");
        click(login, "hy_login_btn");
        // the terms page closed without an answer: cancelled, no data
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        click(login, "hy_login_btn");
        ZalleRen_ServiceTermActivity terms = answerTerms(login, "u9game_term_disagree");
        assertEquals("https://config.example/h5game/privacy.html",
                shadowOf((WebView) view(terms, "u9game_term_webview")).getLastLoadedUrl());
        assertTrue(terms.isFinishing());
        assertFalse(shadowOf(terms).getResultIntent().getBooleanExtra("isAgree", true));
        idle(500);
        assertTrue(StandInServer.requests("/user/login").isEmpty());

        click(login, "hy_login_btn");
        terms = answerTerms(login, "u9game_term_agreement");
        assertTrue(shadowOf(terms).getResultIntent().getBooleanExtra("isAgree", false));
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:player02", calls.get(0));
        assertTrue(HY_Utils.getData(app, "isFirstRegister", false));
    }

    /** The terms page the login screen asked for (request 1), answered with this button. */
    private ZalleRen_ServiceTermActivity answerTerms(Activity login, String button) {
        // Builds the terms activity from the intent the login screen started for result, clicks
        // the chosen button, and hands the result back with receiveResult so the login screen's
        // result handling runs. Both buttons give RESULT_OK; the isAgree extra carries the choice.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        ZalleRen_ServiceTermActivity terms =
                Robolectric.buildActivity(ZalleRen_ServiceTermActivity.class, asked.intent).setup().get();
        click(terms, button);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        return terms;
    }

    /**
     * There are two saved accounts. Picking beta fills its name and stored hash into the fields.
     * Deleting beta from the list removes it from AccountInfo, moves Account to alpha01 and fills
     * alpha01's name. Logging in then succeeds with alpha01.
     */
    @Test
    public void savedAccountsListFillsTheFieldsDeletesAndTheRemainingOneLogsIn() throws Exception {
        StandInServer.addAccount("alpha01", "secret1", null);
        HY_Utils.storageData(app, "Account", "beta002");
        HY_Utils.storageData(app, "AccountInfo",
                new JSONObject().put("alpha01", getMD5Hex("secret1")).put("beta002", getMD5Hex("secret2")));
        HY_Utils.storageData(app, "isFirstRegister", true);
        ZalleRen_Login_Activity login = open(0);
        click(login, "hy_login_account_more_btn");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ZalleRen_Adapter adapter = (ZalleRen_Adapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The adapter's order is not assumed, so beta's row index is worked out from item 0.
        int beta = adapter.getItem(0).equals("beta002") ? 0 : 1;
        type(login, "hy_edit_user", "");
        adapter.getView(beta, null, list).performClick();
        assertFalse(popup.isShowing());
        assertEquals("beta002", text(login, "hy_edit_user"));
        assertEquals(getMD5Hex("secret2"), text(login, "hy_edit_password"));
        click(login, "hy_login_account_more_btn");
        // Reopening shows the same popup again. The next line clicks the row's second child, which
        // deletes that account and closes the popup.
        assertTrue(popup.isShowing());
        ((LinearLayout) adapter.getView(beta, null, list)).getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, adapter.getCount());
        assertEquals("{\"alpha01\":\"" + getMD5Hex("secret1") + "\"}", pref("AccountInfo"));
        assertEquals("alpha01", pref("Account"));
        assertEquals("alpha01", text(login, "hy_edit_user"));

        click(login, "hy_login_btn");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:alpha01", calls.get(0));
    }

    /**
     * One-key login creates a guest and reports it. With isLogin cleared, one-key login for that
     * saved guest opens type 7, showing the account and a password whose MD5 matches the server's.
     * Only the confirm button reports the login, so calls stays at one until it is clicked.
     */
    @Test
    public void oneKeyLoginMakesAGuestAndShowsAKnownGuestItsCredentials() {
        HY_Utils.storageData(app, "isFirstRegister", true);
        ZalleRen_Login_Activity login = open(0);
        click(login, "hy_login_quick_tv");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        String guest = lastUser.getUserName();
        assertEquals("ok:" + guest, calls.get(0));
        assertTrue(login.isFinishing());

        HY_Utils.storageData(app, "isLogin", false);
        click(open(0), "hy_login_quick_tv");
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        ZalleRen_Login_Activity show = nextStarted(ZalleRen_Login_Activity.class);
        assertEquals(7, show.getIntent().getIntExtra("type", 0));
        assertEquals(1, calls.size());
        assertEquals("账号：" + guest, text(show, "zalleren_show_account"));
        // The shown password follows a fixed label, which is stripped before hashing.
        String password = text(show, "zalleren_show_password").substring("密码：".length());
        assertEquals(StandInServer.account(guest).get("password"), getMD5Hex(password));
        click(show, "zalleren_show_confirm");
        assertEquals("ok:" + guest, calls.get(1));
        assertTrue(show.isFinishing());
    }

    /**
     * With the game running, an account login reaches the game as CALL_NATIVE_SDK_SWITCH. The
     * channel loginRequest uses loginType "3" and the account's guid, and the screen's own
     * callback gets nothing.
     */
    @Test
    public void accountLoginReachesTheGameAsASwitchOfUser() throws Exception {
        MainActivity game = startGame();
        StandInServer.addAccount("player05", "secret5", null);
        accountLogin("player05", "secret5");
        idleUntil(() -> ZalleRen_SDK.mUser != null);
        idle(3000); // the channel's login progress
        JSONObject message = awaitMessage(game, Define.CALL_NATIVE_SDK_SWITCH);
        assertNotNull(message);
        StandInServer.Request channelLogin = StandInServer.requests("/login/loginRequest").get(0);
        assertEquals("3", channelLogin.params.get("loginType"));
        assertEquals(StandInServer.account("player05").get("guid"), channelLogin.params.get("channelUserId"));
        assertEquals(HY_UserInfoVo.userId, message.getString("UserId"));
        assertTrue(calls.isEmpty());
    }

    /**
     * An account shorter than 6 characters is refused locally with a toast. A valid one posts one
     * /user/register, the server stores the MD5 of the password, and the user is logged in with
     * isLogin set.
     */
    @Test
    public void registrationRefusesAShortAccountThenRegistersAndLogsIn() {
        HY_Utils.storageData(app, "isFirstRegister", true);
        ZalleRen_Login_Activity register = open(1);
        type(register, "hy_edit_user", "abc");
        type(register, "hy_edit_password", "secret1");
        click(register, "hy_login_btn");
        assertEquals("账号长度须大于或等于6位", toast());
        type(register, "hy_edit_user", "newuser1");
        click(register, "hy_login_btn");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:newuser1", calls.get(0));
        assertTrue(register.isFinishing());
        assertEquals(1, StandInServer.requests("/user/register").size());
        assertEquals(getMD5Hex("secret1"), StandInServer.account("newuser1").get("password"));
        assertTrue(HY_Utils.getData(app, "isLogin", false));
    }

    /** As a login leaves it: the user fields, the saved account and isLogin. */
    private void storeLogin(ZalleRen_User user, String password) throws Exception {
        // Writes each user field under its own key, plus Account, then AccountInfo with the given
        // password's hash and isLogin. Clearing ZalleRen_SDK.mUser means the next screen starts
        // with no user in memory.
        for (String[] kv : new String[][] {{"uid", user.getUid()}, {"userId", user.getUserId()},
                {"userName", user.getUserName()}, {"token", user.getToken()}, {"Account", user.getUserName()}}) {
            HY_Utils.storageData(app, kv[0], kv[1]);
        }
        HY_Utils.storageData(app, "AccountInfo", new JSONObject().put(user.getUserName(), getMD5Hex(password)));
        HY_Utils.storageData(app, "isLogin", true);
        ZalleRen_SDK.mUser = null;
    }

    /**
     * With a stored valid token, type 0 shows the switch-user view, posts /user/checkToken, and
     * reports the user only after a delay. Nothing arrives in the second after the check; then ok
     * arrives with the stored token, and no new /user/login is made.
     */
    @Test
    public void autoLoginChecksTheStoredTokenAndReportsTheUserAfterThreeSeconds() throws Exception {
        ZalleRen_User user = signIn("auto0001", "secret1", null);
        storeLogin(user, "secret1");
        ZalleRen_Login_Activity auto = open(0);
        assertNotNull(view(auto, "hy_login_switch_user"));
        // Waiting for checkToken first makes the one-second idle count from the check.
        awaitRequests("/user/checkToken", 1);
        idle(1000);
        assertTrue(calls.isEmpty());
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:auto0001", calls.get(0));
        assertEquals(user.getToken(), lastUser.getToken());
        assertTrue(auto.isFinishing());
        assertEquals(1, StandInServer.requests("/user/login").size()); // signIn's own
    }

    /**
     * A stale token makes the screen log in again with the stored account, making a second
     * /user/login whose new token is saved. Type 3's switch-user clears isLogin, opens type 0 and
     * reports nothing. Once AccountInfo holds the wrong hash, that same fallback fails with code
     * 1.
     */
    @Test
    public void autoLoginWithAStaleTokenUsesTheStoredAccountAndSwitchGoesToTheLoginScreen() throws Exception {
        ZalleRen_User user = signIn("auto0002", "secret2", null);
        user.setToken("stale");
        storeLogin(user, "secret2");
        open(0);
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:auto0002", calls.get(0));
        assertEquals(2, StandInServer.requests("/user/login").size());
        assertEquals(lastUser.getToken(), pref("token"));

        ZalleRen_Login_Activity auto = open(3);
        click(auto, "hy_login_switch_user");
        assertTrue(auto.isFinishing());
        assertFalse(HY_Utils.getData(app, "isLogin", true));
        assertEquals(0, nextStarted(ZalleRen_Login_Activity.class).getIntent().getIntExtra("type", -1));
        // Idling 3.5 s outlasts the delayed report seen in the auto-login test, so a count still
        // at one proves switch sent nothing.
        idle(3500);
        assertEquals(1, calls.size());

        storeLogin(user, "changed"); // the password too was changed elsewhere
        open(0);
        idleUntil(() -> calls.size() > 1);
        idle(3500);
        assertEquals("[ok:auto0002, fail:1:密码错误]", calls.toString());
    }

    /**
     * Type 5 posts /user/logout with the user's token, reports "logout" and clears isLogin. When
     * the logout URL has no handler, the screen shows the failure toast, finishes, and adds no
     * call.
     */
    @Test
    public void logoutEndsTheSessionOrSaysItFailed() {
        ZalleRen_User user = signIn("leave001", "secret1", null);
        HY_Utils.storageData(app, "isLogin", true);
        ZalleRen_Login_Activity logout = open(5);
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("logout", calls.get(0));
        assertTrue(logout.isFinishing());
        assertFalse(HY_Utils.getData(app, "isLogin", true));
        assertEquals(user.getToken(), StandInServer.requests("/user/logout").get(0).params.get("token"));

        // The user is set again so the second logout has one to send. The URL suffix points it at
        // a path the server does not answer.
        ZalleRen_SDK.mUser = user;
        HY_Constants.URL_LOGOUT += "Missing";
        logout = open(5);
        assertTrue(idleUntil(() -> "注销失败".equals(toast())));
        assertTrue(logout.isFinishing());
        assertEquals(1, calls.size());
    }
}
