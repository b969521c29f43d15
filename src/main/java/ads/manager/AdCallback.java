/*
 * Callback that showRewardAd, showFullScreenAd and showVideoAd pass to the platform helper for ad
 * lifecycle events.
 */
package ads.manager;

public interface AdCallback {
    void onLoaded();
    void onShown();
    void onFailed(String error);
    void onClosed();
    void onClicked();
}
