/*
 * Holds one startup ad parsed from JSON: its ids, link type, target URL, banner name and timing
 * fields, plus the source JSON text. fromJson reads the server reply and loadCached rebuilds the
 * ad saved under tinygame_advertise. cache writes the source JSON back there, so a cached ad goes
 * through the same fillFromJson parser again. Being Parcelable lets AdvertiseActivity read it as
 * its ad Intent extra.
 */
package com.bradatro.h2mgc.screen;

import app.net.http.ConfigCache;
import com.bradatro.h2mgc.util.ImageUrlUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResult implements Parcelable {
    public static final Parcelable.Creator<AdResult> CREATOR = new AdResultCreator();

    private int adId;
    private int linkType;
    private String url;
    private String banner;
    private long duration;
    private long startTime;
    private long endTime;
    /**
     * Source JSON of the ad object, kept so cache() can save it and loadCached() can parse it
     * again.
     */
    private String json;
    private int gameId;

    public AdResult(){}

    /**
     * Returns null when nothing is cached or the stored text is not valid JSON.
     */
    public static AdResult loadCached(){
        String adJson = ConfigCache.getInstance().get("tinygame_advertise");
        if(!TextUtils.isEmpty(adJson)){
            try {
                JSONObject jsonObject = new JSONObject(adJson);
                AdResult result = new AdResult();
                result.fillFromJson(jsonObject);
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static AdResult fromJson(JSONObject jsonObject){
        AdResult result = null;
        if (null == jsonObject) {
            return null;
        }
    // Requires a data object holding a non-empty pageList; only the first entry is used, and any
    // gap returns null.
    final JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return null;
        }

        if (data.has("pageList")) {
            JSONArray pageArray = data.optJSONArray("pageList");
            if (null != pageArray && pageArray.length() > 0) {
                JSONObject detail = pageArray.optJSONObject(0);
                if (detail != null) {
                    result = new AdResult();
                    result.fillFromJson(detail);
                }
            }
        }

        return result;
    }

    private void fillFromJson(JSONObject jsonObject){

        if(null == jsonObject){
            return;
        }
        // Saved before the fields so the exact object can be re-parsed later.
        this.json = jsonObject.toString();
        // A missing id becomes -1; the other numbers default to 0 and the strings to empty.
        this.adId = jsonObject.optInt("id",-1);
        this.linkType = jsonObject.optInt("linkType");
        this.url = jsonObject.optString("url");
        this.banner = jsonObject.optString("banner");
        this.startTime = jsonObject.optLong("startTime");
        this.endTime = jsonObject.optLong("endTime");
        // The duration is in seconds, since AdvertiseActivity multiplies it by 1000 for its timer.
        this.duration = jsonObject.optLong("duration");
        this.gameId = jsonObject.optInt("gameId");

    }

    public String getThumbnailUrl() {
        // optString gives an empty banner when the key is absent, so such ads have no thumbnail
        // and null is returned.
        if (!TextUtils.isEmpty(banner)) {
            return ImageUrlUtils.getInstance().buildImageUrl(
                    "thumbnail",
                    ImageUrlUtils.IMAGE_FORMAT,
                    ImageUrlUtils.getScreenSizeParam(),
                    banner);
        }
        return null;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.adId);
        dest.writeInt(this.linkType);
        dest.writeString(this.url);
        dest.writeString(this.banner);
        dest.writeLong(this.duration);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.gameId);
        dest.writeString(this.json);
    }

    protected AdResult(Parcel in) {
        this.adId = in.readInt();
        this.linkType = in.readInt();
        this.url = in.readString();
        this.banner = in.readString();
        this.duration = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.gameId = in.readInt();
        this.json = in.readString();
    }

    public void cache(){
        // Ads built with the no-argument constructor have no json, so caching them does nothing.
        if(!TextUtils.isEmpty(json)){
            ConfigCache.getInstance().put("tinygame_advertise",json);
            ConfigCache.getInstance().saveAsync();
        }
    }
}
