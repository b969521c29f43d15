/*
 * Callbacks that AdsManager.showAd passes to the platform helper's show call, covering ad errors,
 * display, close, reward and clicks.
 */
package ads.manager;

import android.view.View;

public interface AdActionListener {
    void onError(String errorMessage);
    void onShow(String adType);
    void onClose(String adType);
    void onViewReady(View adView, String source);
    void onReward(String source, String unitId);
    void onClick(String adType);
}
