/*
 * Stand-in for the ad network SDK's callback interface (an ad service, not rebuilt here): the
 * seven callbacks that LTMobAd overrides.
 */
package com.tencent.analytics.sdk;

public interface Listener {
	void onAdInitSucessed(String data);

	void onAdInitFailed(String data);

	void onAdPresent(String data);

	void onAdNoAd(String data);

	void onAdFailed(String data);

	void onAdClick(String data);

	void onAdClosed(String data);
}
