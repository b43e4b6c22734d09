/*
 * Rewrites image urls: download links become thumbnail links, sized links get a q80 quality
 * marker, and relative paths become full urls on a CDN host. Only resolveUrl and getCdnHost need
 * the singleton; the other rewrites are static.
 */
package com.bradatro.h2mgc.image;

import app.util.AppContext;

import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bradatro.h2mgc.util.DeviceInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrls {

    /**
     * Matches a format segment, then l, h or w, digits and one character other than q before the
     * slash, as in "/webp/w360h/"; a segment that already ends in "q80/" does not match.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("/(jpeg|png|webp)/[lhw][0-9]+[^q]/");
    private static final Pattern DOWNLOAD_PATTERN = Pattern.compile("/download/");
    
    private volatile static ImageUrls instance;
    
    private ImageUrls() {
    }
    
    public static ImageUrls getInstance() {
        if(instance==null) {
            synchronized (ImageUrls.class) {
                if(instance==null)
                    instance = new ImageUrls();
            }
        }
        return instance;
    }

    public synchronized String getCdnHost() {
        return "http://t1.cdn.example";
    }
    
    /**
     * The first pass replaces every "/download/" with "/thumbnail/webp/q80/" (jpeg before
     * JELLY_BEAN_MR1), because replaceAll rewrites all occurrences at once; the matched text has
     * no regex metacharacters.
     */
    public static String toThumbnailUrl(String url) {
        Matcher matcher = DOWNLOAD_PATTERN.matcher(url);
        while (matcher.find()) {
            url = url.replaceAll(url.substring(matcher.start(), matcher.end()),
				(DeviceInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "/thumbnail/webp/q80/" : "/thumbnail/jpeg/q80/"));
        }
        return url;
    }
    
    // Appends a q80 quality marker to size segments such as "/webp/w360h/"
    public static String toQ80Url(String url) {
        Matcher matcher = SIZE_PATTERN.matcher(url);
        while (matcher.find()) {
            String str = url.substring(matcher.start(), matcher.end());
            String newStr = str.substring(0, str.length()-1) + "q80/";
            // replaceAll rewrites every copy of the matched segment at once, for example
            // "/jpeg/h120x/" becomes "/jpeg/h120xq80/".
            url = url.replaceAll(str, newStr);
        }
        return url;
    }
    
    public String resolveUrl(String url) {
        if (url == null)
            return null;
        
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			StringBuffer sb = new StringBuffer();
		    String cdnHost = getCdnHost();
		    // The default_cdn preference is read only when the fixed host is empty or lacks a
		    // scheme.
		    if(TextUtils.isEmpty(cdnHost) || !(cdnHost.startsWith("http://") || cdnHost.startsWith("https://"))){
		    	cdnHost = PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).getString("default_cdn", "http://f2.cdn.example");
		    }
		    sb.append(cdnHost);
		    return sb.append("/").append(url).toString();
        }
    	return toQ80Url(url);
    }
}
