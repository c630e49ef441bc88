/*
 * Shows a progress dialog with a switch-user button and starts a 3-second timer. When the timer
 * ends, the callback gets onSuccess("success") unless the button was pressed first. Pressing it
 * calls onCannel instead. dismiss closes a dialog that show returned.
 */
package com.zalleren;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.mironia.manager.ZalleRen_Callback;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_Utils;

public class Tencent_LoginPro_Util {

	private ZalleRen_Callback mCallback;
	/**
	 * Set by the switch button and read when the timer finishes; each show call resets it along
	 * with the callback.
	 */
	private boolean isSwitch;

	public ProgressDialog show(Context context, ZalleRen_Callback callback) {
		this.mCallback = callback;
		this.isSwitch = false;

		try {
			// The timer starts before the dialog is built, so the callback can still get onSuccess
			// when show returns null.
			TimeCount time = new TimeCount(3000, 3000);// 构造CountDownTimer对象
			time.start();
		} catch (Exception e) {
			HY_Log.e("\u8ba1\u65f6\u5668\u5f02\u5e38");
		}

		try {

			ProgressDialog pd = new ProgressDialog(context, HY_Utils.getId(context, "ZalleRen_Login_Dialog", "style"));

			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(true);
			pd.show();
			
			// Called after show(), so this layout replaces the dialog's default progress content.
			pd.setContentView(HY_Utils.getLayoutId(context, "zalleren_tencent_dialog"));

			Button switch_user = (Button) pd.findViewById(HY_Utils.getId(context, "hy_tencent_switch_user"));

			switch_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallback.onCannel();
					isSwitch = true;
				}
			});
			return pd;
		} catch (Exception e) {
			HY_Log.d("\u8fdb\u5ea6\u6761\u5f02\u5e38");
			e.printStackTrace();
			return null;
		}
	}

	public static void dismiss(ProgressDialog pd) {
		// Null, hidden or window-less dialogs are skipped; a dismiss failure is logged, not
		// thrown.
		if (pd == null) {
			return;
		}

		if (pd.isShowing() && pd.getWindow() != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
				HY_Log.e("\u8fdb\u5ea6\u6761\u53d6\u6d88\u5f02\u5e38");
				e.printStackTrace();
			}
		}
	}

	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{//计时完毕时触发
			if (!isSwitch) {
				mCallback.onSuccess("success");
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{

		}
	}
}
