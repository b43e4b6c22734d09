/*
 * Turns image references into ImageUrl values keyed by their path string, and shares one instance
 * per path through a static map. obtain can rewrite a reference into a thumbnail path, and resolve
 * later expands the path into a full url through ImageUrls. init must run before obtain, because
 * obtain reads the map directly.
 */
package com.bradatro.h2mgc.image;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bradatro.h2mgc.util.DeviceInfo;

import java.util.concurrent.ConcurrentHashMap;

public class ImageUrl {
    private String path;
    private static ConcurrentHashMap<String, ImageUrl> cache;

    /**
     * obtain never passes an empty path, so every instance it creates has a path.
     */
    private ImageUrl(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.path = path;
        }
    }

    /**
     * Relative references become host/format/[size]q80/url: host "h", size "w360h" and url "a.png"
     * on a newer SDK give "h/webp/w360hq80/a.png", while with neither host nor size the result is
     * just "webp/a.png".
     */
    public static ImageUrl obtain(String host, String sizeInfo, String url, boolean thumbnail) {
        if (TextUtils.isEmpty(url))
            return null;
        if (thumbnail) {
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                boolean empty = true;
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(host)) {
                    empty = false;
                    sb.append(host);
                    sb.append("/");
                }
                // WebP on JELLY_BEAN_MR1 and later, JPEG before that.
                sb.append(DeviceInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "webp/" : "jpeg/");

                // The quality marker follows the size info, or stands alone when a host was given
                if (!TextUtils.isEmpty(sizeInfo)) {
                    sb.append(sizeInfo);
                    sb.append("q80");
                    sb.append("/");
                } else if (!empty) {
                    sb.append("q80");
                    sb.append("/");
                }
                sb.append(url);
                url = sb.toString();
            } else {
                url = ImageUrls.toThumbnailUrl(url);
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                if (path != null && path.length() > 1) {
                    url = path.substring(1);
                }
                if (TextUtils.isEmpty(url))
                    return null;
            }
        }
        // Without the thumbnail flag the url is cached unchanged, scheme and host included.
        ImageUrl imageUrl = cache.get(url);
        if (imageUrl == null) {
            imageUrl = new ImageUrl(url);
            cache.put(url, imageUrl);
        }
        return imageUrl;
    }

    /**
     * context is not used, and repeated calls keep the existing map.
     */
    public static void init(Context context) {
        if (cache == null) {
            cache = new ConcurrentHashMap<String, ImageUrl>();
        }
    }

    /**
     * The url is resolved on each call, so a changed default CDN preference applies to the next
     * resolve.
     */
    public String resolve() {
        return ImageUrls.getInstance().resolveUrl(path);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (object instanceof ImageUrl) {
            if (path == null)
                return false;
            return path.equals(((ImageUrl) object).path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (path == null)
            return 0;
        return path.hashCode();
    }

}
