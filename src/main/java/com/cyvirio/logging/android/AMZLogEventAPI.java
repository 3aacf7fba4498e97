package com.cyvirio.logging.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static facade for event logging. All state is held in static fields shared by every caller. Each
 * tracking call fills the per-event fields, copies and clears them with clearPageParameters(), then
 * sends the copies on a background thread.
 */
public class AMZLogEventAPI
{
	// Tracking type
	public static final int TYPE_PAGES = 0;
	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_CLICK = 2;
	public static final int TYPE_MEDIA = 3;
	public static final int TYPE_CONVERSION = 4;
	public static final int TYPE_ERROR = 5;
	public static final int TYPE_CUSTOM = 6;
	public static final int TYPE_LOCATION = 7;

	// Debug mode(default is off)
	public static boolean DEBUG_MODE = false;

	// Collection server address
	public static String SERVER_URL = "https://gmb.cyvirio.com/mag/";

	private AMZLogEventAPI()
	{
	}

	// instance of AMZLogEventAPI object
	private static AMZLogEventAPI logObj = null;

	// inner required logging values
	private static String mid = "";
	private static String sv = "1.0";
	private static String uqid = "";
	private static String dev = "";
	private static String os = "";
	private static String av = "";
	private static String tz = "";
	private static String ul = "";
	private static String bz = "";
	private static long session_ts = 0;

	// page basic logging values
	private static String url = "";
	private static String st = "";
	private static String vt = "";

	private static String dim = "";
	private static int cd = 0;

	private static long page_ts = 0;
	private static long skey_ts = 0;
	/**
	 * Session timeout in seconds, compared in setST against the gap since the last page. The
	 * default of 3600 is one hour.
	 */
	private static long timeout = 3600;
	private static String gname = "";
	private static int pay = 0;

	// extra logging values
	private static int tp = 0;
	private static int age = 0;
	private static String gd = "";
	private static String mr = "";
	private static String jid = "";
	private static String id = "";
	private static String jin = "";
	private static String skey = "";
	private static String xlnk = "";
	private static String xidx = "";
	private static String mname = "";
	private static String mtype = "";
	private static long mplay = 0;
	private static String acqn = "";
	private static String cname = "";
	private static String cval = "";
	private static String emsg = "";
	private static double lati = 0;
	private static double longi = 0;
	private static String ll = "";
	private static String md = "";
	private static String ono = "";

	/**
	 * Drops the instance and the session start. The next getInstance() recomputes the device
	 * values, and the next tracking call opens a new session.
	 */
	public static void onTerminate()
	{
		logObj = null;
		session_ts = 0;
	}

	public static AMZLogEventAPI getInstance(Context context)
	{
		// Runs on every call, not only the first, so any per-event values set before getInstance()
		// are discarded.
		AMZLogEventAPI.clearPageParameters();
		try
		{
			// if the instance does not exist, create inner values
			if (logObj == null)
			{
				logObj = new AMZLogEventAPI();
				// 1. retrieve GCode(site code) from xml setting
				String gcode = "";
				try
				{
					// If the manifest has no meta-data, metaData is null. The resulting exception
					// is swallowed and mid stays "".
					ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					Bundle meta = ai.metaData;
					gcode = (String) meta.get("CYVIRIO_GCODE");
				}
				catch (Exception e)
				{
				}
				mid = gcode;

				// 2. retrieve unique identifier
				String orgid = "";

				TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				try
				{
					orgid = tManager.getDeviceId();
				}
				catch (Exception e)
				{
				}

				// Appended to the telephony id, which may be empty, so uqid depends on whichever
				// identifiers are available.
				String aid = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				if (aid != null)
					orgid = orgid + aid;

				MessageDigest m = null;
				try
				{
					m = MessageDigest.getInstance("MD5");
				}
				catch (NoSuchAlgorithmException e)
				{
				}

				m.update(orgid.getBytes(), 0, orgid.length());
				byte[] md5bytes = m.digest();

				// MD5 yields 16 bytes, so uqid becomes 32 lowercase hex characters.
				uqid = "";
				for (int i = 0; i < md5bytes.length; i++)
				{
					if (i >= 64)
						break;
					// Masking turns the signed byte into 0..255 (-1 becomes 255, giving "ff").
					// Values up to 15 get a leading "0" so each byte is always two characters (10
					// becomes "0a").
					int b = md5bytes[i] & 0xFF;
					if (b <= 15)
						uqid += "0";
					uqid += Integer.toHexString(b);
				}

				// 3. retrieve device info
				dev = android.os.Build.MODEL;

				// 4. retrieve OS info
				try
				{
					// Takes the release from the fingerprint. For example,
					// "brand/product/device:4.4/..." split on "/" gives "device:4.4" at index 2,
					// and its part after ":" is "4.4". Index 3 is tried first, index 2 is the
					// fallback, and "Android Unknown" is used if both fail.
					os = "Android " + android.os.Build.FINGERPRINT.split("/")[3].split(":")[1];
				}
				catch (Exception e1)
				{
					try
					{
						os = "Android " + android.os.Build.FINGERPRINT.split("/")[2].split(":")[1];
					}
					catch (Exception ee)
					{
						os = "Android Unknown";
					}
				}
				// 5. retrieve app version info
				try
				{
					PackageManager manager = context.getPackageManager();
					PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
					// Sends the numeric versionCode, not the versionName.
					av = new Integer(info.versionCode).toString();
				}
				catch (Exception e)
				{
				}

				// 6. retrieve time-zone info
				TimeZone t = TimeZone.getDefault();
				long timezone = t.getRawOffset();
				// Converts the raw offset from milliseconds to whole hours, truncating toward
				// zero. +5:30 (19800000 ms) becomes 5, -3:30 becomes -3. The daylight saving
				// offset is not included.
				timezone = timezone / 1000 / 60 / 60;
				tz = timezone + "";

				// 7. retrieve locale info
				ul = Locale.getDefault().toString();

				// 8. retrieve country info
				bz = System.getProperty("user.region");
			}
		}
		catch (Exception e)
		{
		}

		return logObj;
	}

	// set site access time
	private void setST(Context context)
	{
		// Updates session and page timestamps and builds st as "session|page|searchKeyword" in
		// epoch milliseconds.
		long before = page_ts;
		long now = System.currentTimeMillis();
		// Gap in whole seconds since the previous page. While page_ts is still 0 the gap is huge,
		// so the first call always starts a fresh session.
		long gap = (long) ((now - before) / 1000d);

		// if the page access time is over time out time(default : 1 hour)
		if (gap >= timeout)
		{
			// Clearing session_ts here forces the new-session branch below.
			page_ts = 0;
			session_ts = 0;
		}

		// set page load time
		page_ts = System.currentTimeMillis();

		// set session start time
		if (session_ts == 0)
		{
			// set session start time
			session_ts = System.currentTimeMillis();
			// The first page of a session shares the session start time.
			page_ts = session_ts;

			// The previous session start is copied to uv_ts before cur_ts is overwritten. This
			// makes uv_ts the last visit before this one, or this session itself on first use.
			long cur_ts = PrefHelper.loadPref(context, "cur_ts");
			// initial member's entrance(first user)
			if (cur_ts == 0)
				cur_ts = session_ts;

			// set latest entrance
			PrefHelper.savePref(context, "uv_ts", cur_ts);

			// set current entrance
			PrefHelper.savePref(context, "cur_ts", session_ts);

			// set total uv
			long uv_cnt = PrefHelper.loadPref(context, "uv_cnt");
			// Incremented once per session, including the current one. setVT subtracts it back
			// out.
			uv_cnt++;
			PrefHelper.savePref(context, "uv_cnt", uv_cnt);
		}

		// skey_ts only moves when a keyword is set. clearPageParameters() resets it to 0 after
		// each send.
		if (skey != null && !skey.equals(""))
		{
			skey_ts = page_ts;
		}

		// make st value
		st = session_ts + "|" + page_ts + "|" + skey_ts;
	}

	// set visit time
	private void setVT(Context context)
	{
		// get latest entrance
		long uv_ts = PrefHelper.loadPref(context, "uv_ts");

		// get total uv count
		long uv_cnt = PrefHelper.loadPref(context, "uv_cnt");
		// subtract 1 because of current uv
		uv_cnt--;

		// get latest buy time
		long buy_ts = PrefHelper.loadPref(context, "buy_ts");
		// if first buying
		if (buy_ts == 0)
			buy_ts = uv_ts;

		// get total buy count
		long buy_cnt = PrefHelper.loadPref(context, "buy_cnt");

		// make vt value
		vt = uv_ts + "|" + uv_cnt + "|" + buy_ts + "|" + buy_cnt;
	}

	public void setPageName(String str)
	{
		// Stored with a leading "/". setURL then prefixes the package name, giving for example
		// "com.x.app/home".
		url = "/" + str;
	}

	/**
	 * Uses the page name if one was set. Otherwise it uses the context class name relative to the
	 * package, with dots as slashes. For example, com.x.app.ui.Main in package com.x.app gives
	 * "com.x.app/ui/Main". If the class lies outside the package, the substring may not match and
	 * className stays "".
	 */
	private void setURL(Context context)
	{
		// 2. set URL
		String packagename = context.getPackageName();
		String className = "";
		if (url != null && !url.equals(""))
		{
			className = url;
		}
		else
		{
			String fullname = context.getClass().getName();
			try
			{
				className = fullname.substring(packagename.length());
				className = className.replaceAll("[.]", "/");
			}
			catch (Exception e)
			{
			}
		}
		url = packagename + className;
	}

	public void onViewPages(Activity context)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_PAGES;

		this.setURL(context);

		// 3. set dim
		DisplayMetrics dm = new DisplayMetrics();
		// Resolution is sent as "width*height" in pixels, for example "1080*1920".
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dim = dm.widthPixels + "*" + dm.heightPixels;

		// set cd
		cd = context.getWindowManager().getDefaultDisplay().getOrientation();

		// 4. send to server
		sendToServer();
	}

	/**
	 * Builds the same page values as onViewPages but returns them as a query fragment instead of
	 * sending them. Each pair starts with "&", and the values are appended without encoding. The
	 * per-event fields are cleared before returning.
	 */
	public String getParameters(Activity context)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_PAGES;

		this.setURL(context);

		// 3. set dim
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dim = dm.widthPixels + "*" + dm.heightPixels;

		// set cd
		cd = context.getWindowManager().getDefaultDisplay().getOrientation();

		String params = "";
		params += "&mid=" + mid;
		params += "&gname=" + gname;
		params += "&uqid=" + uqid;
		params += "&st=" + st;
		params += "&vt=" + vt;
		params += "&dev=" + dev;
		params += "&os=" + os;
		params += "&dim=" + dim;
		params += "&cd=" + cd;
		params += "&pay=" + pay;
		params += "&av=" + av;
		params += "&tz=" + tz;
		params += "&ul=" + ul;
		params += "&bz=" + bz;

		AMZLogEventAPI.clearPageParameters();
		return params;
	}

	/**
	 * The fields are copied and cleared when this method is called, so every event starts from
	 * empty per-event fields and a later tracking call cannot change what the worker sends.
	 */
	private void sendToServer()
	{
		final String val_mid = mid;
		final String val_sv = sv;
		final String val_url = url;
		final String val_gname = gname;
		final String val_uqid = uqid;
		final String val_st = st;
		final String val_vt = vt;
		final String val_dev = dev;
		final String val_os = os;
		final String val_dim = dim;
		final int val_cd = cd;
		final int val_pay = pay;
		final String val_av = av;
		final String val_tz = tz;
		final String val_ul = ul;
		final String val_bz = bz;
		final int val_tp = tp;
		final int val_age = age;
		final String val_gd = gd;
		final String val_mr = mr;
		final String val_jid = jid;
		final String val_id = id;
		final String val_jin = jin;
		final String val_skey = skey;
		final String val_xlnk = xlnk;
		final String val_xidx = xidx;
		final String val_mname = mname;
		final String val_mtype = mtype;
		final long val_mplay = mplay;
		final String val_acqn = acqn;
		final String val_cname = cname;
		final String val_cval = cval;
		final String val_emsg = emsg;
		final double val_lati = lati;
		final double val_longi = longi;
		final String val_ll = ll;
		final String val_md = md;
		final String val_ono = ono;
		AMZLogEventAPI.clearPageParameters();

		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					HttpParams httpParameters = new BasicHttpParams();
					// Connect and read timeouts are 10 seconds each.
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpPost post = new HttpPost(SERVER_URL);

					// Add parameters
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// Site Code : site code of Ace Counter
					nvps.add(new BasicNameValuePair("mid", val_mid));
					// Log version : current version is 1.0
					nvps.add(new BasicNameValuePair("sv", val_sv));
					// Page URL : package name followed by the page path
					nvps.add(new BasicNameValuePair("url", val_url));
					// Page group name (category) : ex) Electronics
					nvps.add(new BasicNameValuePair("gname", val_gname));
					// Unique user ID : MD5 hex of the device identifiers
					nvps.add(new BasicNameValuePair("uqid", val_uqid));
					// Site access time : session start|page load|search keyword time
					nvps.add(new BasicNameValuePair("st", val_st));
					// Visit time : ex) 1287299343|12|0|0
					nvps.add(new BasicNameValuePair("vt", val_vt));
					// Device Name : ex) GT-I9000
					nvps.add(new BasicNameValuePair("dev", val_dev));
					// Device OS : ex) Android 5.5.1
					nvps.add(new BasicNameValuePair("os", val_os));
					// Screen Size :ex) 1024*768
					nvps.add(new BasicNameValuePair("dim", val_dim));
					// Screen Orientation
					nvps.add(new BasicNameValuePair("cd", "" + val_cd));
					// Payment status
					nvps.add(new BasicNameValuePair("pay", "" + val_pay));
					// Application version code : ex) 10(versionCode value)
					nvps.add(new BasicNameValuePair("av", val_av));
					// Timezone : raw offset in hours
					nvps.add(new BasicNameValuePair("tz", val_tz));
					// User locale : ex) es_ES
					nvps.add(new BasicNameValuePair("ul", val_ul));
					// Country : ex) es
					nvps.add(new BasicNameValuePair("bz", val_bz));
					// Log type : 0 visit log, 1 product log
					nvps.add(new BasicNameValuePair("tp", "" + val_tp));

					// Optional fields are sent only when non-empty, or for numbers only when
					// positive. Zero or negative age and playtime are omitted, and latitude and
					// longitude only when zero.
					if (val_age > 0)
						// Age : ex) 30
						nvps.add(new BasicNameValuePair("age", "" + val_age));
					if (val_gd != null && !val_gd.equals(""))
						// Gender
						nvps.add(new BasicNameValuePair("gd", "" + val_gd));
					if (val_mr != null && !val_mr.equals(""))
						// Marriage status
						nvps.add(new BasicNameValuePair("mr", "" + val_mr));
					if (val_jid != null && !val_jid.equals(""))
						// Join ID
						nvps.add(new BasicNameValuePair("jid", "" + val_jid));
					if (val_id != null && !val_id.equals(""))
						// Member key
						nvps.add(new BasicNameValuePair("id", "" + val_id));
					if (val_jin != null && !val_jin.equals(""))
						// Join info
						nvps.add(new BasicNameValuePair("jin", "" + val_jin));
					if (val_skey != null && !val_skey.equals(""))
						// User input search keyword
						nvps.add(new BasicNameValuePair("skey", "" + val_skey));
					if (val_xlnk != null && !val_xlnk.equals(""))
						// Clicked control name
						nvps.add(new BasicNameValuePair("xlnk", "" + val_xlnk));
					if (val_xidx != null && !val_xidx.equals(""))
						// Clicked control description
						nvps.add(new BasicNameValuePair("xidx", "" + val_xidx));
					if (val_mname != null && !val_mname.equals(""))
						// Media name : ex) Kungfupanda.mpg
						nvps.add(new BasicNameValuePair("mname", "" + val_mname));
					if (val_mtype != null && !val_mtype.equals(""))
						// Media type
						nvps.add(new BasicNameValuePair("mtype", "" + val_mtype));
					if (val_mplay > 0)
						// Media play time
						nvps.add(new BasicNameValuePair("mplay", "" + val_mplay));
					if (val_acqn != null && !val_acqn.equals(""))
						// Conversion name : ex) premium subscription
						nvps.add(new BasicNameValuePair("acqn", "" + val_acqn));
					if (val_cname != null && !val_cname.equals(""))
						// Custom event name
						nvps.add(new BasicNameValuePair("cname", "" + val_cname));
					if (val_cval != null && !val_cval.equals(""))
						// Custom event value
						nvps.add(new BasicNameValuePair("cval", "" + val_cval));
					if (val_emsg != null && !val_emsg.equals(""))
						// Error message
						nvps.add(new BasicNameValuePair("emsg", "" + val_emsg));
					if (val_lati != 0)
						// User location(latitude)
						nvps.add(new BasicNameValuePair("lati", "" + val_lati));
					if (val_longi != 0)
						// User location(longitude)
						nvps.add(new BasicNameValuePair("longi", "" + val_longi));
					if (val_ll != null && !val_ll.equals(""))
						// Product info
						nvps.add(new BasicNameValuePair("ll", "" + val_ll));
					if (val_md != null && !val_md.equals(""))
						// Product behavior mode : b buying, i inserting, o removing, x removing all, v viewing
						nvps.add(new BasicNameValuePair("md", "" + val_md));
					if (val_ono != null && !val_ono.equals(""))
						// Order number
						nvps.add(new BasicNameValuePair("ono", "" + val_ono));

					nvps.add(new BasicNameValuePair("smt", "2"));

					// Sent as a UTF-8 form-encoded POST body.
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

					// get result message
					InputStream is = httpclient.execute(post).getEntity().getContent();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String result = "";
					String temp;

					// Each response line is kept with a trailing newline. The response is used
					// only for debug logging.
					while ((temp = br.readLine()) != null)
						result += temp + "\n";

					br.close();
					is.close();

					if (DEBUG_MODE)
					{
						String debug_str = "";
						debug_str += "\n mid: " + val_mid;
						debug_str += "\n sv: " + val_sv;
						debug_str += "\n url: " + val_url;
						debug_str += "\n gname: " + val_gname;
						debug_str += "\n uqid: " + val_uqid;
						debug_str += "\n st: " + val_st;
						debug_str += "\n vt: " + val_vt;
						debug_str += "\n dev: " + val_dev;
						debug_str += "\n os: " + val_os;
						debug_str += "\n dim: " + val_dim;
						debug_str += "\n cd: " + val_cd;
						debug_str += "\n pay: " + val_pay;
						debug_str += "\n av: " + val_av;
						debug_str += "\n tz: " + val_tz;
						debug_str += "\n ul: " + val_ul;
						debug_str += "\n bz: " + val_bz;
						debug_str += "\n tp: " + val_tp;
						debug_str += "\n age: " + val_age;
						debug_str += "\n gender: " + val_gd;
						debug_str += "\n marry: " + val_mr;
						debug_str += "\n jid: " + val_jid;
						debug_str += "\n member_key: " + val_id;
						debug_str += "\n join: " + val_jin;
						debug_str += "\n skey: " + val_skey;
						debug_str += "\n xlnk: " + val_xlnk;
						debug_str += "\n xidx: " + val_xidx;
						debug_str += "\n mname: " + val_mname;
						debug_str += "\n mtype: " + val_mtype;
						debug_str += "\n mplay: " + val_mplay;
						debug_str += "\n acqn: " + val_acqn;
						debug_str += "\n cname: " + val_cname;
						debug_str += "\n cval: " + val_cval;
						debug_str += "\n emsg: " + val_emsg;
						debug_str += "\n lati: " + val_lati;
						debug_str += "\n longi: " + val_longi;
						debug_str += "\n ll: " + val_ll;
						debug_str += "\n md: " + val_md;
						debug_str += "\n ono: " + val_ono;
						Log.d("CyviRioLogging", debug_str);
						Log.d("CyviRioLoggingResult", result);
					}
				}
				catch (Exception ee)
				{
					// Failures are swallowed. They are logged only in debug mode, and "NETWORK
					// ERROR" is logged when the exception has no message.
					if (DEBUG_MODE)
					{
						if (ee.getMessage() == null)
							Log.e("CyviRioLogging ERROR", "NETWORK ERROR");
						else
							Log.e("CyviRioLogging ERROR", ee.getMessage());
					}
				}
			}
		};
		t.start();
	}

	public void setGroupName(String str)
	{
		gname = str;
	}

	public void setPay(int p)
	{
		pay = p;
	}

	public void setType(int p)
	{
		tp = p;
	}

	/**
	 * Value is in seconds, as compared in setST.
	 */
	public void setTimeout(long p)
	{
		timeout = p;
	}

	public void setAge(int p)
	{
		age = p;
	}

	public void setGender(String str)
	{
		gd = str;
	}

	public void setMarry(String str)
	{
		mr = str;
	}

	public void setJoinID(String str)
	{
		jid = str;
	}

	public void setMemberKey(String str)
	{
		id = str;
	}

	public void setJoin(String str)
	{
		jin = str;
	}

	public void setSearchKeyword(String str)
	{
		skey = str;
	}

	public void onCommandClick(Context context, String controlName, String description)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_CLICK;

		xlnk = controlName;
		xidx = description;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onTrackMedia(Context context, String mediaName, String mediaType, long playTime)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_MEDIA;

		mname = mediaName;
		mtype = mediaType;
		mplay = playTime;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onTrackConversion(Context context, String conversionName)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_CONVERSION;
		acqn = conversionName;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onTrackCustom(Context context, String customName, String customValue)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_CUSTOM;
		cname = customName;
		cval = customValue;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onTrackError(Context context, String errorMsg)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_ERROR;
		emsg = errorMsg;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onTrackLocation(Context context, double latitude, double longitude)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_LOCATION;

		lati = latitude;
		longi = longitude;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public static void clearPageParameters()
	{
		url = "";
		st = "";
		vt = "";
		dim = "";
		cd = 0;
		skey_ts = 0;
		gname = "";
		pay = 0;
		tp = 0;
		age = 0;
		gd = "";
		mr = "";
		jid = "";
		id = "";
		jin = "";
		skey = "";
		xlnk = "";
		xidx = "";
		mname = "";
		mtype = "";
		mplay = 0;
		acqn = "";
		cname = "";
		cval = "";
		emsg = "";
		lati = 0;
		longi = 0;
		ll = "";
		md = "";
		ono = "";
	}

	public void onProductView(Context context, LogProduct logProduct)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_PRODUCT;

		// A view is always logged with quantity 1, for example "^Books@Novel@12000@1".
		ll = "^" + logProduct.getCategoryName();
		ll += "@" + logProduct.getProductName();
		ll += "@" + logProduct.getAmount();
		ll += "@" + "1";
		md = LogParam.PROD_VIEW;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onProductInsert(Context context, LogProduct logProduct)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_PRODUCT;

		ll = "^" + logProduct.getCategoryName();
		ll += "@" + logProduct.getProductName();
		ll += "@" + logProduct.getAmount();
		ll += "@" + logProduct.getQty();
		md = LogParam.PROD_INSERT;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onProductRemove(Context context, LogProduct logProduct)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_PRODUCT;

		ll = "^" + logProduct.getCategoryName();
		ll += "@" + logProduct.getProductName();
		ll += "@" + logProduct.getAmount();
		ll += "@" + logProduct.getQty();
		md = LogParam.PROD_OUTPUT;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	/**
	 * Each product is prefixed with "^" and fields are joined by "@". A final "^" closes the list.
	 * For two items this gives "^A@p1@100@2^B@p2@50@1^". An empty list gives just "^".
	 */
	public void onProductRemoveAll(Context context, ArrayList<LogProduct> logProductList)
	{
		// 1. set st, vt
		this.setST(context);
		this.setVT(context);
		tp = TYPE_PRODUCT;

		ll = "";
		for (int i = 0; i < logProductList.size(); i++)
		{
			LogProduct logProduct = logProductList.get(i);
			ll += "^" + logProduct.getCategoryName();
			ll += "@" + logProduct.getProductName();
			ll += "@" + logProduct.getAmount();
			ll += "@" + logProduct.getQty();
		}
		ll += "^";
		md = LogParam.PROD_EXTRACTALL;

		this.setURL(context);

		// 4. send to server
		sendToServer();
	}

	public void onProductBuy(Context context, ArrayList<LogProduct> logProductList, String orderNo)
	{
		// 1. set st, vt
		this.setST(context);

		// The purchase is stored before setVT so that vt already carries this buy count and time.
		// buy_ts takes page_ts, which setST has just updated.
		long buy_cnt = PrefHelper.loadPref(context, "buy_cnt");
		buy_cnt++;
		PrefHelper.savePref(context, "buy_cnt", buy_cnt);
		PrefHelper.savePref(context, "buy_ts", page_ts);

		this.setVT(context);
		tp = TYPE_PRODUCT;

		ll = "";
		for (int i = 0; i < logProductList.size(); i++)
		{
			LogProduct logProduct = logProductList.get(i);
			ll += "^" + logProduct.getCategoryName();
			ll += "@" + logProduct.getProductName();
			ll += "@" + logProduct.getAmount();
			ll += "@" + logProduct.getQty();
		}
		ll += "^";
		md = LogParam.PROD_BUY;
		ono = orderNo;
		this.setURL(context);

		// 4. send to server
		sendToServer();
	}
}
