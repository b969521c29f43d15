/*
 * Robolectric tests that drive AdsManager end to end and compare the ordered callbacks each
 * listener hears. setUp clears the manager singleton and the helper map by reflection and builds a
 * fresh activity, so no cached ad, SDK state or ad listener carries over between tests. record
 * wraps any listener interface in a dynamic proxy that writes each call to the shared calls list,
 * so one list captures the interleaving of every listener in a test.
 */
package ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.lib_ads.core.AdPlatformHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * One platform with debug on and reward, banner and splash units; it has no native unit, so
     * native lookups find nothing.
     */
    private static final String CONFIG = "[{\"platform\":\"huawei\",\"appId\":\"a1\",\"appKey\":\"k1\",\"debug\":1,\"units\":["
            + "{\"type\":\"reward\",\"unitId\":\"r-1\",\"extra\":\"\"},{\"type\":\"banner\",\"unitId\":\"b-1\"},"
            + "{\"type\":\"splash\",\"unitId\":\"s-1\"}]}]";

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Shared by every recorder of a test, so calls from different listeners land in the order they
     * happened.
     */
    private final List<String> calls = new ArrayList<>();
    private AdsManager ads;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test in Robolectric's sandbox: each test starts from new ones.
        Field instance = AdsManager.class.getDeclaredField("instance");
        // Setting the static instance to null makes getInstance build a new manager below.
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing the helper map gives each test a new helper with an uninitialised SDK and empty
        // caches.
        Field helpers = AdPlatformHelper.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        ads = AdsManager.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A listener that writes each call, with its arguments, to calls.
     */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // args is null for calls without parameters, hence the empty array.
            for (Object arg : args == null ? new Object[0] : args) {
                // An AdInfo is written as its type and unit, for example "onAdShown AD_REWARD
                // r-1".
                if (arg instanceof AdEventListener.AdInfo) {
                    AdEventListener.AdInfo info = (AdEventListener.AdInfo) arg;
                    call.append(' ').append(info.getType()).append(' ').append(info.getUnitId());
                } else {
                    call.append(' ').append(arg);
                }
            }
            calls.add(call.toString());
            return null;
        });
    }

    @Test
    public void initReadsUnitsFromJson() {
        assertTrue(ads.init(application, CONFIG));
        assertTrue(ads.isInitialized());
        assertEquals(application.getPackageName(), ads.getModuleName());
        assertEquals("r-1", ads.getAdUnitId("reward"));
        assertEquals("b-1", ads.getAdUnitId("banner"));
        // A type with no unit in the config yields an empty string, not null.
        assertEquals("", ads.getAdUnitId("native"));
    }

    @Test
    public void initWithEmptyStringReadsBundledConfig() {
        // An empty config string makes init fall back to the bundled asset, whose splash unit the
        // test expects.
        assertTrue(ads.init(application, ""));
        assertEquals("bundled-splash", ads.getAdUnitId("splash"));
    }

    @Test
    public void emptyAppKeyFailsInitAndEveryAdFailsThroughItsListener() {
        // Emptying the app key makes init return false while the unit ids are still read.
        assertFalse(ads.init(application, CONFIG.replace("\"k1\"", "\"\"")));
        assertFalse(ads.isInitialized());
        assertEquals("r-1", ads.getAdUnitId("reward"));

        assertFalse(ads.showRewardAd("reward", activity, 0, 0, record(AdCallback.class)));
        ads.showAd("banner", activity, record(AdActionListener.class));
        // Both loads fail with the SDK's reason, one heard through the reward callback and one
        // through the banner's onError.
        assertEquals(List.of("onFailed ad SDK not initialised", "onError ad SDK not initialised"), calls);
    }

    @Test
    public void preloadKeepsAdForItsUnit() {
        ads.init(application, CONFIG);
        // Only the reward unit is loaded, so the banner stays uncached and not ready.
        ads.preloadAd("reward");
        assertTrue(ads.isAdCached("reward"));
        assertTrue(ads.isReady("reward"));
        assertFalse(ads.isAdCached("banner"));
        assertFalse(ads.isReady("banner"));
    }

    @Test
    public void showRewardAdPlaysAndUsesUpTheAd() {
        ads.init(application, CONFIG);
        ads.preloadAd("reward");
        assertTrue(ads.showRewardAd("reward", activity, 0, 0, record(AdCallback.class)));
        assertEquals(List.of("onLoaded", "onShown", "onClosed"), calls);
        // The show took the cached ad, so nothing remains for the unit.
        assertFalse(ads.isAdCached("reward"));
    }

    @Test
    public void disabledUnitShowsNothingUntilEnabledAgain() {
        ads.init(application, CONFIG);
        ads.preloadAd("reward");
        ads.setAdEnabled("reward", false);
        assertFalse(ads.showRewardAd("reward", activity, 0, 0, record(AdCallback.class)));
        // The preloaded ad is skipped and load fails with the disabled reason naming the unit.
        assertEquals(List.of("onFailed ad unit disabled: r-1"), calls);

        ads.setAdEnabled("reward", true);
        // Once enabled, the unit plays again.
        assertTrue(ads.showRewardAd("reward", activity, 0, 0, record(AdCallback.class)));
    }

    @Test
    public void showAdRewardsFullScreenAndHandsOnBannerView() {
        ads.init(application, CONFIG);
        ads.showAd("reward", activity, record(AdActionListener.class));
        ads.showAd("banner", activity, record(AdActionListener.class));
        // The reward type goes through play, so show, reward with platform and unit, and close
        // arrive in that order.
        assertEquals(List.of("onShow reward", "onReward huawei r-1", "onClose reward"), calls.subList(0, 3));
        // The view's text form varies, so only a View class name and the trailing platform name
        // are matched.
        assertTrue(calls.get(3), calls.get(3).matches("onViewReady \\S+View\\S* .* huawei"));
    }

    @Test
    public void createBannerViewIsSizedTrackedAndClosed() {
        ads.init(application, CONFIG);
        FrameLayout parent = new FrameLayout(activity);
        View view = ads.createBannerView("banner", activity, parent, 320, 50, 2f, record(TrackingListener.class));
        assertSame(parent, view.getParent());
        // 320 by 50 at dp 2 gives 640 by 100 pixels.
        assertEquals(640, view.getLayoutParams().width);
        assertEquals(100, view.getLayoutParams().height);
        view.performClick();
        // The impression comes first, with the banner type's ordinal as the listener receives it.
        assertEquals("trackImpression b-1 0.0", calls.get(0));
        // The click time varies, so only the prefix is checked.
        assertTrue(calls.get(1).startsWith("trackClick b-1 "));

        ads.closeBanner("banner", activity);
        // closeBanner took the view out of its parent.
        assertNull(view.getParent());
    }

    @Test
    public void createBannerViewPercentAutoShowsAndCloses() {
        ads.init(application, CONFIG);
        FrameLayout parent = new FrameLayout(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View view = ads.createBannerViewPercent("banner", activity, parent, 50, 10, true, record(BannerListener.class));
        assertSame(parent, view.getParent());
        // 50 percent of the width computed with integer arithmetic equals widthPixels / 2, and 10
        // percent of the height equals heightPixels / 10.
        assertEquals(metrics.widthPixels / 2, view.getLayoutParams().width);
        assertEquals(metrics.heightPixels / 10, view.getLayoutParams().height);

        ads.closeBanner("banner", activity);
        assertNull(view.getParent());
        // onShown follows onLoaded because autoShow added the view at once.
        assertEquals(List.of("onLoaded", "onShown", "onClosed"), calls);
    }

    @Test
    public void showSplashAdGrantsRewardOnlyForRewardUnitAndFailsWithoutUnit() {
        ads.init(application, CONFIG);
        // The splash type and the reward type both play; only the reward type adds onRewardGranted
        // with its unit.
        assertTrue(ads.showSplashAd("splash", activity, record(FullAdListener.class), "id", "tag"));
        assertTrue(ads.showSplashAd("reward", activity, record(FullAdListener.class), "id", "tag"));
        // The config has no native unit, so the call fails with the manager's missing-unit reason
        // and returns false.
        assertFalse(ads.showSplashAd("native", activity, record(FullAdListener.class), "id", "tag"));
        assertEquals(List.of("onLoaded", "onStart", "onAdShown", "onComplete", "onAdClosed",
                "onLoaded", "onStart", "onAdShown", "onRewardGranted r-1", "onComplete", "onAdClosed",
                "onFailure 找不到广告位"), calls);
    }

    @Test
    public void preSplashAndSplashReachLoadListenerAndPreSplashWaitsFiveSeconds() {
        ads.init(application, CONFIG);
        LoadListener listener = record(LoadListener.class);
        ads.showPreSplashAd("splash", activity, "reset", 0, listener);
        ads.showPreSplashAd("splash", activity, "reset", 0, listener);
        ads.showSplashScreen("splash", activity, "id", 0, listener);
        // The second pre-splash within five seconds yields only onFinished false with the wait
        // reason and no onStarted; the later splash screen call succeeds again.
        assertEquals(List.of("onStarted", "onFinished true s-1", "onFinished false 不能再5秒内连续显示",
                "onStarted", "onFinished true s-1"), calls);
    }

    @Test
    public void adListenerHearsEachEventWithTypeAndUnit() {
        ads.init(application, CONFIG);
        ads.setAdListener(record(AdEventListener.class));
        ads.showRewardAd("reward", activity, 0, 0, record(AdCallback.class));
        // Ad listener events interleave with the callback: onAdLoaded before onLoaded, and each
        // shown, rewarded and closed report after its callback step.
        assertEquals(List.of("onAdLoaded AD_REWARD r-1", "onLoaded", "onShown", "onAdShown AD_REWARD r-1",
                "onAdRewarded AD_REWARD r-1", "onClosed", "onAdClosed AD_REWARD r-1"), calls);
    }
}
