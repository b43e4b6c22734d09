/*
 * Abstract form of a server's client-certificate request: the asking host and port, the key types
 * and principals it lists, and the proceed, ignore or cancel answers.
 */
package com.miui.webkit_api;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A server's request for a client certificate.
 */
public abstract class ClientCertRequest {

    public abstract String[] getKeyTypes();

    public abstract Principal[] getPrincipals();

    public abstract String getHost();

    public abstract int getPort();

    public abstract void proceed(PrivateKey privateKey, X509Certificate[] chain);

    public abstract void ignore();

    public abstract void cancel();
}
