package c.n.a.f;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a tap that follows the last accepted one too closely is refused.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 800;
    private static long lastTime;

    /**
     * Returns true and remembers the tap when it may go on; the first tap always passes.
     */
    public static boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < MIN_INTERVAL) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
