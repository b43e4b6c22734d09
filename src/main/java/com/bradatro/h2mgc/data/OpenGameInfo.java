package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OpenGameInfo implements Parcelable {
    public String tagUrl;
    public boolean visible;
    public boolean pinned = false;
    public String title;

    /**
     * Only the tag URL comes from JSON; the other fields keep their defaults, so pinned starts
     * false.
     */
    public OpenGameInfo(JSONObject json){
        tagUrl=json.optString("tagurl");
    }

    /**
     * Reads the same order writeToParcel uses: the two strings, then the two flags as ints.
     */
    public OpenGameInfo(Parcel in) {
        tagUrl=in.readString();
        title=in.readString();
        // Any value other than 1 reads back as false.
        visible=(1==in.readInt());
        pinned =(1==in.readInt());
    }

    public static final Creator<OpenGameInfo> CREATOR = new OpenGameInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagUrl);
        dest.writeString(title);
        // Booleans are written as 1 or 0 so that the reader can compare against 1.
        if(visible){
            dest.writeInt(1);
        }else{
            dest.writeInt(0);
        }
        if(pinned){
            dest.writeInt(1);
        }else{
            dest.writeInt(0);
        }
    }
}
