package com.ss.lib_ads.core;

import java.util.List;

/**
 * One platform entry of the JSON ad config.
 */
public class AdPlatformConfig {
    public String platform;
    public String appId;
    public String appKey;
    /**
     * 1 turns the platform's debug mode on.
     */
    public int debug;
    public List<AdUnit> units;

    /**
     * 广告位
     */
    public static class AdUnit {
        public String type;
        public String unitId;
        public String extra;
    }
}
