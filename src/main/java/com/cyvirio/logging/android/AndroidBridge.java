/*
 * Lets WebView JavaScript fetch the parameter string that AMZLogEventAPI builds for the wrapped
 * activity.
 */
package com.cyvirio.logging.android;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class AndroidBridge {
	Activity curActivity = null;
	public AndroidBridge(Activity act){
		curActivity = act;
	}
	
	/**
	 * Without this annotation the method stays hidden from page scripts.
	 */
	@JavascriptInterface
	public String sendLog() {
		AMZLogEventAPI amzLog = AMZLogEventAPI.getInstance(curActivity);
		String params = amzLog.getParameters(curActivity);
		
		return params;
	}
}
