// Stand-in for the MoPub mediation adapter's AdMob renderer, which no registry here serves: it keeps its view binder; no ad ever comes to render.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
