package com.sollenix.xy.wintersnack.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.a.b.g.a_2;
import com.c.a.b.g.c_2;

/**
 * Reads nothing from the intent; every received broadcast repeats the same call.
 */
public class AppRegister extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        final a_2 msgApi = c_2.a(context, null);  
        // 将该应用注册到微信 
        msgApi.a("YOUR_WECHAT_APP_ID");
    }
}
