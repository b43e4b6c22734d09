/*
 * Holds the title, description, link and image URL of a share, read from a JSON object. optString
 * gives an empty string for a missing key, while a null object leaves all four fields null, so
 * callers may see either.
 */
package com.bradatro.h2mgc.share;

import org.json.JSONObject;

public class ShareInfo {

    private String title;
    private String desc;
    private String link;
    private String imgUrl;

    public ShareInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        desc = json.optString("desc");
        link = json.optString("link");
        imgUrl = json.optString("img_url");
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
