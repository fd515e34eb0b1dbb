package com.misavio.fakecallprank2;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one interstitial shared across the app.
 */
public class SampleApplication extends Application {

    public InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Must run before load, isLoaded or show, which all use this field.
     */
    public void createInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        // Set the ad unit ID for the interstitial ad you want to load
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    }

    /**
     * Each call starts a fresh request. Check isInterstitialLoaded() before showing.
     */
    public void loadInterstitialAd() {
        // Request a new interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the interstitial ad
        interstitialAd.loadAd(adRequest);

    }

    public boolean isInterstitialLoaded() {
        // Check if the interstitial ad has been loaded successfully
        return interstitialAd.isLoaded();
    }

    public void showInterstitialAd() {
        // Show the ad
        interstitialAd.show();
    }
}
