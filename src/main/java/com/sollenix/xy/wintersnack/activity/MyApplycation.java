/*
 * Publishes the Application instance through the static AppContext.appContext field when the
 * process starts.
 */
package com.sollenix.xy.wintersnack.activity;

import android.app.Application;

import com.sollenix.xy.wintersnack.util.AppContext;

public class MyApplycation extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.appContext = this;
    }
}
