/*
 * A plain value holder that can be written into and rebuilt from a Parcel, so it can travel inside
 * Intents or Bundles.
 */
package com.pritenor.video.offline.mirouter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video handed to the router app: its name, download path and router id.
 */
public class OfflineVideo implements Parcelable {
    public String name;
    public String path;
    public String routerId;

    public OfflineVideo(String name, String path, String routerId) {
        this.name = name;
        this.path = path;
        this.routerId = routerId;
    }

    /**
     * Java evaluates the arguments left to right, so this reads name, path and routerId in the
     * order writeToParcel writes them. Reordering either side swaps fields.
     */
    protected OfflineVideo(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(routerId);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, hence 0.
        return 0;
    }

    public static final Creator<OfflineVideo> CREATOR = new Creator<OfflineVideo>() {
        @Override
        public OfflineVideo createFromParcel(Parcel in) {
            return new OfflineVideo(in);
        }

        @Override
        public OfflineVideo[] newArray(int size) {
            return new OfflineVideo[size];
        }
    };
}
