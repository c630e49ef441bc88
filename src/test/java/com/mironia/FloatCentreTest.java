/*
 * Tests the float ball that an SDK-own login adds to the game's window, the
 * ZalleRen_FloatGameCenter it opens, the pages and screens reached from the centre's rows, the
 * avatar picker and the account-manager dialog. ball finds the ball among the decor view's
 * children by content description, and tapBall taps it and waits for the centre's answers. next
 * reads the next started intent that names a component, and shown reduces a view to one int that
 * assertions can compare. Most tests log in with loginOwnAccount and then check the type extra or
 * URL each row produces. These values come from StandInServer's account data, the /user/info token
 * and the role the game reported.
 */
package com.mironia;

import static com.mironia.DialogsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironia.activity.floats.ZalleRen_FloatAccountManagerFragment;
import com.mironia.activity.floats.ZalleRen_FloatBBSActivity;
import com.mironia.activity.floats.ZalleRen_FloatCustomerService;
import com.mironia.activity.floats.ZalleRen_FloatGameCenter;
import com.mironia.activity.floats.ZalleRen_FloatView;
import com.mironia.activity.floats.ZalleRen_GetUserInfo;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;
import com.tallaro.AppTestBase;
import com.tallaro.MainActivity;
import com.tallaro.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

/** The float ball, the account centre it opens, its pages and the account manager. */
public class FloatCentreTest extends AppTestBase {
    /**
     * The base every centre page address in these tests starts with.
     */
    private static final String HOST = "http://sz-main.example";

    /** The float ball on the game's window; null when none. */
    public static View ball(Activity game) {
        // Only direct children of the decor view are searched, so the ball must be added at the
        // top level. String.valueOf turns a missing description into "null", which never matches.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if ("悬浮球".equals(String.valueOf(decor.getChildAt(i).getContentDescription()))) return decor.getChildAt(i);
        }
        return null;
    }

    /** The centre the ball opens, once its user-info, member-centre and game-params answers are in. */
    private ZalleRen_FloatGameCenter tapBall(MainActivity game) {
        ball(game).performClick();
        // nextStarted builds the centre from the intent the tap started. Waiting afterwards lets
        // its user-info, member-centre and game-params requests be answered before the test reads
        // any view.
        ZalleRen_FloatGameCenter centre = nextStarted(ZalleRen_FloatGameCenter.class);
        idleUntilAnswered();
        return centre;
    }

    private Intent next() {
        Intent intent;
        // Intents with no component are skipped until one names a class. When the queue is empty
        // the result is null, which the phone-less manager test relies on.
        do intent = shadowOf(app).getNextStartedActivity(); while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static int shown(View v) {
        // ImageViews are compared by the drawable resource they were created from, and any other
        // view by its visibility constant. One assertEquals then covers both cases, as with
        // R.drawable.personal_avatar_3 or View.GONE.
        return v instanceof ImageView ? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : v.getVisibility();
    }

    @Test
    public void ballShownAfterOwnLoginOpensTheCentreAndGoesOnLogout() throws Exception {
        MainActivity game = loginOwnAccount("player1", null);
        // The height is read from the platform's status_bar_height dimension. It must be above 0
        // for the margin check to mean anything.
        int status = game.getResources().getDimensionPixelSize(
                game.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(status > 0);
        assertEquals(status, ZalleRen_FloatView.getStatusHeight(game));
        // The ball's top margin is the status bar height plus 60 dp converted to pixels by
        // HY_Utils.dip2px.
        assertEquals(status + HY_Utils.dip2px(game, 60), ((ViewGroup.MarginLayoutParams) ball(game).getLayoutParams()).topMargin);
        assertNotNull(tapBall(game));

        // After game_login_out the game receives sdkLogout and the ball leaves the window, so ball
        // returns null.
        send(game, new JSONObject().put("type", "game_login_out"));
        assertNotNull(lastMessage(game, "sdkLogout"));
        assertNull(ball(game));
    }

    @Test
    public void centreShowsTheUserAndOpensItsPages() throws Exception {
        MainActivity game = loginOwnAccount("player1", null);
        DialogsTest.role(game, "7");
        // This is set before the tap so the centre's /user/info answer carries it. The member
        // row's red point is then visible below.
        StandInServer.userInfoExtras().put("is_news", 1);
        ZalleRen_FloatGameCenter centre = tapBall(game);
        // The guid and token are read back from StandInServer so the page addresses below can be
        // compared exactly.
        String guid = StandInServer.account("player1").get("guid");
        String token = StandInServer.requests("/user/info").get(0).params.get("token");
        assertEquals("player1", text(centre, "hy_center_user_name"));
        for (String row : new String[] {"u9pay_float_center_product_bbs_layout", "u9pay_float_center_xinyao_vip_layout",
                "red_point_xinyao_vip", "u9pay_float_game_website_rv"}) {
            assertEquals(row, View.VISIBLE, shown(view(centre, row)));
        }
        view(centre, "u9pay_float_center_product_information_layout").performClick();
        // The information row starts a screen whose type extra is 12.
        assertEquals(12, next().getIntExtra("type", -1));

        view(centre, "u9pay_float_center_product_bbs_layout").performClick();
        ZalleRen_FloatBBSActivity bbs = nextStarted(ZalleRen_FloatBBSActivity.class);
        WebView page = view(bbs, "zalleren_bss_webview");
        assertEquals("论坛", text(bbs, "zalleren_bbs_title_text"));
        assertEquals(HOST + "/h5game/bbs.html", shadowOf(page).getLastLoadedUrl());
        ((ZalleRen_FloatBBSActivity.JavaScriptinterface) shadowOf(page).getJavascriptInterface("android"))
                .setClipboardData("GIFT-2024");
        assertEquals("GIFT-2024", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("javascript:appCallBack('setClipboardData',0)", shadowOf(page).getLastLoadedUrl());

        view(centre, "u9pay_float_contact_service_layout").performClick();
        ZalleRen_FloatCustomerService cs = nextStarted(ZalleRen_FloatCustomerService.class);
        assertEquals("客服中心", text(cs, "zalleren_bbs_title_text"));
        // The customer-service screen reuses the BBS layout ids, so the same view names find its
        // title and page. Its address appends the account's guid.
        assertEquals(HOST + "/cs/index?guid=" + guid, shadowOf((WebView) view(cs, "zalleren_bss_webview")).getLastLoadedUrl());

        view(centre, "u9pay_float_center_xinyao_vip_layout").performClick();
        Intent member = next();
        assertEquals("心耀会员中心", member.getStringExtra("title"));
        // The member address carries the session's token, the UserId sent with sdkLogin, and the
        // zone and role from the earlier report. The role name is form-encoded, so 勇者 1 becomes
        // %E5%8B%87%E8%80%85+1 with its space as +.
        assertEquals(HOST + "/h5game/member.html?guid=" + guid + "&token=" + token + "&username=player1&u9uid="
                + lastMessage(game, "sdkLogin").getString("UserId") + "&zoneid=7&roleid=r1&rolename=%E5%8B%87%E8%80%85+1"
                + "&analyticid=cn_hy&avatar=http://cdn.example/view/center/images/avatar.png?t=2019", member.getStringExtra("url"));
        // Opening the member centre hides its red point.
        assertEquals(View.INVISIBLE, shown(view(centre, "red_point_xinyao_vip")));

        view(centre, "u9pay_float_game_website_rv").performClick();
        Intent site = next();
        // The game website opens in ZalleRen_FloatBBSActivity, with its title and address passed
        // as extras.
        assertEquals(ZalleRen_FloatBBSActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("游戏官网", site.getStringExtra("title"));
        assertEquals(HOST + "/h5game/website.html", site.getStringExtra("url"));

        // avatar picker: the choice is shown, uploaded, and comes back from the server on the next visit
        view(centre, "hy_float_header_img").performClick();
        idle(50);
        DialogFragment picker = (DialogFragment) centre.getFragmentManager().findFragmentByTag("show");
        find(picker, "hy_float_head_rv3").performClick();
        // Tapping the third choice marks its check with hy_float_head_selected. Nothing changes on
        // the centre until the choice is applied.
        assertEquals(R.drawable.hy_float_head_selected, shown(find(picker, "hy_float_check_3")));
        find(picker, "hy_float_head_employ").performClick();
        // Applying the choice updates the centre's header at once. This is asserted before idling,
        // so before the upload is answered.
        assertEquals(R.drawable.personal_avatar_3, shown(view(centre, "hy_float_header_img")));
        idleUntilAnswered();
        // The upload stored avatar_id 3 on the server and sent the same token that /user/info
        // received.
        assertEquals("3", StandInServer.account("player1").get("avatar_id"));
        assertEquals(token, StandInServer.requests("/user/uploadAvatar").get(0).params.get("token"));
        // is_show 0 in the next /user/info answer hides the member row of a freshly built centre.
        // The same centre shows avatar 3 read back from the server, not from the earlier instance.
        StandInServer.userInfoExtras().put("is_show", 0);
        ZalleRen_FloatGameCenter again = Robolectric.buildActivity(ZalleRen_FloatGameCenter.class).setup().get();
        idleUntilAnswered();
        assertEquals(R.drawable.personal_avatar_3, shown(view(again, "hy_float_header_img")));
        assertEquals(View.GONE, shown(view(again, "u9pay_float_center_xinyao_vip_layout")));

        view(centre, "u9pay_float_center_logout").performClick();
        // Logout starts a screen of type 5 and finishes the centre.
        assertEquals(5, next().getIntExtra("type", -1));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void hiddenPlatformInfoKeepsTheSiteRowHidden() throws Exception {
        MainActivity game = loginOwnAccount("player1", null);
        // The switch is set after login but before tapBall, so the centre reads it when it is
        // built.
        HY_Constants.isHideHyInfo = true;
        assertEquals(View.GONE, shown(view(tapBall(game), "u9pay_float_game_website_rv")));
    }

    @Test
    public void userInfoWithoutItsUserBlockOrSdkUserFailsOnlyOnce() throws Exception {
        loginOwnAccount("player1", null);
        List<String> got = new ArrayList<>();
        ZalleRen_HttpCallback record = new ZalleRen_HttpCallback() {
            public void onSuccess(ZalleRen_User user, String data) {
                got.add("ok");
            }

            public void onFailed(String code, String msg) {
                got.add("fail");
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ZalleRen_GetUserInfo().startWork(host, HY_Constants.URL_CSURL_GAME, record); // status 0, no user block
        idleUntilAnswered();
        // The second request is started, and then mUser is cleared before its answer arrives. Each
        // request reports exactly one outcome, so the list ends with two failures and no success.
        new ZalleRen_GetUserInfo().startWork(host, null, record);
        ZalleRen_SDK.mUser = null; // logged out before the answer
        idleUntilAnswered();
        assertEquals(Arrays.asList("fail", "fail"), got);
    }

    @Test
    public void failedUserInfoClosesTheCentre() {
        // No login happens in this test, so the centre's user-info request fails. The centre
        // finishes itself and shows the expired-login toast.
        ZalleRen_FloatGameCenter centre = Robolectric.buildActivity(ZalleRen_FloatGameCenter.class).setup().get();
        idleUntilAnswered();
        assertTrue(centre.isFinishing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountManagerOfABoundAccountAwaitingRealName() throws Exception {
        // Real-name auth is switched on before login. The manager of this unverified account then
        // shows the real-name row.
        HY_Constants.OPEN_REAL_NAME_AUTH = "1";
        ZalleRen_FloatGameCenter centre = tapBall(loginOwnAccount("player1", "13800000000"));
        view(centre, "u9pay_float_account_management_rv").performClick();
        idle(50);
        DialogFragment manager = (DialogFragment) centre.getFragmentManager().findFragmentByTag("show");
        // The manager reports the phone as bound because the account was created with 13800000000.
        assertEquals("(已绑定)", ((TextView) find(manager, "u9pay_float_isbindphone")).getText().toString());
        find(manager, "u9pay_float_center_password_layout").performClick();
        Intent password = next();
        // With a bound phone, the password row starts type 11 with the mobile, the SMS password
        // reset; the phone-less case below gets type 2 instead.
        assertEquals(11, password.getIntExtra("type", -1));
        assertEquals("13800000000", password.getStringExtra("mobile"));
        find(manager, "u9pay_float_center_bindphone_layout").performClick();
        // Binding again is refused with a toast instead of opening a screen.
        assertEquals("该账号已绑定手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(find(manager, "u9pay_float_center_product_realName_layout")));
        find(manager, "u9pay_float_center_product_realName_layout").performClick();
        assertEquals(16, next().getIntExtra("type", -1));
        find(manager, "u9pay_float_center_changephone_layout").performClick();
        Intent change = next();
        // Changing the phone starts type 17, the first step of the change, with the current
        // mobile.
        assertEquals(17, change.getIntExtra("type", -1));
        assertEquals("13800000000", change.getStringExtra("mobile"));
    }

    /** The manager as the centre opens it for an account without a phone. */
    private DialogFragment manager(Activity host) {
        ZalleRen_FloatAccountManagerFragment manager = new ZalleRen_FloatAccountManagerFragment(host);
        Bundle args = new Bundle();
        args.putBoolean("isBindPhone", false);
        args.putString("userMobileStr", "");
        args.putString("userName", "player2");
        manager.setArguments(args);
        manager.show(host.getFragmentManager(), "show");
        idle(50);
        return manager;
    }

    @Test
    public void accountManagerOfAnAccountWithoutPhoneAndItsRealNameRow() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        manager(first.get());
        Activity host = first.recreate().get(); // the system makes the manager again, with its arguments
        idle(50);
        DialogFragment manager = (DialogFragment) host.getFragmentManager().findFragmentByTag("show");
        // The real-name row is hidden here, before OPEN_REAL_NAME_AUTH is set further down.
        assertEquals(View.GONE, shown(find(manager, "u9pay_float_center_product_realName_layout")));
        find(manager, "u9pay_float_center_password_layout").performClick();
        // Without a phone, the password row starts type 2 and the bind row type 10. The change row
        // only toasts and starts nothing, so next() returns null.
        assertEquals(2, next().getIntExtra("type", -1));
        find(manager, "u9pay_float_center_bindphone_layout").performClick();
        assertEquals(10, next().getIntExtra("type", -1));
        find(manager, "u9pay_float_center_changephone_layout").performClick();
        assertEquals("您还未绑定手机号", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        HY_Constants.OPEN_REAL_NAME_AUTH = "1"; // on, but this account is already verified
        // RealName_Data maps user names to their verification. With player2 marked 1, a new
        // manager keeps the row hidden even while the switch is on.
        HY_Utils.storageData(host, "RealName_Data", new JSONObject().put("player2", "1"));
        assertEquals(View.GONE, shown(find(manager(host), "u9pay_float_center_product_realName_layout")));
    }
}
