// Stand-in for the KS3 (Kingsoft Cloud object storage) Android SDK, called under its renamed names
// a.e.a.*: the provider the client asks for each request's signed authorization.
package a.e.a.e;

public interface b_2 {
    /** The authorization for one request: method, Content-MD5, Content-Type, date, canonical headers, resource. */
    c_2 a(String httpMethod, String contentMd5, String contentType, String date, String headers, String resource);
}
