/*
 * Gives the account-screen tests their shared helpers. A @Before hook replaces the static
 * ZalleRen_SDK.loginCallback with one that appends every outcome to calls and keeps the last user.
 * JUnit builds a new instance for each test, so each test starts with an empty record. Tests open
 * ZalleRen_Login_Activity through open with a screen type, drive its views by resource-name
 * strings through type, click and text, and read the results from calls, toast and pref. signIn
 * registers an account with StandInServer and logs it in through ZalleRen_LoginHttp without any
 * screen. accountLogin instead drives the login screen itself after presetting the stored flags it
 * reads.
 */
package com.mironia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mironia.activity.login.ZalleRen_LoginHttp;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.manager.ZalleRen_AccountInfo;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Utils;
import com.tallaro.AppTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/** The account screens against the stand-in server, with a recording login callback. */
public abstract class AccountTestBase extends AppTestBase {
    /** What reached ZalleRen_SDK.loginCallback: "ok:<user name>", "fail:<code>:<msg>", "logout". */
    protected final List<String> calls = new ArrayList<>();
    /**
     * Set only by onLoginSuccess, so it stays null until a login in the current test succeeds.
     */
    protected ZalleRen_User lastUser;

    @Before
    public void recordLogins() {
        // The callback is a static field, so it is replaced before every test. This keeps a
        // callback left from an earlier test instance from recording into another instance's list.
        ZalleRen_SDK.loginCallback = new ZalleRen_LoginCallBack() {
            public void onLoginSuccess(ZalleRen_User user) {
                lastUser = user;
                calls.add("ok:" + user.getUserName());
            }

            public void onLoginFailed(int code, String msg) {
                calls.add("fail:" + code + ":" + msg);
            }

            public void onLogout() {
                calls.add("logout");
            }
        };
    }

    /** ZalleRen_Login_Activity started with this type and string extras (name, value, ...). */
    protected ZalleRen_Login_Activity open(int type, String... extras) {
        Intent intent = new Intent(app, ZalleRen_Login_Activity.class).putExtra("type", type);
        // Extras are read as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name, because extras[i + 1] is read without a check.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() drives the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(ZalleRen_Login_Activity.class, intent).setup().get();
    }

    /** A user's tap: later than HY_Utils' 500 ms double-click guard. */
    protected static void click(Activity a, String id) {
        // Resetting the static lastClickTime to 0 by reflection makes every tap look far later
        // than the one before, so the guard never swallows consecutive clicks in a test. If the
        // field is renamed, the tap fails at once with IllegalStateException.
        try {
            Field last = HY_Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        View v = view(a, id);
        v.performClick();
    }

    protected static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    protected static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitRequests(String path, int n) {
        // The helper returns only after StandInServer has recorded at least n requests to path,
        // plus a further 100 ms of idling.
        idleUntil(() -> StandInServer.requests(path).size() >= n);
        idle(100);
    }

    protected String pref(String key) {
        // A missing key comes back as the empty string rather than null, so callers can compare
        // with equals directly.
        return HY_Utils.getData(app, key, "");
    }

    /** An account of the stand-in server, signed in as the game would be (ZalleRen_SDK.mUser). */
    protected ZalleRen_User signIn(String name, String password, String mobile) {
        StandInServer.addAccount(name, password, mobile);
        ZalleRen_AccountInfo info = new ZalleRen_AccountInfo();
        info.setAccount(name);
        // The login request carries the MD5 hex of the password, not the plain text.
        info.setPassword(HY_Utils.getMD5Hex(password));
        // Both callback methods are empty, because the result is read from ZalleRen_SDK.mUser,
        // which the wait below polls. A throwaway Activity serves only as the context.
        new ZalleRen_LoginHttp().startWork(Robolectric.buildActivity(Activity.class).get(), HY_Constants.URL_LOGIN,
                info, null, new com.mironia.manager.ZalleRen_HttpCallback() {
                    public void onSuccess(ZalleRen_User user, String data) {
                    }

                    public void onFailed(String code, String msg) {
                    }
                });
        idleUntil(() -> ZalleRen_SDK.mUser != null);
        return ZalleRen_SDK.mUser;
    }

    /** The account login screen with the agreement already accepted once: fill in and log in. */
    protected ZalleRen_Login_Activity accountLogin(String name, String password) {
        // Both flags must be stored before open(0) creates the activity, so they are already in
        // place when the screen is built.
        HY_Utils.storageData(app, "isLogin", false);
        HY_Utils.storageData(app, "isFirstRegister", true);
        ZalleRen_Login_Activity login = open(0);
        type(login, "hy_edit_user", name);
        type(login, "hy_edit_password", password);
        click(login, "hy_login_btn");
        return login;
    }
}
