/*
 * Launches CordovaApp under Robolectric with TestHost's log server and checks the WebView it
 * builds, the page view it sends on start, and the parameter string its JavaScript bridge hands to
 * the page. Each test reads sends by index through host.awaitLog.
 */
package com.taldazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyvirio.logging.android.AndroidBridge;
import com.cyvirio.logging.android.TestHost;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {
	private TestHost host;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	private WebView start() {
		// Builds and resumes the activity, then returns the WebView with view id 100.
		return Robolectric.buildActivity(CordovaApp.class).setup().get().findViewById(100);
	}

	@Test
	public void startMarksTheUserAgentLoadsTheLaunchPageAndLogsTheStartView() throws Exception {
		WebView webView = start();
		assertTrue(webView.getSettings().getUserAgentString().endsWith(" taldazo"));
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

		Map<String, String> log = host.awaitLog(0);
		assertEquals("com.taldazo/StartWebView", log.get("url"));
		assertEquals("0", log.get("tp"));
		assertEquals("TALDAZO-SITE-CODE", log.get("mid"));
		assertTrue(log.get("uqid").matches("[0-9a-f]{32}"));
	}

	@Test
	public void closeAndStartAgainOpensANewSessionForTheSameUser() throws Exception {
		// Finishing and building the activity again is expected to keep uqid but start a new
		// session: a new first st part, and the vt visit count going from 0 to 1.
		CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
		Map<String, String> first = host.awaitLog(0);
		app.finish();
		start();
		Map<String, String> second = host.awaitLog(1);

		assertEquals(first.get("uqid"), second.get("uqid"));
		assertNotEquals(first.get("st").split("\\|")[0], second.get("st").split("\\|")[0]);
		assertEquals("0", first.get("vt").split("\\|")[1]);
		assertEquals("1", second.get("vt").split("\\|")[1]);
	}

	@Test
	public void pageScriptReadsTheLoggingParameters() throws Exception {
		WebView webView = start();
		String uqid = host.awaitLog(0).get("uqid");

		// Looked up by its JavaScript name; sendLog is expected to return the parameters with the
		// uqid already sent in log 0.
		AndroidBridge bridge = (AndroidBridge) shadowOf(webView).getJavascriptInterface("AndroidBridge");
		assertTrue(bridge.sendLog().startsWith("&mid=TALDAZO-SITE-CODE&gname=&uqid=" + uqid + "&st="));
	}
}
