/*
 * Fetches the ad configuration and reports ad events over HTTP, and passes each ad request to one
 * InterMobAdInf. init keeps the activity, address, channel and version in static fields and, on a
 * background thread, copies the key=value lines of /config into "gameData". The show methods then
 * look up each ad id there to get the SDK's position id. setMobAdSdk must come after init, because
 * it hands the stored activity to the SDK, and before any show or onExit call, because those use
 * the SDK without a null check.
 */
package com.vellalia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The front that a game calls: it loads the ad configuration from the access address into
 * "gameData", shows ads through the SDK that is set, and reports each ad event to the address.
 */
public class MobAd {

	/**
	 * These values are sent as the status parameter of a /log report. The demo test expects both a
	 * REQ report and a SHOW report for one interstitial.
	 */
	public static final int AD_LOG_STATUS_REQ = 0;
	public static final int AD_LOG_STATUS_READY = 1;
	public static final int AD_LOG_STATUS_SHOW = 2;
	public static final int AD_LOG_STATUS_CLICK = 3;

	private static MobAd instance;
	private static Activity mActivity;
	private static String mUrl;
	private static String mChannel;
	private static String mVersion;
	/**
	 * Sent as dups in every log report; it stays 0 until setDups is called.
	 */
	private static int mDups;
	private InterMobAdInf sdk;

	public static MobAd getInstance(){
		if(instance == null){
			synchronized (MobAd.class) {
				instance = new MobAd();
			}
		}
		return instance;
	}

	public void init(Activity activity, String url, String channel, String version) {
		mActivity = activity;
		mUrl = url;
		mChannel = channel;
		mVersion = version;
		// The fetch runs off the calling thread. Until its commit, posId finds nothing, so show
		// calls made before then are skipped or fail.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(open("/config?").getInputStream(), "UTF-8"));
					SharedPreferences.Editor editor = mActivity.getSharedPreferences("gameData", Context.MODE_PRIVATE).edit();
					for (String line; (line = reader.readLine()) != null; ) {
						// A line such as "INTER_AD_1 = 1" stores key "INTER_AD_1" with value "1".
						// A line with no '=' (i is -1) or one that starts with '=' (i is 0) is
						// skipped.
						int i = line.indexOf('=');
						if (i > 0) {
							editor.putString(line.substring(0, i).trim(), line.substring(i + 1).trim());
						}
					}
					reader.close();
					// Nothing is written until the whole answer has been read, so an IOException
					// midway leaves gameData as it was. A key that appears twice keeps its last
					// value.
					editor.commit();
				} catch (IOException e) {
					// What an earlier start stored stays.
					Log.w("MobAd", "config not loaded from " + mUrl + ": " + e);
				}
			}
		}).start();
	}

	public void setDups(int dups) {
		mDups = dups;
	}

	/**
	 * Passes the activity stored by init, so init must be called first.
	 */
	public void setMobAdSdk(InterMobAdInf sdk, String appId) {
		this.sdk = sdk;
		sdk.init(mActivity, appId);
	}

	public void showInterstitialAd(String adId) {
		String posId = posId(adId);
		// When the ad id is not in the configuration or the SDK cannot show, this method returns
		// without a callback and sends no report of its own.
		if (!"".equals(posId) && sdk.canShow()) {
			sdk.showInterstitialAd(posId, adId);
		}
	}

	public void showMixedAd(String adId, MixedAdCallback adCallback) {
		String posId = posId(adId);
		if (!"".equals(posId) && sdk.canShow()) {
			sdk.showMixedAd(posId, adId, adCallback);
		} else {
			// Unlike the interstitial, the mixed ad tells the caller through playFaild when it
			// finds no position or no ready SDK, and the message names the ad id.
			adCallback.playFaild("no ad for " + adId);
		}
	}

	public void onExit() {
		sdk.onExit();
	}

	// The SDK's position id for adId, as the configuration names it; "" when there is none.
	private String posId(String adId) {
		return mActivity.getSharedPreferences("gameData", Context.MODE_PRIVATE).getString(adId, "");
	}

	public static void log(final String sdk, final String adId, final int status) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open("/log?sdk=" + encode(sdk) + "&adId=" + encode(adId)
							+ "&status=" + status + "&dups=" + mDups + "&");
					// Reading the response code is what sends the request; the answer body is
					// never read. With sdk "he", adId "INTER_AD_1", status 0 and dups 1001, the
					// query is sdk=he&adId=INTER_AD_1&status=0&dups=1001&channel=4399&version=1.5.
					conn.getResponseCode();
					conn.disconnect();
				} catch (IOException e) {
					Log.w("MobAd", "ad log dropped: " + sdk + " " + adId + " " + status + ": " + e);
				}
			}
		}).start();
	}

	// path ends with "?" or "&"; the channel and version are added to every request.
	private static HttpURLConnection open(String path) throws IOException {
		// The trailing "?" or "&" of path lets channel and version follow directly. For example,
		// "/config?" with channel 4399 and version 1.5 gives mUrl +
		// "/config?channel=4399&version=1.5".
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl + path + "channel=" + encode(mChannel)
				+ "&version=" + encode(mVersion)).openConnection();
		// Connecting and reading each give up after 10 s with an IOException, which both callers
		// log and then drop.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String encode(String value) throws IOException {
		// A null value is sent as an empty parameter instead of being passed to URLEncoder.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
