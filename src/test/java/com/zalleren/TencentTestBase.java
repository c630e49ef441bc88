package com.zalleren;

import static org.junit.Assert.assertNotNull;


import com.tallaro.AppTestBase;
import com.tallaro.Define;
import com.tallaro.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

/** The game's StartGame message, the login screen it opens, and a logged-in game. */
abstract class TencentTestBase extends AppTestBase {

    /** The game asks to log in; the login screen the channel opens once the login switch answered. */
    protected Tencent_LoginActivity openLogin(MainActivity game) throws Exception {
        return openLogin(game, "StartGame");
    }

    /** The game logged in with the QQ button: a QQ account, or with the login switch on a guest account. */
    protected MainActivity loggedIn() throws Exception {
        YSDKApi.giveAccount("qq-open-1", "qq player");
        MainActivity game = startGame();
        view(openLogin(game), "btn_qq").performClick();
        assertNotNull(awaitMessage(game, Define.CALL_NATIVE_SDK_LOGIN));
        return game;
    }
}
