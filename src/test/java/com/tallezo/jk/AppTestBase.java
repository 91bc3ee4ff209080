package com.tallezo.jk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.MainActivity;
import com.MyFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on fresh data, calls plugins as a page does through cordova.exec, and stands in
 * for the app's servers with a proxy on 127.0.0.1, so that no test reaches beyond this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * App data directory; DBHelper.DB_PATH lies under its databases folder.
	 */
	protected static final String DATA = "/data/data/com.tallezo.jk/";
	/** Status of the last answer: 1 OK, 2 unknown service, 3 unknown action, 4 JSON error. */
	protected int status;
	private int callbackIds;
	protected final List<String> requests = new CopyOnWriteArrayList<String>();
	protected volatile String answer = "";
	private ServerSocket proxy;

	@Before
	public void freshData() throws Exception {
		// Proxy starts before any app code runs, so no request escapes; then files from earlier
		// tests are removed.
		startAppServer();
		// Journal, WAL and shm files go with the database so SQLite finds no stale state; a
		// missing file is skipped.
		for (String name : new String[] {"databases/question.db", "databases/question.db-journal",
				"databases/question.db-wal", "databases/question.db-shm", "files/user"}) {
			new File(DATA + name).delete();
		}
	}

	protected MainActivity startMain() {
		// Six idle seconds of the main looper run posted and delayed start-up work before a test
		// calls in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		idle(6);
		return main;
	}

	protected static WebView firstTab(MainActivity main) {
		// Tab 0 holds an asset page, so its view is webView, not webView2.
		return ((MyFragment) main.fragmentList.get(0)).webView;
	}

	protected static void idle(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** cordova.exec(service, action, args) from the page in view; the answer's message, or null without one. */
	protected String call(WebView view, String service, String action, Object... args) throws Exception {
		// Takes the object Cordova exposes as _cordovaNative and calls exec by reflection, as page
		// script would.
		Object bridge = shadowOf(view).getJavascriptInterface("_cordovaNative");
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
		exec.setAccessible(true);
		// A fresh callback id per call, so an earlier reply is never taken for this one.
		String id = "cb" + (++callbackIds);
		exec.invoke(bridge, service, action, id, new JSONArray(Arrays.asList(args)).toString());
		// One idle runs the plugin and its reply on the main looper; replies posted from other
		// threads may come later.
		shadowOf(getMainLooper()).idle();
		String js = shadowOf(view).getLastEvaluatedJavascript();
		String prefix = "cordova.callbackFromNative(\"" + id + "\",";
		// No reply, or one for another id, gives null and leaves status as it was.
		if (js == null || !js.startsWith(prefix)) {
			return null;
		}
		// For cordova.callbackFromNative("cb2",1,"8",false); rest is 1,"8": status 1, message 8;
		// arrays and objects come back as JSON text.
		String rest = js.substring(prefix.length(), js.lastIndexOf(','));
		status = Integer.parseInt(rest.substring(0, rest.indexOf(',')));
		Object message = new JSONTokener(rest.substring(rest.indexOf(',') + 1)).nextValue();
		return String.valueOf(message);
	}

	/** Points http and https at a proxy on 127.0.0.1 that records each request line and answers {@link #answer}. */
	private void startAppServer() throws Exception {
		// Port 0 picks a free port; binding to loopback keeps it off the network.
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		for (String scheme : new String[] {"http", "https"}) {
			// These JVM properties route every HttpURLConnection through this socket, whatever the
			// host name.
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
		}
		Thread server = new Thread(() -> {
			while (!proxy.isClosed()) {
				try (Socket socket = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					String line = in.readLine();
					// Headers are read to the blank line and dropped; request bodies are never
					// read.
					for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
					}
					requests.add(line);
					byte[] body = answer.getBytes(StandardCharsets.UTF_8);
					OutputStream out = socket.getOutputStream();
					// CONNECT, which https sends first, gets 502, so https calls fail and only
					// their line is recorded; http gets 200 with answer.
					out.write(("HTTP/1.1 " + (line.startsWith("CONNECT") ? "502 Bad Gateway" : "200 OK")
							+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					out.write(body);
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so a blocked accept never keeps the test JVM alive.
		server.setDaemon(true);
		server.start();
	}

	/** The first request whose line contains text, waiting up to 10 s for it; null if none came. */
	protected String awaitRequest(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String request : requests) {
				if (request.contains(text)) {
					return request;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@After
	public void stopAppServer() throws Exception {
		// Closing the socket ends the accept loop; clearing the properties keeps the proxy from
		// reaching other tests.
		proxy.close();
		for (String scheme : new String[] {"http", "https"}) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
	}
}
