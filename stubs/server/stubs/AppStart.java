package stubs;

import static com.tallaro.AppTestBase.deleteTree;
import static com.tallaro.AppTestBase.idle;
import static com.tallaro.AppTestBase.lastMessage;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tallaro.Define;
import com.tallaro.MainActivity;
import com.zalleren.Game_SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app in its host (Robolectric) against the stand-ins, from the launcher to the
 * game. Not a test (its name matches no Surefire default pattern, so {@code mvn test} skips it); run
 * it with {@code mvn -B -q test -Dtest=AppStart}.
 *
 * <p>It starts {@link StandInServer}, builds com.zalleren.Game_SplashActivity, then idles the main
 * looper in bounded steps (100 ms of looper time each), allows every permission an activity asks
 * for, follows every started activity, and prints "screen: class", "server &lt;- path" for each
 * request the stand-in server gets, and "toast: text", until MainActivity's game view has its url.
 * Then it plays the game's part a little: it sends ("game -&gt; json") the device-info, network, update
 * config, notice and platform-stat requests through the Egret stand-in's callNative, and prints every
 * message the game receives ("game &lt;- json"). It deletes /wjgame first so LaunchActivity copies the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    private int requestsShown, toastsShown, messagesShown;
    private MainActivity game;

    @Test
    public void start() throws Exception {
        deleteTree(new File("/wjgame"));
        StandInServer.start();
        StandInServer.reset();
        try {
            open(new Intent(app, Game_SplashActivity.class));
            long end = System.currentTimeMillis() + 60_000;
            while (game == null || game.nativeAndroid.getUrl() == null) {
                if (System.currentTimeMillis() > end) fail("no game view within 60 s; screens: " + screens);
                step();
            }
            System.out.println("game view: " + game.nativeAndroid.getUrl());
            play(new JSONObject().put("type", Define.CALL_NATIVE_GET_DEVICE_INFO));
            play(new JSONObject().put("type", Define.CALL_NATIVE_SDK_CHECK_NETWORK));
            play(new JSONObject().put("type", "down_gengxinconfig"));
            play(new JSONObject().put("type", "get_notice"));
            play(new JSONObject().put("type", "platinterface").put("data", new JSONObject().put("actid", 2)));
            end = System.currentTimeMillis() + 15_000;
            while (System.currentTimeMillis() < end && !(lastMessage(game, "gengxinconfig") != null
                    && lastMessage(game, "noticeconfig") != null && StandInServer.requests("/stat/platinterface").size() >= 2)) {
                step();
            }
            step();
            System.out.println("done: " + screens.size() + " screens, " + requestsShown + " server requests, "
                    + messagesShown + " game messages");
        } finally {
            StandInServer.stop();
        }
    }

    /** Runs the main looper for 100 ms of its time, answers permission requests, opens started activities, prints news. */
    private void step() throws Exception {
        idle(100); // also lets worker threads (Volley, downloads, the asset copy) run
        for (Activity a : new ArrayList<>(screens)) {
            allowPermissions(a);
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            open(next);
        }
        List<StandInServer.Request> requests = StandInServer.requests(null);
        for (; requestsShown < requests.size(); requestsShown++) {
            System.out.println("server <- " + requests.get(requestsShown).path);
        }
        if (shadowOf(app).getShownToasts().size() > toastsShown) {
            toastsShown = shadowOf(app).getShownToasts().size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> messages = game == null ? new ArrayList<String>() : game.nativeAndroid.getMessages();
        for (; messagesShown < messages.size(); messagesShown++) {
            System.out.println("game <- " + messages.get(messagesShown));
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        ComponentName c = intent.getComponent();
        if (c == null) {
            System.out.println("intent (not followed): " + intent);
            return;
        }
        System.out.println("screen: " + c.getClassName());
        Activity a = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup().get();
        screens.add(a);
        if (a instanceof MainActivity) {
            game = (MainActivity) a;
        }
    }

    /** Plays a user who allows what the activity asked for. */
    private void allowPermissions(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null || answered.get(a) == r) {
            return;
        }
        answered.put(a, r);
        shadowOf(app).grantPermissions(r.requestedPermissions);
        System.out.println("permission: " + Arrays.toString(r.requestedPermissions) + " allowed");
        if (!a.isFinishing()) {
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        }
    }

    private void play(JSONObject message) throws Exception {
        System.out.println("game -> " + message);
        game.nativeAndroid.callNative("callNative", message.toString());
        step();
    }
}
