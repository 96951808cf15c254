/*
 * Stand-in for the ad SDK's AdSize, with no ad network: a banner as wide as its parent.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Always 50 dp here, while the SDK's smart banner height varies with screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
