package com.alnoza.adsframe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alnoza.data.AppAdInfo;

/**
 * An example host of the cross-promotion strip (test scope: run.sh starts it, OtAdsFragmentTest uses it): the
 * strip for this app's package and the stub server's mobilecases_ads.json; each callback shows what it was handed.
 */
public class OtAdsExampleActivity extends FragmentActivity implements OtAdsFragment.OtAdsListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					OtAdsFragment.newInstance(getPackageName(), "mobilecases_ads.json", 0, 0, "#FFFFFF", "#000000"))
					.commit();
		}
	}

	@Override
	public void onAppAdClickInteraction(AppAdInfo ad) {
		Toast.makeText(this, ad.getName(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickMoreInteraction(String className) {
		Toast.makeText(this, className, Toast.LENGTH_SHORT).show();
	}
}
