/*
 * Carries a player's package, track details and playback status as a Parcelable: writeToParcel
 * writes the six fields in a fixed order, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in that same order.
 */
package app.music;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {

    public String packageName;
    public String title;
    public String album;
    public String artist;
    public Boolean playing;
    public int state;

    public MusicInfo() {
    }

    protected MusicInfo(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        album = in.readString();
        artist = in.readString();
        // playing is a nullable Boolean, so writeValue and readValue are used to keep null;
        // reordering either side breaks the other.
        playing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeValue(playing);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
