package ads.manager;

/**
 * 广告事件监听器
 */
public interface AdEventListener {
    /**
     * 广告加载成功回调
     *
     * @param adInfo 广告信息
     */
    void onAdLoaded(AdInfo adInfo);

    /**
     * 广告加载失败回调
     *
     * @param adInfo 广告信息
     */
    void onAdFailed(AdInfo adInfo);

    /**
     * 广告显示回调
     *
     * @param adInfo 广告信息
     */
    void onAdShown(AdInfo adInfo);

    /**
     * 广告关闭回调
     *
     * @param adInfo 广告信息
     */
    void onAdClosed(AdInfo adInfo);

    /**
     * 广告奖励回调
     *
     * @param adInfo 广告信息
     */
    void onAdRewarded(AdInfo adInfo);

    /**
     * 广告点击回调
     *
     * @param adInfo 广告信息
     */
    void onAdClicked(AdInfo adInfo);

    /**
     * 广告信息内部类
     */
    class AdInfo {
        /**
         * AdInfo is a type nested in an interface, so it is implicitly public and static. It can
         * be created without any listener instance.
         */
        private AdType type;           // 广告类型
        private String unitId;         // 广告单元ID
        private double price;          // 广告价格
        private int priority;          // 广告优先级
        private String title;          // 广告标题
        private String description;    // 广告描述

        /**
         * Text fields start empty rather than null. The type stays null, and price and priority
         * stay zero, until they are set.
         */
        public AdInfo() {
            this.unitId = "";
            this.title = "";
            this.description = "";
        }

        /**
         * 设置广告类型
         *
         * @param type 广告类型
         */
        public void setType(AdType type) {
            // The setters do no validation, so null and negative values are stored as given.
            this.type = type;
        }

        /**
         * 获取广告类型
         *
         * @return 广告类型
         */
        public AdType getType() {
            return type;
        }

        /**
         * 设置广告单元ID
         *
         * @param unitId 广告单元ID
         */
        public void setUnitId(String unitId) {
            this.unitId = unitId;
        }

        /**
         * 获取广告单元ID
         *
         * @return 广告单元ID
         */
        public String getUnitId() {
            return unitId;
        }

        /**
         * 设置广告价格
         *
         * @param price 广告价格
         */
        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * 获取广告价格
         *
         * @return 广告价格
         */
        public double getPrice() {
            return price;
        }

        /**
         * 设置广告优先级
         *
         * @param priority 广告优先级
         */
        public void setPriority(int priority) {
            this.priority = priority;
        }

        /**
         * 获取广告优先级
         *
         * @return 广告优先级
         */
        public int getPriority() {
            return priority;
        }

        /**
         * 设置广告标题
         *
         * @param title 广告标题
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * 获取广告标题
         *
         * @return 广告标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 设置广告描述
         *
         * @param description 广告描述
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * 获取广告描述
         *
         * @return 广告描述
         */
        public String getDescription() {
            return description;
        }
    }

    /**
     * 广告类型枚举
     */
    enum AdType {
        /**
         * The declaration order fixes each constant's ordinal. Reordering changes ordinal() and
         * any value stored from it.
         */
        AD_BANNER,          // 横幅广告
        AD_NATIVE,          // 原生广告
        AD_INTERACTION,     // 插屏广告
        AD_FULLVIDEO,       // 全屏视频广告
        AD_REWARD,          // 激励广告
        AD_SPLASH           // 开屏广告
    }
}
