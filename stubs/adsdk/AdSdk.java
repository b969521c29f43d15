package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's ad SDK, which no registry serves: it serves placeholder ads without a
 * network. It takes the keys at init and refuses requests before it, serves an ad for any non-empty
 * unit id, renders an ad as one solid colour with its unit id as text, and plays a full-screen ad
 * to its end at once.
 */
public final class AdSdk {

    private String appId;
    private String appKey;
    private String userId;
    private String userKey;
    private boolean debug;
    private final Map<String, String> primaryOptions = new HashMap<>();
    private final Map<String, String> secondaryOptions = new HashMap<>();

    public void init(Context context, String appId, String appKey, String userId, String userKey, boolean debug) {
        this.appId = appId;
        this.appKey = appKey;
        this.userId = userId;
        this.userKey = userKey;
        this.debug = debug;
    }

    public boolean isInitialized() {
        return appId != null;
    }

    public void setPrimaryOption(String key, String value) {
        primaryOptions.put(key, value);
    }

    public void setSecondaryOption(String key, String value) {
        secondaryOptions.put(key, value);
    }

    /**
     * Requests an ad of the given format for the unit; the extras go with the request.
     *
     * @throws IllegalStateException with the reason when no ad is served
     */
    public Ad load(String format, String unitId, String... extras) {
        if (!isInitialized()) {
            throw new IllegalStateException("ad SDK not initialised");
        }
        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalStateException("no ad for an empty unit id");
        }
        return new Ad(format, unitId, Arrays.asList(extras));
    }

    /**
     * A served ad; it can be played once.
     */
    public static final class Ad {
        public final String format;
        public final String unitId;
        public final List<String> extras;
        private boolean played;

        Ad(String format, String unitId, List<String> extras) {
            this.format = format;
            this.unitId = unitId;
            this.extras = extras;
        }

        public View render(Context context) {
            TextView view = new TextView(context);
            view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setText(unitId);
            return view;
        }

        /**
         * Plays the ad full-screen; the stand-in has no video, so it ends at once.
         */
        public void play() {
            if (played) {
                throw new IllegalStateException("ad already played: " + unitId);
            }
            played = true;
        }
    }
}
