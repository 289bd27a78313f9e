// Stand-in for the MoPub SDK, which no registry here serves: the targeting of a native ad request.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

/**
 * Unlike MoPub's class, this stub has no getters, so the keywords, location and assets it stores
 * are never read back.
 */
public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, MAIN_IMAGE, ICON_IMAGE
    }

    private final String keywords;
    private final Location location;
    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(Builder builder) {
        keywords = builder.keywords;
        location = builder.location;
        desiredAssets = builder.desiredAssets;
    }

    public static class Builder {

        private String keywords;
        private Location location;
        private EnumSet<NativeAdAsset> desiredAssets;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            this.desiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
