package com.alnoza.cutecam;

import android.support.multidex.MultiDexApplication;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * The application: holds the interstitial that the editor shows once when it opens, and clears
 * it afterwards.
 */
public class CreateSDKApplication extends MultiDexApplication {

	private MoPubInterstitial moPubInterstitial;

	public MoPubInterstitial getMoPubInterstitial() {
		return moPubInterstitial;
	}

	public void setMoPubInterstitial(MoPubInterstitial moPubInterstitial) {
		this.moPubInterstitial = moPubInterstitial;
	}
}
