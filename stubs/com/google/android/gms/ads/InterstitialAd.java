/*
 * Stand-in for the ad SDK's InterstitialAd, with no ad network: a load finishes later on the main
 * thread, and show() puts a plain full-screen placeholder over the app.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Always succeeds here, on a later main-looper pass, while the SDK's load fetches over the
     * network and can fail.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                Log.d("InterstitialAd", "interstitial ad loaded for " + adUnitId);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View placeholder = new View(context);
        placeholder.setBackgroundColor(Color.DKGRAY);
        dialog.setContentView(placeholder);
        dialog.show();
        Log.d("InterstitialAd", "interstitial ad shown");
    }
}
