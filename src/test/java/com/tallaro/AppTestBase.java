/*
 * Gives every Robolectric test of the app a common harness. Before each test, resetSession starts
 * and empties StandInServer, resets YSDKApi and stops the SDK's Volley queue. It then wipes the
 * static state of the listed session classes and initialises the SDK again. The other helpers
 * drive the paused main looper in bounded steps, take started intents and activities off the
 * shadow application, and push JSON messages into MainActivity.nativeAndroid while reading back
 * the replies it recorded. startGame, openLogin and loginOwnAccount chain these into the usual
 * paths to an open game and a logged-in account.
 */
package com.tallaro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hy.gametools.manager.HY_GameInit;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Shared set-up: the stand-in server, a clean SDK state per test (Robolectric keeps the app's
 * static fields between tests), bounded idling of the paused main looper, and the game's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The current test's application, used for every shadow lookup of started activities and
     * granted permissions.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Classes whose static state is the app's session state. */
    private static final List<String> SESSION_CLASSES = Arrays.asList(
            "com.tallaro.SDKTemplate", "com.tallaro.FileUtils", "com.hy.gametools.manager.HY_GameProxy",
            "com.hy.gametools.start.HY_StatSDK", "com.zalleren.Tencent_MethodManager",
            "com.zalleren.Tencent_LoginActivity", "com.zalleren.Tencent_LoginDialog",
            "com.zalleren.Tencent_InitActivity", "com.zalleren.Tencent_RoleInfo", "com.mironia.manager.ZalleRen_SDK",
            "com.mironia.activity.floats.ZalleRen_FloatView", "com.mironia.activity.login.ZalleRen_Login_Phone",
            "com.mironia.activity.login.ZalleRen_Bind_Phone", "com.mironia.utils.HY_Utils",
            "com.hy.gametools.utils.HY_SimResolve", "com.hy.gametools.utils.HY_UserInfoVo",
            "com.hy.gametools.utils.AndroidPermissionHelp", "com.mironia.net.SingletonRequestQueue");
    /**
     * Matched by field name in every listed class, so a static named code or permissions is kept
     * wherever it occurs.
     */
    private static final List<String> KEEP = Arrays.asList("mIsLandscape", "NeedLoadView", "permissions", "code");

    /**
     * The queue is stopped before the static wipe because the wipe sets mInstance to null and
     * would lose the only handle to it.
     */
    @Before
    public void resetSession() throws Exception {
        StandInServer.start(); // in the test environment: its TLS needs the Conscrypt provider Robolectric installs
        StandInServer.reset();
        YSDKApi.reset();
        // Null when no earlier test created the queue, and then there is nothing to stop.
        Object queue = get("com.mironia.net.SingletonRequestQueue", "mInstance");
        if (queue != null) {
            com.android.volley.RequestQueue requests = (com.android.volley.RequestQueue) get(queue, "mRequestQueue");
            requests.cancelAll(r -> true); // a reply still in flight is dropped, not delivered into the next test
            requests.stop();
        }
        for (String name : SESSION_CLASSES) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final fields are reset. boolean, int, long and double get their
                // zero, and every other type gets null, so the listed classes must hold no static
                // of another primitive type; Field.set would throw on null there and fail the
                // set-up.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !KEEP.contains(f.getName())) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0
                            : t == long.class ? (Object) 0L : t == double.class ? (Object) 0.0 : null);
                }
            }
        }
        // Set again after the wipe, even though mIsLandscape is kept, so every test starts
        // landscape whatever an earlier test left in it.
        com.mironia.manager.ZalleRen_SDK.mIsLandscape = true;
        // HY_Constants is not in the wiped list, so this value is fixed here for each test.
        HY_Constants.OPEN_REAL_NAME_AUTH = "0";
        // Uses a plain Activity built with get() and no setup, so no lifecycle callbacks run on
        // it.
        HY_GameInit.initZalleRenInfo(Robolectric.buildActivity(Activity.class).get());
    }

    /**
     * A String owner names a class and the field is read as static, with a null receiver; any
     * other owner is the instance read. getDeclaredField sees only that exact class, so an
     * inherited field throws NoSuchFieldException.
     */
    protected static Object get(Object owner, String field) throws Exception {
        Class<?> c = owner instanceof String ? Class.forName((String) owner) : owner.getClass();
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner instanceof String ? null : owner);
    }

    /** Runs the main looper (and lets worker threads run) until done, at most 10 s. */
    protected static boolean idleUntil(BooleanSupplier done) {
        // Uses a wall-clock deadline. Each round advances 50 ms of looper time and sleeps at least
        // 20 ms of real time, so about 500 rounds at most, roughly 25 s of looper time. The final
        // check lets a success in the last round still count.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        return done.getAsBoolean();
    }

    /** Idles until every request on the SDK's Volley queue is answered and delivered (at most 10 s). */
    protected static boolean idleUntilAnswered() {
        return idleUntil(() -> {
            try {
                Object queue = get("com.mironia.net.SingletonRequestQueue", "mInstance");
                // Volley keeps a request in mCurrentRequests until it finishes, so an empty set
                // means every reply was handled; no queue counts as done. Reflection errors are
                // rethrown unchecked because BooleanSupplier cannot throw checked exceptions.
                return queue == null || ((java.util.Set<?>) get(get(queue, "mRequestQueue"), "mCurrentRequests")).isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Advances the main looper by ms of its own time, with a short real pause for worker threads. */
    public static void idle(long ms) {
        // idleFor runs only tasks due within ms on the looper's own clock. The real sleep that
        // follows is the only time worker threads get to post their results before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, built as the system would; null when it is not one of type. */
    protected <T extends Activity> T nextStarted(Class<T> type) {
        Intent intent;
        // Intents without a component are consumed and skipped. The first one with a component is
        // consumed even when it is of another class, so a null return has also dropped it.
        do { // permission requests are started too, without a component
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        // setup() takes the activity through create, start and resume to visible, so the screen is
        // live as after a real launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next Intent the app starts, waiting up to 10 s; permission requests are passed over (null when none). */
    protected Intent awaitStarted() {
        idleUntil(() -> {
            Intent i;
            // Peeks first so that a wanted intent stays queued; only permission requests, matched
            // by action, are dropped. Unlike nextStarted, an intent with no component is returned.
            // After a timeout the final getNextStartedActivity gives null.
            while ((i = shadowOf(app).peekNextStartedActivity()) != null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                shadowOf(app).getNextStartedActivity();
            }
            return i != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends View> T view(Activity activity, String idName) {
        // Resolves the id by name through HY_Utils.getId, for views whose ids the SDK looks up at
        // run time.
        return activity.findViewById(HY_Utils.getId(activity, idName));
    }

    /** MainActivity after its web config, with the game view open (storage permission granted). */
    protected MainActivity startGame() {
        // Granted before the activity is built, so its creation already sees the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of the wait is ignored, so a game that still has no URL after 10 s is
        // returned as it is.
        idleUntil(() -> game.nativeAndroid.getUrl() != null);
        return game;
    }

    /** A new SDK-own account logged in as the game does (StartGame, switch on, QQ: one-key login of the saved account). */
    protected MainActivity loginOwnAccount(String username, String mobile) throws org.json.JSONException {
        // The account on StandInServer and the locally stored username with the MD5 of the same
        // password must agree, so the btn_qq click can log in with the saved account. The final
        // drain lets requests that follow the login finish before the test goes on.
        StandInServer.addAccount(username, "pw123456", mobile);
        HY_Utils.storageData(app, "HyUserName", username);
        HY_Utils.storageData(app, "HyPsd", HY_Utils.getMD5Hex("pw123456"));
        StandInServer.setLoginSwitch(true);
        MainActivity game = startGame();
        view(openLogin(game, "StartGame"), "btn_qq").performClick();
        idleUntil(() -> lastMessage(game, "sdkLogin") != null);
        idleUntilAnswered();
        return game;
    }

    /** The game's message of this type ("StartGame", or "loginoff" to switch); the login screen the channel opens. */
    protected com.zalleren.Tencent_LoginActivity openLogin(MainActivity game, String type) throws org.json.JSONException {
        send(game, new JSONObject().put("type", type));
        com.zalleren.Tencent_LoginActivity[] login = {null};
        // One-element array because the lambda can only capture effectively final locals; once
        // found, the screen is kept. nextStarted discards any other started activity along the
        // way.
        idleUntil(() -> login[0] != null || (login[0] = nextStarted(com.zalleren.Tencent_LoginActivity.class)) != null);
        assertNotNull(login[0]);
        return login[0];
    }

    /** The game sends a message through callNative. */
    protected static void send(MainActivity game, JSONObject message) {
        // Calls nativeAndroid the way the engine does, with the callNative channel name and the
        // message as JSON text.
        game.nativeAndroid.callNative("callNative", message.toString());
    }

    /** The last message of this type the game received, waiting up to 10 s (null when none). */
    protected static JSONObject awaitMessage(MainActivity game, String type) {
        idleUntil(() -> lastMessage(game, type) != null);
        return lastMessage(game, type);
    }

    /**
     * Scans newest first, so repeated replies of one type give the latest. A recorded message that
     * is not JSON fails the caller instead of being skipped.
     */
    public static JSONObject lastMessage(MainActivity game, String type) {
        List<String> messages = game.nativeAndroid.getMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            try {
                JSONObject m = new JSONObject(messages.get(i));
                if (type.equals(m.optString("type"))) {
                    return m;
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /** Runs code that may call System.exit; true when it tried to (the JVM goes on). */
    protected static boolean exits(Runnable code) {
        // The installed manager allows every check except exit. Its empty checkPermission also
        // lets the later setSecurityManager call restore the old manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Unwinds System.exit back into exits instead of ending the JVM.
                throw new ExitTrapped();
            }
        });
        try {
            code.run();
            return false;
        } catch (ExitTrapped e) {
            return true;
        } finally {
            // Runs even when code throws something other than ExitTrapped; that exception then
            // propagates.
            System.setSecurityManager(before);
        }
    }

    /**
     * Its own type, so only an exit trapped here counts as true; other SecurityExceptions from
     * code propagate.
     */
    private static class ExitTrapped extends SecurityException {
    }

    public static void deleteTree(File f) {
        // Depth-first, because File.delete fails on a directory that is not empty. listFiles is
        // null for a plain file or a missing path, and a failed delete is ignored.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
