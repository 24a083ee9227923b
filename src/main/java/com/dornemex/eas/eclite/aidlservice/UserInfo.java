/*
 * Carries a looked-up person's id, name, organisation and position across processes as a
 * Parcelable. The four strings are written and read in one fixed order.
 */
package com.dornemex.eas.eclite.aidlservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 来电识别返回给其他应用的人员信息
 */
public class UserInfo implements Parcelable {

    public String id;
    public String name;
    public String orgName;
    public String positionName;

    public UserInfo() {
    }

    /**
     * Parcel strings carry no names, so this read order must match writeToParcel exactly.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        orgName = in.readString();
        positionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(orgName);
        dest.writeString(positionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
