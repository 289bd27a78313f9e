// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: the reward of a watched ad.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
