/*
 * Lets the player pick one of six head portraits and confirm the choice. Each tap on a tile clears
 * all six check marks, shows the selected image on the tapped one, and records its index as the
 * text "0" to "5". The employ button passes that index to the callback and closes the dialog, and
 * it does nothing until a tile has been tapped. All views are looked up in onCreateView, so click
 * handling relies on it having run.
 */
package com.mironia.dialog.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hy.gametool.other.HY_HttpCallback;
import com.mironia.utils.HY_Utils;

/**
 * Fragment implementation of a simple Dialog.
 * 头像
 */
@SuppressLint("ValidFragment")
public class ZalleRen_DialogHeadPortraitFragment extends DialogFragment implements View.OnClickListener{
	/**
	 * Set only by the constructor, and every resource id lookup in this class goes through it.
	 */
	private Activity mContext;
	private View mRootView;
	private RelativeLayout mFloatHeadRv0;
	private RelativeLayout mFloatHeadRv1;
	private RelativeLayout mFloatHeadRv2;
	private RelativeLayout mFloatHeadRv3;
	private RelativeLayout mFloatHeadRv4;
	private RelativeLayout mFloatHeadRv5;
	private Button mFloatEmployBtn;
	private ImageView mCheckImg0;
	private ImageView mCheckImg1;
	private ImageView mCheckImg2;
	private ImageView mCheckImg3;
	private ImageView mCheckImg4;
	private ImageView mCheckImg5;
	/**
	 * Index of the chosen portrait as text. It is null until the first tap, and each later tap
	 * overwrites it.
	 */
	private String mUserPostionStr;
	/**
	 * Receives the chosen index on confirm; onClick calls it with no null check, so the
	 * constructor must be given a real callback.
	 */
	private HY_HttpCallback mCallback;

	public ZalleRen_DialogHeadPortraitFragment(Activity context, HY_HttpCallback callback){
		mContext = context;
		mCallback = callback;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(true);

		// Reused if onCreateView runs again on the same instance, and the lookups below then bind
		// to the same views again.
		if (mRootView == null){
			mRootView = inflater.inflate(HY_Utils.getLayoutId(mContext,"zalleren_float_dialog_head_portrait"),container, false);
		}

		mFloatHeadRv0 = (RelativeLayout) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_rv0"));
		mFloatHeadRv1 = (RelativeLayout) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_rv1"));
		mFloatHeadRv2 = (RelativeLayout) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_rv2"));
		mFloatHeadRv3 = (RelativeLayout) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_rv3"));
		mFloatHeadRv4 = (RelativeLayout) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_rv4"));
		mFloatHeadRv5 = (RelativeLayout) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_rv5"));
		mFloatEmployBtn = (Button) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_head_employ"));

		mCheckImg0 = (ImageView) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_check_0"));
		mCheckImg1 = (ImageView) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_check_1"));
		mCheckImg2 = (ImageView) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_check_2"));
		mCheckImg3 = (ImageView) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_check_3"));
		mCheckImg4 = (ImageView) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_check_4"));
		mCheckImg5 = (ImageView) mRootView.findViewById(HY_Utils.getId(mContext, "hy_float_check_5"));

		// All seven views share this fragment as their listener, and onClick tells them apart by
		// reference.
		mFloatHeadRv0.setOnClickListener(this);
		mFloatHeadRv1.setOnClickListener(this);
		mFloatHeadRv2.setOnClickListener(this);
		mFloatHeadRv3.setOnClickListener(this);
		mFloatHeadRv4.setOnClickListener(this);
		mFloatHeadRv5.setOnClickListener(this);
		mFloatEmployBtn.setOnClickListener(this);

		return  mRootView;
	}



	/**
	 * 注意该方法无效
	 */
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	/**
	 * Unlike the gift dialog, the window layout is not changed on resume here.
	 */
	public void onResume(){
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		//头像1
		if (view == mFloatHeadRv0){
			// Clearing all six first keeps exactly one check mark showing, whichever tile was
			// chosen before.
			setUncheakImg();
			mCheckImg0.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_selected"));
			mUserPostionStr = "0";
		}
		//头像2
		if (view == mFloatHeadRv1){
			setUncheakImg();
			mCheckImg1.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_selected"));
			mUserPostionStr = "1";
		}
		//头像3
		if (view == mFloatHeadRv2){
			setUncheakImg();
			mCheckImg2.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_selected"));
			mUserPostionStr = "2";
		}
		//头像4
		if (view == mFloatHeadRv3){
			setUncheakImg();
			mCheckImg3.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_selected"));
			mUserPostionStr = "3";
		}
		//头像5
		if (view == mFloatHeadRv4){
			setUncheakImg();
			mCheckImg4.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_selected"));
			mUserPostionStr = "4";
		}
		//头像6
		if (view == mFloatHeadRv5){
			setUncheakImg();
			mCheckImg5.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_selected"));
			mUserPostionStr = "5";
		}

		//雇佣
		if (view == mFloatEmployBtn){
			// An empty value means no tile was tapped yet, so the click is ignored and the dialog
			// stays open. onSuccess runs before dismiss, so the callback sees the choice while the
			// dialog is still showing.
			if (!TextUtils.isEmpty(mUserPostionStr)){
				mCallback.onSuccess(mUserPostionStr);
				dismiss();
			}
		}
	}

	/**
	 * 设置所有CheckImg未选中状态
	 */
	private void setUncheakImg() {
		// The same image is set on all six, so after this call none looks selected until onClick
		// marks the tapped one.
		mCheckImg0.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_uncheck"));
		mCheckImg1.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_uncheck"));
		mCheckImg2.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_uncheck"));
		mCheckImg3.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_uncheck"));
		mCheckImg4.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_uncheck"));
		mCheckImg5.setImageResource(HY_Utils.getDrawableId(mContext, "hy_float_head_uncheck"));
	}
}
