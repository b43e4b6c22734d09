package com.miui.webkit_api;

import com.miui.webkit_api.internal.ResourceResponseDelegate;

import java.io.InputStream;
import java.util.Map;

/**
 * A container to encapsulate the MIME type, encoding and response data of a resource.
 */
public class WebResourceResponse {
    /**
     * Every getter and setter forwards here, so the wrapper keeps no copy of MIME type, encoding,
     * status or data.
     */
    private ResourceResponseDelegate delegate;

    /**
     * Creates a new WebResourceResponse instance.
     *
     * @param mimeType MIME type of the data.
     * @param encoding The data's character encoding.
     * @param data The input stream to provide the content body.
     */
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        // Status code, reason phrase and headers are not given here, so their values are whatever
        // the provider's defaults are.
        delegate = WebViewFactoryRoot.getProvider().createWebResourceResponse(mimeType, encoding, data);
    }

    /**
     * Creates a new WebResourceResponse instance.
     *
     * @param mimeType MIME type of the data.
     * @param encoding The data's character encoding.
     * @param statusCode The status code of the response.
     * @param reasonPhrase The phrase to describe the status of the response.
     * @param responseHeaders Headers for the response.
     * @param data The input stream to provide the content body.
     */
    public WebResourceResponse(String mimeType, String encoding, int statusCode,
            String reasonPhrase, Map<String, String> responseHeaders, InputStream data) {
        // Status code and reason phrase are passed together, matching setStatusCodeAndReasonPhrase
        // below, which also sets them as a pair.
        delegate = WebViewFactoryRoot.getProvider().createWebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    /**
     * Wraps an existing provider response without going through the factory; a null delegate makes
     * every later call throw NullPointerException.
     */
    public WebResourceResponse(ResourceResponseDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Return the status code of the response.
     */
    public int getStatusCode() {
        return delegate.getStatusCode();
    }

    /**
     * Return the reason phrase describing the status of the response.
     */
    public String getReasonPhrase() {
        return delegate.getReasonPhrase();
    }

    /**
     * Return the headers describing the content of the response.
     */
    public Map<String, String> getResponseHeaders() {
        // Whether the returned map is a copy or live state is decided by the delegate.
        return delegate.getResponseHeaders();
    }

    /**
     * Sets the resource response's MIME type, for example "text/html"
     *
     * @param mimeType The resource response's MIME type
     */
    public void setMimeType(String mimeType) {
        delegate.setMimeType(mimeType);
    }

    /**
     * Gets the resource response's MIME type.
     *
     * @return The resource response's MIME type
     */
    public String getMimeType() {
        return delegate.getMimeType();
    }

    /**
     * Sets the resource response's encoding, for example "UTF-8".
     *
     * @param encoding The resource response's encoding
     */
    public void setEncoding(String encoding) {
        delegate.setEncoding(encoding);
    }

    /**
     * Gets the resource response's encoding.
     *
     * @return The resource response's encoding
     */
    public String getEncoding() {
        return delegate.getEncoding();
    }

    /**
     * Sets the data input stream of the resource response.
     *
     * @param data The input stream to provide the content body.
     */
    public void setData(InputStream data)
    {
        // The stream is handed on as given; this class neither reads nor closes it, so whoever
        // consumes the response owns it.
        delegate.setData(data);
    }

    /**
     * Gets the data input stream of the resource response.
     *
     * @return The data input stream
     */
    public InputStream getData()
    {
        return delegate.getData();
    }

    /**
     * Sets the resource response's status code and reason phrase.
     * @param statusCode The status code of the response.
     * @param reasonPhrase The phrase to describe the status of the response.
     */
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        // Kept as a single call so code and phrase are always replaced together and cannot be set
        // out of step.
        delegate.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
    }

    /**
     * Sets headers for the resource response.
     * @param responseHeaders Headers for the response.
     */
    public void setResponseHeaders(Map<String, String> responseHeaders) {
        delegate.setResponseHeaders(responseHeaders);
    }

    /**
     * @return The underlying implementation's response object
     */
    public Object getObject() {
        // Exposes the provider's native object, for callers that must pass it back to that
        // implementation directly.
        return delegate.getObject();
    }
}
