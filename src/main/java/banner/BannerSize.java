package banner;

/**
 * 横幅广告尺寸
 */
public enum BannerSize {
    /**
     * Width and height are percentages of the screen.
     */
    Percent
}
