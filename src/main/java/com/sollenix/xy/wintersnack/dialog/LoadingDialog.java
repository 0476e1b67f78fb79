/*
 * Shows a single app-wide loading dialog through static methods. showLoading dismisses any dialog
 * still showing, then always builds a fresh instance for the given context and message and shows
 * it. dismissLoading hides the current dialog if it is showing. The message is kept in a static
 * field so that onCreate can put it into the custom layout's text view.
 */
package com.sollenix.xy.wintersnack.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.view.CirclePgBar;

public class LoadingDialog extends ProgressDialog {

    /**
     * Only showLoading assigns this field, since the constructor is private; onCreate relies on it
     * referring to the dialog being created.
     */
    private static LoadingDialog instance;
    private static String message;
    private TextView messageView;
    private CirclePgBar progressBar;

    private LoadingDialog(Context context, String message) {
        super(context, R.style.WhiteDialog);
        LoadingDialog.message = message;
    }


    public static Dialog showLoading(Context context, String message) {

        if (null == instance) {
            instance = new LoadingDialog(context, message);
        } else if (instance.isShowing()) {
            instance.dismiss();
            instance = new LoadingDialog(context, message);
        } else {
            instance = new LoadingDialog(context, message);
        }

        if (!instance.isShowing()) {
            instance.show();
        }
        return instance;
    }


    public static void dismissLoading() {

        if (null != instance) {
            if (instance.isShowing()) {
                instance.dismiss();
            }

        }
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用自定义布局
        setContentView(R.layout.load_dialog);

        progressBar = (CirclePgBar) findViewById(R.id.progress);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(message);
        // Calls through the static instance, which is this dialog when it was created by
        // showLoading; taps outside the dialog do not close it.
        instance.setCanceledOnTouchOutside(false);

    }
}
