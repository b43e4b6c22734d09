package com.bradatro.h2mgc.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A rewarded video or picture ad as the page hands it over (bridge play_video_ad), with the page's
 * callback id; passed to the ad screens as the extra "video_player_info".
 */
public class VideoAdInfo implements Parcelable {
    /** View and click monitor tags. */
    public ArrayList<String> viewMonitorUrls, clickMonitorUrls;
    /** Deeplink, package name, landing URL, market argument. */
    public String deeplink, packageName, landingPageUrl, marketParams;
    /** Ad type: 1 is a detail (landing page) ad, anything else an app ad. */
    public int targetType;
    /** Media URL (video, or a picture for picture ads). */
    public String videoUrl;
    /** Length, in seconds or in ms (1000 and above). */
    public long duration;
    /** Icon URL, name, summary, ad id for tracking, event parameter, callback id, developer app id. */
    public String iconUrl, name, summary, id, eventParam, callbackId, devAppId;
    /** Landscape video. */
    public boolean landscape;
    /** The event parameter under the name VideoSeekListener reads: the same value as eventParam. */
    public String adId;
    private boolean deeplinkAllowed;

    public VideoAdInfo(JSONObject json, String callbackId) {
        viewMonitorUrls = strings(json.optJSONArray("viewMonitorUrls"));
        clickMonitorUrls = strings(json.optJSONArray("clickMonitorUrls"));
        deeplink = json.optString("deeplink");
        packageName = json.optString("packageName");
        landingPageUrl = json.optString("landingPageUrl");
        marketParams = json.optString("marketParams");
        targetType = json.optInt("targetType");
        videoUrl = json.optString("videoUrl");
        duration = json.optLong("duration");
        iconUrl = json.optString("iconUrl");
        name = json.optString("name");
        summary = json.optString("summary");
        id = json.optString("id");
        eventParam = json.optString("ex");
        this.callbackId = callbackId;
        devAppId = json.optString("devAppId");
        landscape = json.optBoolean("landscape");
        adId = eventParam;
        deeplinkAllowed = json.optBoolean("deeplinkAllowed", true);
    }

    protected VideoAdInfo(Parcel in) {
        viewMonitorUrls = in.createStringArrayList();
        clickMonitorUrls = in.createStringArrayList();
        deeplink = in.readString();
        packageName = in.readString();
        landingPageUrl = in.readString();
        marketParams = in.readString();
        targetType = in.readInt();
        videoUrl = in.readString();
        duration = in.readLong();
        iconUrl = in.readString();
        name = in.readString();
        summary = in.readString();
        id = in.readString();
        eventParam = in.readString();
        callbackId = in.readString();
        devAppId = in.readString();
        landscape = in.readInt() == 1;
        adId = in.readString();
        deeplinkAllowed = in.readInt() == 1;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int x = 0; array != null && x < array.length(); x++) {
            String s = array.optString(x);
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Whether the deeplink may be opened. */
    public boolean isDeeplinkAllowed() {
        return deeplinkAllowed;
    }

    /** Whether this is a detail (landing page) ad rather than an app ad. */
    public boolean isDetailAd() {
        return targetType == 1;
    }

    public static final Creator<VideoAdInfo> CREATOR = new VideoAdInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(viewMonitorUrls);
        dest.writeStringList(clickMonitorUrls);
        dest.writeString(deeplink);
        dest.writeString(packageName);
        dest.writeString(landingPageUrl);
        dest.writeString(marketParams);
        dest.writeInt(targetType);
        dest.writeString(videoUrl);
        dest.writeLong(duration);
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(id);
        dest.writeString(eventParam);
        dest.writeString(callbackId);
        dest.writeString(devAppId);
        dest.writeInt(landscape ? 1 : 0);
        dest.writeString(adId);
        dest.writeInt(deeplinkAllowed ? 1 : 0);
    }
}
