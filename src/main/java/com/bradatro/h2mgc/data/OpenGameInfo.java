/*
 * Carries a tag URL, a page id and two flags between Android components as a Parcelable. Only the
 * URL can come from JSON, and it is read under the lowercase key tagurl.
 */
package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OpenGameInfo implements Parcelable {
    public String tagUrl;
    public boolean isGame;
    public boolean isDetail = false;
    public String pageId;

    /**
     * Only the tag URL comes from JSON; the other fields keep their defaults, so isDetail starts
     * false.
     */
    public OpenGameInfo(JSONObject json){
        tagUrl=json.optString("tagurl");
    }

    public OpenGameInfo(Parcel in) {
        tagUrl=in.readString();
        pageId=in.readString();
        // Flags travel as ints. Only a stored 1 reads back as true, which matches the 1 or 0 that
        // writeToParcel writes.
        isGame=(1==in.readInt());
        isDetail =(1==in.readInt());
    }

    public static final Creator<OpenGameInfo> CREATOR = new OpenGameInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagUrl);
        dest.writeString(pageId);
        if(isGame){
            dest.writeInt(1);
        }else{
            dest.writeInt(0);
        }
        if(isDetail){
            dest.writeInt(1);
        }else{
            dest.writeInt(0);
        }
    }
}
