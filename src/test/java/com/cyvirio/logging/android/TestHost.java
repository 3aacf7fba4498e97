package com.cyvirio.logging.android;

import android.provider.Settings;

import com.cyvirio.logging.server.LogServer;

import java.io.IOException;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part around the library: starts the stub log server, points SERVER_URL at it, gives
 * the stand-in device an ANDROID_ID, and waits for each send as one user event follows another.
 */
public class TestHost {
	public final LogServer server;

	public TestHost() throws IOException {
		server = new LogServer();
		// This must be set before any send, so that every log goes to the local server.
		AMZLogEventAPI.SERVER_URL = server.url();
		// A device hands ANDROID_ID on from Settings.Secure to Settings.System; Robolectric does not.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "3f1c9a2b7d5e4c60");
	}

	/** The log at this index, once it has reached the server and its send thread has ended. */
	public Map<String, String> awaitLog(int index) throws InterruptedException {
		Map<String, String> log = server.awaitLog(index);
		// The thread is joined after the log arrives, so anything it writes afterward, such as the
		// debug result, exists before assertions run.
		joinSends();
		return log;
	}

	/** Waits for the library's send threads to end. */
	public static void joinSends() throws InterruptedException {
		// Send threads are recognised as nested classes of AMZLogEventAPI by name. Each is waited
		// on for at most 10 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(AMZLogEventAPI.class.getName() + "$"))
				t.join(10000);
	}

	public void close() {
		AMZLogEventAPI.onTerminate();
		server.stop();
	}
}
