/*
 * Routes every ad request of the app through one lazily created instance. init parses a JSON list
 * of platform configurations, initializes the SDK of the current platform and marks the manager
 * ready. After that, each public call maps an ad type such as "video" or "reward" to a configured
 * unit through findAdConfig. It then delegates to AdPlatformHelper.getInstance(currentPlatform);
 * when no unit matches, it does nothing or returns false, null or "". setUserId and setAppKey must
 * run before init, because initPlatform reads them. The pre-splash parameters are shared by
 * setPreSplashParams, showPreSplashAd and showSplashScreen, and lastShowTime throttles
 * showPreSplashAd.
 */
package ads.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.ss.lib_ads.core.AdPlatformConfig;
import com.ss.lib_ads.core.AdPlatformHelper;
import com.ss.lib_ads.receiver.LockScreenReceiver;
import com.ss.lib_ads.utils.AdConfigUtils;
import com.ss.lib_ads.utils.ContextUtils;
import com.ss.lib_ads.utils.LogUtils;
import banner.BannerSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告管理器类
 */
public final class AdsManager {

    /**
     * The single shared instance, created by the first getInstance call; initWithPlatform returns
     * it for chaining.
     */
    private static AdsManager instance;

    private Context context;
    /**
     * Only stored and returned by the getter; no method here calls it.
     */
    private AdEventListener adListener;
    /**
     * The platform whose configs and helper every call uses. It defaults to Huawei and changes
     * only through initWithPlatform, and configs match it by comparing their platform string with
     * getName().
     */
    private Platform currentPlatform = Platform.Huawei;
    /**
     * userId and appKey are read by initPlatform and go to AdPlatformHelper.init, so values set
     * after init reach the SDK only if initPlatform runs again.
     */
    private String userId = "";
    private String appKey = "";
    /**
     * Replaced by the application's package name in init, so getModuleName returns "lib_ads" only
     * before init.
     */
    private String packageName = "lib_ads";
    /**
     * Becomes true only when init parses configs and initPlatform succeeds; nothing resets it.
     */
    private boolean initialized = false;
    /**
     * These four values are stored by setPreSplashParams and passed to showPreSplash and
     * showSplash, and showSplashScreen resets them to empty strings.
     */
    private String preSplashId = "";
    private String preSplashTag = "";
    private String preSplashSource = "";
    private String preSplashExtra = "";
    /**
     * Wall-clock milliseconds of the last accepted showPreSplashAd; the initial 0 lets the first
     * call through.
     */
    private long lastShowTime;
    /**
     * Starts empty, so every lookup finds nothing until init replaces it; it becomes null if
     * parsing yields null, which findAdConfig and initPlatform check.
     */
    private List<AdPlatformConfig> adConfigs = new ArrayList<>();

    private AdsManager() {
        lastShowTime = 0L;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; the private
     * constructor makes this the only way to obtain it.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * 初始化广告平台
     */
    private boolean initPlatform(Application application) {
        LogUtils.log("InitAdPlatform mCurrentPlatform=" + currentPlatform);
        // Returns false when configs or application are null; otherwise returns true, including
        // when no config matches the current platform, in which case no SDK is initialized.
        if (adConfigs != null && application != null) {
            for (int i = 0; i < adConfigs.size(); i++) {
                AdPlatformConfig adBean = adConfigs.get(i);
                if (!TextUtils.equals(adBean.platform, currentPlatform.getName())) continue;
                // A matching config with an empty appId or appKey returns false before any SDK
                // call, which makes init fail.
                if (TextUtils.isEmpty(adBean.appId) || TextUtils.isEmpty(adBean.appKey)) {
                    return false;
                }
                //初始化广告
                AdPlatformHelper.init(currentPlatform, application, adBean.appId, adBean.appKey, userId, appKey, adBean.debug == 1);
                // The init call above enables the SDK's debug flag only when debug equals 1;
                // breaking here means only the first matching config is used, so a duplicate entry
                // for the same platform never initializes twice.
                break;
            }
            return true;
        }
        return false;
    }

    /**
     * 根据平台和广告类型查找广告配置
     */
    private AdPlatformConfig.AdUnit findAdConfig(Platform platform, String adType) {
        // Scans configs in list order and returns the first unit whose type equals adType in any
        // config of the given platform, so earlier entries win on duplicates; null when configs
        // are null or nothing matches.
        if (adConfigs == null) return null;

        for (AdPlatformConfig config : adConfigs) {
            if (TextUtils.equals(config.platform, platform.getName())) {
                for (AdPlatformConfig.AdUnit unit : config.units) {
                    if (TextUtils.equals(unit.type, adType)) {
                        return unit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 解析广告平台和ID
     */
    private String[] resolvePlatformAndId(String adType, @Deprecated List<String> avoidList) {
        // Returns {platform name, unit id} for the current platform, or {null, null} when it has
        // no unit of this type.
        String[] result = new String[]{null, null};

        if (currentPlatform != null) {
            AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
            if (config != null) {
                result[0] = currentPlatform.getName();
                result[1] = config.unitId;
            }

        }
        return result;
    }

    /**
     * 检查广告类型是否支持
     */
    private boolean isAdTypeSupported(String adType, Platform platform, String unitId) {
        // splash, video, interaction and banner are always supported. reward asks the platform
        // helper, native and feed go to isFeedSupported, and any other type, such as "video_sdk",
        // gives false. A null adType throws NullPointerException from the string switch.
        switch (adType) {
            case "splash":
            case "video":
            case "interaction":
            case "banner":
                return true;
            case "reward":
                return AdPlatformHelper.getInstance(platform).isRewardSupported();
            case "native":
            case "feed":
                return isFeedSupported(platform, unitId);
            default:
                return false;
        }
    }

    /**
     * 根据名称查找平台
     */
    private Platform findPlatformByName(String platformName) {
        // Linear scan over the enum constants comparing getName(); returns null when no constant
        // matches.
        for (int i = 0; i < Platform.values().length; i++) {
            Platform platform = Platform.values()[i];
            if (TextUtils.equals(platform.getName(), platformName)) {
                return platform;
            }
        }
        return null;
    }

    public Platform getCurrentPlatform() {
        return currentPlatform;
    }

    /**
     * 检查广告是否就绪
     */
    public boolean isReady(String adType) {
        // Passes adType straight to the helper without a config lookup, unlike most methods here.
        return AdPlatformHelper.getInstance(currentPlatform).isReady(adType);
    }

    public String getModuleName() {
        return packageName;
    }

    /**
     * 设置广告是否启用
     */
    public void setAdEnabled(String adType, boolean enabled) {
        // An unconfigured type is ignored; the helper receives the unit id, not the type.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).setEnabled(config.unitId, enabled);
        }
    }

    /**
     * 检查广告是否已缓存
     */
    public boolean isAdCached(String adType) {
        // An unconfigured type yields "" as the unit id, which is still passed to isCached.
        String unitId = getAdUnitId(adType);
        return AdPlatformHelper.getInstance(currentPlatform).isCached(unitId);
    }

    /**
     * 获取广告ID
     */
    public String getAdUnitId(String adType) {
        // Returns "" instead of null when the current platform has no unit of this type.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        return config != null ? config.unitId : "";
    }

    /**
     * 获取视频广告ID
     */
    public String getVideoUnitId() {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, "video");
        return config != null ? config.unitId : "";
    }

    public boolean isVideoReady() {
        String videoUnitId = getVideoUnitId();
        // When no video unit is configured, the helper is asked about "".
        return AdPlatformHelper.getInstance(currentPlatform).isVideoReady(videoUnitId);
    }

    public boolean isNativeReady() {
        return AdPlatformHelper.getInstance(currentPlatform).isNativeReady();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 预加载广告
     */
    public void preloadAd(String adType) {
        // preload receives both the unit id and the type; it is not called when the type is
        // unconfigured.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).preload(config.unitId, adType);
        }
    }

    /**
     * 设置调试模式
     */
    public void setDebugMode(boolean enabled) {
        LogUtils.setDebug(enabled);
    }

    /**
     * 将参数以空键传给当前平台
     */
    public void setPrimaryOption(String value) {
        AdPlatformHelper.getInstance(currentPlatform).setPrimaryOption("", value);
    }

    /**
     * 将参数以空键传给当前平台
     */
    public void setSecondaryOption(String value) {
        AdPlatformHelper.getInstance(currentPlatform).setSecondaryOption("", value);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 显示广告
     */
    public void showAd(String adType, Activity activity, AdActionListener listener) {
        // Passes the configured unit's type, which equals adType because findAdConfig matched on
        // it.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).show(activity, config.type, config.unitId, listener);
        }
    }

    /**
     * 初始化广告管理器
     */
    public boolean init(Application application, String adConfigStr) {
        ContextUtils.init(application);

        packageName = application.getPackageName();
        // On Android P and later, any process other than the main one gets a WebView data
        // directory suffix named after the process, since WebView may not share one data directory
        // across processes; Application.getProcessName exists only from P on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // 注册锁屏广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The highest priority orders this receiver first among receivers of these screen
        // broadcasts; each init call registers another receiver.
        filter.setPriority(Integer.MAX_VALUE);
        application.registerReceiver(new LockScreenReceiver(), filter);

        // 解析广告配置
        if (!TextUtils.isEmpty(adConfigStr)) {
            // A non-empty string is parsed directly as a JSON array of AdPlatformConfig; for an
            // empty or null string, AdConfigUtils.loadConfigs supplies the list.
            adConfigs = JSON.parseArray(adConfigStr, AdPlatformConfig.class);
        } else {
            adConfigs = AdConfigUtils.loadConfigs(application, adConfigStr);
        }

        // A null list leaves initialized false and adConfigs null, so every later lookup returns
        // nothing.
        if (adConfigs == null) {
            LogUtils.e("AdsManager", "AdsManager 初始化失");
            return false;
        }

        LogUtils.d("AdsManager", JSON.toJSONString(adConfigs));
        // This failure also leaves initialized false, but adConfigs keeps the parsed list, so unit
        // lookups still succeed afterwards.
        if (!initPlatform(application)) {
            return false;
        }

        initialized = true;
        return true;
    }

    /**
     * 检查横幅广告是否就绪
     */
    public boolean isBannerReady() {
        return AdPlatformHelper.getInstance(currentPlatform).isBannerReady();
    }

    /**
     * 加载横幅广告
     */
    public void loadBanner(String adType, Context context, int width, int height, float dp) {
        // Width, height and dp go unchanged to the helper; nothing happens when adType is
        // unconfigured.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).loadBanner(context, config.unitId, width, height, dp);
        }
    }

    /**
     * 关闭横幅广告
     */
    public void closeBanner(String adType, Context context) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).closeBanner(context, config.unitId);
        }
    }

    /**
     * 显示原生广告
     */
    public void showNativeAd(String adType, Context context, int width, int height, float dp) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).showNative(context, config.unitId, width, height, dp);
        }
    }

    /**
     * 显示信息流广告
     */
    public void showFeedAd(String adType, Context context, int width, int height) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            // Delegates to loadVideo with the unit's extra string; width and height do not reach
            // the helper.
            AdPlatformHelper.getInstance(currentPlatform).loadVideo(context, config.unitId, config.extra);
        }
    }

    /**
     * 显示奖励广告
     */
    public boolean showRewardAd(String adType, Activity activity, int width, int height, AdCallback callback) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            // Returns the helper's result, with a fixed false as its last argument, or false when
            // adType has no unit.
            return AdPlatformHelper.getInstance(currentPlatform).showReward(config.type, config.unitId, activity, width, height, callback, false);
        }
        return false;
    }

    /**
     * 释放广告资源
     */
    public void releaseAd(String adType, Context context) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).release(context, config.unitId);
        }
    }

    /**
     * 显示插屏广告
     */
    public void showInterstitialAd(String adType, Context context, int width, int height) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).showInterstitial(context, config.unitId, width, height);
        }
    }

    /**
     * 加载插屏广告
     */
    public void loadInterstitialAd(String adType, Context context, int dp) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            AdPlatformHelper.getInstance(currentPlatform).loadInterstitial(context, config.unitId, dp);
        }
    }

    /**
     * 显示全屏视频广告
     */
    public void showFullVideoAd(String adType, Context context, int width, int height) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            // Delegates to loadReward with the unit's extra string.
            AdPlatformHelper.getInstance(currentPlatform).loadReward(context, config.unitId, config.extra);
        }
    }

    /**
     * 预加载奖励视频
     */
    public void preloadRewardVideos(Context context, int width, int height) {
        // Loads up to three units in order, video, video_sdk and reward, skipping each on its own
        // when absent; the first two go through loadVideo and the last through loadReward.
        AdPlatformConfig.AdUnit videoConfig = findAdConfig(currentPlatform, "video");
        if (videoConfig != null) {
            AdPlatformHelper.getInstance(currentPlatform).loadVideo(context, videoConfig.unitId, videoConfig.extra);
        }

        AdPlatformConfig.AdUnit videoSdkConfig = findAdConfig(currentPlatform, "video_sdk");
        if (videoSdkConfig != null) {
            AdPlatformHelper.getInstance(currentPlatform).loadVideo(context, videoSdkConfig.unitId, videoSdkConfig.extra);
        }

        AdPlatformConfig.AdUnit rewardConfig = findAdConfig(currentPlatform, "reward");
        if (rewardConfig != null) {
            AdPlatformHelper.getInstance(currentPlatform).loadReward(context, rewardConfig.unitId, rewardConfig.extra);
        }
    }
    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
    }

    public AdEventListener getAdListener() {
        return adListener;
    }

    /**
     * 使用指定平台初始化
     */
    @Deprecated
    public AdsManager initWithPlatform(Application application, Platform platform) {
        // Switches the platform for all later calls, even if no configs are loaded yet.
        this.currentPlatform = platform;

        // Reruns initPlatform only when configs are already loaded; its result is ignored and
        // initialized is untouched, so calling this before init leaves the new platform's SDK to
        // init.
        if (adConfigs != null && adConfigs.size() > 0) {
            initPlatform(application);
        }
        return instance;
    }

    /**
     * The values are consumed by the next showPreSplashAd or showSplashScreen, and
     * showSplashScreen clears them.
     */
    public void setPreSplashParams(String id, String tag, String source, String extra) {
        preSplashId = id;
        preSplashTag = tag;
        preSplashSource = source;
        preSplashExtra = extra;
    }

    /**
     * 创建横幅广告视图
     */
    public View createBannerView(String adType, Activity activity, ViewGroup parent, int width, int height, float dp, TrackingListener listener) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            return AdPlatformHelper.getInstance(currentPlatform).createBannerView(config.type, config.unitId, activity, parent, width, height, dp, listener);
        }
        return null;
    }

    @Deprecated
    public View createBannerViewAuto(String adType, Activity activity, ViewGroup parent, int width, int height, boolean autoShow, BannerListener listener) {
        // Identical to createBannerViewPercent: both always use BannerSize.Percent.
        return createBannerViewWithSize(adType, activity, BannerSize.Percent, parent, width, height, autoShow, listener);
    }

    public View createBannerViewWithSize(String adType, Activity activity, BannerSize size, ViewGroup parent, int width, int height, boolean autoShow, BannerListener listener) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            return AdPlatformHelper.getInstance(currentPlatform).createBanner(config.type, activity, size, config.unitId, parent, width, height, autoShow, listener);
        }
        return null;
    }

    public void showFullScreenAd(String adType, Activity activity, int width, int height, AdCallback callback, boolean isManual) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            // The unit's extra string is passed after the caller's arguments.
            AdPlatformHelper.getInstance(currentPlatform).showFullScreen(config.type, config.unitId, activity, width, height, callback, isManual, config.extra);
        }
    }

    public void showVideoAd(Activity activity, int width, int height, AdCallback callback, boolean isManual) {
        // Uses the fixed "video" type.
        showFullScreenAd("video", activity, width, height, callback, isManual);
    }

    public View createBannerViewPercent(String adType, Activity activity, ViewGroup parent, int width, int height, boolean autoShow, BannerListener listener) {
        return createBannerViewWithSize(adType, activity, BannerSize.Percent, parent, width, height, autoShow, listener);
    }
    public void showPreSplashAd(String adType, Context context, String id, int variant, LoadListener listener) {
        long currentTime = System.currentTimeMillis();
        // Rejects calls within 5000 ms of the last accepted one. With lastShowTime 10000 and now
        // 14000, 15000 > 14000, so the listener gets onFinished(false) and lastShowTime stays
        // 10000; at now 15000 the call proceeds.
        if (lastShowTime + 5000 > currentTime) {
            if (listener != null) {
                listener.onFinished(false, "不能再5秒内连续显示");
            }
            return;
        }

        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            // The listener goes to the LoadManager singleton before showing, replacing any earlier
            // one.
            LoadManager.getInstance().setLoadListener(listener);
            LogUtils.log("AdType=" + currentPlatform);
            AdPlatformHelper.getInstance(currentPlatform)
                    .showPreSplash(context, config.type, config.unitId, id, variant, preSplashId, preSplashTag, preSplashSource, preSplashExtra);
        }

        LogUtils.log("showPreSplash:" + id);
        // Updated even when no unit was found, so a failed lookup still starts a new 5 second
        // window.
        lastShowTime = currentTime;
    }

    public boolean showSplashAd(String adType, Context context, FullAdListener listener, String id, String tag) {
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            // Returns the helper's result and passes along the unit's extra string.
            return AdPlatformHelper.getInstance(currentPlatform).showFullAd(config.type, config.unitId, context, listener, id, tag, config.extra);
        }
        // Unlike most methods, a missing unit is reported to the listener through onFailure.
        if (listener != null) {
            listener.onFailure("找不到广告位");
        }
        return false;
    }

    public void showSplashScreen(String adType, Context context, String id, int variant, LoadListener listener) {
        // Unlike showPreSplashAd, this method has no 5 second throttle.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, adType);
        if (config != null) {
            LoadManager.getInstance().setLoadListener(listener);
            LogUtils.log("AdType=" + currentPlatform);
            AdPlatformHelper.getInstance(currentPlatform)
                    .showSplash(context, config.type, config.unitId, id, variant, preSplashId, preSplashTag, preSplashSource, preSplashExtra);
        }

        LogUtils.log("showSplash:" + id);
        // Cleared whether or not a unit was found, so the stored pre-splash values are used at
        // most once; setPreSplashParams must be called again before the next splash.
        setPreSplashParams("", "", "", "");
    }

    @Deprecated
    public boolean showRewardVideo(Context context, FullAdListener listener, String id, String tag, List<String> avoidPlatforms) {
        // Always uses the "reward" unit; when none is configured, it returns false without
        // notifying the listener, unlike showSplashAd.
        AdPlatformConfig.AdUnit config = findAdConfig(currentPlatform, "reward");
        if (config != null) {
            return AdPlatformHelper.getInstance(currentPlatform).showFullAd(config.type, config.unitId, context, listener, id, tag, config.extra);
        }
        return false;
    }

    /**
     * Returns true for every platform and unit, so native and feed types always count as
     * supported.
     */
    private boolean isFeedSupported(Platform platform, String unitId) {
        return true;
    }
}
