/*
 * Stand-in for the ad SDK's AdView, with no ad network: a loaded ad is a plain strip of the ad
 * size's height, and a view that holds no ad takes no height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads at once here, with no network and no listener call, while the SDK loads
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        Log.d("AdView", "banner ad loaded for " + adUnitId);
        requestLayout();
    }

    public void destroy() {
        loaded = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = loaded ? Math.round(adSize.heightDp * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
