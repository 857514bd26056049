package com.evvolia.plugins;

public interface RewardCallback {
    /**
     * reward is the coupon's amount as a decimal string, "0" when there is none.
     */
    void rewarded(String reward);
}
