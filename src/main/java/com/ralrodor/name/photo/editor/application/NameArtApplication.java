package com.ralrodor.name.photo.editor.application;

import android.app.Application;

import ads.AdHelper;
import ads.AdManager;
import consent.ConsentDialogs;

/** The application: holds the ad helper and the consent helper the screens share. */
public class NameArtApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static NameArtApplication instance;

    private AdHelper adHelper;
    private ConsentDialogs consentHelper;
    private final Settings settings = new Settings();

    public static NameArtApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        consentHelper = new ConsentDialogs(this);
        adHelper = new AdHelper(this);
    }

    public AdHelper getAdHelper() {
        return adHelper;
    }

    public ConsentDialogs getConsentHelper() {
        return consentHelper;
    }

    public Settings getSettings() {
        return settings;
    }

    public AdManager getAdManager() {
        // adHelper is null before onCreate.
        return adHelper.getAdManager();
    }

    /**
     * This inner class reads the application's consentHelper, so isAdsEnabled works only after
     * onCreate.
     */
    public class Settings {
        /** Ads are shown once the user's consent allows requesting them. */
        public boolean isAdsEnabled() {
            return consentHelper.isConsentReady();
        }
    }
}
