// Stand-in for the MoPub SDK, which no registry here serves: a loaded native ad. The no-fill
// ad service (MoPubNative) never hands one out.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {

    private final ViewBinder viewBinder;

    NativeAd(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
