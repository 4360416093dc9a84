/*
 * Parcelable so it can be passed in intents and saved state. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package media;

import android.os.Parcel;
import android.os.Parcelable;

/** One saved image: its content Uri (as text), its MediaStore id and its file name. */
public class MediaItem implements Parcelable {

    private String uri;
    /**
     * A boxed Long, written with writeValue so that a null id survives the round trip.
     */
    private Long id;
    private String fileName;

    public MediaItem() {
    }

    /**
     * The reads must keep the order uri, id, fileName to match writeToParcel.
     */
    protected MediaItem(Parcel in) {
        uri = in.readString();
        id = (Long) in.readValue(Long.class.getClassLoader());
        fileName = in.readString();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeValue(id);
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by reflection to recreate items from a Parcel.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
