/*
 * Runs each ad call of the manager through one AdSdk per platform, keeping loaded ads by unit id
 * until a show takes them. Load calls go through keep, which loads and caches; full-screen shows
 * go through play and view shows through render, and both first take the unit's cached ad via
 * take, loading a new one only when none is kept. play steps a Playback adapter through loaded,
 * shown, rewarded (reward type only), completed and closed, while report hands each step to the
 * manager's ad listener as an AdInfo. Rendered views are kept per unit so closeBanner and release
 * can detach them.
 */
package com.ss.lib_ads.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import ads.manager.AdActionListener;
import ads.manager.AdCallback;
import ads.manager.AdEventListener;
import ads.manager.AdsManager;
import ads.manager.BannerListener;
import ads.manager.FullAdListener;
import ads.manager.LoadListener;
import ads.manager.LoadManager;
import ads.manager.Platform;
import ads.manager.TrackingListener;
import adsdk.AdSdk;
import banner.BannerSize;
import com.ss.lib_ads.utils.LogUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * 广告平台助手: runs every ad call of AdsManager through the platform's ad SDK.
 */
public final class AdPlatformHelper {

    /**
     * Tag for the error log that keep writes when a background load fails, since no caller
     * listener is attached there.
     */
    private static final String TAG = "AdPlatformHelper";

    /**
     * One helper per platform, made on first use and kept.
     */
    private static final Map<Platform, AdPlatformHelper> helpers = new EnumMap<>(Platform.class);

    /**
     * For calls whose caller hears nothing.
     */
    private static final Playback SILENT = new Playback() {
    };

    /**
     * Its name is what onViewReady and onReward pass to the action listener.
     */
    private final Platform platform;
    /**
     * Each helper owns its SDK; the static init configures the SDK of the helper that getInstance
     * returns for the same platform, so later calls see those keys.
     */
    private final AdSdk sdk = new AdSdk();
    /**
     * Loaded ads by unit id, kept until shown or released.
     */
    private final Map<String, AdSdk.Ad> ads = new HashMap<>();
    /**
     * Newest rendered view per unit; a later render for the same unit replaces the entry without
     * detaching the older view, so closeBanner and release reach only the newest one.
     */
    private final Map<String, View> views = new HashMap<>();
    /**
     * Filled only by createBanner, so closeBanner can tell that banner's listener onClosed;
     * release drops the entry.
     */
    private final Map<String, BannerListener> bannerListeners = new HashMap<>();
    /**
     * Units turned off by setEnabled: take skips their cached ad and load fails them with "ad unit
     * disabled: <id>". The cached ad stays in ads meanwhile, so it can be played again once the
     * unit is enabled.
     */
    private final Set<String> disabledUnits = new HashSet<>();

    private AdPlatformHelper(Platform platform) {
        this.platform = platform;
    }

    /**
     * Creates the platform's helper on first request and returns that same helper on every later
     * one.
     */
    public static AdPlatformHelper getInstance(Platform platform) {
        return helpers.computeIfAbsent(platform, AdPlatformHelper::new);
    }

    /**
     * 初始化平台SDK
     */
    public static void init(Platform platform, Application application, String appId, String appKey, String userId, String userAppKey, boolean debug) {
        // Goes through getInstance so the helper, and with it the SDK, that is set up here is the
        // one every later call for this platform uses.
        getInstance(platform).sdk.init(application, appId, appKey, userId, userAppKey, debug);
    }

    /**
     * Answers from the SDK's initialised state alone; no reward ad needs to be cached.
     */
    public boolean isRewardSupported() {
        return sdk.isInitialized();
    }

    /**
     * Repeating a disable, or enabling a unit that was never disabled, changes nothing because the
     * set ignores duplicates and absent entries.
     */
    public void setEnabled(String unitId, boolean enabled) {
        if (enabled) {
            disabledUnits.remove(unitId);
        } else {
            disabledUnits.add(unitId);
        }
    }

    public void setPrimaryOption(String key, String value) {
        sdk.setPrimaryOption(key, value);
    }

    public void setSecondaryOption(String key, String value) {
        sdk.setSecondaryOption(key, value);
    }

    /**
     * True only while a loaded ad waits under this exact unit id; the next show for the unit
     * removes it through take.
     */
    public boolean isCached(String unitId) {
        return ads.containsKey(unitId);
    }

    public boolean isVideoReady(String unitId) {
        return isCached(unitId);
    }

    /**
     * Scans every cached ad for one whose format equals adType, whatever its unit; the format is
     * the type string keep was given, so after preload("r-1", "reward") isReady("reward") is true.
     */
    public boolean isReady(String adType) {
        for (AdSdk.Ad ad : ads.values()) {
            if (ad.format.equals(adType)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBannerReady() {
        return isReady("banner");
    }

    public boolean isNativeReady() {
        return isReady("native");
    }

    /**
     * The adType string becomes the cached ad's format, which isReady matches against later.
     */
    public void preload(String unitId, String adType) {
        keep(adType, unitId);
    }

    /**
     * extra is passed to the SDK request as its only extra.
     */
    public void loadVideo(Context context, String unitId, String extra) {
        keep("video", unitId, extra);
    }

    public void loadReward(Context context, String unitId, String extra) {
        keep("reward", unitId, extra);
    }

    /**
     * Cached under the format "interaction", the same type showInterstitial plays and adType maps
     * to AD_INTERACTION.
     */
    public void loadInterstitial(Context context, String unitId, int dp) {
        keep("interaction", unitId);
    }

    /**
     * Caches a "banner" ad, which isBannerReady then sees and the next render for this unit takes.
     */
    public void loadBanner(Context context, String unitId, int width, int height, float dp) {
        keep("banner", unitId);
    }

    /**
     * Drops the unit's cached ad, banner listener and view, and takes the view out of its parent;
     * each of these may be absent, because detach accepts null.
     */
    public void release(Context context, String unitId) {
        ads.remove(unitId);
        bannerListeners.remove(unitId);
        detach(views.remove(unitId));
    }

    /**
     * Returns play's result: false when neither a cached nor a newly loaded ad could be had, after
     * callback.onFailed has heard the reason.
     */
    public boolean showReward(String type, String unitId, Activity activity, int width, int height, AdCallback callback, boolean isManual) {
        return play(type, unitId, playback(callback));
    }

    public void showFullScreen(String type, String unitId, Activity activity, int width, int height, AdCallback callback, boolean isManual, String extra) {
        play(type, unitId, playback(callback), extra);
    }

    /**
     * SILENT, so the outcome reaches only the ad listener set on the manager.
     */
    public void showInterstitial(Context context, String unitId, int width, int height) {
        play("interaction", unitId, SILENT);
    }

    /**
     * A null listener gets SILENT. Otherwise shown gives onStart then onAdShown, and
     * onRewardGranted carries the unit id, heard only when type is "reward".
     */
    public boolean showFullAd(String type, String unitId, Context context, FullAdListener listener, String id, String tag, String extra) {
        return play(type, unitId, listener == null ? SILENT : new Playback() {
            @Override
            public void loaded() {
                listener.onLoaded();
            }

            @Override
            public void shown() {
                listener.onStart();
                listener.onAdShown();
            }

            @Override
            public void rewarded() {
                listener.onRewardGranted(unitId);
            }

            @Override
            public void completed() {
                listener.onComplete();
            }

            @Override
            public void closed() {
                listener.onAdClosed();
            }

            @Override
            public void failed(String reason) {
                listener.onFailure(reason);
            }
        }, extra);
    }

    /**
     * Passes every argument on to showSplash unchanged.
     */
    public void showPreSplash(Context context, String type, String unitId, String id, int variant, String preSplashId, String preSplashTag, String preSplashSource, String preSplashExtra) {
        showSplash(context, type, unitId, id, variant, preSplashId, preSplashTag, preSplashSource, preSplashExtra);
    }

    /**
     * Reports to LoadManager's listener; the four pre-splash values go with the SDK request.
     */
    public void showSplash(Context context, String type, String unitId, String id, int variant, String preSplashId, String preSplashTag, String preSplashSource, String preSplashExtra) {
        // The listener is read at call time, and onStarted fires before the play, so the listener
        // hears a start even when the load then fails.
        LoadListener listener = LoadManager.getInstance().getLoadListener();
        if (listener != null) {
            listener.onStarted();
        }
        // onFinished carries the unit id on success and the failure reason on failure, in the same
        // argument slot.
        play(type, unitId, listener == null ? SILENT : new Playback() {
            @Override
            public void shown() {
                listener.onFinished(true, unitId);
            }

            @Override
            public void failed(String reason) {
                listener.onFinished(false, reason);
            }
        }, preSplashId, preSplashTag, preSplashSource, preSplashExtra);
    }

    /**
     * Full-screen types are played; banner, native and feed hand their view to onViewReady.
     */
    public void show(Activity activity, String type, String unitId, AdActionListener listener) {
        // View types render and hand the view over; every other string, unknown ones included, is
        // played full-screen.
        switch (type) {
            case "banner":
            case "native":
            case "feed":
                // A failed render reaches onError and skips onViewReady; each click on the view
                // reaches onClick with the type.
                View view = render(type, unitId, activity, listener::onError, () -> listener.onClick(type));
                if (view != null) {
                    listener.onViewReady(view, platform.getName());
                }
                break;
            default:
                // loaded and completed are not overridden, so the action listener hears only
                // shown, reward, close and error.
                play(type, unitId, new Playback() {
                    @Override
                    public void shown() {
                        listener.onShow(type);
                    }

                    @Override
                    public void rewarded() {
                        listener.onReward(platform.getName(), unitId);
                    }

                    @Override
                    public void closed() {
                        listener.onClose(type);
                    }

                    @Override
                    public void failed(String reason) {
                        listener.onError(reason);
                    }
                });
        }
    }

    /**
     * trackError receives only the unit id, not the failure reason; a click passes the current
     * time in milliseconds.
     */
    public View createBannerView(String type, String unitId, Activity activity, ViewGroup parent, int width, int height, float dp, TrackingListener listener) {
        View view = render(type, unitId, activity, reason -> listener.trackError(unitId),
                () -> listener.trackClick(unitId, System.currentTimeMillis()));
        if (view != null) {
            // Sizes are in dp scaled by dp and truncated by the int cast: 320 by 50 at dp 2 gives
            // 640 by 100 pixels.
            parent.addView(view, new ViewGroup.LayoutParams((int) (width * dp), (int) (height * dp)));
            // The impression carries the ordinal of the AdType that the type string maps to.
            listener.trackImpression(unitId, adType(type).ordinal());
            report(unitId, type, AdEventListener::onAdShown);
        }
        return view;
    }

    /**
     * The listener is stored before onLoaded so that closeBanner can find it afterwards.
     */
    public View createBanner(String type, Activity activity, BannerSize size, String unitId, ViewGroup parent, int width, int height, boolean autoShow, BannerListener listener) {
        View view = render(type, unitId, activity, listener::onFailed, listener::onClicked);
        if (view == null) {
            return null;
        }
        bannerListeners.put(unitId, listener);
        listener.onLoaded();
        // With Percent the width and height are percentages of the screen, multiplied before
        // dividing: 50 of a 1080-pixel width gives 540. Otherwise they are used as pixels.
        if (size == BannerSize.Percent) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels * width / 100;
            height = metrics.heightPixels * height / 100;
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Without autoShow the view is sized but not added, and onShown and the shown report are
        // left for whoever adds it.
        if (autoShow) {
            parent.addView(view);
            listener.onShown();
            report(unitId, type, AdEventListener::onAdShown);
        }
        return view;
    }

    /**
     * Uses get, not remove, so the view stays in views after closing and release can still find
     * it; a unit with no rendered view is ignored.
     */
    public void closeBanner(Context context, String unitId) {
        View view = views.get(unitId);
        if (view == null) {
            return;
        }
        detach(view);
        BannerListener listener = bannerListeners.get(unitId);
        if (listener != null) {
            listener.onClosed();
        }
        report(unitId, "banner", AdEventListener::onAdClosed);
    }

    /**
     * Needs an Activity for the content view and returns silently otherwise. The failure and click
     * callbacks are empty, so only the ad listener hears about this ad.
     */
    public void showNative(Context context, String unitId, int width, int height, float dp) {
        if (!(context instanceof Activity)) {
            return;
        }
        View view = render("native", unitId, context, reason -> {
        }, () -> {
        });
        if (view != null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            // The view goes into the activity's content frame, sized in dp times dp and truncated
            // like createBannerView.
            content.addView(view, new ViewGroup.LayoutParams((int) (width * dp), (int) (height * dp)));
            report(unitId, "native", AdEventListener::onAdShown);
        }
    }

    /**
     * What a full-screen ad tells, in this order; each listener hears it in its own words.
     */
    private interface Playback {
        /**
         * Every step defaults to nothing, so an adapter overrides only the steps its listener has
         * a call for; SILENT overrides none.
         */
        default void loaded() {
        }

        default void shown() {
        }

        default void rewarded() {
        }

        default void completed() {
        }

        default void closed() {
        }

        default void failed(String reason) {
        }
    }

    /**
     * Only loaded, shown, closed and failed are passed to the callback; rewarded and completed
     * reach just the ad listener through report.
     */
    private static Playback playback(AdCallback callback) {
        return new Playback() {
            @Override
            public void loaded() {
                callback.onLoaded();
            }

            @Override
            public void shown() {
                callback.onShown();
            }

            @Override
            public void closed() {
                callback.onClosed();
            }

            @Override
            public void failed(String reason) {
                callback.onFailed(reason);
            }
        };
    }

    /**
     * Plays the unit's kept ad, or a newly loaded one, to its end. False when no ad could be had.
     */
    private boolean play(String type, String unitId, Playback playback, String... extras) {
        // playback::failed hears the reason when take gets no ad, and load has already reported
        // onAdFailed, so only false is left to return.
        AdSdk.Ad ad = take(type, unitId, playback::failed, extras);
        if (ad == null) {
            return false;
        }
        // loaded follows the onAdLoaded that load reported; for a preloaded ad that report went
        // out at preload time, so a show then begins at onLoaded.
        playback.loaded();
        // An Ad throws if played twice; take has already removed it from ads, so a kept ad reaches
        // this line only once.
        ad.play();
        playback.shown();
        report(unitId, type, AdEventListener::onAdShown);
        // Only the literal "reward" grants; a splash or video played here goes straight from shown
        // to completed.
        if ("reward".equals(type)) {
            playback.rewarded();
            report(unitId, type, AdEventListener::onAdRewarded);
        }
        // The ad has ended by the time play returns, so completed and closed follow at once, ahead
        // of the closed report.
        playback.completed();
        playback.closed();
        report(unitId, type, AdEventListener::onAdClosed);
        return true;
    }

    /**
     * The unit's ad as a view that reports its clicks, kept for closeBanner and release; null
     * after failed has heard why.
     */
    private View render(String type, String unitId, Context context, Consumer<String> failed, Runnable clicked) {
        // On failure take has already told failed, so null is all that is left to return.
        AdSdk.Ad ad = take(type, unitId, failed);
        if (ad == null) {
            return null;
        }
        View view = ad.render(context);
        // A click first reaches the caller's handler, then the ad listener as onAdClicked.
        view.setOnClickListener(v -> {
            clicked.run();
            report(unitId, type, AdEventListener::onAdClicked);
        });
        views.put(unitId, view);
        return view;
    }

    /**
     * Takes the unit's kept ad, which a show uses up, or loads one.
     */
    private AdSdk.Ad take(String type, String unitId, Consumer<String> failed, String... extras) {
        // A cached ad is removed as it is taken, so it is shown once. For a disabled unit the
        // cache is skipped and load fails with the disabled reason.
        AdSdk.Ad ad = disabledUnits.contains(unitId) ? null : ads.remove(unitId);
        return ad != null ? ad : load(type, unitId, failed, extras);
    }

    private void keep(String type, String unitId, String... extras) {
        // Failures are only logged, because no caller is waiting; the ad listener still hears
        // onAdFailed from load. A second keep for a unit replaces the earlier ad.
        AdSdk.Ad ad = load(type, unitId, reason -> LogUtils.e(TAG, reason), extras);
        if (ad != null) {
            ads.put(unitId, ad);
        }
    }

    private AdSdk.Ad load(String type, String unitId, Consumer<String> failed, String... extras) {
        try {
            // Thrown inside the try so a disabled unit takes the same failure path as a refused
            // SDK request.
            if (disabledUnits.contains(unitId)) {
                throw new IllegalStateException("ad unit disabled: " + unitId);
            }
            AdSdk.Ad ad = sdk.load(type, unitId, extras);
            report(unitId, type, AdEventListener::onAdLoaded);
            return ad;
        } catch (IllegalStateException e) {
            failed.accept(e.getMessage());
            report(unitId, type, AdEventListener::onAdFailed);
            return null;
        }
    }

    private static void detach(View view) {
        // Does nothing for null, for a view with no parent, or for a parent that is not a
        // ViewGroup.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Hands the event on to the listener set with AdsManager.setAdListener, if any.
     */
    private static void report(String unitId, String type, BiConsumer<AdEventListener, AdEventListener.AdInfo> event) {
        // The listener is read for each event, so one set through setAdListener applies from the
        // next event on; each event gets a new AdInfo.
        AdEventListener listener = AdsManager.getInstance().getAdListener();
        if (listener != null) {
            AdEventListener.AdInfo info = new AdEventListener.AdInfo();
            info.setUnitId(unitId);
            info.setType(adType(type));
            event.accept(listener, info);
        }
    }

    private static AdEventListener.AdType adType(String type) {
        switch (type) {
            case "banner":
                return AdEventListener.AdType.AD_BANNER;
            case "native":
            // Feed and native share AD_NATIVE; any type not listed maps to null, which then
            // becomes the AdInfo type.
            case "feed":
                return AdEventListener.AdType.AD_NATIVE;
            case "interaction":
                return AdEventListener.AdType.AD_INTERACTION;
            case "video":
                return AdEventListener.AdType.AD_FULLVIDEO;
            case "reward":
                return AdEventListener.AdType.AD_REWARD;
            case "splash":
                return AdEventListener.AdType.AD_SPLASH;
            default:
                return null;
        }
    }
}
