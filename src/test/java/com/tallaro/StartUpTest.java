/*
 * Follows the start-up chain one hand-off at a time. The splash shows its picture and, after a
 * delay, starts Tencent_InitActivity, which writes login and API addresses into static fields and
 * starts LaunchActivity. LaunchActivity asks for storage, copies the game files once and opens
 * MainActivity, which fetches webConfig.json and loads the address it picks. Files on the shadow
 * file system carry state from one launch to the next within a test.
 */
package com.tallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hy.gametools.utils.Constants;
import com.zalleren.Game_SplashActivity;
import com.zalleren.Tencent_InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.StandInServer;

/** The start-up chain: splash, channel init, game copy, game view. */
public class StartUpTest extends AppTestBase {

    @Test
    public void splashShowsItsPictureThenHandsOnToTheInitScreen() {
        Game_SplashActivity splash = Robolectric.buildActivity(Game_SplashActivity.class).setup().get();
        // The picture is the first child of the activity's content frame.
        ImageView picture = (ImageView) ((FrameLayout) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(picture.getDrawable());
        // Nothing is started before the delay.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // 2000 ms of looper time passes the splash delay.
        idle(2000);
        assertNotNull(nextStarted(Tencent_InitActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initScreenSetsTheAddressesFromTheSettingsThenHandsOn() {
        // Both login fields are blanked so the checks prove the init screen wrote them, not an
        // earlier test.
        Constants.URL_LOGIN = "";
        com.mironia.utils.HY_Constants.URL_LOGIN = "";
        Tencent_InitActivity init = Robolectric.buildActivity(Tencent_InitActivity.class).setup().get();
        assertEquals("http://sz-main.example/login/loginRequest", Constants.URL_LOGIN);
        assertEquals("http://sz-api.example/qqvip/getUrl", Constants.U9_QQVIP);
        assertEquals("http://sz-main.example/user/login", com.mironia.utils.HY_Constants.URL_LOGIN);
        assertEquals("10012", com.mironia.utils.HY_Constants.APPID);
        assertEquals("154", com.mironia.utils.HY_Constants.CHANNEL_CODE);
        assertNotNull(nextStarted(LaunchActivity.class));
        assertTrue(init.isFinishing());
    }

    @Test
    public void launchAsksForStorageThenCopiesTheGameOnceThenOpensTheGame() {
        // The marker sits at the file-system root, apart from the copied folder, and both are
        // deleted so the copy runs fresh.
        File marker = new File("/wjgame/http/192.168.0.14/");
        File copied = new File(Environment.getExternalStorageDirectory(), "wjgame/http/192.168.0.14/index.html");
        marker.delete();
        copied.delete();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The idle gives a copy that started too early the chance to write before the check.
        idle(200);
        assertFalse(marker.exists() || copied.exists()); // nothing is written before storage is allowed
        ShadowActivity.PermissionsRequest asked = shadowOf(launch).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // new int[1] holds one 0, which is PERMISSION_GRANTED.
        launch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The copy finishes before MainActivity is started.
        assertTrue(copied.exists());

        copied.delete();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertNotNull(nextStarted(MainActivity.class));
        idle(200);
        // With the marker left by the first launch, the second launch skips the copy, so the
        // deleted file is not written again.
        assertFalse(copied.exists());
    }

    @Test
    public void failedCopyIsShownAndRunsAgainOnTheNextLaunch() throws Exception {
        File marker = new File("/wjgame/http/192.168.0.14/");
        File folder = new File(Environment.getExternalStorageDirectory(), "wjgame/http/192.168.0.14");
        deleteTree(marker);
        deleteTree(folder);
        folder.getParentFile().mkdirs();
        // A plain file where the folder should go makes the copy fail.
        assertTrue(folder.createNewFile()); // a file where the game's folder goes: the copy fails
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拷贝游戏资源失败"));
        // After the failure MainActivity is not started.
        assertNull(shadowOf(app).getNextStartedActivity());

        folder.delete();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The failed copy left nothing that stops the next launch from copying, so once the file
        // is gone the game is copied.
        assertTrue(new File(folder, "index.html").exists());
    }

    @Test
    public void gameViewOpensOnTheAddressTheWebConfigPicks() {
        MainActivity game = startGame();
        // Each start fetches the config exactly once.
        assertEquals(1, StandInServer.requests("/app_b/webConfig.json").size());
        assertEquals("https://config.example/game/index.html", game.nativeAndroid.getUrl());
        FrameLayout root = game.nativeAndroid.getRootFrameLayout();
        // The game's root frame is the first child of the content view, and its first child is the
        // loading picture.
        assertSame(root, ((FrameLayout) game.findViewById(android.R.id.content)).getChildAt(0));
        ImageView loading = (ImageView) root.getChildAt(0);
        assertEquals(R.drawable.antiinsertion_5, shadowOf(loading.getDrawable()).getCreatedFromResId());

        StandInServer.setWebConfig("nomal", "1");
        // With nomal set to "1" the address moves from the game path to game_n.
        assertEquals("https://config.example/game_n/index.html", startGame().nativeAndroid.getUrl());
    }

    @Test
    public void failedWebConfigLeavesTheGameViewClosed() {
        StandInServer.setWebConfig("gameUrl", null);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config is still fetched once even though it has no game address.
        assertTrue(idleUntil(() -> StandInServer.requests("/app_b/webConfig.json").size() == 1));
        idle(500);
        assertNull(game.nativeAndroid.getUrl());
        // With no address the view stays unloaded and nothing is sent to the game.
        assertTrue(game.nativeAndroid.getMessages().isEmpty());
    }
}
