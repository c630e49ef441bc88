/*
 * Tests the web cashier that a game logged in with an SDK-own account reaches by sending a pay
 * message. pay sends the order, keeps the ZalleRen_GameCenter that starts, and waits for its first
 * /pay/check answer. The first test rebuilds the expected cashier address from the /user/info
 * parameters and the login's UserId. It then fires the page's WebViewClient.onPageFinished by hand
 * to trigger further checks, showing that pay_success reaches the game once, and only after
 * StandInServer marks the order paid. The second test covers the back button and the back key:
 * cancelling keeps the cashier, while confirming runs more checks and reports pay_failure without
 * holding the UI thread.
 */
package com.mironia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.mironia.activity.login.ZalleRen_GameCenter;
import com.mironia.utils.HY_Constants;
import com.tallaro.AppTestBase;
import com.tallaro.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.regex.Pattern;

import stubs.StandInServer;

/** The web cashier an SDK-own account pays through (ZalleRen_GameCenter, opened by HY_GamePlayManager). */
public class CashierTest extends AppTestBase {

    /** The game asks to pay 1000 (100 after its /10) for order G100; the cashier once its first check is answered. */
    private ZalleRen_GameCenter pay(MainActivity game) throws Exception {
        // The body holds a space and an ampersand on purpose. The address must carry it
        // URL-encoded, while /payRequest/payRequest must receive it unchanged.
        send(game, new JSONObject().put("type", "pay").put("data", new JSONObject().put("amount", 1000)
                .put("productId", "p1").put("productName", "钻石").put("body", "100颗 钻石&礼包")
                .put("callbackUrl", "http://game.example/cb").put("gameOrderId", "G100")));
        // A one-element array lets the lambda keep the activity once it is found. The assignment
        // inside the condition calls nextStarted only until it returns non-null, so a started
        // cashier is never consumed twice.
        ZalleRen_GameCenter[] cashier = {null};
        idleUntil(() -> cashier[0] != null || (cashier[0] = nextStarted(ZalleRen_GameCenter.class)) != null);
        idleUntilAnswered();
        return cashier[0];
    }

    private static WebView page(ZalleRen_GameCenter cashier) {
        return view(cashier, "u9pay_webview");
    }

    @Test
    public void loadsThePayAddressAndReportsSuccessOnceTheServerSaysPaid() throws Exception {
        MainActivity game = loginOwnAccount("player1", null);
        ZalleRen_GameCenter cashier = pay(game);
        Map<String, String> info = StandInServer.requests("/user/info").get(0).params;
        String u9uid = lastMessage(game, "sdkLogin").getString("UserId");
        // The app_order_id is generated at run time, so the expected address is split into a fixed
        // prefix and suffix around it.
        String prefix = HY_Constants.URL_GAMECENTER + "?order_id=G100&device=" + info.get("device")
                + "&guid=" + info.get("guid") + "&token=" + info.get("token") + "&u9uid=" + u9uid
                + "&channel=154&sub_channel=154001&sdk_version=1.4.0&aid=1&app=10012&app_order_id=";
        String suffix = "&amount=100&subject=" + Uri.encode("钻石") + "&body=" + Uri.encode("100颗 钻石&礼包")
                + "&app_ext=" + Uri.encode("支付回调拓展字段");
        String loaded = shadowOf(page(cashier)).getLastLoadedUrl();
        // Pattern.quote keeps the ?, & and percent-encoded characters of the fixed parts literal.
        // Only the order id between them is a pattern: HY followed by digits.
        assertTrue(loaded, loaded.matches(Pattern.quote(prefix) + "HY\\d+" + Pattern.quote(suffix)));
        assertEquals("100颗 钻石&礼包", StandInServer.requests("/payRequest/payRequest").get(0).params.get("body"));
        assertEquals("G100", StandInServer.requests("/pay/check").get(0).params.get("order_id"));

        // unpaid: the check on resume and the one on the page's end leave the cashier open
        shadowOf(page(cashier)).getWebViewClient().onPageFinished(page(cashier), loaded);
        idle(1000);
        idleUntilAnswered();
        assertEquals(2, StandInServer.requests("/pay/check").size());
        assertNull(lastMessage(game, "pay_success"));
        assertFalse(cashier.isFinishing());

        assertTrue(StandInServer.markPaid("G100"));
        // markPaid must return true for the order to exist. The next page-end check then finds it
        // paid, so pay_success reaches the game and the cashier finishes.
        shadowOf(page(cashier)).getWebViewClient().onPageFinished(page(cashier), HY_Constants.URL_GAMECENTER + "?paid=1");
        assertNotNull(awaitMessage(game, "pay_success"));
        assertTrue(cashier.isFinishing());
        // a later check (the page ends again) reports nothing more
        shadowOf(page(cashier)).getWebViewClient().onPageFinished(page(cashier), HY_Constants.URL_GAMECENTER + "?paid=2");
        idle(1000);
        idleUntilAnswered();
        // The count of 4 is two unpaid checks, the paid one and this last one. Filtering every
        // message the game received proves pay_success was sent exactly once despite the extra
        // check.
        assertEquals(4, StandInServer.requests("/pay/check").size());
        assertEquals(1, game.nativeAndroid.getMessages().stream().filter(m -> m.contains("\"pay_success\"")).count());
    }

    @Test
    public void backAsksThenChecksTwiceAndReportsFailureWhileUnpaid() throws Exception {
        MainActivity game = loginOwnAccount("player1", null);
        ZalleRen_GameCenter cashier = pay(game);

        view(cashier, "u9pay_pay_back_btn").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出支付", shadowOf(ask).getTitle().toString());
        // In this dialog the positive button carries 取消. Pressing it only dismisses, so /pay/check
        // stays at its first call.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消: go on paying
        idle(200);
        assertEquals(1, StandInServer.requests("/pay/check").size());

        // The back key raises the same question, and here the confirming 确定 is the negative
        // button.
        cashier.onBackPressed();
        long start = System.currentTimeMillis();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        idle(50);
        // The click must return in under a second, so the UI thread does not wait on the two
        // further checks. These still bring /pay/check to 3 before the cashier finishes.
        assertTrue("the UI thread waited", System.currentTimeMillis() - start < 1000);
        assertNotNull(awaitMessage(game, "pay_failure"));
        assertEquals(3, StandInServer.requests("/pay/check").size());
        assertTrue(cashier.isFinishing());
    }
}
