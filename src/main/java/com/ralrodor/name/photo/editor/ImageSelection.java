package com.ralrodor.name.photo.editor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries the chosen image paths and names between components as a Parcelable.
 */
public class ImageSelection implements Parcelable {
    private int index, count, total, flags;
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private ArrayList<String> selectedNames = new ArrayList<>();
    private ArrayList<String> extraTags = new ArrayList<>();

    public ImageSelection() {

    }

    public void addPath(String newPath) {
        selectedPaths.add(newPath);
    }

    public void addName(String newName) {
        selectedNames.add(newName);
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public ArrayList<String> getPaths() {
        return selectedPaths;
    }

    public ArrayList<String> getNames() {
        return selectedNames;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the order read back in the Parcel constructor; changing one
     * requires changing the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(count);
        dest.writeInt(total);
        dest.writeInt(this.flags);
        dest.writeList(selectedPaths);
        dest.writeList(selectedNames);
        dest.writeList(extraTags);
    }

    public ImageSelection(Parcel in) {
        this.index = in.readInt();
        this.count = in.readInt();
        this.total = in.readInt();
        this.flags = in.readInt();
        // A null class loader is used; the lists hold only strings.
        this.selectedPaths = in.readArrayList(null);
        this.selectedNames = in.readArrayList(null);
        this.extraTags = in.readArrayList(null);
    }

    public static final Parcelable.Creator<ImageSelection> CREATOR
            = new Parcelable.Creator<ImageSelection>() {
        public ImageSelection createFromParcel(Parcel in) {
            return new ImageSelection(in);
        }

        public ImageSelection[] newArray(int size) {
            return new ImageSelection[size];
        }
    };

}
