/*
 * Tests the phone-based screens of ZalleRen_Login_Activity, picked by the type extra: 4 is phone
 * login and turns into an internal login for an admin number, 10 binds a phone, 11 resets a
 * password by SMS, and 17 then 18 change a bound phone. Each test takes the codes StandInServer
 * issued through smsCode. Some tests also deliver a code as a real SMS_RECEIVED broadcast built by
 * sms, to show the screen's receiver filling the code field. The tests then check the login
 * callback record, toasts, stored preferences and the account data held by StandInServer.
 */
package com.mironia;

import static com.mironia.utils.HY_Utils.getMD5Hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Utils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.StandInServer;

/** ZalleRen_Login_Activity types 4, 10, 11, 17 and 18, and the SMS receiver. */
public class PhoneScreensTest extends AccountTestBase {

    /** An SMS arrives: a GSM SMS-DELIVER PDU (UCS-2 text) in an SMS_RECEIVED broadcast. */
    private void sms(String from, String text) {
        // The PDU is built byte by byte so the app's receiver parses it the way a delivered SMS
        // would be parsed.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(4); // SMS-DELIVER
        // The address length counts digits, not bytes, so a 17-digit sender gives 17.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are stored two to a byte with each pair swapped, so "10" becomes byte 0x01. An
        // odd count is padded with F, so 17 digits make 9 bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(8); // UCS-2
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        // UTF-16BE matches the UCS-2 coding just written. The length byte counts bytes, so 验证码
        // 000000, at 10 characters, gives 20.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}));
        // Idling lets the broadcast reach the screen's receiver before the test reads the code
        // field.
        idle(100);
    }

    @Test
    public void phoneLoginCountsDownTakesTheSmsCodeAndLogsIn() {
        HY_Utils.storageData(app, "isFirstRegister", true);
        ZalleRen_Login_Activity phone = open(4);
        type(phone, "hy_edit_user_phone", "13800000004");
        click(phone, "hy_get_phone_key");
        // During the countdown the button's text ends in 秒 and it cannot be clicked.
        assertTrue(idleUntil(() -> text(phone, "hy_get_phone_key").endsWith("秒")));
        assertFalse(view(phone, "hy_get_phone_key").isClickable());
        assertEquals("register", StandInServer.requests("/sms/getCode").get(0).params.get("action"));
        String code = StandInServer.smsCode("13800000004");
        // A message from 10690000000000001 leaves the field empty. The 1060 senders below fill it
        // with the code taken out of differently worded texts.
        sms("10690000000000001", "验证码" + code);
        assertEquals("", text(phone, "hy_edit_phone_key"));
        sms("10600000000000002", "您的验证码是" + code + "，5分钟内有效");
        assertEquals(code, text(phone, "hy_edit_phone_key"));
        // A later message overwrites an earlier code, so the field now holds 000000.
        sms("10600000000000001", "验证码 000000");
        assertEquals("000000", text(phone, "hy_edit_phone_key"));
        // The server's code is typed back in, since 000000 would not be accepted.
        type(phone, "hy_edit_phone_key", code);
        // Thirty seconds of idling outlast the countdown, after which the button offers 重新获取
        // again.
        idle(30_000);
        assertEquals("重新获取", text(phone, "hy_get_phone_key"));

        click(phone, "hy_login_register_btn");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:" + lastUser.getUserName(), calls.get(0));
        assertEquals("13800000004", lastUser.getMobile());
        assertTrue(phone.isFinishing());
        // A successful phone login stores the account's user name as Account and sets isLogin.
        assertEquals(lastUser.getUserName(), pref("Account"));
        assertTrue(HY_Utils.getData(app, "isLogin", false));
    }

    @Test
    public void anAdminNumberTurnsTheScreenIntoTheInternalLogin() {
        StandInServer.addAccount("staff001", "secret1", null);
        // The admin number is registered apart from staff001, and the internal login then names
        // the account by its user name.
        StandInServer.addAdminMobile("13900000009");
        ZalleRen_Login_Activity phone = open(4);
        type(phone, "hy_edit_user_phone", "13900000009");
        click(phone, "hy_get_phone_key");
        // Asking a code for an admin number retitles the screen 内部登录 and shows the extra user-name
        // field.
        assertTrue(idleUntil(() -> "内部登录".equals(text(phone, "hy_login_title_text"))));
        assertEquals(View.VISIBLE, view(phone, "hy_super_phone_layout").getVisibility());
        type(phone, "hy_edit_user_name", "staff001");
        type(phone, "hy_edit_phone_key", StandInServer.smsCode("13900000009"));
        click(phone, "hy_login_register_btn");
        assertTrue(idleUntil(() -> !calls.isEmpty()));
        assertEquals("ok:staff001", calls.get(0));
        assertTrue(phone.isFinishing());
        // Exactly one /user/adminLogin request proves the login went through the internal path.
        assertEquals(1, StandInServer.requests("/user/adminLogin").size());
    }

    @Test
    public void bindPhoneRefusesANumberBoundElsewhereThenBinds() {
        // other001 already holds 13800000011, so binding that number to bind0001 must be refused.
        StandInServer.addAccount("other001", "secret1", "13800000011");
        signIn("bind0001", "secret1", null);
        ZalleRen_Login_Activity bind = open(10);
        type(bind, "hy_edit_user_phone", "13800000011");
        click(bind, "hy_get_phone_key");
        assertTrue(idleUntil(() -> "该手机号已绑定其他账号".equals(toast())));
        type(bind, "hy_edit_user_phone", "13800000010");
        click(bind, "hy_get_phone_key");
        assertTrue(idleUntil(() -> text(bind, "hy_get_phone_key").endsWith("秒")));
        sms("10600000000000001", "验证码" + StandInServer.smsCode("13800000010")); // no phone-login screen was built
        assertEquals(StandInServer.smsCode("13800000010"), text(bind, "hy_edit_phone_key"));
        click(bind, "hy_login_register_btn");
        assertTrue(idleUntil(bind::isFinishing));
        assertEquals("手机号绑定成功", toast());
        // Binding updates both the in-memory ZalleRen_SDK.mUser and the server's account.
        assertEquals("13800000010", ZalleRen_SDK.mUser.getMobile());
        assertEquals("13800000010", StandInServer.account("bind0001").get("mobile"));
    }

    @Test
    public void resetPasswordBySmsKeepsTheStoredUserWhileTheCodeIsSent() {
        ZalleRen_User user = signIn("reset001", "secret1", "13800000012");
        // userId and token are stored as a prior login leaves them, so the test can show that
        // sending the code does not clear them.
        HY_Utils.storageData(app, "userId", user.getUserId());
        HY_Utils.storageData(app, "token", user.getToken());
        // Type 11 fills the phone field from its mobile extra and shows the new-password field.
        ZalleRen_Login_Activity reset = open(11, "mobile", "13800000012");
        assertEquals("13800000012", text(reset, "hy_edit_user_phone"));
        assertEquals(View.VISIBLE, view(reset, "hy_phone_password_layout").getVisibility());
        click(reset, "hy_get_phone_key");
        assertTrue(idleUntil(() -> text(reset, "hy_get_phone_key").endsWith("秒")));
        assertEquals(user.getUserId(), pref("userId"));
        assertEquals(user.getToken(), pref("token"));

        type(reset, "hy_edit_password_phone", "newpass1");
        type(reset, "hy_edit_phone_key", StandInServer.smsCode("13800000012"));
        click(reset, "hy_login_register_btn");
        assertTrue(idleUntil(() -> "密码修改成功".equals(toast())));
        assertTrue(reset.isFinishing());
        assertEquals(getMD5Hex("newpass1"), StandInServer.account("reset001").get("password"));
        // AccountInfo is stored as JSON mapping the account to the MD5 hex of its new password.
        assertEquals("{\"reset001\":\"" + getMD5Hex("newpass1") + "\"}", pref("AccountInfo"));
        assertTrue(HY_Utils.getData(app, "isLogin", false));
    }

    @Test
    public void changeBoundPhoneChecksTheOldNumberThenBindsTheNewOne() {
        signIn("change01", "secret1", "13800000017");
        ZalleRen_Login_Activity step1 = open(17, "mobile", "13800000017");
        // The old number is shown in a form that contains its last four digits.
        assertTrue(text(step1, "u9pay_change_phone_old").contains("0017"));
        click(step1, "u9pay_change_phone_get_code");
        assertTrue(idleUntil(() -> text(step1, "u9pay_change_phone_get_code").endsWith("秒")));
        // The code for the old number is requested with no action parameter, unlike register for
        // phone login and bind_mobile for the new number.
        assertNull(StandInServer.requests("/sms/getCode").get(0).params.get("action"));
        type(step1, "u9pay_change_phone_input_code", StandInServer.smsCode("13800000017"));
        click(step1, "u9pay_change_phone_next");
        // Step one finishes itself and starts step two, a new instance of the same activity with
        // type 18.
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertTrue(step1.isFinishing());
        ZalleRen_Login_Activity step2 = nextStarted(ZalleRen_Login_Activity.class);
        assertEquals(18, step2.getIntent().getIntExtra("type", 0));

        type(step2, "u9pay_change_phone_input_mobile", "13800000018");
        click(step2, "u9pay_change_phone_get_code");
        // The wait is for the server to have issued a code for the new number, rather than for the
        // countdown text.
        assertTrue(idleUntil(() -> StandInServer.smsCode("13800000018") != null));
        assertEquals("bind_mobile", StandInServer.requests("/sms/getCode").get(1).params.get("action"));
        type(step2, "u9pay_change_phone_input_code", StandInServer.smsCode("13800000018"));
        click(step2, "u9pay_change_phone_next");
        assertTrue(idleUntil(() -> "修改成功".equals(toast())));
        assertEquals("13800000018", ZalleRen_SDK.mUser.getMobile());
        assertEquals("13800000018", StandInServer.account("change01").get("mobile"));
    }
}
