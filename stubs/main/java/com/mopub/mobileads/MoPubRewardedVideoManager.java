// Stand-in for the MoPub SDK, which no registry here serves: an ad service with no fill.
// It holds the rewarded videos at hand, which only a test's own call to
// MoPubRewardedVideos.addVideoForTest puts there.
package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideoManager {

    static final Set<String> videos = new HashSet<String>();
    static MoPubRewardedVideoListener listener;

    public static boolean hasVideo(String adUnitId) {
        return videos.contains(adUnitId);
    }
}
