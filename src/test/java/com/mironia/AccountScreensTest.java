/*
 * Drives the remaining ZalleRen_Login_Activity types through AccountTestBase's open, type and
 * click, checking toasts, StandInServer's records and saved prefs. The tests set ZalleRen_SDK's
 * static exitCallback, initCallback and mUser to observe results or choose a screen's layout. The
 * last test calls ZalleRen_Login_Init directly with an init URL that has no handler.
 */
package com.mironia;

import static com.mironia.utils.HY_Utils.getMD5Hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.hy.gametool.other.HY_HttpCallback;
import com.mironia.activity.floats.ZalleRen_FloatBBSActivity;
import com.mironia.activity.floats.ZalleRen_ServiceTermActivity;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.activity.login.ZalleRen_Login_Init;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/** ZalleRen_Login_Activity types 2, 12, 13, 15 and 16, and the SDK init's failure report. */
public class AccountScreensTest extends AccountTestBase {

    /**
     * In type 2, mismatched new passwords are caught locally without a request. A wrong old
     * password is posted and refused. The right one is posted again, making two revisePassword
     * requests, and both the server and AccountInfo then hold the new MD5.
     */
    @Test
    public void changePasswordRefusesAMismatchAndAWrongOldOneThenChangesIt() {
        signIn("pwuser01", "secret1", null);
        ZalleRen_Login_Activity screen = open(2);
        type(screen, "hy_edit_old_password", "wrong12");
        type(screen, "hy_edit_password", "newpass1");
        type(screen, "hy_edit_new_password", "newpass2");
        click(screen, "hy_password_revise_btn");
        assertEquals("密码不一致", toast());
        type(screen, "hy_edit_new_password", "newpass1");
        click(screen, "hy_password_revise_btn");
        assertTrue(idleUntil(() -> "原密码错误".equals(toast())));
        assertFalse(screen.isFinishing());
        type(screen, "hy_edit_old_password", "secret1");
        click(screen, "hy_password_revise_btn");
        assertTrue(idleUntil(() -> "密码修改成功".equals(toast())));
        assertTrue(screen.isFinishing());
        assertEquals(2, StandInServer.requests("/user/revisePassword").size());
        assertEquals(getMD5Hex("newpass1"), StandInServer.account("pwuser01").get("password"));
        assertEquals("{\"pwuser01\":\"" + getMD5Hex("newpass1") + "\"}", pref("AccountInfo"));
    }

    /**
     * Type 12's labels are matched exactly, label text included.
     */
    @Test
    public void aboutTheGameShowsItsNameAndVersions() {
        ZalleRen_Login_Activity about = open(12);
        assertEquals("游戏名称：Security", text(about, "zalleren_product_game_name"));
        assertEquals("游戏版本：1.0", text(about, "zalleren_product_game_version"));
        assertEquals("SDK版本：1.4.0", text(about, "zalleren_product_sdk_version"));
        click(about, "zalleren_product_close");
        assertTrue(about.isFinishing());
    }

    /**
     * In type 13 without a BBS URL the BBS button is gone and close only finishes. With a URL set,
     * the image opens ZalleRen_FloatBBSActivity with it as the "url" extra. Only the quit button
     * calls exitCallback, so exits ends with one entry.
     */
    @Test
    public void quitScreenQuitsOpensTheBbsOrGoesBackToTheGame() {
        List<String> exits = new ArrayList<>();
        ZalleRen_SDK.exitCallback = () -> exits.add("exit");
        ZalleRen_SDK.mUser = new ZalleRen_User();
        ZalleRen_Login_Activity quit = open(13);
        assertEquals(View.GONE, view(quit, "hy_go_bbs_btn").getVisibility());
        click(quit, "hy_quite_game_close");
        assertTrue(quit.isFinishing());
        assertTrue(exits.isEmpty());

        ZalleRen_SDK.mUser.setBBSUrl("http://sz-main.example/h5game/bbs.html");
        quit = open(13);
        click(quit, "hy_quite_game_imgview");
        assertTrue(quit.isFinishing());
        Intent bbs = shadowOf(app).getNextStartedActivity();
        assertEquals(ZalleRen_FloatBBSActivity.class.getName(), bbs.getComponent().getClassName());
        assertEquals("http://sz-main.example/h5game/bbs.html", bbs.getStringExtra("url"));

        quit = open(13);
        click(quit, "hy_quite_btn");
        assertTrue(quit.isFinishing());
        assertEquals(1, exits.size());
    }

    /**
     * With real-name auth on, a login first opens type 15 and reports nothing. Its anti-addiction
     * link opens the terms page with just an acknowledge button. A valid name and id record the
     * real name and report ok, and a second login reports directly.
     */
    @Test
    public void realNameAfterLoginIsAskedOnceThenTheLoginIsReported() {
        StandInServer.setRealNameAuth(true);
        StandInServer.addAccount("adult001", "secret1", null);
        accountLogin("adult001", "secret1");
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        ZalleRen_Login_Activity realName = nextStarted(ZalleRen_Login_Activity.class);
        assertEquals(15, realName.getIntent().getIntExtra("type", 0));
        assertTrue(calls.isEmpty());
        click(realName, "zalleren_auth_anti_addiction");
        ZalleRen_ServiceTermActivity terms = nextStarted(ZalleRen_ServiceTermActivity.class);
        assertEquals(View.GONE, view(terms, "u9game_term_disagree").getVisibility());
        assertEquals("我知道了", text(terms, "u9game_term_agreement"));
        assertTrue(shadowOf((WebView) view(terms, "u9game_term_webview")).getLastLoadedUrl().endsWith("/h5game/antiAddiction.html"));

        // This id has 17 digits, one short of the 18 the toast asks for, so it is refused locally.
        type(realName, "zalleren_auth_name", "张三");
        type(realName, "zalleren_auth_id_card", "11010119900101123");
        click(realName, "zalleren_auth_submit");
        assertEquals("请输入18位身份证号", toast());
        type(realName, "zalleren_auth_id_card", "110101199001011234");
        click(realName, "zalleren_auth_submit");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:adult001", calls.get(0));
        assertTrue(realName.isFinishing());
        assertEquals("张三", StandInServer.account("adult001").get("real_name"));

        accountLogin("adult001", "secret1");
        assertTrue(idleUntil(() -> calls.size() == 2));
        assertEquals("ok:adult001", calls.get(1));
    }

    /**
     * In type 16, the first 18-digit id is refused by the server with a toast and the screen stays
     * open. The second is accepted, saved under RealName_Data for the account, and no login is
     * reported.
     */
    @Test
    public void realNameFromTheAccountManagerShowsTheServersRefusalThenRecordsIt() {
        signIn("adult002", "secret1", null);
        ZalleRen_Login_Activity realName = open(16);
        assertEquals("关闭", text(realName, "zalleren_auth_later"));
        type(realName, "zalleren_auth_name", "李四");
        type(realName, "zalleren_auth_id_card", "110101199013011234");
        click(realName, "zalleren_auth_submit");
        assertTrue(idleUntil(() -> "请输入正确的姓名和身份证号".equals(toast())));
        assertFalse(realName.isFinishing());
        type(realName, "zalleren_auth_id_card", "110101199001011234");
        click(realName, "zalleren_auth_submit");
        assertTrue(idleUntil(realName::isFinishing));
        assertTrue(HY_Utils.realNameType(realName, pref("RealName_Data"), "adult002"));
        assertTrue(calls.isEmpty());
    }

    /**
     * An init URL with no handler makes Init_Web report onFailed to ZalleRen_SDK.initCallback,
     * recorded here as code, a colon, then the message.
     */
    @Test
    public void failedSdkInitReachesTheInitCallback() {
        List<String> results = new ArrayList<>();
        ZalleRen_SDK.initCallback = new HY_HttpCallback() {
            public void onSuccess(String msg) {
                results.add(msg);
            }

            public void onFailed(String code, String msg) {
                results.add(code + ":" + msg);
            }
        };
        HY_Constants.URL_INIT += "Missing";
        new ZalleRen_Login_Init(Robolectric.buildActivity(Activity.class).setup().get()).Init_Web();
        assertTrue(idleUntil(() -> !results.isEmpty()));
        assertEquals("1:初始化失败", results.get(0));
    }
}
