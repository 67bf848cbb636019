package com.briretix.student.lib.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A newer app version offered by the server (see CheckUpgradeUtil): passed to UpdateActivity in
 * the "version" extra.
 */
public class Version implements Parcelable {

    /**
     * Fields are public and mutable. All four are written to the parcel, nulls included.
     */
    public String appName;
    /**
     * What the new version brings, shown to the user.
     */
    public String note;
    /**
     * Where the APK is downloaded from.
     */
    public String URL;
    /**
     * The oldest version that may stay in use; an older one must upgrade.
     */
    public String minVer;

    public Version(String appName, String note, String URL, String minVer) {
        this.appName = appName;
        this.note = note;
        this.URL = URL;
        this.minVer = minVer;
    }

    /**
     * Reads must follow the write order in writeToParcel exactly.
     */
    protected Version(Parcel in) {
        appName = in.readString();
        note = in.readString();
        URL = in.readString();
        minVer = in.readString();
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(note);
        dest.writeString(URL);
        dest.writeString(minVer);
    }
}
