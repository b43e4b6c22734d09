/*
 * Adapts a platform WebView client-certificate request to the library's ClientCertRequest type by
 * forwarding each call unchanged to the wrapped android.webkit request. Host, port, key types and
 * principals are read from it, and proceed, ignore and cancel answer it.
 */
package com.miui.webkit_api.adapter;

import com.miui.webkit_api.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

class ClientCertRequestAdapter extends ClientCertRequest {
    /**
     * The platform request that every method forwards to. It is set only by the constructor and is
     * never null-checked, so a null here throws on the first call.
     */
    private android.webkit.ClientCertRequest delegate;

    ClientCertRequestAdapter(android.webkit.ClientCertRequest delegate) {
        this.delegate = delegate;
    }

    /**
     * Package-private, so other adapter code can hand the original platform request back to the
     * platform.
     */
    android.webkit.ClientCertRequest getDelegate() {
        return delegate;
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public String getHost() {
        return delegate.getHost();
    }

    @Override
    public String[] getKeyTypes() {
        return delegate.getKeyTypes();
    }

    @Override
    public int getPort() {
        return delegate.getPort();
    }

    @Override
    public Principal[] getPrincipals() {
        return delegate.getPrincipals();
    }

    @Override
    public void ignore() {
        delegate.ignore();
    }

    @Override
    public void proceed(PrivateKey privateKey, X509Certificate[] x509Certificates) {
        delegate.proceed(privateKey, x509Certificates);
    }
}
