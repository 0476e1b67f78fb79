package com.sollenix.xy.wintersnack.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Starts an activity with extra "a". From an Activity it starts for a result (request code 0),
 * since the callers read result codes in onActivityResult.
 */
public class ActivityNavigator
{
    public static void navigateTo(Context context, Class<?> cls, String value)
    {
        Intent intent = new Intent(context, cls);
        intent.putExtra("a", value);
        startIntent(context, intent);
    }

    public static void navigateTo(Context context, Class<?> cls, Parcelable value)
    {
        Intent intent = new Intent(context, cls);
        intent.putExtra("a", value);
        startIntent(context, intent);
    }

    private static void startIntent(Context context, Intent intent)
    {
        if (context instanceof Activity)
        {
            ((Activity) context).startActivityForResult(intent, 0);
        }
        else
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
