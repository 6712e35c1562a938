/*
 * One shared instance whose enabled flag starts false and has only a getter.
 */
package app.songinfo;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private boolean enabled;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
