// Stand-in for the MoPub SDK, which no registry here serves: an ad service with no fill.
// A rewarded video is never there unless a test calls addVideoForTest; showing one runs
// the listener through started, completed with a reward, and closed, and uses it up.
// Load results come on the main looper after a network-like delay, so a caller that
// reloads on failure does not spin.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;

public class MoPubRewardedVideos {

    static final long LOAD_DELAY_MS = 1000;

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.listener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = MoPubRewardedVideoManager.listener;
                if (listener == null) {
                    return;
                }
                if (MoPubRewardedVideoManager.hasVideo(adUnitId)) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        }, LOAD_DELAY_MS);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoListener listener = MoPubRewardedVideoManager.listener;
        boolean had = MoPubRewardedVideoManager.videos.remove(adUnitId);
        if (listener == null) {
            return;
        }
        if (!had) {
            listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        listener.onRewardedVideoStarted(adUnitId);
        listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("reward", 1));
        listener.onRewardedVideoClosed(adUnitId);
    }

    /** Test hook: makes one rewarded video available for the ad unit. */
    public static void addVideoForTest(String adUnitId) {
        MoPubRewardedVideoManager.videos.add(adUnitId);
    }
}
