/*
 * Static, process-wide holders for a Context and an activity list, read and changed by any code.
 */
package com.sollenix.xy.wintersnack.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppContext
{
	// 上下文
	public static Context appContext;
	// 栈
	public static List<Activity> activityStack = new ArrayList<Activity>();
}
