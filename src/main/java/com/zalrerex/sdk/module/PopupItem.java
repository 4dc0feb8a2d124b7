/*
 * Parcelable holder for one popup's uuid, image, link, duration and pushTime. It can be built from
 * JSON through Gson, from the four-argument constructor, or from a Parcel.
 */
package com.zalrerex.sdk.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class PopupItem implements Parcelable {
    public String uuid;
    public String img;
    public String url;
    public int duration;
    public String pushTime;

    /**
     * Reads in the same order writeToParcel writes: uuid, img, url, duration, pushTime. A field
     * that is added or moved must change this constructor, readFromParcel and writeToParcel
     * together, or values land in the wrong fields.
     */
    protected PopupItem(Parcel in) {
        uuid = in.readString();
        img = in.readString();
        url = in.readString();
        duration = in.readInt();
        pushTime = in.readString();
    }

    public static final Creator<PopupItem> CREATOR = new Creator<PopupItem>() {
        @Override
        public PopupItem createFromParcel(Parcel in) {
            return new PopupItem(in);
        }

        @Override
        public PopupItem[] newArray(int size) {
            return new PopupItem[size];
        }
    };

    /**
     * Leaves pushTime null; setPopupList builds its items this way.
     */
    public PopupItem(String uuid, String img, String url, int duration){
        this.uuid = uuid;
        this.img = img;
        this.url = url;
        this.duration = duration;
    }

    public static PopupItem objectFromData(String str) {

        return new Gson().fromJson(str, PopupItem.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites this existing instance in the same field order as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        uuid = in.readString();
        img = in.readString();
        url = in.readString();
        duration = in.readInt();
        pushTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(img);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeString(pushTime);
    }
}
