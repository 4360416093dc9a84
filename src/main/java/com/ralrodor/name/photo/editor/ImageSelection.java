/*
 * Holds a width, height, total, version number and three string lists (image links, icon links and
 * extra tags), and flattens them to and from an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, four ints then three lists, or values land
 * in the wrong fields. CREATOR is the hook the platform calls to rebuild an instance from a
 * Parcel.
 */
package com.ralrodor.name.photo.editor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries the birthday greetings feed (size, version, image and icon links) between components
 * as a Parcelable.
 */
public class ImageSelection implements Parcelable {
    private int width, height, total, versionNumber;
    private ArrayList<String> imageLinks = new ArrayList<>();
    private ArrayList<String> iconLinks = new ArrayList<>();
    private ArrayList<String> extraTags = new ArrayList<>();

    public ImageSelection() {

    }

    public void addImageLink(String imageLink) {
        imageLinks.add(imageLink);
    }

    public void addIconLink(String iconLink) {
        iconLinks.add(iconLink);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter this object.
     */
    public ArrayList<String> getImageLinks() {
        return imageLinks;
    }

    public ArrayList<String> getIconLinks() {
        return iconLinks;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(total);
        dest.writeInt(versionNumber);
        dest.writeList(imageLinks);
        dest.writeList(iconLinks);
        dest.writeList(extraTags);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; the lists hold Strings, which need no custom
     * class loader, so null is passed.
     */
    public ImageSelection(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.total = in.readInt();
        this.versionNumber = in.readInt();
        this.imageLinks = in.readArrayList(null);
        this.iconLinks = in.readArrayList(null);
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
