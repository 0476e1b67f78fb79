/*
 * Extends OkHttp's Callback with onStart and onFinish hooks that HttpClient calls around
 * onResponse or onFailure. Both do nothing unless overridden.
 */
package com.sollenix.xy.wintersnack.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class ResponseCallback implements Callback
{
    public void onStart()
    {

    }

    @Override
    public abstract void onFailure(Call call, IOException e);

    @Override
    public abstract void onResponse(Call call, Response response) throws IOException;

    public void onFinish()
    {

    }


}
