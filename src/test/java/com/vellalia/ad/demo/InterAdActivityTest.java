/*
 * Robolectric tests that run the demo activity against a local AdServer on port 81, checking what
 * appears on screen, the callbacks and the reports that reach the server. Each test starts the
 * activity, waits for the configuration, then clicks the demo's buttons or the ad views laid over
 * the content, which it finds by their text. Reports are matched as whole query strings, so they
 * depend on the order in which MobAd builds the query and on the configured channel, version and
 * dups.
 */
package com.vellalia.ad.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellalia.ad.MixedAdCallback;
import com.vellalia.ad.MobAd;
import com.vellalia.ad.lt.LTMobAd;

import adserver.AdServer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The demo as a player runs it, with the stand-in ad server on 127.0.0.1:81 behind its address.
@RunWith(RobolectricTestRunner.class)
public class InterAdActivityTest {

	/**
	 * One server serves every test in the class, and it receives both the config request and the
	 * log reports.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AdServer.start(81);
	}

	@AfterClass
	public static void stopServer() {
		AdServer.stop();
	}

	/**
	 * MobAd is a process-wide singleton, so each test ends by handing onExit to whatever SDK the
	 * demo set.
	 */
	@After
	public void closeAds() {
		MobAd.getInstance().onExit();
	}

	// Starts the demo and waits until the configuration has reached "gameData".
	private static InterAdActivity start() throws InterruptedException {
		InterAdActivity activity = Robolectric.buildActivity(InterAdActivity.class).setup().get();
		// Polls up to 100 times at 50 ms, so about 5 s. A timeout does not fail here; the
		// assertions that follow do.
		for (int i = 0; i < 100 && !gameData(activity).contains("splash_period"); i++) {
			Thread.sleep(50);
		}
		return activity;
	}

	private static SharedPreferences gameData(Activity activity) {
		return activity.getSharedPreferences("gameData", Context.MODE_PRIVATE);
	}

	// The ad placeholder over the activity whose word starts with word, or null.
	private static TextView shown(Activity activity, String word) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			// Returns the first child of the content view that is a TextView whose text starts
			// with word, so "INTERSTITIAL" also matches "INTERSTITIAL 3".
			if (content.getChildAt(i) instanceof TextView && ((TextView) content.getChildAt(i)).getText().toString().startsWith(word)) {
				return (TextView) content.getChildAt(i);
			}
		}
		return null;
	}

	private static void awaitReport(String query) throws InterruptedException {
		// Reports hold the raw query, so the expected string must list sdk, adId, status, dups,
		// channel and version in the order MobAd builds them.
		for (int i = 0; i < 100 && !AdServer.reports.contains(query); i++) {
			Thread.sleep(50);
		}
		assertTrue(query + " not in " + AdServer.reports, AdServer.reports.contains(query));
	}

	@Test
	public void demoStartsWithItsButtonsSdkAndConfiguration() throws Exception {
		InterAdActivity activity = start();
		assertEquals("Interstitial", activity.inter_ad_1.getText().toString());
		assertEquals("Banner", activity.inter_ad_2.getText().toString());
		assertEquals("Mixed ad", activity.inter_ad_3.getText().toString());
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
		// The configured position "1" for INTER_AD_1 is why the interstitial below is labelled
		// "INTERSTITIAL 1".
		assertEquals("1", gameData(activity).getString("INTER_AD_1", null));
	}

	@Test
	public void interstitialButtonShowsAtItsPositionAndReports() throws Exception {
		InterAdActivity activity = start();
		activity.inter_ad_1.performClick();
		assertEquals("INTERSTITIAL 1", shown(activity, "INTERSTITIAL").getText().toString());
		// A single click must produce two reports, one with status REQ and one with SHOW, both
		// sent on background threads.
		awaitReport("sdk=he&adId=INTER_AD_1&status=" + MobAd.AD_LOG_STATUS_REQ + "&dups=1001&channel=4399&version=1.5");
		awaitReport("sdk=he&adId=INTER_AD_1&status=" + MobAd.AD_LOG_STATUS_SHOW + "&dups=1001&channel=4399&version=1.5");
	}

	@Test
	public void bannerButtonShowsTheManifestsOrientation() throws Exception {
		InterAdActivity activity = start();
		activity.inter_ad_2.performClick();
		assertEquals("BANNER portrait", shown(activity, "BANNER").getText().toString());
		awaitReport("sdk=he&adId=BANNER_AD_1&status=" + MobAd.AD_LOG_STATUS_SHOW + "&dups=1001&channel=4399&version=1.5");
	}

	@Test
	public void closeBannerTakesTheBannerOff() throws Exception {
		InterAdActivity activity = start();
		activity.inter_ad_2.performClick();
		// Calls the SDK singleton directly, bypassing MobAd, which has no closeBanner of its own.
		LTMobAd.getInstance().closeBanner();
		assertNull(shown(activity, "BANNER"));
	}

	@Test
	public void mixedButtonCallsBackOnceWhenClosedAndWhenItCannotShow() throws Exception {
		// One-element arrays let the anonymous callback count calls from inside it.
		final int[] finished = {0};
		final int[] failed = {0};
		// The callback is set on the static field before start, so the activity created there uses
		// it.
		InterAdActivity.adCallback = new MixedAdCallback() {
			@Override
			public void playFinished() {
				finished[0]++;
			}

			@Override
			public void playFaild(String errMsg) {
				failed[0]++;
			}
		};
		InterAdActivity activity = start();
		activity.inter_ad_3.performClick();
		// Clicking the placeholder closes it, and the mixed ad must then call playFinished exactly
		// once.
		shown(activity, "INTERSTITIAL 3").performClick();
		assertNull(shown(activity, "INTERSTITIAL"));
		assertEquals(1, finished[0]);

		// With MIXED_AD_3 removed, posId returns "" and MobAd calls playFaild without reaching the
		// SDK, so finished stays at 1.
		gameData(activity).edit().remove("MIXED_AD_3").commit();
		activity.inter_ad_3.performClick();
		assertEquals(1, failed[0]);
		assertEquals(1, finished[0]);
	}

	@Test
	public void backKeyTakesTheInterstitialOffAndFinishes() throws Exception {
		InterAdActivity activity = start();
		activity.inter_ad_1.performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shown(activity, "INTERSTITIAL"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashShowsInItsHoursAndIsTakenOffWhenClosed() throws Exception {
		// The first start fills gameData; the second activity reads splash_period when it is
		// created and puts the "AD" view over its content.
		start();
		InterAdActivity activity = Robolectric.buildActivity(InterAdActivity.class).setup().get();
		shown(activity, "AD").performClick();
		assertNull(shown(activity, "AD"));
	}

	@Test
	public void splashMatchesWholeHoursOnly() throws Exception {
		// Another number that ends in the current hour's digits.
		gameData(start()).edit().putString("splash_period", "1" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).commit();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// The main looper is idled so that callbacks posted during init, such as the init result,
		// run before the check.
		LTMobAd.getInstance().init(other, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shown(other, "AD"));
	}
}
