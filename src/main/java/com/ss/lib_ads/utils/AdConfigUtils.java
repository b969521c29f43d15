/*
 * Reads the app's bundled ad_config.json asset and parses it with fastjson into a list of platform
 * configs, or returns null when the asset cannot be read.
 */
package com.ss.lib_ads.utils;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.ss.lib_ads.core.AdPlatformConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 读取应用自带的广告配置
 */
public final class AdConfigUtils {

    private static final String CONFIG_ASSET = "ad_config.json";

    private AdConfigUtils() {
    }

    /**
     * Parses the app's bundled config, the asset ad_config.json. Null when the app has none.
     */
    public static List<AdPlatformConfig> loadConfigs(Application application, String adConfigStr) {
        // try-with-resources closes the asset stream on every path; the whole file is read and
        // decoded as UTF-8.
        try (InputStream in = application.getAssets().open(CONFIG_ASSET)) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), AdPlatformConfig.class);
        } catch (IOException e) {
            // Only IOException is caught here, so the null result stands for an unreadable or
            // absent asset.
            LogUtils.e("AdConfigUtils", "no " + CONFIG_ASSET + ": " + e.getMessage());
            return null;
        }
    }
}
