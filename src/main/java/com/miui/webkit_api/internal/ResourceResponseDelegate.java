/*
 * Holds a resource response's mime type, encoding, body stream, status and headers behind setters
 * and getters; getObject exposes the implementation's native response, and status code and reason
 * phrase can only be set together.
 */
package com.miui.webkit_api.internal;

import java.io.InputStream;
import java.util.Map;

/**
 * The implementation behind com.miui.webkit_api.WebResourceResponse; getObject returns the
 * implementation's own response object.
 */
public interface ResourceResponseDelegate {
    int getStatusCode();
    String getReasonPhrase();
    Map<String, String> getResponseHeaders();
    void setMimeType(String mimeType);
    String getMimeType();
    void setEncoding(String encoding);
    String getEncoding();
    void setData(InputStream data);
    InputStream getData();
    void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase);
    void setResponseHeaders(Map<String, String> responseHeaders);
    Object getObject();
}
