/*
 * Splash listener registered with LoadManager; when throttled, showPreSplashAd calls
 * onFinished(false, message) itself.
 */
package ads.manager;

public interface LoadListener {
    void onFinished(boolean success, String message);
    void onProgress(double progress);
    void onPrice(double price);
    void onCancel();
    void onDelay(long delayMillis);
    void onStarted();
    void onRevenue(double revenue);
}
