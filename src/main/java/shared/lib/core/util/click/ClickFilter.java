package shared.lib.core.util.click;

/**
 * Drops a second tap on the same view within a short interval.
 */
public class ClickFilter {

    private static final long INTERVAL = 800L;
    private static long lastClickTime;
    private static Integer lastId;

    /**
     * True when the view with this id was tapped less than INTERVAL ms ago. A tap on another
     * view always passes.
     */
    public static synchronized boolean isFastClick(Integer id) {
        long now = System.currentTimeMillis();
        boolean fast = id != null && id.equals(lastId) && now - lastClickTime < INTERVAL;
        lastId = id;
        lastClickTime = now;
        return fast;
    }
}
