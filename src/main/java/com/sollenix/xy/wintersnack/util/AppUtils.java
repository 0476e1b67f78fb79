package com.sollenix.xy.wintersnack.util;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class AppUtils
{
    /**
     * The parameter map every request starts from: a new, modifiable map on each call.
     */
    public static Map<String, String> getBaseParams()
    {
        return new HashMap<String, String>();
    }

    public static void showToast(String text)
    {
        Toast.makeText(AppContext.appContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Finishes every activity on AppContext.activityStack and the given one.
     */
    public static void exitApp(Activity activity)
    {
        for (Activity a : AppContext.activityStack)
        {
            a.finish();
        }
        AppContext.activityStack.clear();
        activity.finish();
    }
}
