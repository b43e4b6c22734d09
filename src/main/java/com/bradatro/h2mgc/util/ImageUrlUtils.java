/*
 * Builds image URLs on the image host from optional format, size and quality segments, and adds a
 * q80 quality segment to size segments in existing URLs. Absolute URLs pass through, optionally
 * via addQualityParam. Relative paths get the host plus whichever segments are non-empty. The
 * singleton instance holds no state.
 */
package com.bradatro.h2mgc.util;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlUtils {

    /**
     * webp on API 17 and later, jpeg below that.
     */
    public final static String IMAGE_FORMAT = DeviceInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "webp" : "jpeg";

    //用于区分于不应该压缩的图片如gif 插画图
    private final static Pattern IMAGE_SIZE_PATTERN = Pattern
            .compile("/(jpeg|png|webp)/[lhw][0-9]+[^q]/");
    private final static Pattern DOWNLOAD_PATTERN = Pattern.compile("/download/");

    public static final String getScreenSizeParam() {
        final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Example: a 320 dpi screen falls in the middle band and gets "w680".
        int w = dm.densityDpi <= 240 ? 454 : (dm.densityDpi <= 360 ? 680 : 1020);
        return "w" + w;
    }

    /**
     * Appends q80 to each size segment that the pattern matches. Example: "/webp/w680/" becomes
     * "/webp/w680q80/". A segment already ending in q80 doesn't match, so q80 is never doubled.
     */
    public static String addQualityParam(final String url) {
        String rltUrl = url;
        final Matcher matcher = IMAGE_SIZE_PATTERN.matcher(rltUrl);
        String param;
        int paramLength;
        while (matcher.find()) {
            param = matcher.group();
            paramLength = param.length();
            param = param.substring(0, paramLength - 1) + "q80" + "/";
            rltUrl = rltUrl.replaceAll(matcher.group(), param);
        }
        return rltUrl;
    }

    private static volatile ImageUrlUtils instance = null;

    private ImageUrlUtils() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even across
     * threads.
     */
    public static ImageUrlUtils getInstance() {
        if (instance == null) {
            synchronized (ImageUrlUtils.class) {
                if (instance == null) {
                    instance = new ImageUrlUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @param format 若为<code>null</code>或则空字符串表示使用默认格式
     * @param size:  若为<code>null</code>或则空字符串表示不带压缩
     * @param path:  传入的是绝对地址(有http://或https://字样)则直接返回
     */
    public String buildImageUrl(String format, String size, String quality, String path) {
        return buildImageUrl(format, size, quality, path, true);
    }

    /**
     * @param format     若为<code>null</code>或则空字符串表示使用默认格式
     * @param size:      若为<code>null</code>或则空字符串表示不带压缩
     * @param path:      传入的是绝对地址(有http://或https://字样)则直接返回
     * @param appendQ80: 该url是否添加q80参数
     */
    public String buildImageUrl(String format, String size, String quality, String path, boolean appendQ80) {
        StringBuffer url = new StringBuffer();
        if (path == null) {
            return null;
        }
        // Absolute URLs get no host or segments; only addQualityParam may change them.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            url.append(path);
            if (appendQ80) {
                return addQualityParam(url.toString());
            }
            return url.toString();
        }

        boolean isFormatEmpty = false;
        boolean isSizeEmpty = false;
        url.append("http://img.gamehub.example");
        url.append("/");
        if (!TextUtils.isEmpty(format)) {
            url.append(format);
            url.append("/");
        } else {
            isFormatEmpty = true;
        }
        if (!TextUtils.isEmpty(size)) {
            url.append(size);
            url.append("/");
        } else {
            isSizeEmpty = true;
        }
        // A non-empty quality gets q80 appended in the same segment. Without one, q80 gets its own
        // segment only when appendQ80 is set and both format and size were given. url.length() is
        // always positive here, since the host was appended.
        if (!TextUtils.isEmpty(quality)) {
            url.append(quality);
            url.append("q80");
            url.append("/");
        } else if (appendQ80 && url.length() > 0 && !isFormatEmpty && !isSizeEmpty) {
            url.append("q80");
            url.append("/");
        }
        url.append(path);

        return url.toString();
    }
}
