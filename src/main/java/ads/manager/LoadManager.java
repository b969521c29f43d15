package ads.manager;

/**
 * Holds the LoadListener of the current pre-splash or splash request, for the platform helper.
 */
public final class LoadManager {

    private static LoadManager instance;

    private LoadListener loadListener;

    private LoadManager() {
    }

    public static LoadManager getInstance() {
        if (instance == null) {
            instance = new LoadManager();
        }
        return instance;
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public LoadListener getLoadListener() {
        return loadListener;
    }
}
