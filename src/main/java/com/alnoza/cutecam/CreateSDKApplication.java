package com.alnoza.cutecam;

import com.alnoza.sdkphonecasemaker.SDKMasterApplication;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * The application (the shop's cart reminders come from SDKMasterApplication): also holds the
 * interstitial that the editor shows once when it opens, and clears it afterwards.
 */
public class CreateSDKApplication extends SDKMasterApplication {

	private MoPubInterstitial moPubInterstitial;

	public MoPubInterstitial getMoPubInterstitial() {
		return moPubInterstitial;
	}

	public void setMoPubInterstitial(MoPubInterstitial moPubInterstitial) {
		this.moPubInterstitial = moPubInterstitial;
	}
}
