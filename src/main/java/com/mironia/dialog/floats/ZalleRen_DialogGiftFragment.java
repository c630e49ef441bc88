/*
 * Shows a full-screen gift dialog with a close button and two gift images, and tapping a gift
 * starts a payment through HY_GameProxy for a fixed amount and product id. The role and zone in
 * ZalleRen_SDK.roleActionReportInfo must already be reported, because they build the callback URL
 * and the order number. If either is missing, only a toast asking the player to log in again is
 * shown. The payment result code comes back later and is turned into a toast on the activity.
 */
package com.mironia.dialog.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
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
import android.widget.Toast;

import com.hy.gametools.manager.HY_GameProxy;
import com.hy.gametools.manager.HY_PayCallBack;
import com.hy.gametools.manager.HY_PayParams;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.Locale;

public class ZalleRen_DialogGiftFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity from the second constructor, used for resource lookups, for the payment call
     * and for toasts. It stays null when the no-argument constructor is used.
     */
    private Activity mActivity;
    private View mRootView;
    private Button mCloseBtn;
    private ImageView mTwoImg;
    private ImageView mThreeImg;

    public ZalleRen_DialogGiftFragment() {
    }

    @SuppressLint("ValidFragment")
    public ZalleRen_DialogGiftFragment(Activity activity){
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps leave the dialog open, but back still cancels it because the dialog stays
        // cancelable.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);

        // Inflated once per fragment instance and reused if onCreateView runs again, while
        // initView redoes the view lookups each time.
        if (mRootView == null){
            mRootView = inflater.inflate(HY_Utils.getLayoutId(mActivity,"zalleren_float_gift_frag"),container, false);
        }

        initView(mRootView);

        return mRootView;
    }

    /**
     * 初始化
     */
    private void initView(View view) {
        mCloseBtn = (Button) view.findViewById(HY_Utils.getId(mActivity,"u9pay_float_gift_close_btn"));//关闭
        mTwoImg = (ImageView) view.findViewById(HY_Utils.getId(mActivity,"u9pay_float_gift_two_img"));//2礼包
        mThreeImg = (ImageView) view.findViewById(HY_Utils.getId(mActivity,"u9pay_float_gift_three_img"));//3礼包

        mCloseBtn.setOnClickListener(this);
        mTwoImg.setOnClickListener(this);
        mThreeImg.setOnClickListener(this);
    }

    public void onResume() {
        super.onResume();
        // It is reapplied on every resume.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each branch compares the clicked view with one field by reference, so a click runs at most
     * one action, and the close button only dismisses.
     */
    @Override
    public void onClick(View view) {
        //关闭
        if (view == mCloseBtn){
            //销毁弹窗
            dismiss();
        }

        //2礼包
        if (view == mTwoImg){
            startGiftPay(200000,"2107","20000点券");
        }

        //3礼包
        if (view == mThreeImg){
            startGiftPay(300000,"2108","30000点券");
        }
    }

    /**
     * Reads role and zone from the shared role report, builds the order id, fills HY_PayParams and
     * hands them to HY_GameProxy with mActivity. The outcome arrives later in the callback below.
     */
    private void startGiftPay(final int amount, final String productId, final String productName) {
        if (ZalleRen_SDK.roleActionReportInfo != null){
            String roleid = ZalleRen_SDK.roleActionReportInfo.getRole_id();
            String zoneid = ZalleRen_SDK.roleActionReportInfo.getZone_id();

            // The zone id is put into the host name, so the callback URL differs for each zone.
            String callBackUrl = String.format("http://s%s.pay-host.example:8080/gameservice/paymentcallback/cn_hy",zoneid);
            HY_Log.d("HY","callbackUrl=="+callBackUrl);

            // Both ids must be non-empty; otherwise no payment starts and the same re-login toast
            // as for a missing report is shown.
            if (!TextUtils.isEmpty(roleid) && !TextUtils.isEmpty(zoneid)){

                String orderNo = getOrderId(roleid, zoneid,productId);

                HY_PayParams payParams = new HY_PayParams();
                payParams.setAmount(amount);
                payParams.setExchange(23);
                payParams.setProductId(productId);
                payParams.setProductName(productName);
                payParams.setCallBackUrl(callBackUrl);//回调需要填写游戏方的Url
                payParams.setGameOrderId(orderNo);

                HY_GameProxy.getInstance().startPay(mActivity, payParams, new HY_PayCallBack() {
                    @Override
                    public void onPayCallback(int responseCode, String responseResult) {
                        // Only codes 0, 2 and 3 have their own messages, and every other code, 1
                        // included, is shown as a failure.
                        switch (responseCode) {
                            case 0:// 支付成功
                                Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
                                break;
                            case 2:// 支付取消
                                Toast.makeText(mActivity, "支付取消", Toast.LENGTH_LONG).show();
                                break;
                            case 3:// 支付进行中
                                Toast.makeText(mActivity, "支付进行中", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                });
            }else {
                HY_ToastUtils.show(mActivity,"数据异常，请重新登录.");
            }
        }else {
            HY_ToastUtils.show(mActivity,"数据异常，请重新登录.");
        }
    }

    /**
     * 生成订单号
     */
    private String getOrderId(String roleId, String zoneId, String productId) {
        // Example: role "r1", zone "5", product "2107" at time 123 ms gives "r1_5_2107_123". The
        // fixed locale keeps the %d output the same on every device. The millisecond timestamp is
        // what separates repeated orders for the same role, zone and product.
        String orderId = String.format(Locale.CHINA, "%s_%s_%s_%d", roleId, zoneId, productId, System.currentTimeMillis());
        HY_Log.d("HY", "getOrderId===" + orderId);
        return orderId;
    }

}
