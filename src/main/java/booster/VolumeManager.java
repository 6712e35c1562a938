/*
 * Static calls that forward boost on/off and level changes to the VbService instance, which is
 * looked up again on every call.
 */
package booster;

import com.fenvaro.volumebooster5.service.VbService;

/**
 * Boost controls backed by the running VbService. Without the service the boost reads as off and
 * changes are dropped.
 */
public final class VolumeManager {

    public static boolean isBoostEnabled() {
        VbService service = VbService.getInstance();
        return service != null && service.isLoudnessEnabled();
    }

    public static void setBoostEnabled(boolean enabled) {
        VbService service = VbService.getInstance();
        if (service != null) {
            // The requested state goes to updateEffect unchanged.
            service.updateEffect(enabled);
        }
    }

    /**
     * Calls applyLevel, whereas saveBoostLevel goes through setLevel.
     */
    public static void applyBoostLevel(int level) {
        VbService service = VbService.getInstance();
        if (service != null) {
            service.applyLevel(level);
        }
    }

    /**
     * The service stores the level and applies it.
     */
    public static void saveBoostLevel(int level) {
        VbService service = VbService.getInstance();
        if (service != null) {
            service.setLevel(level);
        }
    }
}
