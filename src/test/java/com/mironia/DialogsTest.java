/*
 * Tests the dialogs an SDK-own login brings up. The notice is a DialogFragment tagged floatDialog
 * that loads a page in a WebView and reports its close through a callback. The gift-pack dialog,
 * tagged giftDialog, orders a pack for the role the game last reported. find resolves a view
 * inside a fragment by its resource name, and role sends a submitData message as a game would,
 * then waits for the answer. The notice tests show that the close button, the back key and a
 * notice restored after the activity is recreated all dismiss the dialog.
 */
package com.mironia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hy.gametool.other.HY_HttpCallback;
import com.mironia.activity.login.ZalleRen_GameCenter;
import com.mironia.dialog.floats.HY_ShowNoticeUtil;
import com.mironia.utils.HY_Utils;
import com.tallaro.AppTestBase;
import com.tallaro.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.StandInServer;

/** The notice and gift-pack dialogs an SDK-own account gets after its login. */
public class DialogsTest extends AppTestBase {

    static <T extends View> T find(DialogFragment f, String id) {
        // HY_Utils.getId resolves the name through the fragment's activity, so the fragment must
        // be attached and its view created first; otherwise getView or getActivity is null.
        return f.getView().findViewById(HY_Utils.getId(f.getActivity(), id));
    }

    /** The game reports its role r1 "勇者 1" in this zone. */
    static void role(MainActivity game, String zoneId) throws Exception {
        // Only ZoneId varies between calls. A blank zone lets the gift test show an order refused
        // before any request is sent.
        send(game, new JSONObject().put("type", "submitData").put("data", new JSONObject().put("TypeId", "1")
                .put("RoleId", "r1").put("RoleName", "勇者 1").put("RoleLevel", "3").put("ZoneId", zoneId)
                .put("ZoneName", "七区").put("Balance", "0").put("Vip", "0").put("PartyName", "").put("CreateTime", "1")));
        idleUntilAnswered();
    }

    @Test
    public void noticeShownAfterLoginReportsItsClose() throws Exception {
        // The notice address travels in the service block of the /user/info answer. Without
        // notice_url no notice is shown, as the gift test checks.
        StandInServer.userInfoExtras().getJSONObject("service").put("notice_url", "http://sz-main.example/h5game/notice.html");
        MainActivity game = loginOwnAccount("player1", null);
        DialogFragment notice = (DialogFragment) game.getFragmentManager().findFragmentByTag("floatDialog");
        assertTrue(notice.getDialog().isShowing());
        assertEquals("公告", ((TextView) find(notice, "hy_notice_title")).getText().toString());
        assertEquals("http://sz-main.example/h5game/notice.html",
                shadowOf((WebView) find(notice, "hy_notice_webview")).getLastLoadedUrl());

        find(notice, "hy_notice_btn").performClick();
        idle(50);
        // A null getDialog() shows the fragment was dismissed, not only hidden.
        assertNull(notice.getDialog());
        // the callback Tencent_MethodManager gives only logs the close
        assertTrue(ShadowLog.getLogsForTag("HY").stream().anyMatch(l -> "公告已关闭".equals(l.msg)));
    }

    @Test
    public void noticeClosedWithBackReportsItsCloseAndARestoredNoticeStillCloses() {
        List<String> closed = new ArrayList<>();
        HY_HttpCallback callback = new HY_HttpCallback() {
            public void onSuccess(String msg) {
                closed.add(msg);
            }

            public void onFailed(String code, String msg) {
                closed.add(code);
            }
        };
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        DialogFragment notice = showNotice(host.get(), callback);
        // Closing with the back key calls onSuccess with 初始化成功. It is the only entry recorded, so
        // the close is reported once and never as a failure.
        notice.getDialog().onBackPressed();
        idle(50);
        assertNull(notice.getDialog());
        assertEquals("[初始化成功]", closed.toString());

        showNotice(host.get(), callback);
        // recreate destroys the host and builds a new activity whose FragmentManager restores the
        // notice from saved state. The lookup below must therefore go through host.get() again,
        // not the old instance.
        host.recreate(); // turned: the system restores the notice
        notice = (DialogFragment) host.get().getFragmentManager().findFragmentByTag("floatDialog");
        // The restored instance is made by the system rather than by showLoginNotice. Its title is
        // still set, and its close button still dismisses it.
        assertEquals("公告", ((TextView) find(notice, "hy_notice_title")).getText().toString());
        find(notice, "hy_notice_btn").performClick();
        idle(50);
        assertNull(notice.getDialog());
    }

    private static DialogFragment showNotice(Activity host, HY_HttpCallback callback) {
        HY_ShowNoticeUtil.showLoginNotice(host, "http://sz-main.example/h5game/notice.html", "公告", callback);
        // Idling lets the fragment transaction commit, so the lookup by tag finds the fragment.
        idle(50);
        return (DialogFragment) host.getFragmentManager().findFragmentByTag("floatDialog");
    }

    @Test
    public void giftAfterRoleReportPaysForTheReportedRole() throws Exception {
        StandInServer.userInfoExtras().put("is_show_gift", 1);
        MainActivity game = loginOwnAccount("player1", null);
        assertNull(game.getFragmentManager().findFragmentByTag("floatDialog")); // no notice address, no notice
        assertNull(game.getFragmentManager().findFragmentByTag("giftDialog"));

        // Without a zone the pack is refused on the device: the toast below appears and no order
        // request reaches the server.
        role(game, ""); // a role without its zone
        DialogFragment gift = (DialogFragment) game.getFragmentManager().findFragmentByTag("giftDialog");
        find(gift, "u9pay_float_gift_two_img").performClick();
        assertEquals("数据异常，请重新登录.", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.requests("/payRequest/payRequest").isEmpty());

        // Reporting the role again with zone 7 replaces the blank zone. The same gift dialog then
        // accepts both taps.
        role(game, "7");
        find(gift, "u9pay_float_gift_two_img").performClick();
        find(gift, "u9pay_float_gift_three_img").performClick();
        idleUntilAnswered();
        List<StandInServer.Request> orders = StandInServer.requests("/payRequest/payRequest");
        assertEquals(2, orders.size());
        // Each row holds the amount, product_id and product_name of the two- and three-pack, in
        // the order they were tapped.
        String[][] packs = {{"200000", "2107", "20000点券"}, {"300000", "2108", "30000点券"}};
        for (int i = 0; i < 2; i++) {
            Map<String, String> p = orders.get(i).params;
            assertEquals(packs[i][0], p.get("amount"));
            assertEquals("23", p.get("exchange"));
            assertEquals(packs[i][1], p.get("product_id"));
            assertEquals(packs[i][2], p.get("product_name"));
            // exchange and callback_url are the same for both packs. app_order_id follows
            // r1_7_<product id>_ and then digits, which ties each order to role r1 in zone 7 as
            // reported.
            assertEquals("http://s7.pay-host.example:8080/gameservice/paymentcallback/cn_hy", p.get("callback_url"));
            assertTrue(p.get("app_order_id"), p.get("app_order_id").matches("r1_7_" + packs[i][1] + "_\\d+"));
        }
        // Placing an order also opens the web cashier.
        assertNotNull(nextStarted(ZalleRen_GameCenter.class));
        find(gift, "u9pay_float_gift_close_btn").performClick();
        idle(50);
        // isAdded false after the close shows the gift fragment was removed, not merely that its
        // dialog was hidden.
        assertFalse(gift.isAdded());
    }
}
