// Stand-in for the MoPub SDK's static native ad renderer, which no registry here serves: it keeps its view binder; no ad ever comes to render.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
