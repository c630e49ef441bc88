/*
 * Drives MainActivity under Robolectric through what reaches it from the device: the back key,
 * connectivity broadcasts, a start with no network or no usable web config, a refused storage
 * permission, and pause and resume. Each test starts the activity with startGame or buildActivity,
 * then feeds it key events, broadcasts or game messages through send. It then checks the dialogs
 * shown, the intents started, the messages handed to the game view through
 * nativeAndroid.getMessages, and the requests StandInServer recorded. The click and netMessages
 * helpers are shared by the tests.
 */
package com.tallaro;

import static com.tallaro.GameMessagesTest.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;


import stubs.StandInServer;

/** What the native side starts: the back key, network changes, the start without network or storage permission. */
public class NativeSideTest extends AppTestBase {

    @Test
    public void backKeyAsksThenEndsTheGame() {
        MainActivity game = startGame();
        // Only ACTION_DOWN is sent, and it opens a confirm dialog rather than ending the game.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(ask).getTitle().toString());
        // The negative button carries the confirm label, so the negative slot is the one that ends
        // the game.
        assertTrue(exits(() -> click(ask, DialogInterface.BUTTON_NEGATIVE, "确定")));
    }

    @Test
    public void networkStateReachesTheGameOnRequestAndOnceOnAChange() throws Exception {
        MainActivity game = startGame();
        send(game, msg(Define.CALL_NATIVE_SDK_CHECK_NETWORK));
        // The default shadow network counts as connected, so the game's own request is answered
        // with "1".
        assertEquals("1", lastMessage(game, Define.CALL_NATIVE_SDK_CHECK_NETWORK).getString("netState"));

        // With no active network the check reports none, and the broadcast below makes the
        // receiver look again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The change message is posted later, so the looper is run until it arrives.
        assertTrue(idleUntil(() -> "0".equals(lastMessage(game, Define.CALL_NATIVE_SDK_CHECK_NETWORK).optString("netState"))));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // no change: nothing sent
        idle(10);
        Thread.sleep(1700); // NetReceiver's real 1500 ms timer
        // Two messages are the reply to the request plus one for the change, and a third would
        // mean the unchanged broadcast was forwarded.
        assertEquals(2, netMessages(game));

        send(game, msg(Define.CALL_NATIVE_SDK_CHECK_NETWORK));
        // A request after the change gets the current state, not a cached "1".
        assertEquals("0", lastMessage(game, Define.CALL_NATIVE_SDK_CHECK_NETWORK).getString("netState"));
    }

    @Test
    public void noNetworkOrNoUsableConfigAtStartOffersTheSettingsOrExit() {
        // Storage is granted so the start-up passes the permission step and only the missing game
        // address stops it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInServer.setWebConfig("gameUrl", null); // the config lacks the game address
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("网络设置提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A null URL shows the game view never loaded an address.
        assertNull(game.nativeAndroid.getUrl());
        // The server is reset so the second half fails only because there is no network.
        StandInServer.reset();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络设置提示", shadowOf(ask).getTitle().toString());
        // No config request is made, so the network check runs before webConfig.json is fetched.
        assertTrue(StandInServer.requests("/app_b/webConfig.json").isEmpty());
        assertTrue(exits(() -> click(ask, DialogInterface.BUTTON_NEGATIVE, "退出")));
    }

    @Test
    public void deniedStorageLeadsToTheSettingsAndTheGameStillStarts() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get(); // first start
        // With no grant, the first start asks for storage before anything else.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // 1002 is the request code the result below must carry for the activity to handle it.
        assertEquals(1002, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED}); // "don't ask again": no rationale
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("立即开启", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The config is not fetched while the permission answer is pending.
        assertTrue(StandInServer.requests("/app_b/webConfig.json").isEmpty());
        click(ask, DialogInterface.BUTTON_NEGATIVE, "取消");
        // Cancelling the settings dialog lets the start-up go on, so the config is fetched and the
        // URL set.
        assertTrue(idleUntil(() -> game.nativeAndroid.getUrl() != null));

        // an update needs storage: the settings dialog again; back from the settings still denied -> continuegame
        send(game, msg("need_up", new JSONObject().put("oldver", "1.0.0").put("newver", "1.0.1")));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The update asks for storage again with a fresh dialog, not the first one.
        assertNotSame(ask, again);
        click(again, DialogInterface.BUTTON_POSITIVE, "立即开启");
        Intent settings = awaitStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opened is this app's details page.
        assertEquals("package:com.tallaro", settings.getDataString());
        // Returning from the settings with the permission still refused makes the activity tell
        // the game to continue.
        shadowOf(game).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotNull(lastMessage(game, "continuegame"));
        idle(200);
        // The update zip is never downloaded without storage.
        assertTrue(StandInServer.requests("/game/1.0.0_1.0.1_up.zip").isEmpty());

        // cancel in the dialog: the game goes on without the update; the start-up is not run again
        send(game, msg("need_up", new JSONObject().put("oldver", "1.0.0").put("newver", "1.0.1")));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE, "取消");
        // A second continuegame is awaited, and the count of 2 counts the earlier one.
        assertTrue(idleUntil(() -> game.nativeAndroid.getMessages().stream().filter(m -> m.contains("continuegame")).count() == 2));
        // One config request in total shows the start-up was not run a second time.
        assertEquals(1, StandInServer.requests("/app_b/webConfig.json").size());
    }

    @Test
    public void theWakeLockIsHeldOnlyWhileTheGameIsInFront() {
        // Granted storage lets the activity reach the game view, where the wake lock is taken.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(idleUntil(() -> run.get().nativeAndroid.getUrl() != null));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        run.pause();
        // Pausing releases the lock and resuming takes it again.
        assertFalse(lock.isHeld());
        run.resume();
        assertTrue(lock.isHeld());
        run.pause().stop().destroy();
        // After destroy the lock stays released.
        assertFalse(lock.isHeld());
    }

    private static void click(AlertDialog dialog, int which, String label) {
        // The label is checked first, so a swapped button order fails here instead of running the
        // wrong action.
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // The short idle lets the button's handler and anything it posts run before the next
        // check.
        idle(10);
    }

    private static int netMessages(MainActivity game) {
        int n = 0;
        for (String m : game.nativeAndroid.getMessages()) {
            // The count matches the JSON text "type":"<name>" with no spaces, so it depends on how
            // messages are serialised.
            if (m.contains("\"type\":\"" + Define.CALL_NATIVE_SDK_CHECK_NETWORK + "\"")) n++;
        }
        return n;
    }
}
