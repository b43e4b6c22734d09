/*
 * Holds one update reply for a package: the full package URL and MD5, the update type, the diff
 * package URL and MD5, the force flag and the target version. It is built either from the
 * service's JSON result object or from a Parcel. writeToParcel writes the fields in the same order
 * the Parcel constructor reads them, with force stored as 1 or 0.
 */
package com.bradatro.h2mgc.cache.h5;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class H5CacheUpdateInfo implements Parcelable {
    private String url;
    private String md5;
    private int updateType;
    private String diffPkgUrl;
    private String diffPkgMd5;
    private boolean force;
    private int version;

    /**
     * Must read in exactly the order writeToParcel writes; changing one side alone shifts every
     * later field.
     */
    public H5CacheUpdateInfo(Parcel in) {
        this.updateType = in.readInt();
        this.url = in.readString();
        this.md5 = in.readString();
        this.diffPkgUrl = in.readString();
        this.diffPkgMd5 = in.readString();
        this.force = 1 == in.readInt();
        this.version = in.readInt();
    }

    public H5CacheUpdateInfo(JSONObject result) {
        // optInt yields 0 when update_type is absent, which the checker treats as no update.
        this.updateType = result.optInt("update_type");
        // update type 2 comes with a diff package
        if (2 == this.updateType) {
            // For any other type the diff fields stay null rather than empty.
            this.diffPkgUrl = result.optString("diff_pkg_url", "");
            this.diffPkgMd5 = result.optString("diff_pkg_md5", "");
        }
        this.url = result.optString("url", "");
        this.md5 = result.optString("md5", "");
        // A missing force reads as false and a missing version as 0.
        this.force = result.optBoolean("force");
        this.version = result.optInt("version", 0);
    }

    public String getMd5() {
        return this.md5;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDiffPkgMd5() {
        return diffPkgMd5;
    }

    public String getDiffPkgUrl() {
        return diffPkgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getVersion() {
        return version;
    }

    public boolean isForce() {
        return force;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.updateType);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.diffPkgUrl);
        dest.writeString(this.diffPkgMd5);
        dest.writeInt(this.force ? 1 : 0);
        dest.writeInt(this.version);
    }

    /**
     * Android uses this to rebuild instances from a Parcel.
     */
    public static final Creator<H5CacheUpdateInfo> CREATOR = new H5CacheUpdateInfoCreator();
}
