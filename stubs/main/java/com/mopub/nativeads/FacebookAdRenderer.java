// Stand-in for the MoPub mediation adapter's Facebook Audience Network renderer, which no registry here serves: it keeps its view binder; no ad ever comes to render.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    public FacebookAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
