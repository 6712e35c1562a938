/*
 * One shared instance holding the package of the player now playing; getPlayingPackage returns
 * null until setPlayingPackage is first called.
 */
package app.songinfo;

public class SongInfoStore {

    private static final SongInfoStore INSTANCE = new SongInfoStore();

    private String playingPackage;

    public static SongInfoStore getInstance() {
        return INSTANCE;
    }

    public String getPlayingPackage() {
        return playingPackage;
    }

    public void setPlayingPackage(String playingPackage) {
        this.playingPackage = playingPackage;
    }
}
