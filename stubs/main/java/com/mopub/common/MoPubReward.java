// Stand-in for the MoPub SDK, which no registry here serves: the reward a finished rewarded video grants.
package com.mopub.common;

public class MoPubReward {

    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }
}
