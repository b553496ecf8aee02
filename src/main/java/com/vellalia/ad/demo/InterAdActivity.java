/*
 * Demo screen that initializes the shared MobAd instance and registers LTMobAd as its ad SDK. Its
 * three buttons then request an interstitial through MobAd, a banner directly from LTMobAd, and a
 * mixed ad whose outcome reaches the static callback. The layout and view ids are looked up by
 * name at run time, and pressing back tells MobAd to exit before the activity finishes.
 */
package com.vellalia.ad.demo;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.vellalia.ad.MixedAdCallback;
import com.vellalia.ad.MobAd;
import com.vellalia.ad.lt.LTMobAd;

public class InterAdActivity extends Activity {
	static MobAd ad;
	static InterAdActivity activity;
	
	Button inter_ad_1;
	Button inter_ad_2;
	Button inter_ad_3;
	static MixedAdCallback adCallback;
	
	static{
		// Shared by every mixed-ad request from this screen; it only prints the completion notice
		// or the error text it is given.
		adCallback = new MixedAdCallback() {
			
			@Override
			public void playFinished() {
				System.out.println("Finished, 回调给lua");
			}
			
			@Override
			public void playFaild(String errMsg) {
				System.out.println(errMsg+",回调给lua");
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// getIdentifier returns 0 when no layout of that name exists in the package, and
		// setContentView then fails.
		int rid = activity.getResources().getIdentifier("activity_inter", "layout", activity.getPackageName());
		activity.setContentView(rid);
		
		//设置接入地址
		ad = MobAd.getInstance();
		ad.init(activity, "http://adserver.example:81","4399", "1.5");
		ad.setDups(1001);
		
		//设置langtian接入的sdk
		LTMobAd inter = LTMobAd.getInstance();
		ad.setMobAdSdk(inter, null);
		
		int ad1 = activity.getResources().getIdentifier("inter_ad_1", "id", activity.getPackageName());
		int ad2 = activity.getResources().getIdentifier("inter_ad_2", "id", activity.getPackageName());
		int ad3 = activity.getResources().getIdentifier("inter_ad_3", "id", activity.getPackageName());
		// A name that is not found resolves to id 0, findViewById then returns null, and the
		// setOnClickListener calls below would throw.
		inter_ad_1 = findViewById(ad1);
		inter_ad_2 = findViewById(ad2);
		inter_ad_3 = findViewById(ad3);
		inter_ad_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.showInterstitialAd("INTER_AD_1");
			}
		});
		inter_ad_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Banner calls go straight to the SDK; LTMobAd.showBannerAd logs under the ad id and ignores posId.
				inter.showBannerAd("", "BANNER_AD_1");
			}
		});
		inter_ad_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.showMixedAd("MIXED_AD_3", adCallback);
			}
		});
		
		String deviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		System.out.println(deviceId);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is handled: onExit runs before finish, and every other key returns
		// false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ad.onExit();
			this.finish();
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
