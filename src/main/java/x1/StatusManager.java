/*
 * Holds a registration flag that register sets and unregister clears.
 */
package x1;

public class StatusManager {

    private boolean registered;

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }
}
