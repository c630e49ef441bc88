/*
 * List adapter for saved account names. Each row is built in code with the name and a delete
 * label. Tapping a row reports its name through onSuccess. Tapping delete removes the account from
 * the list, from the stored AccountInfo JSON and, if it was the current one, from Account, then
 * calls onCannel.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironia.manager.ZalleRen_Callback;
import com.mironia.utils.HY_Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * 已保存账号列表：点击选择，删除后回调 onCannel
 */
public class ZalleRen_Adapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * This is the caller's own list, and delete removes entries from it in place.
	 */
	private List<String> mAccounts;
	private JSONObject mAccountJson;
	private ZalleRen_Callback mCallback;

	public ZalleRen_Adapter(Activity activity, List<String> accounts, String accountInfo, ZalleRen_Callback callback) {
		this.mActivity = activity;
		this.mAccounts = accounts;
		this.mCallback = callback;
		try {
			// Invalid or null account info falls back to an empty JSON object, so a delete still
			// stores valid JSON.
			mAccountJson = new JSONObject(accountInfo);
		} catch (Exception e) {
			mAccountJson = new JSONObject();
		}
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return mAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call builds a new row.
		final String name = mAccounts.get(position);
		int padding = HY_Utils.dip2px(mActivity, 10);
		LinearLayout row = new LinearLayout(mActivity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(Color.WHITE);
		row.setPadding(padding, padding, padding, padding);

		TextView nameTv = new TextView(mActivity);
		nameTv.setText(name);
		nameTv.setTextColor(Color.DKGRAY);
		row.addView(nameTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView deleteTv = new TextView(mActivity);
		deleteTv.setText("删除");
		deleteTv.setTextColor(Color.RED);
		row.addView(deleteTv);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onSuccess(name);
			}
		});
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(name);
			}
		});
		return row;
	}

	/**
	 * 删除保存的账号；删的是当前账号时改为剩下的第一个（没有则清空）
	 */
	private void delete(String name) {
		// Removed by value. With duplicate names, only the first match leaves the list.
		mAccounts.remove(name);
		mAccountJson.remove(name);
		HY_Utils.storageData(mActivity, "AccountInfo", mAccountJson);
		// With accounts [a, b] and a current, deleting a makes b current. Deleting the last
		// remaining account stores "".
		if (name.equals(HY_Utils.getData(mActivity, "Account", ""))) {
			HY_Utils.storageData(mActivity, "Account", mAccounts.isEmpty() ? "" : mAccounts.get(0));
		}
		// Refreshes the list before the callback, so onCannel runs with the rows already updated.
		notifyDataSetChanged();
		mCallback.onCannel();
	}
}
