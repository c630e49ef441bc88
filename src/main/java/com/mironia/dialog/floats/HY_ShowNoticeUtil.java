/*
 * Shows the login notice dialog: the URL and title travel in the fragment's arguments, and the
 * callback goes to the constructor.
 */
package com.mironia.dialog.floats;

import android.app.Activity;
import android.os.Bundle;

import com.hy.gametool.other.HY_HttpCallback;

public class HY_ShowNoticeUtil {


    //登陆公告
    public static void showLoginNotice(Activity activity, String url, String title, HY_HttpCallback callback){
        ZalleRen_DialogNoticeFragment  dialogFragment = new ZalleRen_DialogNoticeFragment(activity,callback);

        //url数据
        Bundle bundle = new Bundle();
        // These keys must match the ones the notice fragment reads back in onCreateView.
        bundle.putString("url",url);
        bundle.putString("title",title);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(),"floatDialog");
    }
}
