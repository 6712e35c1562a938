/*
 * Maps each refresh type to the integer carried in messages; REFRESH_VB is 0.
 */
package music.equalizer;

public enum MasterType {
    REFRESH_VB(0);

    private int value;

    MasterType(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
