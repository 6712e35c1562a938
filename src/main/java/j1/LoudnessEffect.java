/*
 * Wraps one LoudnessEnhancer tied to an audio session: open builds it, rebuilding when the session
 * id differs, then sets strength and enabled state. The last strength is kept even without an
 * enhancer, so onModeChanged can reapply it. After release, the setters only record or ignore
 * values until open runs again.
 */
package j1;

import android.media.audiofx.LoudnessEnhancer;

public class LoudnessEffect {

    private LoudnessEnhancer enhancer;
    private int strength;
    private int sessionId;

    public void open(boolean enabled, int strength, int sessionId) {
        if (enhancer == null || this.sessionId != sessionId) {
            release();
            enhancer = new LoudnessEnhancer(sessionId);
            this.sessionId = sessionId;
        }
        setStrength(strength);
        enhancer.setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        if (enhancer != null) {
            enhancer.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enhancer != null && enhancer.getEnabled();
    }

    public void setStrength(int strength) {
        this.strength = strength;
        if (enhancer != null) {
            // Target gain is in millibels: 600 means +6 dB.
            enhancer.setTargetGain(strength);
        }
    }

    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    public boolean isReleased() {
        return enhancer == null;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void onModeChanged(int mode, boolean enabled) {
        if (enabled) {
            setStrength(strength);
        }
    }
}
