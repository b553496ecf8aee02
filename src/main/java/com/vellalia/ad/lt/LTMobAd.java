/*
 * Adapts the Adx_Tool ad library to the InterMobAdInf contract as one shared instance. init must
 * run first, because it stores the activity that every later call uses. It also reads the banner
 * orientation from manifest metadata, requests missing runtime permissions, and registers one
 * listener for startup and splash events and another for interstitials. Show calls store the
 * requested ad id in static fields so that the listeners, which fire later, can report ready, show
 * and click events to MobAd.log under that id. Mixed ads reuse the interstitial path and settle
 * the caller's callback when the ad closes or fails.
 */
package com.vellalia.ad.lt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellalia.ad.InterMobAdInf;
import com.vellalia.ad.MixedAdCallback;
import com.vellalia.ad.MobAd;
import com.tencent.analytics.sdk.Adx_Tool;
import com.tencent.analytics.sdk.Listener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LTMobAd extends InterMobAdInf{

	private static LTMobAd instance;
	private static Activity mActivity;
	private static MixedAdCallback _adCallback;
	private static String mAdId;
	private static String mBannerAdId;
	/**
	 * Tag passed to every MobAd.log call, and compared with the stored splash_sdk value so that
	 * the splash shows only when the two are equal.
	 */
	public static String SDK = "he";
	
	private static final int REQUEST_DANGEROUS_PERMISSIONS_CODE = 100;
	private boolean mHasPhonePMS = false;
	private boolean mHasStoragePMS = false;
	private List<String> mNeedRequestPMSList = new ArrayList<String>();
	
	/**
	 * init replaces this default with the BannerOrientation metadata value, which is null if the
	 * key is absent; showBannerAd treats anything other than portrait as landscape.
	 */
	private String bannerOrientation = "landscape";
	private String bannerLocation = "top";
	
	private static String mPosId;

	public static LTMobAd getInstance(){
		if(instance == null){
			synchronized (LTMobAd.class) {
				instance = new LTMobAd();
			}
		} 
		return instance;
	}
	
	
	@Override
	public void init(Activity activity, String appId) {
		mActivity = activity;
		try {
			// If the application has no metadata bundle, ai.metaData is null, the resulting
			// exception is caught, and the default orientation stays.
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			bannerOrientation = ai.metaData.getString("BannerOrientation");
			System.out.println("-------bannerOrientation--------"+bannerOrientation); 
		} catch (Exception e) {
			
		}
		
		
		System.out.println("langtian init here.....");
		requestDangerousPermissions();
		// The splash is attempted only after the library reports a successful init, so showSplash
		// never runs before adInit succeeds.
		Adx_Tool.adInit(mActivity, new Listener(){

			@Override
			public void onAdInitSucessed(String data) {
				Log.i("langtian", "onAdInitSucessed:"+data);
				//展示开屏广告
				showSplash();
			}

			@Override
			public void onAdInitFailed(String data) {
				Log.i("langtian", "onAdInitFailed:"+data);
			}

			@Override
			public void onAdPresent(String data) {
				MobAd.log(SDK, "SPLASH_AD", MobAd.AD_LOG_STATUS_READY);
				MobAd.log(SDK, "SPLASH_AD", MobAd.AD_LOG_STATUS_SHOW);	
				Log.i("langtian", "onAdPresent:"+data);
			}

			@Override
			public void onAdNoAd(String data) {
				Log.i("langtian", "onAdNoAd:"+data);
				
			}

			@Override
			public void onAdFailed(String data) {
				Log.i("langtian", "onAdFailed："+data);
				
			}

			@Override
			public void onAdClick(String data) {
				// 广告点击回调
				MobAd.log(SDK, "SPLASH_AD", MobAd.AD_LOG_STATUS_CLICK);
				Log.i("langtian", "onAdClick:"+data);
			}

			@Override
			public void onAdClosed(String data) {
				//splash 关闭回调，同时回收splash
				Log.i("langtian", "onAdClose");
				// Removes the splash if it is closed before the ten-second timer runs; nulling
				// splash turns the timer's later run into a no-op, and the same check makes a
				// close after the timer harmless.
				if(parent != null && splash != null){
					parent.removeView(splash);
					splash = null;
				}
			}});
		Adx_Tool.adIntervalInit(mActivity, intervalListener);
	}

	private static View splash;
	private static ViewGroup parent;
	private void showSplash() {
		// All of these must hold in the gameData preferences: a non-empty splash_id, a splash_sdk
		// equal to SDK, and a non-empty splash_period listing hours of the day.
		SharedPreferences sp = mActivity.getSharedPreferences("gameData", Context.MODE_PRIVATE);
		String splash_id = sp.getString("splash_id", "");
		if(!"".equals(splash_id)){
			String splash_sdk = sp.getString("splash_sdk", "");
			if(SDK.equals(splash_sdk)){
				String splash_period = sp.getString("splash_period", "");
				if(!"".equals(splash_period)){
					int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); 
					// HOUR_OF_DAY runs from 0 to 23; hour 21 gives "21,", which matches the last
					// entry of "9,10,21" only because a comma is also appended after the period.
					String current = hour + ",";
					// Commas are added around both sides so only whole hours are matched, e.g.
					// period "9,10,21" becomes ",9,10,21," and hour 1 gives ",1,", which is not found.
					if((","+splash_period+",").contains(","+current)){
						splash = Adx_Tool.ad_getSplashView();
						if(splash != null){
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							params.topMargin = 0;
							params.gravity = Gravity.CENTER;
							mActivity.addContentView(splash, params );
							// The parent is kept so that the close listener and the timer can both
							// remove the splash from the container addContentView placed it in.
							parent = (ViewGroup)splash.getParent();
							
							//10秒后移除splash
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(parent != null && splash != null){
										parent.removeView(splash);
										splash = null;
									}
								}
							}, 10*1000);
						}
					}
				}
			}
		}
		
	}


	@Override
	public void showInterstitialAd(String posId,String adId) {
		mAdId = adId;
		mPosId = posId;
		MobAd.log(SDK, mAdId, MobAd.AD_LOG_STATUS_REQ);
		// posId must be decimal text such as "3"; any other text makes Integer.valueOf throw
		// NumberFormatException after the request has already been logged.
		Adx_Tool.adIntervalShow(mActivity,Integer.valueOf(posId));
	}

	@Override
	public void onExit() {
		Adx_Tool.adIntervalRemove(mActivity);
	}
	

	@Override
	public String getSDK() {
		return SDK;
	}

	@Override
	public boolean canShow() {
		return true;
	}

	/**
	 * 申请危险权限
	 */
	private void requestDangerousPermissions() {
		// Granted phone and storage permissions only set flags, while fine location is just queued
		// if missing; all ungranted permissions go out in one request with code 100, and no
		// request is made when everything is granted.
		if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			mHasPhonePMS = true;
		} else {
			mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			mHasStoragePMS = true;
		} else {
			mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		
		if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		int size = mNeedRequestPMSList.size();
		if (size > 0) {
			String[] temp = new String[size];
			mNeedRequestPMSList.toArray(temp);
			ActivityCompat.requestPermissions(mActivity, temp, REQUEST_DANGEROUS_PERMISSIONS_CODE);
		}
	}
	
	@Override
	public void showMixedAd(String posId, String adId,
			MixedAdCallback adCallback) {
		// The callback is stored before the show so that intervalListener can settle it; a second
		// mixed request made before the first one closes replaces the earlier callback.
		_adCallback = adCallback;
		showInterstitialAd(posId, adId);
	}
	
	//插屏广告回调
	Listener intervalListener = new Listener() {
		@Override
		public void onAdInitSucessed(String data) {
			Log.i("langtian", "onAdInitSucessed:"+data);
		}
		@Override
		public void onAdInitFailed(String data) {
			Log.i("langtian", "onAdInitFailed:"+data);
		}
		@Override
		public void onAdPresent(String data) {
			// 已准备好回调
			MobAd.log(SDK, mAdId, MobAd.AD_LOG_STATUS_READY);
			// 展示回调
			MobAd.log(SDK, mAdId, MobAd.AD_LOG_STATUS_SHOW);	
			Log.i("langtian", "onAdPresent:"+data);
		}
		@Override
		public void onAdNoAd(String data) {
			Log.i("langtian", "onAdNoAd:"+data);
		}
		@Override
		public void onAdFailed(String data) {
			Log.i("langtian", "onAdFailed："+data);
			// Clearing the callback after one report means a mixed-ad caller hears at most one of
			// playFaild or playFinished.
			if(_adCallback != null){
				_adCallback.playFaild("广告展示失败："+data);
				_adCallback = null;
			}
		}
		@Override
		public void onAdClick(String data) {
			//点击回调
			MobAd.log(SDK, mAdId, MobAd.AD_LOG_STATUS_CLICK);
			Log.i("langtian", "onAdClick:"+data);
		}
		@Override
		public void onAdClosed(String data) {
			Log.i("langtian", "onAdClose");
			if(_adCallback != null){
				_adCallback.playFinished();
				_adCallback = null;
			}
		}
	};

	@Override
	public void showBannerAd(String posId, String adId) {
		mBannerAdId = adId;
		// adBannerAdd receives 0 for portrait and 1 for every other value, including null.
		if("portrait".equals(bannerOrientation)) {
			Adx_Tool.adBannerAdd(mActivity, 0, bannerListener);
		} else {
			Adx_Tool.adBannerAdd(mActivity, 1, bannerListener);
		}
	}
	boolean bannerShow;
	Listener bannerListener = new Listener() {
		@Override
		public void onAdInitSucessed(String data) {
			Log.i("langtian", "banner onAdInitSucessed:"+data);
		}
		@Override
		public void onAdInitFailed(String data) {
			Log.i("langtian", "banner onAdInitFailed:"+data);
		}
		@Override
		public void onAdPresent(String data) {
			// 展示回调
			MobAd.log(SDK, mBannerAdId, MobAd.AD_LOG_STATUS_SHOW);
			Log.i("langtian", "banner onAdPresent:"+data);
			bannerShow = true;
		}
		@Override
		public void onAdNoAd(String data) {
			Log.i("langtian", "banner onAdNoAd:"+data);
		}
		@Override
		public void onAdFailed(String data) {
			Log.i("langtian", "banner onAdFailed："+data);
		}
		@Override
		public void onAdClick(String data) {
			//点击回调
			MobAd.log(SDK, mBannerAdId, MobAd.AD_LOG_STATUS_CLICK);
			Log.i("langtian", "banner onAdClick:"+data);
		}
		@Override
		public void onAdClosed(String data) {
			Log.i("langtian", "banner onAdClose");
		}
	};
	
	@Override
	public void closeBanner(){
		Adx_Tool.adBannerRemove(mActivity);
	}
}
