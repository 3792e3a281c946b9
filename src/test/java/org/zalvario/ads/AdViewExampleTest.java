/*
 * Exercises AdView end to end against a loopback HttpServer. setUp renders a small PNG banner,
 * serves the ad body at /ad/get_ad.aspx and the banner at /banner.png, and records every path and
 * query in hits. The listener records each outcome in events. Each test swaps adBody or png to
 * pick an outcome, calls request(), and waits while idling the main looper so that callbacks
 * posted to the UI thread can run.
 */
package org.zalvario.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ad library's example: a loopback HttpServer stands in for the ad server; the shared client
 * reaches it through a proxy setting, so AdRequest.URL stays as it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewExampleTest {
	/**
	 * The test's assertions show that "b" is fetched as /banner.png, "c" is fetched as
	 * /confirm?id=7 after a click, and "u" becomes destinationUrl.
	 */
	static final String JSON = "{\"b\":\"adserver.example/banner.png\",\"u\":\"http://shop.example/item\","
			+ "\"c\":\"adserver.example/confirm?id=7\"}";

	HttpServer server;
	/**
	 * Synchronized because the server's handler threads add to it while the test thread reads it.
	 */
	final List<String> hits = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Filled by the listener on the main looper, which runs on the test thread during idle(), so a
	 * plain list is enough.
	 */
	final List<Object> events = new ArrayList<>();
	/**
	 * Volatile because the server's threads read adBody and png after the test thread changes
	 * them.
	 */
	volatile String adBody = JSON;
	volatile byte[] png;
	Activity activity;
	AdView adView;

	@Before
	public void setUp() throws Exception {
		// 160 by 25 pixels; the first test checks these sizes on the decoded banner.
		Bitmap b = Bitmap.createBitmap(160, 25, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(30, 120, 200));
		Paint p = new Paint();
		p.setColor(Color.YELLOW);
		p.setTextSize(18);
		new Canvas(b).drawText("Test banner", 30, 19, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();

		// Port 0 lets the system choose a free port; proxy() reads it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			URI u = ex.getRequestURI();
			hits.add(u.getPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()));
			byte[] body = u.getPath().equals("/ad/get_ad.aspx") ? adBody.getBytes()
					: u.getPath().equals("/banner.png") ? png : new byte[0];
			// A null body, which happens when png is set to null, gives a 404. A response length
			// of -1 means no body, so an empty adBody or an unknown path gives a 200 with nothing
			// in it.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		proxy(server.getAddress().getPort());

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = new AdView(activity, "appId");
		activity.setContentView(adView);
		adView.setListener(new AdListener() {
			public void onError(AdRequest.ErrorCode err) { events.add(err); }
			public void onRecieveAd(Ad ad) { events.add("ad"); }
			public void onDownloadBanner(Ad ad) { events.add(ad); }
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Dropped so that the next test builds a new shared client with its own proxy.
		AdRequest.httpClient = null;
	}

	static void proxy(int port) {
		// Clearing the field makes getHttpClient() build a new client, and the proxy is then set
		// on that client's parameters.
		AdRequest.httpClient = null;
		AdRequest.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
				new HttpHost("127.0.0.1", port));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Waits up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so that
		// the UI-thread callbacks are delivered.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	List<Object> request(int count) throws InterruptedException {
		// Cleared so that index 0 is always the first outcome of this request.
		events.clear();
		adView.request();
		waitFor(() -> events.size() >= count);
		return events;
	}

	@Test
	public void requestShowsBannerClickOpensDestinationAndTheNextAdFollows() throws Exception {
		// Two events: "ad" when the ad is parsed, then the Ad itself once its banner has been
		// downloaded.
		List<Object> got = request(2);
		assertEquals("ad", got.get(0));
		Ad ad = (Ad) got.get(1);
		assertTrue(hits.get(0), hits.get(0).startsWith("/ad/get_ad.aspx?a=appId&d="));
		assertEquals("/banner.png", hits.get(1));
		assertEquals(160, ad.banner.getWidth());
		assertEquals(25, ad.banner.getHeight());

		// The slot's background must be the very bitmap that was decoded.
		View slot = adView.getChildAt(0);
		assertSame(ad.banner, ((BitmapDrawable) slot.getBackground()).getBitmap());
		screenshot();

		click(slot, "http://shop.example/item", "/confirm?id=7");

		// after the click the shared client serves the next ad and its confirmation
		adBody = JSON.replace("item", "second").replace("id=7", "id=8");
		Ad second = (Ad) request(2).get(1);
		assertEquals("http://shop.example/second", second.destinationUrl);
		assertSame(second.banner, ((BitmapDrawable) slot.getBackground()).getBitmap());
		click(slot, "http://shop.example/second", "/confirm?id=8");
	}

	/** Clicks the banner and waits until its confirmation thread has reached the server and ended. */
	void click(View slot, String url, String confirm) throws InterruptedException {
		// Taken before the click so that only threads started by the click are joined afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertTrue(slot.performClick());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		waitFor(() -> hits.contains(confirm));
		// Joining the click's threads makes sure the confirmation request has finished before the
		// test goes on.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(5000);
	}

	@Test
	public void requestOutcomes() throws Exception {
		// An empty 200 body is reported as NO_FILL, and a body that is not JSON as INTERNAL_ERROR.
		adBody = "";
		assertEquals(AdRequest.ErrorCode.NO_FILL, request(1).get(0));
		adBody = "<html>busy</html>";
		assertEquals(AdRequest.ErrorCode.INTERNAL_ERROR, request(1).get(0));
		// an ad without a confirmation address is still an ad
		adBody = JSON.replace("adserver.example/confirm?id=7", "");
		assertEquals("ad", request(2).get(0));
		// A port that was bound and then closed refuses connections, so the ad request itself
		// fails with NETWORK_ERROR.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		proxy(closed.getLocalPort());
		assertEquals(AdRequest.ErrorCode.NETWORK_ERROR, request(1).get(0));
	}

	@Test
	public void failedBannerIsNetworkErrorAndSlotStaysIdle() throws Exception {
		// With no banner the server answers 404, the decode yields null, and DownloadBanner
		// reports NETWORK_ERROR after "ad".
		png = null;
		List<Object> got = request(2);
		assertEquals(List.of("ad", AdRequest.ErrorCode.NETWORK_ERROR), got);
		// Without a banner the slot does not react to a click and starts no activity.
		assertFalse(adView.getChildAt(0).performClick());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	void screenshot() throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		new File("target/screens").mkdirs();
		try (FileOutputStream f = new FileOutputStream("target/screens/ads.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}
}
