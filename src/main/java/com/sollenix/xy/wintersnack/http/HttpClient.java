/*
 * Wraps one OkHttpClient, configured from a Builder, and sends requests in four modes:
 * asynchronous, synchronous, or either one with the other as fallback after a failure or a non-200
 * status. Raw callbacks get onStart, then onResponse or onFailure, then onFinish, though the pure
 * asynchronous path skips onFinish. Typed callbacks go through dispatchTyped, which parses the
 * body with Gson into the type the callback reports. Helpers build form and multipart bodies, and
 * an optional interceptor gzips request bodies.
 */
package com.sollenix.xy.wintersnack.http;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient
{
    private boolean retryOnConnectionFailure = true;

    private int retryCount = 3;

    private OkHttpClient client = null;

    private Gson gson;

    /**
     * Applied by buildMultipartBody; MultipartBody.FORM sends the parts as multipart/form-data.
     */
    private MediaType contentType = MultipartBody.FORM;

    private GzipInterceptor gzipInterceptor = new GzipInterceptor();

    private HttpClient() {}

    /**
     * Every setting comes from the Builder, and the client is built once here and shared by all
     * requests this instance sends.
     */
    private HttpClient(Context context, int cacheSize, File cacheDirectory,
            int retryCount, List<Interceptor> networkInterceptors,
            List<Interceptor> interceptors, boolean gzipEnabled,
            long timeoutMillis, boolean retryOnConnectionFailure)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        this.retryOnConnectionFailure = retryOnConnectionFailure;
        builder.retryOnConnectionFailure(retryOnConnectionFailure);
        this.retryCount = retryCount;
        gson = new Gson();

        // Without an explicit directory the cache lives in the context's cache dir, so context
        // must then be non-null; cacheSize is the maximum in bytes.
        if (cacheDirectory != null)
        {
            builder.cache(new Cache(cacheDirectory, cacheSize));
        }
        else
        {
            builder.cache(new Cache(context.getCacheDir(), cacheSize));
        }

        // As an application interceptor it rewrites the request before OkHttp sizes the body, so
        // the unknown length it reports leads to a chunked upload.
        if (gzipEnabled)
        {
            if (!builder.interceptors().contains(gzipInterceptor))
                builder.addInterceptor(new GzipInterceptor());
        }

        // Network interceptors run once per network exchange and see redirects and retries; the
        // application interceptors below run once per call.
        if ((networkInterceptors != null) && (!networkInterceptors.isEmpty()))
            builder.networkInterceptors().addAll(networkInterceptors);

        if ((interceptors != null) && (!interceptors.isEmpty()))
            builder.interceptors().addAll(interceptors);

        // Only the connect timeout is set here; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not run on the Android main
     * thread.
     */
    private void executeRequest(final Request request,
            final ResponseCallback callback)
    {
        try
        {
            Response response = client.newCall(request).execute();

            if (callback != null)
            {
                // onStart fires only after a response has arrived. If execute throws, the callback
                // gets onFailure and onFinish without onStart.
                callback.onStart();

                // An IOException thrown while the callback reads the body is reported as
                // onFailure, and onFinish still follows.
                try
                {
                    callback.onResponse(null, response);
                }
                catch (IOException e)
                {
                    callback.onFailure(null, e);
                }

                callback.onFinish();
            }
            // Closed after the callback returns, so the callback must finish with the body before
            // it returns.
            response.close();
        }
        catch (IOException e)
        {
            if (callback != null)
            {
                callback.onFailure(null, e);
                callback.onFinish();
            }
        }
    }

    /**
     * With a null callback nothing is sent. onStart runs on the caller's thread, and OkHttp then
     * calls onResponse or onFailure on its dispatcher thread; onFinish is not called on this path.
     */
    private void enqueueRequest(Request request,
            final ResponseCallback callback)
    {
        if (callback != null)
        {
            callback.onStart();
            client.newCall(request).enqueue(callback);
        }
    }

    /**
     * Only String and File values become parts, and other value types are skipped. For example,
     * {name: "a", pic: File x.jpg} gives a text part name=a and a file part pic with filename
     * x.jpg, sent as image/png. If no part is added, OkHttp's build throws IllegalStateException.
     */
    public RequestBody buildMultipartBody(Map<String, Object> data)
    {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(contentType);

        if ((data != null) && (!data.isEmpty()))
        {
            for (String key : data.keySet())
            {
                if (data.get(key) instanceof String)
                {
                    builder.addFormDataPart(key, data.get(key).toString());
                }

                if (data.get(key) instanceof File)
                {
                    File file = (File) data.get(key);
                    builder.addFormDataPart(key, file.getName(),
                            RequestBody.create(MediaType.parse("image/png"), file));
                }
            }
        }

        return builder.build();
    }

    /**
     * type 0: asynchronous, 1: synchronous,
     * 2: synchronous with asynchronous fallback,
     * 3: asynchronous with synchronous fallback
     */
    public void dispatch(final Request request, int type,
            final ResponseCallback callback)
    {
        // A type outside 0 to 3 matches no case, so nothing is sent and the callback is never
        // called.
        switch (type)
        {
        case 0:
            enqueueRequest(request, callback);
            break;
        case 1:
            executeRequest(request, callback);
            break;
        case 2:
            // Tries synchronously on the calling thread. On an IOException or a non-200 status,
            // the same request is enqueued with the caller's callback; on 200 the wrapper forwards
            // the response between onStart and onFinish.
            executeRequest(request, new ResponseCallback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    enqueueRequest(request, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // Only exactly 200 counts as success, so a 201 or 204 also triggers the
                    // fallback.
                    if (response.code() == 200)
                    {
                        if (callback != null)
                        {
                            callback.onStart();
                            callback.onResponse(call, response);
                            callback.onFinish();
                        }
                    }
                    else
                    {
                        // The first response is released before the fallback call opens a new one.
                        response.close();
                        enqueueRequest(request, callback);
                    }
                }
            });

            break;
        case 3:
            // onStart is called here because enqueueRequest only calls the wrapper's empty
            // onStart. The wrapper's methods run on OkHttp's dispatcher thread, so the synchronous
            // fallback blocks that thread, not the caller's.
            if (callback != null)
            {
                callback.onStart();
            }

            enqueueRequest(request, new ResponseCallback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    executeRequest(request, callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if (response.code() == 200)
                    {
                        if (callback != null)
                        {
                            callback.onResponse(call, response);
                            callback.onFinish();
                        }
                    }
                    else
                    {
                        response.close();
                        executeRequest(request, callback);
                    }
                }
            });

            break;
        }
    }

    /**
     * Network errors reach the typed callback through the wrapper's onFailure. With type 0 or 3,
     * onSuccess and onFailure run on OkHttp's thread, so UI work has to be handed off, as
     * HandlerCallback does with its Handler.
     */
    public void dispatchTyped(Request request, int type,
            final TypedCallback callback)
    {
        dispatch(request, type, new ResponseCallback()
        {
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (callback != null)
                {
                    Object data;
                    try
                    {
                        // string() reads the whole body into memory and can be read only once. For
                        // example, body {"id":1} with a getType() class that has an int id yields
                        // an instance with id 1.
                        data = gson.fromJson(response.body().string(), callback.getType());
                    }
                    catch (JsonParseException e)
                    {
                        callback.onFailure(call, e);
                        return;
                    }
                    // Called outside the try, so an exception thrown by onSuccess is not reported
                    // as a parse failure.
                    callback.onSuccess(call, data);
                }
            }

            public void onFailure(Call call, IOException e)
            {
                if (callback != null)
                {
                    callback.onFailure(call, e);
                }
            }
        });
    }

    /**
     * A TypedCallback, such as a HandlerCallback, takes the typed path.
     */
    public void dispatch(Request request, int type, TypedCallback callback)
    {
        // A TypedCallback argument selects this overload and not the ResponseCallback one, so
        // parsing happens before the caller sees the result.
        dispatchTyped(request, type, callback);
    }

    public RequestBody buildFormBody(Map<String, String> map)
    {
        FormBody.Builder builder = new FormBody.Builder();

        // A null or empty map gives an empty form body with no fields.
        if ((map != null) && (map.size() != 0))
        {
            for (String key : map.keySet())
            {
                builder.add(key, map.get(key));
            }
        }

        return builder.build();
    }

    /**
     * Compresses each request body with gzip and marks it Content-Encoding: gzip. Requests with no
     * body, or with a Content-Encoding already set, pass through unchanged, which keeps a body
     * from being compressed twice.
     */
    static class GzipInterceptor implements Interceptor
    {
        private RequestBody gzipBody(final RequestBody body)
        {
            return new RequestBody()
            {
                public MediaType contentType()
                {
                    return body.contentType();
                }

                public long contentLength()
                {
                    // -1 marks the length as unknown, because the compressed size is only known
                    // after writing.
                    return -1L;
                }

                public void writeTo(BufferedSink sink) throws IOException
                {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink flushes it and writes the gzip trailer, without which
                    // the body would end truncated.
                    gzipSink.close();
                }
            };
        }

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();

            if ((request.body() == null)
                    || (request.header("Content-Encoding") != null))
                return chain.proceed(request);

            Request compressedRequest = request.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(request.method(), gzipBody(request.body())).build();
            return chain.proceed(compressedRequest);
        }
    }

    /**
     * Holds the defaults: a 5242880-byte cache, a 5000 ms connect timeout, gzip off and no retry
     * on connection failure. build passes them unchanged to the private constructor.
     */
    public static class Builder
    {
        private Context context;
        private File cacheDirectory;
        private int cacheSize = 5242880;
        private int retryCount = 3;
        private boolean gzipEnabled = false;
        private boolean retryOnConnectionFailure = false;
        private long timeoutMillis = 5000L;
        private List<Interceptor> interceptors;
        private List<Interceptor> networkInterceptors;

        private Builder() {}

        public Builder(Context context)
        {
            this.context = context;
        }

        public HttpClient build()
        {
            return new HttpClient(context, cacheSize, cacheDirectory,
                    retryCount, networkInterceptors, interceptors, gzipEnabled,
                    timeoutMillis, retryOnConnectionFailure);
        }
    }
}
