package com.taldazo;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyvirio.logging.android.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the device and launches the app, with the stub log server
 * in place of the collection server. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestHost host = new TestHost();
		CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
		WebView webView = app.findViewById(100);
		System.out.println("user agent: " + webView.getSettings().getUserAgentString());
		System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
		// The start view's send is awaited, so it has ended before the app finishes and the server
		// stops.
		host.awaitLog(0);
		app.finish();
		host.close();
	}
}
