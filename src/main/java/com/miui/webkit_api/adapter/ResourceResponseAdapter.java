/*
 * Implements ResourceResponseDelegate over one platform WebResourceResponse, either built from the
 * given parts or wrapped as received. Every getter and setter reads or changes that same object,
 * so changes made through these setters show in the object getObject returns.
 */
package com.miui.webkit_api.adapter;

import android.webkit.WebResourceResponse;

import com.miui.webkit_api.internal.ResourceResponseDelegate;

import java.io.InputStream;
import java.util.Map;

/**
 * Holds a platform WebResourceResponse; getObject returns it for the platform.
 */
class ResourceResponseAdapter implements ResourceResponseDelegate {
    /**
     * Set once in each constructor and never replaced; the setters change its contents instead.
     */
    private WebResourceResponse response;

    ResourceResponseAdapter(String mimeType, String encoding, InputStream data) {
        response = new WebResourceResponse(mimeType, encoding, data);
    }

    /**
     * Also sets the status line and headers, which the three-argument form leaves to the
     * platform's defaults.
     */
    ResourceResponseAdapter(String mimeType, String encoding, int statusCode, String reasonPhrase,
            Map<String, String> responseHeaders, InputStream data) {
        response = new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    /**
     * Wraps an existing response by reference, without copying it.
     */
    ResourceResponseAdapter(WebResourceResponse response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        return response.getStatusCode();
    }

    @Override
    public String getReasonPhrase() {
        return response.getReasonPhrase();
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return response.getResponseHeaders();
    }

    @Override
    public void setMimeType(String mimeType) {
        response.setMimeType(mimeType);
    }

    @Override
    public String getMimeType() {
        return response.getMimeType();
    }

    @Override
    public void setEncoding(String encoding) {
        response.setEncoding(encoding);
    }

    @Override
    public String getEncoding() {
        return response.getEncoding();
    }

    @Override
    public void setData(InputStream data) {
        response.setData(data);
    }

    @Override
    public InputStream getData() {
        return response.getData();
    }

    /**
     * Status and reason are set together in one call; neither has a setter of its own.
     */
    @Override
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        response.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
    }

    @Override
    public void setResponseHeaders(Map<String, String> responseHeaders) {
        response.setResponseHeaders(responseHeaders);
    }

    /**
     * Returns the wrapped platform response itself, not a copy, as a plain Object.
     */
    @Override
    public Object getObject() {
        return response;
    }
}
