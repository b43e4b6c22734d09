package com.miui.webkit_api;

/**
 * Utility class for common URL processing tasks.
 */
public final class URLUtil {

    /**
     * Guesses canonical filename that a download would have, using
     * the URL and contentDisposition.
     * @param url Url to the content
     * @param contentDisposition Content-Disposition HTTP header or null
     * @param mimeType Mime-type of the content or null
     *
     * @return suggested filename
     */
    public static final String guessFileName(
            String url, String contentDisposition, String mimeType) {
        // Every method here forwards to whatever provider the factory returns at call time, so
        // results follow that provider rather than this class.
        return WebViewFactoryRoot.getProvider().guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * Guesses a URL from a "best-guess" string.
     */
    public static String guessUrl(String inUrl) {
        // Null and empty input handling is left entirely to the provider.
        return WebViewFactoryRoot.getProvider().guessUrl(inUrl);
    }

    /**
     * Used to determine whether a given string is a valid web URL.
     * @param url The URL to be tested.
     * @return true if the input is a valid Web URL.
     */
    public static boolean isValidUrl(String url) {
        return WebViewFactoryRoot.getProvider().isValidUrl(url);
    }

    /**
     * Used to determine whether a given string is a URL of HTTP protocol.
     * @param url The URL to be tested.
     */
    public static boolean isHttpUrl(String url) {
        return WebViewFactoryRoot.getProvider().isHttpUrl(url);
    }

    /**
     * Used to determine whether a given string is a URL of HTTPS protocol.
     * @param url The URL to be tested.
     */
    public static boolean isHttpsUrl(String url) {
        return WebViewFactoryRoot.getProvider().isHttpsUrl(url);
    }

    /**
     * Returns true iff the url is an asset url.
     */
    public static boolean isAssetUrl(String url) {
        return WebViewFactoryRoot.getProvider().isAssetUrl(url);
    }

    /**
     * Returns true iff the url is a content url.
     */
    public static boolean isContentUrl(String url) {
        return WebViewFactoryRoot.getProvider().isContentUrl(url);
    }

    /**
     * No documented contract beyond the provider's; the name is the only hint of what matches.
     */
    public static boolean isDataUrl(String url) {
        return WebViewFactoryRoot.getProvider().isDataUrl(url);
    }

    public static boolean isJavaScriptUrl(String url) {
        return WebViewFactoryRoot.getProvider().isJavaScriptUrl(url);
    }

    public static boolean isAboutUrl(String url) {
        return WebViewFactoryRoot.getProvider().isAboutUrl(url);
    }

    public static boolean isNetworkUrl(String url) {
        return WebViewFactoryRoot.getProvider().isNetworkUrl(url);
    }

    public static boolean isCookielessProxyUrl(String url) {
        return WebViewFactoryRoot.getProvider().isCookielessProxyUrl(url);
    }

    /**
     * Returns true iff the url is a file url.
     */
    public static boolean isFileUrl(String url) {
        return WebViewFactoryRoot.getProvider().isFileUrl(url);
    }

    /**
     * Operates on raw bytes rather than a String, so callers choose the charset when converting
     * back.
     */
    public static byte[] decode(byte[] url) {
        return WebViewFactoryRoot.getProvider().decodeUrl(url);
    }

    /**
     * Strips any trailing anchor ("#" followed by bookmark name) from the url.
     * @return url without the trailing ref, if any
     */
    public static String stripAnchor(String url) {
        // Only a trailing anchor is removed; a url without one comes back unchanged per the
        // contract above.
        return WebViewFactoryRoot.getProvider().stripAnchor(url);
    }

    /**
     * The query is placed into the template at the queryPlaceHolder marker; all three arguments go
     * to the provider unchanged.
     */
    public static String composeSearchUrl(String inQuery, String template,
            String queryPlaceHolder) {
        return WebViewFactoryRoot.getProvider().composeSearchUrl(inQuery, template, queryPlaceHolder);
    }
}
