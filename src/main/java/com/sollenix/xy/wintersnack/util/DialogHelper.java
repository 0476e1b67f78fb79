package com.sollenix.xy.wintersnack.util;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

public class DialogHelper
{
    /**
     * Call after show(): makes the dialog's window 9/10 of the screen width.
     */
    public static void setupWindow(Dialog dialog)
    {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
        window.setAttributes(lp);
    }
}
