/*
 * Turns typed HTTP results into Android Handler messages. Success sends what 1 with the parsed
 * object in obj, and failure sends an empty what 2, so the Handler's thread handles both.
 */
package com.sollenix.xy.wintersnack.http;

import okhttp3.Call;

import android.os.Handler;
import android.os.Message;

public class HandlerCallback<T> extends TypedCallback<T>
{
    private Handler handler;

    public HandlerCallback() {

    }

    public HandlerCallback(Handler handler, Class<?> dataClass) {
        super(dataClass);
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, Exception e)
    {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onSuccess(Call call, T response)
    {
        Message msg = new Message();
        msg.obj = response;
        msg.what = 1;
        handler.sendMessage(msg);
    }
}
