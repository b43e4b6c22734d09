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
    public ArrayList<String> a, b;
    /** c deeplink, d package name, e landing URL, f market argument. */
    public String c, d, e, f;
    /** Ad type: 1 is a detail (landing page) ad, anything else an app ad. */
    public int g;
    /** Media URL (video, or a picture for picture ads). */
    public String h;
    /** Length, in seconds or in ms (1000 and above). */
    public long i;
    /** j icon URL, k name, l summary, m ad id for tracking, n event parameter, o callback id, p developer app id. */
    public String j, k, l, m, n, o, p;
    /** Landscape video. */
    public boolean q;
    /** The event parameter under the name VideoSeekListener reads: the same value as n. */
    public String adId;
    private boolean deeplinkAllowed;

    public VideoAdInfo(JSONObject json, String callbackId) {
        a = strings(json.optJSONArray("viewMonitorUrls"));
        b = strings(json.optJSONArray("clickMonitorUrls"));
        c = json.optString("deeplink");
        d = json.optString("packageName");
        e = json.optString("landingPageUrl");
        f = json.optString("marketParams");
        g = json.optInt("targetType");
        h = json.optString("videoUrl");
        i = json.optLong("duration");
        j = json.optString("iconUrl");
        k = json.optString("name");
        l = json.optString("summary");
        m = json.optString("id");
        n = json.optString("ex");
        o = callbackId;
        p = json.optString("devAppId");
        q = json.optBoolean("landscape");
        adId = n;
        deeplinkAllowed = json.optBoolean("deeplinkAllowed", true);
    }

    protected VideoAdInfo(Parcel in) {
        a = in.createStringArrayList();
        b = in.createStringArrayList();
        c = in.readString();
        d = in.readString();
        e = in.readString();
        f = in.readString();
        g = in.readInt();
        h = in.readString();
        i = in.readLong();
        j = in.readString();
        k = in.readString();
        l = in.readString();
        m = in.readString();
        n = in.readString();
        o = in.readString();
        p = in.readString();
        q = in.readInt() == 1;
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

    /** Whether the deeplink c may be opened. */
    public boolean a() {
        return deeplinkAllowed;
    }

    /** Whether this is a detail (landing page) ad rather than an app ad. */
    public boolean b() {
        return g == 1;
    }

    public static final Creator<VideoAdInfo> CREATOR = new VideoAdInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(a);
        dest.writeStringList(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeString(e);
        dest.writeString(f);
        dest.writeInt(g);
        dest.writeString(h);
        dest.writeLong(i);
        dest.writeString(j);
        dest.writeString(k);
        dest.writeString(l);
        dest.writeString(m);
        dest.writeString(n);
        dest.writeString(o);
        dest.writeString(p);
        dest.writeInt(q ? 1 : 0);
        dest.writeString(adId);
        dest.writeInt(deeplinkAllowed ? 1 : 0);
    }
}
