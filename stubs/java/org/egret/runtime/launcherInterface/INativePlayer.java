package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret Native runtime's player interface (the HTML5 game engine/renderer is not
 * rebuilt here). Only the nested callback type the app uses.
 */
public interface INativePlayer {

    /** A native function the game can call by name (see EgretNativeAndroid.setExternalInterface). */
    interface INativeInterface {
        void callback(String message);
    }
}
