/*
 * Builds a configured ProgressDialog without showing it.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ViewUtils {
    /**
     * 创建进度框，由调用者显示
     */
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, boolean cancelable) {
        // Nothing here calls show(), so the caller must show the dialog and later dismiss it; with
        // cancelable false the back key cannot close it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
