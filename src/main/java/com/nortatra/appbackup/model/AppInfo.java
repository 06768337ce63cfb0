/*
 * Holds one installed app's package id, label, version, size in bytes, APK path and a selection
 * flag, and flattens them into a Parcel and back so the object can be rebuilt on the receiving
 * side. writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * CREATOR is what Android calls to rebuild single instances and arrays. Equality and hash depend
 * on the id alone, so a change of name, version or selection never changes how instances match in
 * collections.
 */
package com.nortatra.appbackup.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed app as stored in tb_all_apps. It travels to DownloadAppIntentService in an Intent,
 * and two instances are equal when their ids (package names) are, so selections survive reloads.
 */
public class AppInfo implements Parcelable {

    private String id;
    private String name;
    private String version;
    private long size;
    private String sourceDir;
    private boolean selected;

    public AppInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field on
     * one side only would shift every later read and misread every field after it.
     */
    protected AppInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        version = in.readString();
        size = in.readLong();
        sourceDir = in.readString();
        // The flag travels as a byte, and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeLong(size);
        dest.writeString(sourceDir);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        // An instance whose id is null equals only itself, never another instance with a null id.
        return id != null && id.equals(((AppInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which stays consistent with equals because such instances match
        // nothing but themselves.
        return id != null ? id.hashCode() : 0;
    }
}
