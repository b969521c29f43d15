/*
 * Listener for full-screen ads passed by showSplashAd and showRewardVideo; showSplashAd calls
 * onFailure itself when no unit is configured.
 */
package ads.manager;

public interface FullAdListener {
    void onLoaded();
    void onStart();
    void onFailure(String errorMessage);
    void onComplete();
    void onRewardGranted(String reward);
    void onSkip();
    void onAdClicked();
    void onAdClosed();
    void onAdShown();
}
