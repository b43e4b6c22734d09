/*
 * Hook that is given a URL with its container and page type, and returns whether it handled the
 * URL.
 */
package com.bradatro.h2mgc.webkit;

public interface UrlProcessor {
    boolean handle(WebViewContainer webViewContainer, String url, int pageType);
}
