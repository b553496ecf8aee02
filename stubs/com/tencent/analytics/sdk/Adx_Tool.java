/*
 * Stand-in for the ad network's SDK (an ad service, not rebuilt here): it fetches no ads, but puts
 * plain placeholders on screen (splash blue, interstitial red, banner green, white words on them)
 * and reports through the Listener as LTMobAd expects, so that every path of LTMobAd runs.
 */
package com.tencent.analytics.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Adx_Tool {
	private static Activity mActivity;
	private static Listener initListener;
	private static Listener intervalListener;
	private static Listener bannerListener;
	private static View interval;
	private static View banner;

	public static void adInit(Activity activity, final Listener listener) {
		mActivity = activity;
		initListener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdInitSucessed("ok");
			}
		});
	}

	public static void adIntervalInit(Activity activity, Listener listener) {
		intervalListener = listener;
	}

	// Reports onAdPresent once it is on screen; a click reports onAdClick, then onAdClosed.
	public static View ad_getSplashView() {
		View splash = placeholder(mActivity, "AD", 0xFF1565C0);
		splash.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				initListener.onAdPresent("splash");
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		splash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initListener.onAdClick("splash");
				initListener.onAdClosed("splash");
			}
		});
		return splash;
	}

	public static void adIntervalShow(Activity activity, int pos) {
		if (interval != null) {
			intervalListener.onAdFailed("an interstitial is on screen already");
			return;
		}
		interval = placeholder(activity, "INTERSTITIAL " + pos, 0xFFC62828);
		interval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adIntervalRemove(null);
				intervalListener.onAdClick("interstitial");
				intervalListener.onAdClosed("interstitial");
			}
		});
		activity.addContentView(interval, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		intervalListener.onAdPresent(String.valueOf(pos));
	}

	public static void adIntervalRemove(Activity activity) {
		remove(interval);
		interval = null;
	}

	// orientation: 0 portrait, 1 landscape.
	public static void adBannerAdd(Activity activity, int orientation, final Listener listener) {
		remove(banner);
		bannerListener = listener;
		banner = placeholder(activity, orientation == 0 ? "BANNER portrait" : "BANNER landscape", 0xFF2E7D32);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick("banner");
			}
		});
		activity.addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		listener.onAdPresent("banner");
	}

	public static void adBannerRemove(Activity activity) {
		if (banner != null) {
			remove(banner);
			banner = null;
			bannerListener.onAdClosed("banner");
		}
	}

	private static TextView placeholder(Context context, String word, int color) {
		TextView view = new TextView(context);
		view.setText(word);
		view.setTextColor(Color.WHITE);
		view.setTextSize(24);
		view.setGravity(Gravity.CENTER);
		view.setPadding(48, 48, 48, 48);
		view.setBackgroundColor(color);
		return view;
	}

	private static void remove(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
