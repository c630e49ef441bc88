/*
 * Length filter that also shows a toast when typed or pasted text gets cut off.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.mironia.utils.HY_ToastUtils;

/**
 * 限制输入长度，超出时提示
 */
public class MaxTextLengthFilter extends InputFilter.LengthFilter {

	private Activity mActivity;
	private String mTip;

	public MaxTextLengthFilter(Activity activity, int maxLen, String tip) {
		super(maxLen);
		this.mActivity = activity;
		this.mTip = tip;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
		// null 表示输入全部保留
		if (kept != null && kept.length() < end - start && !TextUtils.isEmpty(mTip)) {
			HY_ToastUtils.show(mActivity, mTip);
		}
		return kept;
	}
}
