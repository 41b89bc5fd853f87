// Stand-in for the ad service: what a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
