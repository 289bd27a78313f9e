// Stand-in for the MoPub SDK, which no registry here serves: the error codes the ad service reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    VIDEO_NOT_AVAILABLE
}
