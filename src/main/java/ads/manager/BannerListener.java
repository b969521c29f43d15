package ads.manager;

/**
 * Callbacks for banners created through AdsManager.createBannerViewWithSize.
 */
public interface BannerListener {
    void onLoaded();
    void onShown();
    void onFailed(String error);
    void onClosed();
    void onClicked();
}
