/*
 * The ad SDK that MobAd drives. setMobAdSdk calls init with the stored activity and the app id,
 * and MobAd checks canShow before each interstitial or mixed ad.
 */
package com.vellalia.ad;

import android.app.Activity;

/**
 * An ad SDK behind MobAd.
 */
public abstract class InterMobAdInf {
	public abstract void init(Activity activity, String appId);

	public abstract void showInterstitialAd(String posId, String adId);

	public abstract void showMixedAd(String posId, String adId, MixedAdCallback adCallback);

	public abstract void showBannerAd(String posId, String adId);

	public abstract void closeBanner();

	public abstract void onExit();

	public abstract String getSDK();

	public abstract boolean canShow();
}
