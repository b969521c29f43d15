/*
 * Ad platforms the library drives, each with the lowercase name that listeners receive.
 */
package ads.manager;

/**
 * 广告平台
 */
public enum Platform {
    Huawei("huawei");

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
