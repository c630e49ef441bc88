package org.egret.egretnativeandroid;

import android.app.Activity;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Egret Native runtime (org.egret.egretnativeandroid.EgretNativeAndroid), the
 * HTML5 game engine and renderer, which is not rebuilt here. It runs no game: it keeps the config,
 * the game url, the native interfaces the app registers and the messages the app sends to the game,
 * so that a test or the start runner can play the game's part ({@link #callNative},
 * {@link #getMessages}). Messages may come from any thread.
 */
public class EgretNativeAndroid {
    /** Name of the game-side interface the app sends its messages to. */
    private static final String GAME_INTERFACE = "EgretInterface";

    private static volatile EgretNativeAndroid last;

    /** Engine options (kept, not used). */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
    }

    public Config config = new Config();

    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new ConcurrentHashMap<String, INativePlayer.INativeInterface>();
    /** Messages sent to "EgretInterface", in order. */
    private final List<String> messages = new CopyOnWriteArrayList<String>();
    private volatile String url;
    /** "running", "paused" or "exited". */
    private volatile String state = "running";

    public EgretNativeAndroid(Activity activity) {
        rootLayout = new FrameLayout(activity);
        last = this;
    }

    /** The last instance created (for the start runner). */
    public static EgretNativeAndroid getLast() {
        return last;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** Keeps the game url; the game is not loaded. */
    public boolean initialize(String url) {
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** Native → game: a message to "EgretInterface" is kept (see {@link #getMessages}). */
    public void callExternalInterface(String name, String message) {
        if (GAME_INTERFACE.equals(name)) {
            messages.add(message);
        }
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }

    // ---- the game's side ----

    /**
     * Game → native: runs the interface registered under name on the calling thread, as the game
     * would. Ignored once the game has exited.
     *
     * @throws IllegalStateException when nothing is registered under name
     */
    public void callNative(String name, String message) {
        if ("exited".equals(state)) {
            return;
        }
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            throw new IllegalStateException("no native interface " + name);
        }
        callback.callback(message);
    }

    /** Every message sent to "EgretInterface", oldest first (a copy). */
    public List<String> getMessages() {
        return new ArrayList<String>(messages);
    }

    /** The url given to initialize, or null before it. */
    public String getUrl() {
        return url;
    }
}
