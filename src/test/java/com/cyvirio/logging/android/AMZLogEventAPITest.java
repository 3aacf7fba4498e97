/*
 * Drives AMZLogEventAPI under Robolectric and checks, field by field, the form that each call
 * posts to the local LogServer that TestHost starts. Each test makes its calls, then reads the
 * sends by index with host.awaitLog, which also waits for the library's send threads, so an index
 * counts the sends made so far in that test. Fields st and vt carry pipe-separated parts read
 * through part(), and tp holds the event type's code.
 */
package com.cyvirio.logging.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taldazo.shop.ProductPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AMZLogEventAPITest {
	/**
	 * New for each test; its constructor points SERVER_URL at a fresh server, so awaitLog indices
	 * start again at 0.
	 */
	private TestHost host;
	private Activity activity;
	private AMZLogEventAPI log;

	@Before
	public void setUp() throws Exception {
		host = new TestHost();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		log = AMZLogEventAPI.getInstance(activity);
	}

	@After
	public void tearDown() {
		// DEBUG_MODE is static and the session test sets the timeout to 0, so both are put back
		// before the next test runs.
		AMZLogEventAPI.DEBUG_MODE = false;
		log.setTimeout(3600);
		host.close();
	}

	/**
	 * Splits on a literal pipe, escaped because split takes a regex where | means alternation;
	 * part("a|b|0", 2) gives "0", and trailing empty parts are dropped by split.
	 */
	private static String part(String value, int index) {
		return value.split("\\|")[index];
	}

	@Test
	public void activityLogsAPageViewEachTimeItStarts() throws Exception {
		// ProductPage extends AutoLoggingActivity, so setup alone is expected to send a page view
		// (tp 0) as log 0, and the restart below a second one.
		ActivityController<ProductPage> page = Robolectric.buildActivity(ProductPage.class).setup();
		assertEquals("com.taldazo/shop/ProductPage", host.awaitLog(0).get("url"));
		page.pause().stop().restart();
		Map<String, String> again = host.awaitLog(1);
		assertEquals("com.taldazo/shop/ProductPage", again.get("url"));
		assertEquals("0", again.get("tp"));

		log.setPageName("Cart");
		log.onViewPages(page.get());
		assertEquals("com.taldazo/Cart", host.awaitLog(2).get("url"));
	}

	@Test
	public void eventsAreTrackedWithTheirTypeAndValues() throws Exception {
		// Each call is expected to carry its own tp code: 2 click, 3 media, 4 conversion, 5 error,
		// 6 custom and 7 location, each with its own field names.
		log.onCommandClick(activity, "buyButton", "Buy now");
		Map<String, String> click = host.awaitLog(0);
		assertEquals(Arrays.asList("2", "buyButton", "Buy now"), Arrays.asList(click.get("tp"), click.get("xlnk"), click.get("xidx")));

		log.onTrackMedia(activity, "intro.mp4", "video", 95);
		Map<String, String> media = host.awaitLog(1);
		assertEquals(Arrays.asList("3", "intro.mp4", "video", "95"), Arrays.asList(media.get("tp"), media.get("mname"), media.get("mtype"), media.get("mplay")));

		log.onTrackConversion(activity, "premium subscription");
		Map<String, String> conversion = host.awaitLog(2);
		assertEquals(Arrays.asList("4", "premium subscription"), Arrays.asList(conversion.get("tp"), conversion.get("acqn")));

		log.onTrackError(activity, "재고 없음");
		Map<String, String> error = host.awaitLog(3);
		assertEquals(Arrays.asList("5", "재고 없음"), Arrays.asList(error.get("tp"), error.get("emsg")));

		log.onTrackCustom(activity, "coupon", "WINTER10");
		Map<String, String> custom = host.awaitLog(4);
		assertEquals(Arrays.asList("6", "coupon", "WINTER10"), Arrays.asList(custom.get("tp"), custom.get("cname"), custom.get("cval")));

		log.onTrackLocation(activity, 37.5665, 126.978);
		Map<String, String> location = host.awaitLog(5);
		assertEquals(Arrays.asList("7", "37.5665", "126.978"), Arrays.asList(location.get("tp"), location.get("lati"), location.get("longi")));

		log.onTrackLocation(activity, -33.4489, -70.6693);
		Map<String, String> southWest = host.awaitLog(6);
		assertEquals(Arrays.asList("-33.4489", "-70.6693"), Arrays.asList(southWest.get("lati"), southWest.get("longi")));
	}

	@Test
	public void eachOfTwoCallsInARowSendsItsOwnValues() throws Exception {
		log.setPageName("ProductList");
		log.onViewPages(activity);
		log.onTrackCustom(activity, "coupon", "WINTER10");
		Map<String, Map<String, String>> byType = new HashMap<String, Map<String, String>>();
		// The two sends are keyed by tp rather than read as 0 then 1, so the test holds whichever
		// order they reach the server in.
		for (int i = 0; i < 2; i++) {
			Map<String, String> sent = host.awaitLog(i);
			byType.put(sent.get("tp"), sent);
		}
		assertEquals("com.taldazo/ProductList", byType.get("0").get("url"));
		assertFalse(byType.get("0").containsKey("cname"));
		assertEquals("coupon", byType.get("6").get("cname"));
		assertFalse(byType.get("6").get("url").contains("ProductList"));
	}

	@Test
	public void productsAreTrackedWithTheirMode() throws Exception {
		LogProduct novel = new LogProduct("Books", "Novel", 12000, 3);
		log.onProductView(activity, novel);
		Map<String, String> view = host.awaitLog(0);
		// ll is ^category@name@amount@quantity; a view is expected to send quantity 1 even though
		// the product holds 3, while insert and remove send 3.
		assertEquals(Arrays.asList("1", "^Books@Novel@12000@1", "v"), Arrays.asList(view.get("tp"), view.get("ll"), view.get("md")));

		log.onProductInsert(activity, novel);
		Map<String, String> insert = host.awaitLog(1);
		assertEquals(Arrays.asList("^Books@Novel@12000@3", "i"), Arrays.asList(insert.get("ll"), insert.get("md")));

		log.onProductRemove(activity, novel);
		Map<String, String> remove = host.awaitLog(2);
		assertEquals(Arrays.asList("^Books@Novel@12000@3", "o"), Arrays.asList(remove.get("ll"), remove.get("md")));

		log.onProductBuy(activity, new ArrayList<LogProduct>(Arrays.asList(novel)), "ORDER-1001");
		Map<String, String> buy = host.awaitLog(3);
		assertEquals(Arrays.asList("^Books@Novel@12000@3^", "b", "ORDER-1001"), Arrays.asList(buy.get("ll"), buy.get("md"), buy.get("ono")));
		assertEquals(part(buy.get("st"), 1), part(buy.get("vt"), 2));
		assertEquals("1", part(buy.get("vt"), 3));
	}

	@Test
	public void productListJoinsEachProductAndClosesWithACaret() throws Exception {
		ArrayList<LogProduct> cart = new ArrayList<LogProduct>();
		cart.add(new LogProduct("A", "p1", 100, 2));
		cart.add(new LogProduct("B", "p2", 50, 1));
		// Each product is written as ^category@name@amount@quantity and the list ends with one
		// more caret: two products give ^A@p1@100@2^B@p2@50@1^, and an empty list gives only ^.
		log.onProductRemoveAll(activity, cart);
		Map<String, String> all = host.awaitLog(0);
		assertEquals(Arrays.asList("^A@p1@100@2^B@p2@50@1^", "x"), Arrays.asList(all.get("ll"), all.get("md")));

		log.onProductRemoveAll(activity, new ArrayList<LogProduct>());
		assertEquals("^", host.awaitLog(1).get("ll"));
	}

	@Test
	public void visitorValuesGoOutOnTheNextLogOnly() throws Exception {
		// Visitor values set here are expected on the next page view only; the second view below
		// finds gname empty, pay 0 and the other fields absent.
		log.setGroupName("Electronics");
		log.setPay(LogParam.PAY_FEE);
		log.setAge(30);
		log.setGender(LogParam.GENDER_WOMAN);
		log.setMarry(LogParam.MARRY_SINGLE);
		log.setJoinID("jane");
		log.setMemberKey("M-77");
		log.setJoin(LogParam.JOIN_JOIN);
		log.setSearchKeyword("노트북");
		log.onViewPages(activity);
		Map<String, String> next = host.awaitLog(0);
		assertEquals(Arrays.asList("Electronics", "1", "30", "woman", "single", "jane", "M-77", "join", "노트북"),
				Arrays.asList(next.get("gname"), next.get("pay"), next.get("age"), next.get("gd"), next.get("mr"),
						next.get("jid"), next.get("id"), next.get("jin"), next.get("skey")));
		assertEquals(part(next.get("st"), 1), part(next.get("st"), 2));

		log.onViewPages(activity);
		Map<String, String> after = host.awaitLog(1);
		assertEquals(Arrays.asList("", "0", "0"), Arrays.asList(after.get("gname"), after.get("pay"), part(after.get("st"), 2)));
		for (String name : new String[] { "age", "gd", "mr", "jid", "id", "jin", "skey" })
			assertFalse(name, after.containsKey(name));
	}

	@Test
	public void parametersForPageScriptAreReturnedWithoutASend() throws Exception {
		// Returns the fields led by & without posting them: a 32-hex uqid, three st parts ending
		// in 0 and dim as width*height.
		String params = log.getParameters(activity);
		assertTrue(params, params.matches("&mid=TALDAZO-SITE-CODE&gname=&uqid=[0-9a-f]{32}&st=\\d+\\|\\d+\\|0&vt=[\\d|]+"
				+ "&dev=[^&]*&os=[^&]*&dim=\\d+\\*\\d+&cd=\\d&pay=0&av=1&tz=-?\\d+&ul=[^&]*&bz=[^&]*"));
		// Joining the send threads first means a late send would still be counted, so a count of 0
		// shows none was started.
		TestHost.joinSends();
		assertEquals(0, host.server.count());
	}

	@Test
	public void aGapAtTheTimeoutOpensANewSessionAndCountsAVisit() throws Exception {
		// Two views in quick succession stay in one session: the first st part is shared and the
		// second vt part stays 0.
		log.onViewPages(activity);
		Map<String, String> first = host.awaitLog(0);
		log.onViewPages(activity);
		Map<String, String> sameSession = host.awaitLog(1);
		assertEquals(part(first.get("st"), 0), part(sameSession.get("st"), 0));
		assertEquals("0", part(sameSession.get("vt"), 1));

		// The sleep makes the gap since the last send above zero, so with a timeout of 0 the next
		// view is expected to open a new session.
		Thread.sleep(5);
		log.setTimeout(0);
		log.onViewPages(activity);
		Map<String, String> newSession = host.awaitLog(2);
		assertNotEquals(part(first.get("st"), 0), part(newSession.get("st"), 0));
		// The new session's vt is expected to keep the previous session's start (first st part) as
		// its first part and count 1 visit in its second.
		assertEquals(part(first.get("st"), 0), part(newSession.get("vt"), 0));
		assertEquals("1", part(newSession.get("vt"), 1));
	}

	@Test
	public void emptyTextsAndValuesOfZeroOrBelowAreLeftOut() throws Exception {
		// An empty name leaves cname out while cval is still sent; in the media call an empty type
		// and a play value of 0 drop mtype and mplay.
		log.onTrackCustom(activity, "", "5");
		Map<String, String> custom = host.awaitLog(0);
		assertFalse(custom.containsKey("cname"));
		assertEquals("5", custom.get("cval"));

		log.onTrackMedia(activity, "intro.mp4", "", 0);
		Map<String, String> media = host.awaitLog(1);
		assertFalse(media.containsKey("mtype"));
		assertFalse(media.containsKey("mplay"));
	}

	@Test
	public void debugModeLogsEachSendAndEachFailure() throws Exception {
		// In debug mode each send is expected to log its fields as " name: value" lines under
		// CyviRioLogging and the server's reply, here LogServer's OK line, under
		// CyviRioLoggingResult.
		AMZLogEventAPI.DEBUG_MODE = true;
		log.onTrackConversion(activity, "trial");
		host.awaitLog(0);
		assertTrue(ShadowLog.getLogsForTag("CyviRioLogging").get(0).msg.contains("\n acqn: trial"));
		assertEquals("OK\n", ShadowLog.getLogsForTag("CyviRioLoggingResult").get(0).msg);

		host.server.stop();
		log.onTrackConversion(activity, "trial");
		TestHost.joinSends();
		assertEquals(1, ShadowLog.getLogsForTag("CyviRioLogging ERROR").size());
	}
}
