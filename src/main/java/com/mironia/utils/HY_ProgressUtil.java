/*
 * Shows and hides a ProgressDialog. showByString builds, shows and returns the dialog for the
 * caller to keep. dismiss accepts null and dialogs that are already hidden.
 */
package com.mironia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 进度条
 */
public class HY_ProgressUtil {

    public static ProgressDialog showByString(Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        // Touches outside the dialog do not cancel it, but the back key still can, and then
        // cancelListener runs if one was given.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(cancelListener);
        pd.show();
        return pd;
    }

    public static void dismiss(ProgressDialog pd) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
