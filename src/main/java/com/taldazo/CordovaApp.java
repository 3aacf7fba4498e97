/*
 * Starts the Cordova WebView, gives its scripts an AndroidBridge object, tags the user agent and
 * logs a start page view before loading the launch URL.
 */
package com.taldazo;

import android.os.Bundle;

import com.cyvirio.logging.android.AMZLogEventAPI;
import com.cyvirio.logging.android.AndroidBridge;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		// Registered after init and before loadUrl, so the first loaded page can already call it.
		appView.addJavascriptInterface(new AndroidBridge(this), "AndroidBridge");
		
		/* Edit User-Agent */
		String currentUserAgentString = appView.getSettings().getUserAgentString();
		// The appended " taldazo" marker lets server pages recognise this app.
		appView.getSettings().setUserAgentString(currentUserAgentString + " taldazo");
		
		/* CollectProcess */
		AMZLogEventAPI amzLog = AMZLogEventAPI.getInstance(this);

		// Set before onViewPages so this first view is logged as StartWebView.
		amzLog.setPageName("StartWebView");
		amzLog.onViewPages(this);
		
		loadUrl(launchUrl);
	}
	
	@Override
	public void finish() {
		// Runs before super.finish closes the activity.
		AMZLogEventAPI.onTerminate();
		super.finish();
	}
}
