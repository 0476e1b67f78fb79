/*
 * Registers this app with WeChat each time the receiver gets a broadcast, by creating an SDK
 * client from the receiving context and passing it the app ID.
 */
package com.sollenix.xy.wintersnack.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        // The app ID is passed as null here and supplied through registerApp instead.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);  
        // 将该应用注册到微信 
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
