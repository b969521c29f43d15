package ads.manager;

/**
 * 跟踪监听器接口
 */
public interface TrackingListener {
    /**
     * 跟踪广告收入
     *
     * @param adUnitId 广告单元ID
     * @param revenue 收入金额
     */
    void trackRevenue(String adUnitId, double revenue);
    
    /**
     * 跟踪广告展示
     *
     * @param adUnitId 广告单元ID
     * @param format 广告格式
     */
    void trackImpression(String adUnitId, double format);
    
    /**
     * 跟踪广告点击
     *
     * @param adUnitId 广告单元ID
     * @param clickTime 点击时间
     */
    void trackClick(String adUnitId, double clickTime);
    
    /**
     * 跟踪广告错误
     *
     * @param adUnitId 广告单元ID
     */
    void trackError(String adUnitId);
    
    /**
     * 跟踪应用内购买
     *
     * @param productId 产品ID
     * @param productName 产品名称
     * @param price 价格
     */
    void trackPurchase(String productId, String productName, double price);
    
    /**
     * 跟踪自定义事件
     *
     * @param eventName 事件名称
     * @param eventValue 事件值
     */
    void trackEvent(String eventName, String eventValue);
}
