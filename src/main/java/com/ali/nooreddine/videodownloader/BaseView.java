package com.ali.nooreddine.videodownloader;

/**
 * What a presenter may ask of any screen. Presenters call these from worker threads too.
 */
public interface BaseView {

    void showLoader();

    void hideLoader();

    void showMessage(String message);

    void showToastMessage(String message);

    void showInterstitialAds();
}
