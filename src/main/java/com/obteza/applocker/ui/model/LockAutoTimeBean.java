/*
 * Holds a title and a long time value and can be written to and rebuilt from an Android Parcel.
 * writeToParcel and the Parcel constructor must use the same order, string then long, or the
 * fields would be read back mixed up.
 */
package com.obteza.applocker.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LockAutoTimeBean implements Parcelable {

    public String title;

    public long time;

    public LockAutoTimeBean() {
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeLong(this.time);
    }

    /**
     * Reads in exactly the order writeToParcel writes: title first, then time.
     */
    public LockAutoTimeBean(Parcel in) {
        this.title = in.readString();
        this.time = in.readLong();
    }

    /**
     * Parcelable requires this factory so the platform can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<LockAutoTimeBean> CREATOR = new Creator<LockAutoTimeBean>() {
        @Override
        public LockAutoTimeBean createFromParcel(Parcel source) {
            return new LockAutoTimeBean(source);
        }

        @Override
        public LockAutoTimeBean[] newArray(int size) {
            return new LockAutoTimeBean[size];
        }
    };
}
