/*
 * Sends the game's pay message after a login and follows both branches. A QQ account recharges
 * through the YSDKApi stub, after which Tencent_CheckPay posts the payment to NOTIFY and the game
 * gets pay_success, pay_cancel or pay_failure. A guest account of the SDK's own server posts a pay
 * request and opens ZalleRen_GameCenter, and the result comes back through
 * ZalleRen_SDK.payCallback.
 */
package com.zalleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_UserInfoVo;
import com.mironia.activity.login.ZalleRen_GameCenter;
import com.mironia.manager.ZalleRen_SDK;
import com.tallaro.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/** The game's pay message: QQ/WeChat accounts through YSDK and the server check, SDK accounts through the cashier. */
public class TencentPayTest extends TencentTestBase {

    /**
     * The path ends in 10012 and 154, the APPID and CHANNEL_CODE values the init screen sets.
     */
    private static final String NOTIFY = "/payNotify/channelPayNotify/10012/154";

    /**
     * Every payment uses amount 60 and product p1, and only the game order id changes.
     */
    private static void pay(MainActivity game, String order) throws Exception {
        send(game, new JSONObject().put("type", "pay").put("data", new JSONObject().put("amount", 60)
                .put("productId", "p1").put("productName", "gems").put("body", "60 gems")
                .put("callbackUrl", "http://game.example/cb").put("gameOrderId", order)));
    }

    @Test
    public void qqAccountPaysThroughYsdkAndTheServerCheck() throws Exception {
        MainActivity game = loggedIn();
        YSDKApi.markPaid(true);
        pay(game, "G-1");
        assertNotNull(awaitMessage(game, "pay_success"));
        // The recharge call records login type 1, amount 60 and the order id.
        assertTrue(YSDKApi.getCalls().contains("recharge 1 60 G-1"));
        // The check request carries its fields as one JSON string in the data parameter.
        JSONObject data = new JSONObject(StandInServer.requests(NOTIFY).get(0).params.get("data"));
        assertEquals("G-1", data.getString("billno"));
        assertEquals("qq-open-1", data.getString("open_id"));
        assertEquals("qq-open-1", data.getString("channelUserId"));
        assertEquals("60", data.getString("amt"));
        assertEquals("1", data.getString("loginType"));

        YSDKApi.markPaid(false); // the player closes YSDK's pay screen
        pay(game, "G-2");
        assertNotNull(awaitMessage(game, "pay_cancel"));
        // A cancelled recharge sends no check to the server.
        assertEquals(1, StandInServer.requests(NOTIFY).size());

        YSDKApi.markPaid(true);
        // Port 1 on the loopback address is not answered, so the check fails even though YSDK
        // reports the payment.
        Constants.URL_PAY_CALLBACK = "http://127.0.0.1:1/payNotify"; // the check cannot reach the server
        pay(game, "G-3");
        assertNotNull(awaitMessage(game, "pay_failure"));
        assertTrue(YSDKApi.getCalls().contains("recharge 1 60 G-3"));
    }

    @Test
    public void payCheckFailsWhenTheServerRefusesAPaymentMissingAKey() throws Exception {
        // A built but not started activity is enough for Tencent_CheckPay here.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        JSONObject ext = new JSONObject().put("debug", false).put("loginType", "1").put("open_id", "o")
                .put("open_key", "k").put("pay_token", "t").put("pf", "pf"); // no pf_key, no zoneid
        List<String> result = new ArrayList<>();
        new Tencent_CheckPay(activity).checkPayInfo("6", "60", ext, "o", "G-4", new Tencent_CheckPayCallback() {
            @Override
            public void onSuccess() {
                result.add("success");
            }

            @Override
            public void onFail() {
                result.add("fail");
            }
        });
        // The callback comes after the background request, so the looper runs until a result
        // exists.
        assertTrue(idleUntil(() -> !result.isEmpty()));
        assertEquals("[fail]", result.toString());
        JSONObject data = new JSONObject(StandInServer.requests(NOTIFY).get(0).params.get("data"));
        assertEquals("o", data.getString("open_id"));
        // The request is still sent, with the given open_id and no pf_key, and the server's
        // refusal turns into onFail.
        assertFalse(data.has("pf_key"));
    }

    @Test
    public void sdkAccountPaysThroughTheCashier() throws Exception {
        StandInServer.setLoginSwitch(true); // a guest account of the SDK's own server
        MainActivity game = loggedIn();
        pay(game, "G-5");
        assertTrue(idleUntil(() -> StandInServer.requests("/payRequest/payRequest").size() == 1));
        // The pay request names the logged-in user as u9uid.
        assertEquals(HY_UserInfoVo.userId, StandInServer.requests("/payRequest/payRequest").get(0).params.get("u9uid"));
        assertEquals(ZalleRen_GameCenter.class.getName(), awaitStarted().getComponent().getClassName());
        // The cashier branch never calls YSDK's recharge.
        assertFalse(YSDKApi.getCalls().toString().contains("recharge"));
        ZalleRen_SDK.payCallback.onPayCancel(); // the player cancels on the payment page
        assertNotNull(awaitMessage(game, "pay_cancel"));
    }
}
