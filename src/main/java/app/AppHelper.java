/*
 * Declares one static method, clear, whose body does nothing.
 */
package app;

public final class AppHelper {

    public static void clear() {
    }
}
