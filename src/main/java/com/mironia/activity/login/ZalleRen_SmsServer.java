/*
 * Receives incoming-SMS broadcasts and passes the body of each message sent from one of two fixed
 * numbers to both the phone-login and phone-binding getSmsFromPhone methods. Null intents, other
 * actions and other senders are ignored.
 */
package com.mironia.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.mironia.utils.HY_Log;

public class ZalleRen_SmsServer extends BroadcastReceiver {
	public String code = "";
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {

		if ((intent == null) || (intent.getAction() == null)
				|| (!(SMS_RECEIVED_ACTION.contentEquals(intent.getAction())))) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Each element of pdus is one raw PDU; a message split into several parts arrives as
			// several elements, and each part is matched and forwarded on its own.
			Object[] objs = (Object[]) bundle.get("pdus");
			for (Object obj : objs) {
				SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) obj);

				System.out.println("number:"
						+ smsMsg.getOriginatingAddress());

				// 通过发送号码判断是否为验证码短信
				if (smsMsg.getOriginatingAddress().equals(
						"10600000000000001")||smsMsg.getOriginatingAddress().
						equals("10600000000000002")
						) {
					ZalleRen_Login_Phone.getSmsFromPhone(smsMsg
							.getDisplayMessageBody());
					ZalleRen_Bind_Phone.getSmsFromPhone(smsMsg.getDisplayMessageBody());
					HY_Log.i("短信匹配成功");
				}
			}

		}
	}
}
