/*
 * Walks through a typical app session against the library and prints every callback each listener
 * receives: init, reward preload and show, splash, two pre-splash calls, and a banner. printer
 * wraps any listener interface in a proxy that prints the interface, the method and the arguments,
 * writing an AdInfo as its type and unit. The singletons are not reset here, so the output follows
 * from whatever state the manager holds when run.
 */
package example;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import ads.manager.AdCallback;
import ads.manager.AdEventListener;
import ads.manager.AdsManager;
import ads.manager.FullAdListener;
import ads.manager.LoadListener;
import ads.manager.TrackingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * What an app does with the library, printing each callback it hears. Not part of the default
 * test run: mvn -q test -Dtest=UsageExample
 */
@RunWith(RobolectricTestRunner.class)
public class UsageExample {

    /**
     * Adds a video unit to the reward, splash and banner units.
     */
    static final String CONFIG = "[{\"platform\":\"huawei\",\"appId\":\"a1\",\"appKey\":\"k1\",\"debug\":1,\"units\":["
            + "{\"type\":\"reward\",\"unitId\":\"r-1\",\"extra\":\"\"},{\"type\":\"splash\",\"unitId\":\"s-1\"},"
            + "{\"type\":\"banner\",\"unitId\":\"b-1\"},{\"type\":\"video\",\"unitId\":\"v-1\"}]}]";

    /**
     * A listener that prints each call it gets.
     */
    @SuppressWarnings("unchecked")
    static <T> T printer(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Works on a copy, so the replaced AdInfo entries never reach the argument array
            // itself.
            Object[] shown = args == null ? new Object[0] : args.clone();
            for (int i = 0; i < shown.length; i++) {
                if (shown[i] instanceof AdEventListener.AdInfo) {
                    AdEventListener.AdInfo info = (AdEventListener.AdInfo) shown[i];
                    shown[i] = info.getType() + " " + info.getUnitId();
                }
            }
            System.out.println("  " + type.getSimpleName() + "." + method.getName() + Arrays.toString(shown));
            return null;
        });
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        // The layout becomes the activity's content, so the banner added to it is part of the
        // shown screen.
        activity.setContentView(layout);
        AdsManager ads = AdsManager.getInstance();

        System.out.println("init: " + ads.init(activity.getApplication(), CONFIG));
        ads.setAdListener(printer(AdEventListener.class));

        System.out.println("preloadRewardVideos:");
        // After preloading, isAdCached and isVideoReady show whether the reward unit now holds an
        // ad.
        ads.preloadRewardVideos(activity, 0, 0);
        System.out.println("reward cached: " + ads.isAdCached("reward") + ", video ready: " + ads.isVideoReady());

        System.out.println("showRewardAd:");
        System.out.println("showRewardAd returned " + ads.showRewardAd("reward", activity, 0, 0, printer(AdCallback.class)));

        System.out.println("showSplashAd:");
        ads.showSplashAd("splash", activity, printer(FullAdListener.class), "id", "tag");

        System.out.println("showPreSplashAd:");
        ads.showPreSplashAd("splash", activity, "reset", 0, printer(LoadListener.class));
        System.out.println("showPreSplashAd again within five seconds:");
        // A second pre-splash within five seconds is refused, and its listener prints only the
        // failed finish.
        ads.showPreSplashAd("splash", activity, "reset", 0, printer(LoadListener.class));

        System.out.println("createBannerView:");
        // dp 1 keeps the banner at 320 by 50 pixels.
        View banner = ads.createBannerView("banner", activity, layout, 320, 50, 1f, printer(TrackingListener.class));
        System.out.println("banner view in the layout: " + (banner != null && banner.getParent() == layout));
    }
}
