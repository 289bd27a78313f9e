package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of a path string and a position int, as set by the public constructor.
 */
public class SelectedImage implements Parcelable {
    public String path;
    public int position;

    /**
     * Reads in the same order writeToParcel writes, string then int; changing one side alone
     * breaks unparceling.
     */
    private SelectedImage(Parcel in) {
        path = in.readString();
        position = in.readInt();
    }

    public SelectedImage(String path, int position) {
        this.path = path;
        this.position = position;
    }

    /**
     * The raw Creator's createFromParcel and newArray delegate to the typed fromParcel and
     * newTypedArray helpers.
     */
    public static final Parcelable.Creator<SelectedImage> CREATOR = new Creator() {
    	
        public SelectedImage fromParcel(Parcel parcel) {
            return new SelectedImage(parcel);
        }

        public SelectedImage[] newTypedArray(int size) {
            return new SelectedImage[size];
        }

    	@Override
    	public Object createFromParcel(Parcel source) {
    		return this.fromParcel(source);
    	}

    	@Override
    	public Object[] newArray(int size) {
    		return this.newTypedArray(size);
    	}
        
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(position);
    }
}
