/*
 * Receives parsed results from HttpClient.dispatchTyped. getType gives Gson its target: dataClass
 * when one was passed, otherwise the subclass's generic type argument.
 */
package com.sollenix.xy.wintersnack.http;

import okhttp3.Call;


import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypedCallback<T>
{
    private Class<?> dataClass;

    public abstract void onSuccess(Call call, T response);

    public abstract void onFailure(Call call, Exception e);

    public TypedCallback() {}

    public TypedCallback(Class<?> dataClass)
    {
        super();
        this.dataClass = dataClass;
    }

    /**
     * The direct superclass must be parameterized, or the cast throws ClassCastException; a
     * non-null dataClass always wins over the type argument.
     */
    Type getType()
    {
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];

        if ((type instanceof Class) || (dataClass != null))
        {
            return dataClass != null ? dataClass : type;
        }
        else
        {
            return type;
        }

    }
}
